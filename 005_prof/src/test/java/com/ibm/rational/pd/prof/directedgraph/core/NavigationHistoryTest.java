/*
 * Tests a call graph's navigation history. Building the graph adds the root entry, and three
 * selections follow (run, work, then main), so main is current with three entries behind it. Back,
 * forward and jump move the current node along the entries, a new selection drops the entries
 * ahead, and entries still find their nodes after a graph rebuild.
 */
package com.ibm.rational.pd.prof.directedgraph.core;

import static com.ibm.rational.pd.prof.TraceFixture.*;
import static org.junit.Assert.*;
import com.ibm.rational.pd.prof.callgraph.core.CallGraph;
import com.ibm.rational.pd.prof.directedgraph.command.COMMAND;
import com.ibm.rational.pd.prof.directedgraph.command.FilterCommand;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;
import java.util.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class NavigationHistoryTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  CallGraph g;
  NavigationHistory h;

  /** Built (the root is the first entry), then run, work, main selected. */
  @Before
  public void visit() throws Exception {
    g = new CallGraph(proxy(saveTrace(tmp.newFile("t.trcaxmi"))));
    g.setPreferences(false, true, false, 100, 2, 2, false);
    g.buildGraph();
    h = g.getNavigationHistory();
    for (String s : new String[] { "Main.run", "Main.work", "Main.main" })
      g.selectNode(node(g, s));
  }

  String current() { return g.getNodeLabel(g.getCurrentNode()); }

  List<Object> names(GRFNode[] entries) {
    return Arrays.asList(Arrays.stream(entries).map(g::getNodeLabel).toArray());
  }

  @Test
  public void backAndForwardMoveTheCurrentNodeAlongTheVisits() {
    h.goBack();
    assertEquals("Main.work", current());
    // Together with the next call this steps back twice, from work past run to the root, where a
    // further goBack changes nothing.
    h.backward();
    h.goBack();
    assertEquals("Process 42", current());
    assertFalse(h.canGoBack());
    h.goBack();
    assertEquals("Process 42", current());
    h.goForward();
    assertEquals("Main.run", current());
    assertEquals(Arrays.asList("Main.work", "Main.main"), names(h.getForwardEntries()));
  }

  @Test
  public void selectingAfterGoingBackDropsTheEntriesAhead() {
    h.jump(1, false);
    // The jump went back to run, so this selection replaces work and main, the entries ahead; the
    // backward list lists the newest entry first.
    g.selectNode(node(g, "Thread main"));
    assertFalse(h.canGoForward());
    assertEquals(Arrays.asList("Main.run", "Process 42"), names(h.getBackwardEntries()));
  }

  @Test
  public void jumpGoesToAnEntryByItsIndexInTheBackwardOrForwardList() {
    // From main the backward list is work, run, root, so index 1 is run; from run the forward list
    // is work, main, so index 1 forward is main.
    h.jump(1, false);
    assertEquals("Main.run", current());
    h.jump(1, true);
    assertEquals("Main.main", current());
    h.jump(5, false);
    assertEquals("an index out of range does nothing", "Main.main", current());
  }

  @Test
  public void entriesFindTheirNodesAgainAfterTheGraphIsRebuilt() {
    GRFNode before = node(g, "Main.work");
    // Hiding Thread worker rebuilds the graph with new node objects; jumping back to the work
    // entry then selects the new Main.work node, not the old one.
    g.execFilterCommand(new FilterCommand(g, COMMAND.FILTER_HIDE_LITERAL, node(g, "Thread worker")), true);
    h.jump(1, false);
    assertNotSame(before, g.getCurrentNode());
    assertSame(node(g, "Main.work"), g.getCurrentNode());
  }
}
