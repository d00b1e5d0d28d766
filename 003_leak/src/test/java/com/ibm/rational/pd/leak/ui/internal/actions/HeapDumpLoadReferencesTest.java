package com.ibm.rational.pd.leak.ui.internal.actions;

import static org.junit.Assert.*;

import com.ibm.rational.pd.leak.ui.*;
import com.ibm.rational.pd.prof.directedgraph.util.Trace;
import com.ibm.rational.pd.prof.models.heap.ORGHeapDump;
import com.ibm.rational.pd.leak.ui.internal.actions.HeapDumpLoadReferences.HeapDumpInProgressMgr;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.trace.TRCHeapDump;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.Test;

/** Load Object References, on the platform's workspace. */
public class HeapDumpLoadReferencesTest {

  /**
   * The menu item on a heap dump item starts the expand job, which expands the dump in the
   * workspace and loads it into the reference graph's model: the objects, references and roots of
   * the first dump of the growing heap.
   */
  @Test
  public void theExpandLoadsTheDumpIntoTheReferenceGraphModel() throws Exception {
    TRCAgentProxy agent = LeakHost.agent(1, false);
    TRCHeapDump dump = LeakHost.dumps(agent).get(0);
    HeapDumpLoadReferences delegate = new HeapDumpLoadReferences();
    Action item = new Action() {};
    delegate.selectionChanged(item, new StructuredSelection(new HeapDumpNavigatorExtension().getChildren(agent).get(0)));
    assertTrue(item.isEnabled());
    delegate.run(item);
    LeakHost.waitForJobs();
    assertTrue(LeakHost.jobs + " " + LeakHost.dialogs,
        LeakHost.jobs.contains("Loading Object References: Status OK: unknown code=0 OK") && LeakHost.dialogs.isEmpty());
    ORGHeapDump heap = Trace.getConvertedHeap(dump);
    assertEquals("67 54 3", heap.getNumObjects() + " " + heap.getNumRefs() + " " + heap.getGcRoots().length);
  }

  /**
   * Recovering from a multiple expand clears every warning mark of the process, and clearing a
   * marked dump's trace keeps its mark.
   */
  @Test
  public void warningMarksOfAProcessAreClearedTogetherAndKeptByAClear() throws Exception {
    java.util.List<TRCHeapDump> dumps = LeakHost.dumps(LeakHost.agent(2, false));
    HeapDumpInProgressMgr.setExpandStatus(dumps.get(0), IStatus.WARNING, -1, null);
    HeapDumpInProgressMgr.setExpandStatus(dumps.get(1), IStatus.WARNING, -1, null);
    HeapDumpLoadReferences.checkClearHeapDump(dumps.get(1), true);
    assertEquals(IStatus.WARNING, HeapDumpInProgressMgr.findExpandStatus(dumps.get(1)).getSeverity());
    HeapDumpInProgressMgr.clearWarningStatusForProcess(dumps.get(0));
    assertNull(HeapDumpInProgressMgr.findExpandStatus(dumps.get(0)));
    assertNull(HeapDumpInProgressMgr.findExpandStatus(dumps.get(1)));
  }
}
