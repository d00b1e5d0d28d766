package com.ibm.leakbot.heapdump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.leakbot.heapdump.util.IntPair;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import torrerio.main.JavaMain;

/**
 * The rules of the leak-analysis stages on small hand-made inputs: the dominator tree Dominator
 * computes, the keys KeyInfer infers and what KeyMatcher counts for each unit.
 */
public class LeakRegionRulesTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  static List<String> pairs(File f) throws Exception {
    List<String> out = new ArrayList<String>();
    for (long p : Fringer.readPairs(f.getPath())) out.add(IntPair.getKey(p) + ">" + IntPair.getValue(p));
    return out;
  }

  /**
   * DFS numbers, 1 the pseudo root: 2 -> {3, 6} -> 4 is a diamond, 3 -> 4 -> 5 a chain, 7 <-> 8 a
   * loop entered at 7 only, 9 <-> 10 a loop entered from 2 (at 9) and from 11 (at 10). Written
   * in DFS order, back edges negated, as DFS writes "-fromTo".
   */
  @Test
  public void dominatorTreeOfADiamondAChainAndLoops() throws Exception {
    String root = new File(tmp.getRoot(), "g").getPath();
    int[][] edges = { { 1, 2 }, { 2, 3 }, { 3, 4 }, { 4, 5 }, { 2, 6 }, { 6, 4 }, { 2, 7 }, { 7, 8 }, { 8, -7 },
        { 2, 9 }, { 9, 10 }, { 10, -9 }, { 1, 11 }, { 11, 10 } };
    try (DataOutputStream out = new DataOutputStream(new FileOutputStream(root + "-fromTo"))) {
      for (int[] e : edges) out.writeLong(IntPair.makeKeyValue(e[0], e[1]));
    }
    dominator(root);
    List<String> idom = Arrays.asList("2>1", "3>2", "4>2", "5>4", "6>2", "7>2", "8>7", "9>1", "10>1", "11>1");
    assertEquals(idom, pairs(new File(root + "-idom")));
    List<String> inverse = new ArrayList<String>();
    for (String p : idom) inverse.add(p.replaceAll("(\\d+)>(\\d+)", "$2>$1"));
    Collections.sort(inverse, (a, b) -> Long.compare(pairKey(a), pairKey(b)));
    assertEquals(inverse, pairs(new File(root + "-iidom")));
  }

  /** In a child JVM, as the chain runs it: the dominator code caches its blocks for the process. */
  static void dominator(String root) throws Exception {
    String log = JavaMain.run(new String[0], "com.ibm.leakbot.heapdump.Dominator", root, root);
    assertTrue(log, log.contains("Dominator Tool --- done"));
  }

  static long pairKey(String p) {
    String[] kv = p.split(">");
    return IntPair.makeKeyValue(Integer.parseInt(kv[0]), Integer.parseInt(kv[1]));
  }

  /**
   * A snapshot: class Holder's statics hold a list of nodes Node objects (1000, 1010, ...), each
   * with a byte[] (2000, 2010, ...); an Entry[] 3000 of Entries 3100 (-> a lone Node 5000) and
   * 3110; and a Fixed 4000.
   */
  static String snapshot(int nodes) {
    StringBuilder s = new StringBuilder("j\nC 100 Holder\nC 110 Node\nC 120 Entry\nC 130 Fixed\nQ 100 1000 3000 4000\n");
    for (int i = 0; i < nodes; i++) {
      s.append("O 10" + i + "0 16 110\nR 10" + i + "0 " + (i + 1 < nodes ? "10" + (i + 1) + "0 " : "") + "20" + i + "0\n");
      s.append("P 20" + i + "0 64 byte\n");
    }
    return s.append("A 3000 24 120\nS 3000 3100 3110\nO 3100 24 120\nR 3100 5000\nO 3110 24 120\n")
        .append("O 5000 16 110\nO 4000 8 130\nG\n").toString();
  }

  /** Runs DFS and Dominator on a snapshot of the given list length; returns the dfs root. */
  String graph(String name, int nodes) throws Exception {
    File lb = SampleDumps.text(new File(tmp.getRoot(), name + ".lb"), snapshot(nodes));
    String root = new File(tmp.getRoot(), name).getPath();
    new DFS(lb.getPath(), root).allStages(lb.getPath(), root);
    dominator(root);
    return root;
  }

  /** Keys inferred on a four-node snapshot where Node, byte[] and Entry grew. */
  File keys() throws Exception {
    String root = graph("newer", 4);
    File hist = SampleDumps.text(new File(tmp.getRoot(), "hist"),
        "K Node 3 2 5\nK [byte 2 2 4\nK Entry 1 1 2\nKKK [Entry 1\nKKK Fixed 1\n");
    File keys = new File(tmp.getRoot(), "keys");
    new KeyInfer().allStages(hist.getPath(), root, keys.getPath());
    return keys;
  }

  static String matching(List<String> lines, String regex) {
    for (String l : lines) if (l.matches(regex)) return l;
    throw new AssertionError(regex + " in " + lines);
  }

  @Test
  public void growingTypesBecomeOneKeyPerOwnerPathWithARunOfOneTypeAsOneStep() throws Exception {
    List<String> keys = Files.readAllLines(keys().toPath());
    List<String> k = new ArrayList<String>();
    for (String l : keys) if (l.startsWith("K ")) k.add(l);
    assertEquals(keys.toString(), 4, k.size()); // Fixed and Entry[] did not grow
    matching(k, "K \\d+ Node 100 10[0-3]0"); // the four listed Nodes: one step under Holder
    matching(k, "K \\d+ byte\\[\\] 100 10(?<n>\\d)0 20\\k<n>0"); // ... its own Node as that step
    matching(k, "K \\d+ Entry 100 3000 31[01]0");
    matching(k, "K \\d+ Node 100 3000 3100 5000"); // a Node owned otherwise: a key of its own
    assertTrue(keys.toString(), keys.containsAll(Arrays.asList("T 100 D Holder", "T 3000 A Entry[]", "T 5000 O Node")));
  }

  /**
   * Keys of the four-node snapshot matched in a two-node one: each listed Node counts itself, its
   * byte[] (a unit of another key) apart, and not the Nodes after it, units of its own key.
   */
  @Test
  public void aUnitCountsWhatItOwnsUpToUnitsOfItsOwnKeyAndNestedKeysApart() throws Exception {
    File keys = keys();
    List<String> k = Files.readAllLines(keys.toPath());
    String node = matching(k, "K \\d+ Node 100 10[0-3]0").split(" ")[1];
    String bytes = matching(k, "K \\d+ byte.*").split(" ")[1];
    String entry = matching(k, "K \\d+ Entry.*").split(" ")[1];
    String lone = matching(k, "K \\d+ Node 100 3000.*").split(" ")[1];
    File match = new File(tmp.getRoot(), "match");
    new KeyMatcher(keys.getPath(), new Fringer.Options()).allStages(graph("older", 2), match.getPath());
    List<String> m = Files.readAllLines(match.toPath());
    assertEquals(new HashSet<String>(Arrays.asList("# " + bytes + " " + node, "# " + lone + " " + entry)),
        lines(m, "#"));
    assertEquals(new HashSet<String>(Arrays.asList("$ 1000 1 16 1 64", "$ 1010 1 16 1 64", "$ 2000 1 64 0 0",
        "$ 2010 1 64 0 0", "$ 3100 1 24 1 16", "$ 3110 1 24 0 0", "$ 5000 1 16 0 0")), lines(m, "$"));
    assertEquals(new HashSet<String>(Arrays.asList("W " + node + " 2 1000 1010", "W " + bytes + " 2 2000 2010",
        "W " + entry + " 2 3100 3110", "W " + lone + " 1 5000")), sorted(lines(m, "W")));
  }

  static HashSet<String> lines(List<String> all, String tag) {
    HashSet<String> out = new HashSet<String>();
    for (String l : all) if (l.startsWith(tag + " ")) out.add(l);
    return out;
  }

  /** W lines with their units in order. */
  static HashSet<String> sorted(HashSet<String> w) {
    HashSet<String> out = new HashSet<String>();
    for (String l : w) {
      String[] f = l.split(" ");
      List<String> units = new ArrayList<String>(Arrays.asList(f).subList(3, f.length));
      Collections.sort(units);
      out.add(String.join(" ", f[0], f[1], f[2]) + (units.isEmpty() ? "" : " " + String.join(" ", units)));
    }
    return out;
  }
}
