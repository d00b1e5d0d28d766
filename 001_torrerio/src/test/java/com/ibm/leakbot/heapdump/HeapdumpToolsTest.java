package com.ibm.leakbot.heapdump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import torrerio.main.JavaMain;

/**
 * The heap-dump converters and graph stages, each run as a user runs it: main in a child JVM,
 * then the files it wrote are read back.
 */
public class HeapdumpToolsTest {

  static final String[] NONE = {};

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  static List<String> lines(File f) throws Exception {
    return Files.readAllLines(f.toPath());
  }

  /** Reads a file of big-endian longs as (high int, low int) pairs. */
  static List<int[]> pairs(File f) throws Exception {
    List<int[]> out = new ArrayList<int[]>();
    try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
      for (long n = f.length() / 8; n > 0; n--) {
        long v = in.readLong();
        out.add(new int[] { (int) (v >> 32), (int) v });
      }
    }
    return out;
  }

  String run(String mainClass, String... args) throws Exception {
    return JavaMain.run(NONE, "com.ibm.leakbot.heapdump." + mainClass, args);
  }

  @Test
  public void hprofTextBecomesLeakbotLinesClassesThenObjectsThenRoots() throws Exception {
    File out = new File(tmp.getRoot(), "one.lb");
    String log = run("HPROFHeapdumpToLeakbot", JavaMain.resource("/heapdump/one.hprof.txt"), out.getPath());
    assertEquals(log, Arrays.asList(
        "j",
        "C 50000110 java.lang.Object",
        "C 50000120 Holder",
        "Q 50000120 50000300 50000330",
        "O 50000200 16 50000120",
        "R 50000200 50000300 50000330",
        "A 50000300 24 50000110",
        "S 50000300 50000310 50000320",
        "O 50000310 8 50000110",
        "O 50000320 8 50000110",
        "P 50000330 20 char",
        "T 50000200 200001",
        "Z 50000110",
        "Y 50000310",
        "J 50000320 200001",
        "U 50000330",
        "G"), lines(out));
  }

  @Test
  public void splitWritesOneFilePerHeapDumpUnderTheProfileHeader() throws Exception {
    String base = new File(tmp.getRoot(), "gen").getPath();
    String log = run("HPROFSplitGenerations", JavaMain.resource("/heapdump/two.hprof.txt"), base);
    List<String> first = lines(new File(base + ".1"));
    assertEquals(log, 19, first.size());
    assertEquals("JAVA PROFILE 1.0.1, created Thu Dec 17 00:00:00 2026", first.get(0));
    assertEquals("ROOT 50000200 (kind=<thread>, id=200001, trace=10)", first.get(1));
    assertEquals("ARR 50000330 (sz=20, trace=0, nelems=4, elem type=char)", first.get(18));
    assertEquals(Arrays.asList(
        "JAVA PROFILE 1.0.1, created Thu Dec 17 00:00:00 2026",
        "ROOT 50000200 (kind=<thread>, id=200001, trace=10)",
        "CLS 50000110 (name=java.lang.Object, trace=1)",
        "CLS 50000120 (name=Holder, trace=1)",
        "OBJ 50000200 (sz=16, trace=10, class=Holder@50000120)",
        "OBJ 50000340 (sz=8, trace=0, class=Holder@50000120)"), lines(new File(base + ".2")));
    assertFalse(new File(base + ".3").exists());
  }

  @Test
  public void differenceReportsGrowthNewClassesAndUnchangedButNotShrinking() throws Exception {
    File out = new File(tmp.getRoot(), "diff");
    String log = run("HeapDumpDifference", JavaMain.resource("/heapdump/older.lb"),
        JavaMain.resource("/heapdump/newer.lb"), out.getPath());
    assertEquals(log, new HashSet<String>(Arrays.asList(
        "K Entry 2 2 4",
        "KKK Holder 1",
        "& Fresh 1",
        "K [Entry 1 1 2",
        "KKK [char 1",
        "& [byte 1")), new HashSet<String>(lines(out)));
    assertEquals(6, lines(out).size()); // "Gone" fell from 2 to 1: no line
  }

  /**
   * noroots.lb has no root records: a cycle 1000->1010->1020->1000 with 1020->2000, and 3000 that
   * nothing references. IbmDfs must infer one root for the cycle.
   */
  @Test
  public void ibmDfsInfersOneRootForAnUnenteredCycleAndNumbersTheLiveGraph() throws Exception {
    String root = new File(tmp.getRoot(), "g").getPath();
    String log = run("IbmDfs", JavaMain.resource("/heapdump/noroots.lb"), root);

    List<String> objects = lines(new File(root + "-objects"));
    assertTrue(log, objects.containsAll(Arrays.asList("C 100 Node", "C 200 Leaf", "O 1000 16 100",
        "O 1010 16 100", "O 1020 16 100", "O 2000 8 200")));
    List<String> e = new ArrayList<String>();
    for (String l : objects) {
      if (l.startsWith("E ")) e.add(l);
    }
    assertEquals(objects.toString(), 1, e.size());
    assertTrue(e.toString(), Arrays.asList("E 1000", "E 1010", "E 1020").contains(e.get(0)));
    assertEquals("E lines come last", e.get(0), objects.get(objects.size() - 1));

    // dfsMap: (address, dfs number); the artificial root 0 is number 1, 3000 is not live
    Map<Integer, Integer> dfs = new HashMap<Integer, Integer>();
    for (int[] p : pairs(new File(root + "-dfsMap"))) dfs.put(p[0], p[1]);
    assertEquals(Integer.valueOf(1), dfs.get(0));
    assertEquals(new HashSet<Integer>(Arrays.asList(0, 0x100, 0x200, 0x1000, 0x1010, 0x1020, 0x2000)), dfs.keySet());
    assertEquals(new HashSet<Integer>(Arrays.asList(1, 2, 3, 4, 5, 6, 7)), new HashSet<Integer>(dfs.values()));

    // fromTo: 4 ref edges + 0->class x2 + 0->inferred root; only the edge closing the cycle is back
    List<int[]> edges = pairs(new File(root + "-fromTo"));
    assertEquals(7, edges.size());
    int back = 0;
    for (int[] edge : edges) {
      if (edge[1] < 0) {
        back++;
        assertTrue(dfs.get(0x1000) + " " + dfs.get(0x1010) + " " + dfs.get(0x1020),
            Arrays.asList(dfs.get(0x1000), dfs.get(0x1010), dfs.get(0x1020)).contains(-edge[1]));
      }
    }
    assertEquals(1, back);
    assertEquals(7, pairs(new File(root + "-toFromDFS")).size());
    assertEquals("one reach byte per dfs number, plus slot 0", 8, new File(root + "-reach").length());
    // the inferred root's kind (synthetic, 0x20) reaches the cycle and 2000; the classes hang off root 0 alone
    byte[] reach = Files.readAllBytes(new File(root + "-reach").toPath());
    for (int addr : new int[] { 0, 0x100, 0x200 }) assertEquals(0, reach[dfs.get(addr)]);
    for (int addr : new int[] { 0x1000, 0x1010, 0x1020, 0x2000 }) assertEquals(0x20, reach[dfs.get(addr)]);
  }

  /** org.lb: Holder 1000 -> Entry[] 4000 -> Entry 2000, 2010; roots T 1000 and Z 200 (a class). */
  @Test
  public void orgConverterWritesClassesObjectsReferencesAndRootsAsOffsets() throws Exception {
    File out = new File(tmp.getRoot(), "org.hd");
    String log = JavaMain.run(NONE, "com.ibm.rational.pd.leak.heapdumpconverter.LeakbotToORGHeapDumpConverter",
        JavaMain.resource("/heapdump/org.lb"), out.getPath());
    List<String> hd = lines(out);
    assertEquals(log, ";v ORGhd 1.0", hd.get(0));
    // 8 primitive array classes + Holder + Entry + Entry[]; 5 objects, 1 prim array, 1 object array
    assertEquals("h 11 5 1 1 5 0 2", hd.get(1));
    assertEquals("G", hd.get(hd.size() - 1));
    // offsets count classes and objects in output order from 1: char[] 2, its array 5000 3,
    // Holder 10, 1000 11, Entry 12, 2000 13, 2010 14, Entry[] 15, 4000 16
    int holder = hd.indexOf("C 100 O Holder 1 16 16 10 0");
    assertTrue(hd.toString(), holder > 0);
    assertEquals("O 1000 1", hd.get(holder + 1)); // one reference, starting at index 0
    assertEquals("O 5000 20", hd.get(hd.indexOf("C 2 P char[] 1 0 20 2 0") + 1));
    // 1000 -> 4000 (16); array header (size 24, 2 refs); 4000 -> 2000 (13), 2010 (14)
    assertTrue(hd.toString(), hd.contains("R 5 16 24 2 13 14"));
  }

  /**
   * The loader numbers entries in output order, so a root or reference to class 200 must be the
   * Entry class's offset, not that of Entry[], which carries Entry's id.
   */
  @Test
  public void orgConverterRootOnAClassPointsAtThatClassNotAtItsArrayClass() throws Exception {
    File out = new File(tmp.getRoot(), "org.hd");
    JavaMain.run(NONE, "com.ibm.rational.pd.leak.heapdumpconverter.LeakbotToORGHeapDumpConverter",
        JavaMain.resource("/heapdump/org.lb"), out.getPath());
    List<String> hd = lines(out);
    // Entry (200) is the 12th entry; Entry[] shares the id 200 but is the 15th
    assertTrue(hd.toString(), hd.contains("C 200 O Entry 2 8 16 12 0"));
    assertTrue(hd.toString(), hd.contains("J 2 11 12"));
  }

  /** org.lb with a reference line for class Entry (200), which Entry[] shares: 200 -> 2000 (13). */
  @Test
  public void orgConverterTranslatesAClassReferenceSharedWithItsArrayClassOnce() throws Exception {
    File in = new File(tmp.getRoot(), "cls.lb"), out = new File(tmp.getRoot(), "cls.hd");
    List<String> lb = lines(new File(JavaMain.resource("/heapdump/org.lb")));
    lb.add(lb.size() - 1, "R 200 2000");
    Files.write(in.toPath(), lb);
    JavaMain.run(NONE, "com.ibm.rational.pd.leak.heapdumpconverter.LeakbotToORGHeapDumpConverter", in.getPath(), out.getPath());
    List<String> hd = lines(out);
    assertTrue(hd.toString(), hd.contains("R 6 16 24 2 13 14 13"));
  }

  @Test
  public void mistakesGetTheToolsOwnMessages() throws Exception {
    String usage = run("HeapDumpDifference", JavaMain.resource("/heapdump/older.lb"));
    assertTrue(usage, usage.contains("tool <olderDump> <newerDump> [<output>]"));

    File missing = new File(tmp.getRoot(), "no-such.lb");
    String root = new File(tmp.getRoot(), "m").getPath();
    String msg = run("IbmDfs", missing.getPath(), root);
    assertTrue(msg, msg.contains(missing.getPath() + " (No such file or directory)"));
    assertFalse(msg, msg.contains("Exception"));
    assertFalse(new File(root + "-objects").exists());
  }
}
