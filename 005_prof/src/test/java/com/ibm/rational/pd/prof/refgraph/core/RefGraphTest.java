/*
 * Tests RefGraph against small heap dumps written as text lines. Each test writes a dump and has
 * the fixture convert it next to a saved trace. It then builds the graph in one of two ways:
 * through main, which writes tab-separated rows to a file, or directly through the constructor and
 * buildGraph. The expected rows, highlighted labels and remaining labels all follow from the
 * dump's own classes, counts and sizes, so changing a dump line changes the expected values.
 */
package com.ibm.rational.pd.prof.refgraph.core;

import static com.ibm.rational.pd.prof.TraceFixture.*;
import static org.junit.Assert.*;
import com.ibm.rational.pd.prof.directedgraph.command.COMMAND;
import com.ibm.rational.pd.prof.directedgraph.command.FilterCommand;
import com.ibm.rational.pd.prof.refgraph.command.RGCOMMAND;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.stream.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class RefGraphTest {

  /**
   * Each test gets a fresh folder that is removed afterwards, so dump and trace file names can
   * repeat across tests.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void mainSavesClassRowsWithCountsAndSizesAndReferenceRows() throws Exception {
    File trace = saveTrace(tmp.newFile("t.trcaxmi")), out = new File(tmp.getRoot(), "rg.txt");
    // Root#2 -> Node#4, Node#5; Node#4 -> Node#5; root: Root#2
    File hd = write(tmp.newFile("heap.hd"), "h 2 3 0 0 3 0 1", "C 1000 O app/Root 1 16 16 1 0", "O 2000 2",
        "C 1100 O app/Node 2 24 48 3 0", "O 2100 65", "O 2200 0", "R 3 4 5 5", "J 1 2", "G");
    converted(hd.getPath().replaceAll("\\.hd$", "")); // as Load Object References does before RefGraph runs
    RefGraph.main(new String[] { trace.getPath(), out.getPath() });
    // Other lines of the output are dropped, so only the class and reference rows are compared, in
    // file order.
    List<String> rows = Files.readAllLines(out.toPath()).stream().filter(r -> r.matches("(class|reference)\t.*")).collect(Collectors.toList());
    // label, count, size, references, referers; from, to, propagated memory
    assertEquals(Arrays.asList("class\tProcess 42\t0\t0\t1\t0", "class\tapp.Root\t1\t16\t2\t1", "class\tapp.Node\t2\t48\t1\t3",
        "reference\tProcess 42\tapp.Root\t16", "reference\tapp.Root\tapp.Node\t48", "reference\tapp.Node\tapp.Node\t24"), rows);
    assertFalse("the converted heap is removed once loaded", hd.exists());
  }

  /**
   * Classes K1..K12, Ki with i root instances of 100-8i bytes: the counts rise with i, the sizes
   * (92 168 228 272 300 312 308 288 252 200 132 48) peak in the middle.
   */
  @Test
  public void top10ByCountAndTop10BySizeHighlightTheTenLargestClassesByThatMeasure() throws Exception {
    List<String> hd = new ArrayList<String>(Arrays.asList("h 12 78 0 0 0 0 78"));
    StringBuilder roots = new StringBuilder("J 78");
    for (int i = 1, idx = 1; i <= 12; i++) {
      // For i = 3 this gives class id 300 in hex and 3 instances of 100 - 24 = 76 bytes, 228 in
      // all.
      hd.add("C " + Integer.toHexString(0x100 * i) + " O app/K" + i + " " + i + " " + (100 - 8 * i) + " 0 " + idx++ + " 0");
      for (int k = 1; k <= i; k++, idx++) {
        hd.add("O " + Integer.toHexString(0x100 * i + k) + " 0");
        roots.append(' ').append(idx);
      }
    }
    // The count after J, 78, equals 1 + 2 + ... + 12, the number of objects appended as roots.
    hd.add(roots.toString());
    converted(write(tmp.newFile("k.hd"), hd.toArray(new String[0])).getPath().replaceAll("\\.hd$", ""));
    RefGraph g = new RefGraph(proxy(saveTrace(tmp.newFile("t.trcaxmi"))));
    g.setPreferences(true, true, 1024);
    g.buildGraph();
    g.onHighlight(RGCOMMAND.HIGHLIGHT_TOP10_COUNT_LITERAL, g.getRoot());
    // Counts run from 1 to 12, so the ten largest are K3 to K12.
    assertEquals(classes(3, 12), new HashSet<String>(labels(g, true)));
    g.onHighlight(RGCOMMAND.HIGHLIGHT_TOP10_SIZE_LITERAL, g.getRoot());
    // The two smallest totals are K12 with 48 and K1 with 92, which leaves K2 to K11.
    assertEquals(classes(2, 11), new HashSet<String>(labels(g, true)));
  }

  @Test
  public void deletingASubtreeDropsItsObjectsAndKeepsTheOthers() throws Exception {
    // classes K1..K3, Ki with i root instances, K1's first among the roots
    converted(write(tmp.newFile("k.hd"), "h 3 6 0 0 0 0 6", "C 100 O app/K1 1 16 16 1 0", "O 101 0", "C 200 O app/K2 2 16 32 2 0", "O 201 0",
        "O 202 0", "C 300 O app/K3 3 16 48 4 0", "O 301 0", "O 302 0", "O 303 0", "J 6 1 2 3 4 5 6").getPath().replaceAll("\\.hd$", ""));
    RefGraph g = new RefGraph(proxy(saveTrace(tmp.newFile("t.trcaxmi"))));
    g.setPreferences(true, true, 1024);
    g.buildGraph();
    g.execSubtreeCommand(new FilterCommand(g, COMMAND.SUBTREE_DELETE_LITERAL, node(g, "app.K1")), true);
    assertEquals(new HashSet<String>(Arrays.asList("Process 42", "app.K2", "app.K3")), new HashSet<String>(labels(g, false)));
  }

  /**
   * Both ends are inclusive, so classes(3, 12) gives ten labels.
   */
  static Set<String> classes(int from, int to) {
    return IntStream.rangeClosed(from, to).mapToObj(k -> "app.K" + k).collect(Collectors.toSet());
  }
}
