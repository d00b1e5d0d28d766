package com.ibm.rational.pd.leak.ui.internal.actions;

import static org.junit.Assert.*;

import com.ibm.rational.pd.leak.ui.*;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.trace.TRCHeapDump;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.Test;

/** L1, Load Object References, outside the platform. */
public class HeapDumpLoadReferencesTest {

  /**
   * The menu item on a heap dump item starts the expand job; it stops where the leak analysis API
   * asks for the workspace, says so, and marks the expand failed: the reference graph finds no
   * converted heap, and the dump no references.
   */
  @Test
  public void theExpandStopsAtTheWorkspaceAndIsMarkedFailed() throws Exception {
    TRCAgentProxy agent = LeakHost.agent(1, false);
    TRCHeapDump dump = LeakHost.dumps(agent).get(0);
    HeapDumpLoadReferences delegate = new HeapDumpLoadReferences();
    Action item = new Action() {};
    delegate.selectionChanged(item, new StructuredSelection(new HeapDumpNavigatorExtension().getChildren(agent).get(0)));
    assertTrue(item.isEnabled());
    delegate.run(item);
    LeakHost.waitForJobs();
    assertTrue(LeakHost.dialogs.toString(), LeakHost.dialogs.get(0).matches("(?s)Loading Object References .*The object references could not be"
        + " loaded.*Workspace is already closed.*"));
    IStatus status = (IStatus) LeakbotUIPlugin.checkExpandHeapDump(dump);
    assertEquals(IStatus.ERROR, status.getSeverity());
    assertTrue(status.getException() instanceof IllegalStateException);
    assertEquals("0 null", dump.getReferences().size() + " " + LeakbotUIPlugin.getConvertedHeapFileName(dump));
  }
}
