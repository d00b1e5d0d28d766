/*
 * Builds a call graph from the fixture trace before each test, so every test starts from an
 * unfiltered graph. The tests apply hide, delete and focus commands and check node labels, callers
 * and times, and they also check the tab-separated export written by CallGraph's main. Labels are
 * found with TraceFixture.node, and the helper run routes each command to the subtree stack or to
 * the filter stack by its code.
 */
package com.ibm.rational.pd.prof.callgraph.core;

import static com.ibm.rational.pd.prof.TraceFixture.*;
import static org.junit.Assert.*;
import com.ibm.rational.pd.prof.directedgraph.command.COMMAND;
import com.ibm.rational.pd.prof.directedgraph.command.FilterCommand;
import com.ibm.rational.pd.prof.models.callgraph.GRFCallNode;
import com.ibm.rational.pd.prof.models.directedgraph.GRFArc;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.stream.Collectors;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import torrerio.main.JavaMain;

public class CallGraphTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  File trace;
  CallGraph g;

  @Before
  public void build() throws Exception {
    trace = saveTrace(tmp.newFile("t.trcaxmi"));
    g = new CallGraph(proxy(trace));
    g.setPreferences(false, true, false, 100, 2, 2, false);
    g.buildGraph();
  }

  /**
   * Returns null when no node has that label, which the hide and delete tests rely on.
   */
  GRFCallNode n(String label) { return (GRFCallNode) node(g, label); }

  List<Object> callers(String label) {
    return Arrays.asList(n(label).getInArcs().stream().map(a -> g.getNodeLabel(((GRFArc) a).getFromNode())).toArray());
  }

  void run(COMMAND c, String label) {
    // Codes up to SUBTREE_DELETE, and the subtree reset, go to the subtree stack; every other code
    // goes to the filter stack. The boolean passed says whether a node was given.
    FilterCommand cmd = label == null ? new FilterCommand(g, c) : new FilterCommand(g, c, n(label));
    if (c.getCode() <= COMMAND.SUBTREE_DELETE || c.getCode() == COMMAND.FILTER_RESET_SUBTREE_CMDS)
      g.execSubtreeCommand(cmd, label != null);
    else
      g.execFilterCommand(cmd, label != null);
  }

  @Test
  public void mainSavesAFunctionRowPerMethodAndThreadAndACallerRowPerCall() throws Exception {
    File out = new File(tmp.getRoot(), "cg.txt");
    JavaMain.run(new String[0], "com.ibm.rational.pd.prof.callgraph.core.CallGraph", trace.getPath(), out.getPath());
    List<String> rows = Files.readAllLines(out.toPath());
    List<String> functions = rows.stream().filter(r -> r.startsWith("function\t")).collect(Collectors.toList());
    List<String> calls = rows.stream().filter(r -> r.startsWith("caller\t")).collect(Collectors.toList());
    // Six rows: Process 42, Thread main, Thread worker, and main, run and work, each method merged
    // across both threads.
    assertEquals(rows.toString(), 6, functions.size());
    assertTrue(functions.get(0).startsWith("function\tProcess 42\t"));
    // label, calls, base, cumulative, 2 x % of root, avg, min, max, class, measurement, hidden
    String work = "function\tapp\\.Main\\.work\\(\\)V\t4\t45\\.0\t45\\.0\t[^\t]+\t[^\t]+\t11\\.25\t10\\.0\t15\\.0\tMain\tTimed\tno";
    // work has 4 calls (3 on main, 1 on worker), base time 10 + 15 + 10 + 10 = 45, average 45 / 4
    // = 11.25, shortest 10 and longest 15 (from 35 to 50).
    assertTrue(functions.toString(), functions.stream().anyMatch(r -> r.matches(work)));
    // One row per caller and callee pair: the process to each thread, Thread main to main, Thread
    // worker to run, main to run, and run to work.
    assertEquals(6, calls.size());
    // caller, callee, calls, propagated time, % of caller, % of callee
    for (String c : new String[] { "app.Main.run()V\tapp.Main.work()V\t4\t45.0\t", "app.Main.main()V\tapp.Main.run()V\t2\t",
        "Thread worker\tapp.Main.run()V\t1\t" })
      assertTrue(calls.toString(), calls.stream().anyMatch(r -> r.startsWith("caller\t" + c)));
  }

  @Test
  public void hidingANodeIsUndoneAndRedone() {
    double mainTime = n("Main.main").getCumulativeTime();
    FilterCommand hide = new FilterCommand(g, COMMAND.FILTER_HIDE_LITERAL, n("Main.run"));
    g.execFilterCommand(hide, true);
    assertNull(n("Main.run"));
    // With run hidden, work is reached straight from run's two callers.
    assertEquals("the callees move up to the callers", Arrays.asList("Main.main", "Thread worker"), callers("Main.work"));
    assertEquals("a hidden node's time stays with its caller", mainTime, n("Main.main").getCumulativeTime(), 0);
    assertSame(hide, g.getFilterCommandStack().getMostRecentCommand());
    // Undo pops the hide and leaves the filter stack empty; redo on the same command object hides
    // run again.
    run(COMMAND.FILTER_UNDO_LITERAL, null);
    assertEquals(Arrays.asList("Main.run"), callers("Main.work"));
    assertNull(g.getFilterCommandStack().getMostRecentCommand());
    hide.redo();
    assertNull(n("Main.run"));
  }

  @Test
  public void focusOnASubtreeEndsWhenTheSubtreeCommandsAreReset() {
    // Focusing makes run the root, and its one callee work keeps the calls from both threads
    // merged.
    run(COMMAND.SUBTREE_FOCUS_LITERAL, "Main.run");
    assertEquals("Main.run", g.getNodeLabel(g.getRoot()));
    assertEquals(Arrays.asList("Main.run", "Main.work"), labels(g, false));
    run(COMMAND.FILTER_RESET_SUBTREE_CMDS_LITERAL, null);
    assertEquals("Process 42", g.getNodeLabel(g.getRoot()));
    // The reset restores all six nodes, with the process as root again.
    assertEquals(6, g.getNumNodes());
    assertNull(g.getSubtreeCommandStack().getMostRecentCommand());
  }

  @Test
  public void hidingASubtreeKeepsItsTimeInTheCallerAndDeletingItDropsIt() {
    double mainTime = n("Main.main").getCumulativeTime();
    run(COMMAND.SUBTREE_HIDE_LITERAL, "Main.run");
    assertEquals(Arrays.asList("Process 42", "Thread main", "Main.main", "Thread worker"), labels(g, false));
    assertEquals(mainTime, n("Main.main").getCumulativeTime(), 0);
    assertTrue(n("Main.main").getViewInfo().isWithHiddenNodes());
    // The hide is reset first so that the delete acts on the whole graph; the delete drops the
    // time of run and work, so main's cumulative time falls to its base time.
    run(COMMAND.FILTER_RESET_SUBTREE_CMDS_LITERAL, null);
    run(COMMAND.SUBTREE_DELETE_LITERAL, "Main.run");
    assertNull(n("Main.work"));
    assertEquals(n("Main.main").getBaseTime(), n("Main.main").getCumulativeTime(), 0);
  }

  @Test
  public void deletingANodeDropsOnlyItsOwnTimeAndKeepsItsCallees() {
    double total = ((GRFCallNode) g.getRoot()).getCumulativeTime(), runTime = n("Main.run").getBaseTime();
    // Only run itself goes: work keeps all 4 calls, and only run's own base time leaves the root's
    // total.
    run(COMMAND.FILTER_DELETE_NODE_LITERAL, "Main.run");
    assertNull(n("Main.run"));
    assertEquals(4, n("Main.work").getCalls());
    assertEquals(total - runTime, ((GRFCallNode) g.getRoot()).getCumulativeTime(), 0);
  }

  @Test
  public void hidingAClassHidesEveryMethodOfIt() {
    // main, run and work all belong to class Main, so hiding work's class leaves only the process
    // node and the two thread nodes.
    run(COMMAND.FILTER_HIDE_CLASS_LITERAL, "Main.work");
    assertEquals(Arrays.asList("Process 42", "Thread main", "Thread worker"), labels(g, false));
    assertTrue(n("Thread worker").getViewInfo().isWithHiddenNodes());
  }

  @Test
  public void aMethodsTimeIsCountedOnceInItsCallersTime() {
    // main ran from 0 to 100, run inside it for 75 of that
    assertEquals(25, n("Main.main").getBaseTime(), 0);
    // The cumulative time is main's whole interval, from 0 to 100.
    assertEquals(100, n("Main.main").getCumulativeTime(), 0);
  }

}
