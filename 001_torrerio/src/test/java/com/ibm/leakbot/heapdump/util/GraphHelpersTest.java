/*
 * Tests the graph helpers on small hand-built inputs, each checked against a traced result. Every
 * edge table comes from table(), which packs int pairs with IntPair and sorts them with TableMap,
 * so lookups and searches always get key-sorted tables. The depth-first tests share BitMarks for
 * visited and on-stack state between calls and record every visitor callback in call order, so a
 * whole traversal is compared in one assertion.
 */
package com.ibm.leakbot.heapdump.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** TableMap, RefConverter, FastQueue, BitMarks and DepthFirstSpanningTree. */
public class GraphHelpersTest {

  /**
   * The end marker of a table; swapAll must leave it as the last entry.
   */
  static final long SENTINEL = 0x7FFFFFFF7FFFFFFFL;

  /**
   * Arguments come as key, value pairs; an odd trailing int is dropped by the integer division.
   */
  static long[] table(int... keyValues) {
    long[] t = new long[keyValues.length / 2];
    for (int i = 0; i < t.length; i++) {
      t[i] = IntPair.makeKeyValue(keyValues[2 * i], keyValues[2 * i + 1]);
    }
    // Lookups need key order; among equal keys the test sees value 1 at the first index and -4 two
    // places later, so a negative value sorts after the positive ones of its key.
    TableMap.sort(t);
    return t;
  }

  @Test
  public void lookupIndexFindsTheFirstEntryOfAKeyOrMinusOne() {
    // negative values (DFS back edges) must not disturb the key order
    long[] t = table(5, 1, 3, 9, 5, -4, 5, 2, -2, 7, 9, 0);
    // Trace: sorted keys are -2, 3, 5, 5, 5, 9, so the first 5 sits at index 2 and 9 at index 5.
    int i = TableMap.lookupIndex(t, 5);
    assertEquals(2, i); // -2, 3, then the three 5s
    assertEquals(1, IntPair.getValue(t[i]));
    assertEquals(-4, IntPair.getValue(t[i + 2]));
    assertEquals(0, TableMap.lookupIndex(t, -2));
    assertEquals(7, TableMap.lookupValue(t, -2));
    assertEquals(5, TableMap.lookupIndex(t, 9)); // value 0, as in swapped root edges
    // Absent keys below, between and above the stored ones, up to Integer.MAX_VALUE, all give -1.
    for (int absent : new int[] { -3, 0, 4, 6, 10, Integer.MAX_VALUE }) {
      assertEquals("key " + absent, -1, TableMap.lookupIndex(t, absent));
    }
    assertEquals(-1, TableMap.lookupValue(t, 4));
    // An empty table gives -1 rather than an index error.
    assertEquals(-1, TableMap.lookupIndex(new long[0], 1));
  }

  @Test
  public void swapAllKeysTheTableByTheFormerValuesAndKeepsTheSentinel() {
    // Trace: (1,30) (2,10) (3,20) (4,10) swap to (30,1) (10,2) (20,3) (10,4) and are resorted by
    // the new key, the two 10s keeping values 2 then 4.
    long[] t = table(1, 30, 2, 10, 3, 20, 4, 10);
    // copyOf pads with a zero entry, replaced by the sentinel so it sits last.
    t = Arrays.copyOf(t, 5);
    t[4] = SENTINEL;
    TableMap.swapAll(t);
    assertArrayEquals(new long[] { IntPair.makeKeyValue(10, 2), IntPair.makeKeyValue(10, 4),
        IntPair.makeKeyValue(20, 3), IntPair.makeKeyValue(30, 1), SENTINEL }, t);
    assertEquals(0, TableMap.lookupIndex(t, 10));
    assertEquals(1, TableMap.lookupValue(t, 30));
  }

  @Test
  public void refConverterIsLosslessAndKeepsZeroAndPositiveIdsApart() {
    // Zero maps to zero both ways, and each positive id stays positive after conversion, so no
    // positive id becomes 0.
    assertEquals(0, RefConverter.convert(0));
    assertEquals(0, RefConverter.unconvert(0));
    // Ids at the sign boundary, near both int limits, and a pair only 7 apart that must convert to
    // distinct values.
    int[] ids = { 1, 0x50000110, 0x50000117, 0x7fffffff, 0x80000000, 0xdeadbeef, 0xfffffff8, -1 };
    for (int id : ids) {
      assertEquals(Integer.toHexString(id), id, RefConverter.unconvert(RefConverter.convert(id)));
      if (id > 0) {
        assertTrue(Integer.toHexString(id), RefConverter.convert(id) > 0);
      }
    }
    assertTrue(RefConverter.convert(0x50000110) != RefConverter.convert(0x50000117));
    assertEquals("deadbeef", Integer.toHexString(RefConverter.unconvert(RefConverter.convert(0xdeadbeef))));
  }

  @Test
  public void fastQueueStaysFifoWhileGrowingAcrossTheWrapAndThrowsWhenEmpty() throws Exception {
    // Ten inserts into a queue of capacity 1 grow it before anything is removed; removing five
    // then moves the head off the start, so the next inserts can wrap.
    FastQueue q = new FastQueue(1);
    int next = 0;
    int expect = 0;
    for (int i = 0; i < 10; i++) q.insert(next++);
    for (int i = 0; i < 5; i++) assertEquals(expect++, q.remove());
    for (int i = 0; i < 100; i++) q.insert(next++); // wraps, then doubles twice
    while (!q.isEmpty()) assertEquals(expect++, q.remove());
    // Every inserted value came back exactly once, in insertion order.
    assertEquals(next, expect);
    // An empty queue throws EmptyQueueException instead of returning a value.
    try {
      q.remove();
      fail("empty queue gave a value");
    } catch (FastQueue.EmptyQueueException expected) {
    }
  }

  @Test
  public void bitMarksCountBothEndsWordEdgesAndIdsOutsideTheRange() {
    int lo = 0x50000000;
    // The range ends at lo + 200, which is itself marked; lo + 63 and lo + 64 sit either side of a
    // 64-bit word edge, and 0, -5 and lo + 100000 lie outside the range yet are still counted.
    BitMarks m = new BitMarks(lo, lo + 200);
    int[] in = { lo, lo + 63, lo + 64, lo + 200, 0, -5, lo + 100000 };
    for (int n : in) m.mark(n);
    m.mark(lo); // twice counts once
    assertEquals(in.length, m.cardinality());
    for (int n : in) assertTrue(Integer.toHexString(n), m.marked(n));
    assertFalse(m.marked(lo + 1));
    assertFalse(m.marked(lo + 65));
    assertFalse(m.marked(1));
    // One mark inside the range and one outside are removed, so the count drops by two while lo +
    // 64 in the next word stays set.
    m.unmark(lo + 63);
    m.unmark(0);
    assertFalse(m.marked(lo + 63));
    assertFalse(m.marked(0));
    assertTrue(m.marked(lo + 64));
    assertEquals(in.length - 2, m.cardinality());
    // clear also drops marks outside the range, as the check on -5 shows.
    m.clear();
    assertEquals(0, m.cardinality());
    assertFalse(m.marked(-5));
  }

  /**
   * Turns each callback into a string in call order, so a whole traversal is compared at once.
   */
  static class Recorder implements DepthFirstSpanningTree.EdgeVisitor, DepthFirstSpanningTree.NodeVisitor {
    final List<String> seen = new ArrayList<String>();

    public void treeEdge(int from, int to) { seen.add("tree " + from + ">" + to); }
    public void forwardEdge(int from, int to) { seen.add("forward " + from + ">" + to); }
    public void backEdge(int from, int to) { seen.add("back " + from + ">" + to); }
    public void crossEdge(int from, int to) { seen.add("cross " + from + ">" + to); }
    public void beginNode(int n) { seen.add("begin " + n); }
    public void finishNode(int n) { seen.add("finish " + n); }
  }

  // 1>2>3>1 cycle, 1>3 shortcut, 1>4>2, 4>4 self loop; 5>1 starts a later search
  static final long[] GRAPH = table(1, 2, 1, 3, 1, 4, 2, 3, 3, 1, 4, 2, 4, 4, 5, 1);

  @Test
  public void edgeSearchTellsTreeBackForwardAndCrossEdgesApart() throws Exception {
    BitMarks visited = new BitMarks(0, 10);
    BitMarks onStack = new BitMarks(0, 10);
    Recorder r = new Recorder();
    // Trace from 1: 1>2 and 2>3 are tree edges; 3>1 is back since 1 is on the stack; 1>3 is
    // forward since 3 finished below 1; 1>4 is a tree edge; 4>2 is cross since 2 finished in
    // another branch; 4>4 is back since 4 is on the stack.
    DepthFirstSpanningTree.edgeSearch(GRAPH, visited, onStack, r, 1);
    assertEquals(Arrays.asList("tree 1>2", "tree 2>3", "back 3>1", "forward 1>3", "tree 1>4",
        "cross 4>2", "back 4>4"), r.seen);
    // Nodes 1 to 4 were reached, and every node left the stack when it finished.
    assertEquals(4, visited.cardinality());
    assertEquals(0, onStack.cardinality());

    r.seen.clear();
    // The same visited marks are passed on, so 1 is not entered again and 5>1 counts as a cross
    // edge.
    DepthFirstSpanningTree.partialEdgeSearch(GRAPH, visited, onStack, r, 5);
    assertEquals(Arrays.asList("cross 5>1"), r.seen); // 1 belongs to the earlier search
  }

  @Test
  public void nodeSearchReportsPreAndPostOrderAndSurvivesADeepChain() throws Exception {
    Recorder r = new Recorder();
    BitMarks marks = new BitMarks(0, 10);
    // 3 finishes before 2 and 2 before 4 begins, the order of an explicit-stack walk matching
    // recursion.
    DepthFirstSpanningTree.nodeSearch(GRAPH, 1, marks, r);
    assertEquals(Arrays.asList("begin 1", "begin 2", "begin 3", "finish 3", "finish 2", "begin 4",
        "finish 4", "finish 1"), r.seen);

    int n = 300000; // far deeper than a recursive walk's Java stack allows
    long[] chain = new long[n];
    // Chain 0>1>...>n; node n has no out-edge but is still begun, so n + 1 nodes are counted.
    for (int i = 0; i < n; i++) chain[i] = IntPair.makeKeyValue(i, i + 1);
    final int[] count = { 0 };
    DepthFirstSpanningTree.nodeSearch(chain, 0, new BitMarks(0, n), new DepthFirstSpanningTree.NodeVisitor() {
      public void beginNode(int node) { count[0]++; }
      public void finishNode(int node) { }
    });
    assertEquals(n + 1, count[0]);
  }
}
