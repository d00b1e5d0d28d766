package com.ibm.rational.pd.leak.ui.internal.actions;

import static org.junit.Assert.*;

import com.ibm.rational.pd.leak.ui.LeakHost;
import com.ibm.rational.pd.leak.ui.internal.actions.HeapDumpLoadReferences.HeapDumpInProgressMgr;
import com.ibm.rational.pd.leak.views.actions.internal.LeakTraceUtil;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.jface.action.*;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.junit.Test;

/** The heap dump items of the profiling navigator. */
public class HeapDumpNavigatorExtensionTest {

  /**
   * A profiling agent gets an item for each heap dump of its process (none before it is shown), the
   * same ones each time, with ids of their own; the two an analysis of the process compares are
   * marked. The items' menu analyzes them; it cannot capture a heap dump of a process no agent
   * controller reaches.
   */
  @Test
  public void eachHeapDumpIsAnItemUnderItsAgent() throws Exception {
    TRCAgentProxy agent = LeakHost.agent(3, false);
    assertNull(HeapDumpNavigatorExtension.findNavItem(LeakHost.dumps(agent).get(0)));
    HeapDumpNavigatorExtension extension = new HeapDumpNavigatorExtension();
    List<?> items = extension.getChildren(agent);
    String file = LeakHost.dumps(agent).get(0).getName();
    assertEquals("Heap dump 1 - " + file + "|Heap dump 2 - " + file + "|Heap dump 3 - " + file,
        items.stream().map(i -> ((HeapDumpNavigatorItem) i).getText()).collect(Collectors.joining("|")));
    assertEquals(items, extension.getChildren(agent));
    int pid = agent.getProcessProxy().getPid(); // an item's id: its process's pid, agent's runtime id, heap dump's id
    assertEquals(pid + "_@_a" + pid + "_@_3", LeakTraceUtil.createHeapDumpItemId(pid, "a" + pid, 3));
    assertEquals(LeakTraceUtil.createHeapDumpItemId(pid, "a" + pid, 3), ((HeapDumpNavigatorItem) items.get(2)).getId());
    assertEquals("3_@_7_@_50 3 -1", LeakTraceUtil.formatAnalysisID("3", "7", "50") + " " // an analysis's id; an expand key's heap dump
        + HeapDumpInProgressMgr.hdFromKey("5000@@@4120@@@3") + " " + HeapDumpInProgressMgr.hdFromKey(""));
    assertEquals(Arrays.asList(), extension.getChildren(agent.getProcessProxy()));
    LeakHost.regions(agent); // of heap dumps 1 and 2
    HeapDumpNavigatorExtension.setContributors(agent);
    assertEquals("true true false", items.stream().map(i -> "" + ((HeapDumpNavigatorItem) i).get_isUsedForResultSet()).collect(Collectors.joining(" ")));
    Image marked = ((HeapDumpNavigatorItem) items.get(0)).getImage(); // with the analysis overlay
    assertNotSame(marked, ((HeapDumpNavigatorItem) items.get(2)).getImage());
    assertFalse(marked.isDisposed());
    MenuManager menu = new MenuManager();
    extension.fillContextMenu(menu, new StructuredSelection(items.subList(0, 2)));
    assertEquals("Analyze for Leaks... true|Capture Heap Dump false", Arrays.stream(menu.getItems())
        .map(i -> ((ActionContributionItem) i).getAction().getText() + " " + ((ActionContributionItem) i).getAction().isEnabled())
        .collect(Collectors.joining("|")));
  }
}
