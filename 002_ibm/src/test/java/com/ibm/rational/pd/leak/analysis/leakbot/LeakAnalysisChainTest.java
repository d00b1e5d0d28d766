/*
 * Checks the stage-one leak analysis end to end on synthetic heap dumps built in memory. hprof and
 * ibm write two dumps in which an Entry array and a Node list grow while a Worker's cache stays
 * the same. analyseGrowingHeap analyses the HPROF pair once, and later tests read the shared
 * regions.xml and the stage files left in work. stage finds the kept .dfs files by name, and
 * region cuts one region's block out of a summarizer's output. The model test sends regions.xml
 * over a socket to a loader and checks the run it builds.
 */
package com.ibm.rational.pd.leak.analysis.leakbot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.leakbot.heapdump.SampleDumps;
import com.ibm.rational.pd.leak.analysis.LeakRegionXmlLoaderInvoker;
import com.ibm.rational.pd.leak.models.leak.TRCLeakCandidateProcess;
import com.ibm.rational.pd.leak.models.leak.TRCLeakCandidateRun;
import com.ibm.rational.pd.leak.models.leak.TRCLeakGroupRegion;
import com.ibm.rational.pd.leak.models.leak.TRCLeakLeafRegion;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Formatter;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.hierarchy.impl.TRCAgentImpl;
import org.eclipse.hyades.models.hierarchy.impl.TRCAgentProxyImpl;
import org.eclipse.hyades.models.hierarchy.impl.TRCProcessProxyImpl;
import org.eclipse.hyades.models.trace.impl.TRCHeapDumpImpl;
import org.eclipse.hyades.models.trace.impl.TRCProcessImpl;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import torrerio.main.JavaMain;

/**
 * The whole stage-one leak analysis, run by the HPROFHeapDumps and IBMHeapDump test mains on two
 * heap dumps where an array of Entries and a linked list of Nodes grow: the leak regions it
 * writes, the leak model they make, and the region contents of the stage files it leaves.
 */
public class LeakAnalysisChainTest {

  /**
   * One folder for the whole class, so the files written by analyseGrowingHeap stay for every
   * test; it is deleted after the last one.
   */
  @ClassRule
  public static TemporaryFolder dir = new TemporaryFolder();

  /**
   * Set once by analyseGrowingHeap: work holds the kept stage files that stage() searches, and xml
   * holds the region lines several tests read.
   */
  static File work, xml;

  /**
   * Two-dump ASCII HPROF. Class Holder's static items: an Object[] of Entries, each -> String ->
   * char[]; class LinkedHolder's static head: a list of Nodes, each -> byte[]; a thread's Worker ->
   * Object[8], alike in both dumps. 10 Entries and 5 Nodes first, then entries (in a new array if
   * more) and nodes.
   */
  public static String hprof(int entries, int nodes) {
    Formatter f = new Formatter(new StringBuilder("JAVA PROFILE 1.0.1, created Thu Dec 17 00:00:00 2026\n\n"));
    for (int d = 1; d <= 2; d++) {
      // The first dump has 10 Entries and 5 Nodes; the second takes the arguments. When the Entry
      // count differs from 10 the array gets another address, so Holder.items points to a new
      // object in the second dump; hprof(10, 5) keeps the same address and gives two alike dumps.
      int ne = d == 1 ? 10 : entries, nn = d == 1 ? 5 : nodes, arr = ne == 10 ? 0x50200000 : 0x50200100;
      // The seconds digit is the dump number, so the two dumps' timestamps differ.
      f.format("HEAP DUMP BEGIN (0 objects, 0 bytes) Thu Dec 17 00:00:0%d 2026%n", d);
      // The thread root holds the Worker, and the system-class roots hold Holder and LinkedHolder.
      // The one format argument, arr, fills Holder's static items; LinkedHolder's head is fixed at
      // the first Node's address.
      f.format("ROOT 50001000 (kind=<thread>, id=200001, trace=10)%nROOT 50000120 (kind=<system class>, name=Holder)%n"
          + "ROOT 50000140 (kind=<system class>, name=LinkedHolder)%nCLS 50000100 (name=java.lang.Object, trace=1)%n"
          + "CLS 50000110 (name=java.lang.String, trace=1)%nCLS 50000120 (name=Holder, trace=1)%n\tstatic\titems\t%x%n"
          + "CLS 50000130 (name=Entry, trace=1)%nCLS 50000140 (name=LinkedHolder, trace=1)%n\tstatic\thead\t50300000%n"
          + "CLS 50000150 (name=Node, trace=1)%nCLS 50000160 (name=Worker, trace=1)%n"
          + "OBJ 50001000 (sz=16, trace=10, class=Worker@50000160)%n\tcache\t50001020%n"
          + "ARR 50001020 (sz=48, trace=0, nelems=8, elem type=java.lang.Object@50000100)%n", arr);
      // The Worker's cache: 8 plain Objects from 0x50001100 up, the same in both dumps, so they
      // show no growth.
      for (int i = 0; i < 8; i++) f.format("\t[%d]\t%x%n", i, 0x50001100 + i);
      for (int i = 0; i < 8; i++) f.format("OBJ %x (sz=8, trace=0, class=java.lang.Object@50000100)%n", 0x50001100 + i);
      // The array's size is 16 bytes plus 4 per slot: 56 for 10 Entries, 176 for 40.
      f.format("ARR %x (sz=%d, trace=0, nelems=%d, elem type=java.lang.Object@50000100)%n", arr, 16 + 4 * ne, ne);
      for (int i = 0; i < ne; i++) f.format("\t[%d]\t%x%n", i, 0x50100000 + 16 * i);
      // Each Entry, its String and the String's char[] sit at e, e+4 and e+8, with the next Entry
      // 16 bytes on. A unit is 24+24+32 = 80 bytes, so 40 Entries make 3200 bytes in 120 objects,
      // the values region 1 expects.
      for (int i = 0, e = 0x50100000; i < ne; i++, e += 16)
        f.format("OBJ %x (sz=24, trace=0, class=Entry@50000130)%n\tname\t%x%nOBJ %x (sz=24, trace=0, class=java.lang.String@50000110)%n"
            + "\tvalue\t%x%nARR %x (sz=32, trace=0, nelems=8, elem type=char)%n", e, e + 4, e + 4, e + 8, e + 8);
      // Nodes are 16 apart, each with its byte[] at n+4, and every Node but the last also refers
      // to the next. A unit is 32+64 = 96 bytes, so 25 Nodes give 2400.
      for (int i = 0, n = 0x50300000; i < nn; i++, n += 16)
        f.format("OBJ %x (sz=32, trace=0, class=Node@50000150)%n%s\tpayload\t%x%nARR %x (sz=64, trace=0, nelems=48, elem type=byte)%n",
            n, i + 1 < nn ? String.format("\tnext\t%x%n", n + 16) : "", n + 4, n + 4);
      f.format("HEAP DUMP END%n");
    }
    return f.toString();
  }

  /** Runs the HPROF test main's leak analysis on the dumps, keeping the stage files; returns its output. */
  static String analyse(String name, String dumps, File out, File tmp) throws Exception {
    // The dump text becomes a file of the given name in the class folder, which is the run's
    // input.
    File in = SampleDumps.text(new File(dir.getRoot(), name), dumps);
    // The property keeps the stage files that the summarizer tests read. The arguments then give
    // the class path, the work folder, the dump file and the region output, followed by "leak".
    return JavaMain.run(new String[] { "-DRADLEAKNOCLEAN=1" }, HPROFHeapDumps.class.getName(),
        LeakbotExecutorTest.classes(), tmp.getPath(), in.getPath(), out.getPath(), "leak");
  }

  @BeforeClass
  public static void analyseGrowingHeap() throws Exception {
    work = dir.newFolder("work");
    xml = new File(dir.getRoot(), "regions.xml");
    // From 10 Entries and 5 Nodes to 40 and 25: growth of 30 and 20 units.
    analyse("two.hprof.txt", hprof(40, 25), xml, work);
  }

  @Test
  public void theGrowingStructuresAreRankedRegionsWithTheirOwnerChains() throws Exception {
    // Each expected rank is the region's byteGrowth over region 1's 2400. That gives 1920/2400 =
    // 0.8 for the Nodes and 1680/2400 = 0.7 for the Strings, whose 40 × (24+32) = 2240 bytes grew
    // by 30 × 56. The byte[] region (25 × 64 = 1600 bytes) gets 1280/2400 ≈ 0.533. Groups come
    // before leaves, and each leaf names its group in enclosingRegion.
    assertEquals(Arrays.asList("<TRACE>",
        "<leakCandidateRun heapDumpId1=\"1\" heapDumpId2=\"2\" threshold=\"0.2\" pid=\"1234\"/>",
        "<leakGroupRegion regionKey=\"1\" offlineRank=\"1.0\" unitType=\"Entry\" ownerChain=\"CLASS Holder / java.lang.Object[] / Entry\""
            + " units=\"40\" unitGrowth=\"30\" objects=\"120\" bytes=\"3200\" byteGrowth=\"2400\"/>",
        "<leakGroupRegion regionKey=\"4\" offlineRank=\"0.8\" unitType=\"Node\" ownerChain=\"CLASS LinkedHolder / Node\""
            + " units=\"25\" unitGrowth=\"20\" objects=\"50\" bytes=\"2400\" byteGrowth=\"1920\"/>",
        "<leakLeafRegion regionKey=\"2\" offlineRank=\"0.7\" unitType=\"java.lang.String\" ownerChain=\"CLASS Holder / java.lang.Object[] / Entry / java.lang.String\""
            + " units=\"40\" unitGrowth=\"30\" objects=\"80\" bytes=\"2240\" byteGrowth=\"1680\" enclosingRegion=\"1\"/>",
        "<leakLeafRegion regionKey=\"5\" offlineRank=\"0.5333333333333333\" unitType=\"byte[]\" ownerChain=\"CLASS LinkedHolder / Node / byte[]\""
            + " units=\"25\" unitGrowth=\"20\" objects=\"25\" bytes=\"1600\" byteGrowth=\"1280\" enclosingRegion=\"4\"/>"),
        Files.readAllLines(xml.toPath()));
  }

  /** IBM text dumps (no roots: IbmDfs infers them) go through their own converter and DFS. */
  @Test
  public void ibmTextDumpsGiveTheSameGroupRegions() throws Exception {
    File out = new File(dir.getRoot(), "ibm.xml");
    // This pair is analysed in a folder of its own, so the shared work folder keeps only the HPROF
    // stage files. The two dumps are separate files, older first, then the output and "leak"; the
    // log is kept only to explain a failure.
    String log = JavaMain.run(new String[0], IBMHeapDump.class.getName(), LeakbotExecutorTest.classes(),
        dir.newFolder("ibm").getPath(), SampleDumps.text(new File(dir.getRoot(), "ibm1.txt"), ibm(10, 5)).getPath(),
        SampleDumps.text(new File(dir.getRoot(), "ibm2.txt"), ibm(40, 25)).getPath(), out.getPath(), "leak");
    String regions = String.join("\n", Files.readAllLines(out.toPath()));
    // The owner chain uses this format's slash-separated type names. Only the group lines are
    // checked, up to their unit counts, since char[] here is 16 bytes rather than 32.
    assertTrue(log + regions, regions.contains("<leakGroupRegion regionKey=\"1\" offlineRank=\"1.0\" unitType=\"Entry\""
        + " ownerChain=\"CLASS Holder / java/lang/Object[] / Entry\" units=\"40\" unitGrowth=\"30\""));
    assertTrue(regions, regions.contains("unitType=\"Node\" ownerChain=\"CLASS LinkedHolder / Node\" units=\"25\""));
  }

  /** The HPROF dumps' structures as IBM text: a class's references are its statics. */
  static String ibm(int ne, int nn) {
    // The header line comes first and the EOF trailer last; between them is one object a line,
    // each followed by its indented reference list.
    Formatter f = new Formatter(new StringBuilder("// Version: J2RE 1.4.2 IBM build cxia32142\n"));
    // Holder's one reference is the items array, chosen as in hprof: 0xb00000 for 10 Entries,
    // 0xb00100 otherwise. LinkedHolder's reference is the first Node, and the Worker refers to its
    // 8-slot array.
    f.format("0x00a10010 [16] class java/lang/Object%n0x00a10020 [16] class java/lang/String%n0x00a10030 [16] class Holder%n"
        + "\t0x%08x%n0x00a10040 [16] class Entry%n0x00a10050 [16] class LinkedHolder%n\t0x00d00000%n0x00a10060 [16] class Node%n"
        + "0x00a20000 [16] Worker%n\t0x00a20010%n0x00a20010 [48] array of java/lang/Object%n\t%s", ne == 10 ? 0xb00000 : 0xb00100,
        ids(0xa20100, 16, 8));
    for (int i = 0; i < 8; i++) f.format("%n0x%08x [8] java/lang/Object", 0xa20100 + 16 * i);
    // The items array lists its Entries 48 apart from 0xc00000; its size is again 16 plus 4 per
    // slot.
    f.format("%n0x%08x [%d] array of java/lang/Object%n\t%s", ne == 10 ? 0xb00000 : 0xb00100, 16 + 4 * ne, ids(0xc00000, 48, ne));
    // Each Entry refers to its String at e+16, which refers to its char[] at e+32.
    for (int i = 0, e = 0xc00000; i < ne; i++, e += 48)
      f.format("%n0x%08x [24] Entry%n\t0x%08x%n0x%08x [24] java/lang/String%n\t0x%08x%n0x%08x [16] char[]", e, e + 16, e + 16, e + 32, e + 32);
    // Nodes are 96 apart with the payload at n+32. The reference line lists the next Node first,
    // except on the last Node, which refers only to its payload.
    for (int i = 0, n = 0xd00000; i < nn; i++, n += 96)
      f.format("%n0x%08x [32] Node%n\t%s0x%08x%n0x%08x [64] byte[]", n, i + 1 < nn ? String.format("0x%08x ", n + 96) : "", n + 32, n + 32);
    return f.format("%n// EOF:%n").toString();
  }

  /**
   * Gives n hex ids starting at first, step apart, joined by spaces: ids(0xa20100, 16, 8) gives
   * 0x00a20100 0x00a20110 … 0x00a20170.
   */
  static String ids(int first, int step, int n) {
    return IntStream.range(0, n).mapToObj(i -> String.format("0x%08x", first + step * i)).collect(Collectors.joining(" "));
  }

  /** The regions' lines, sent to a LeakRegionXmlLoaderInvoker as the reporter sends them, give the model the leak views read. */
  @Test
  public void theRegionLinesBuildARunWithRankedTopLevelCandidates() throws Exception {
    // Builds a small trace model: a process proxy with a Profiler agent proxy, its agent and
    // process, and heap dumps 1 and 2. The dump ids match the run line's heapDumpId1 and
    // heapDumpId2.
    TRCProcessProxyImpl processProxy = new TRCProcessProxyImpl();
    TRCAgentProxyImpl agentProxy = new TRCAgentProxyImpl();
    agentProxy.setType("Profiler");
    agentProxy.setProcessProxy(processProxy);
    // Setting one end of a link may already add the other, so this add and the ones for the agent
    // and dumps happen only when absent, keeping each list free of duplicates.
    if (!processProxy.getAgentProxies().contains(agentProxy)) processProxy.getAgentProxies().add(agentProxy);
    TRCAgentImpl agent = new TRCAgentImpl();
    agent.setAgentProxy(agentProxy);
    if (agentProxy.getAgent() != agent) agentProxy.setAgent(agent);
    TRCProcessImpl process = new TRCProcessImpl();
    agent.setProcess(process);
    for (int id = 1; id <= 2; id++) {
      TRCHeapDumpImpl dump = new TRCHeapDumpImpl();
      dump.setId(id);
      dump.setName("dump " + id);
      dump.setProcess(process);
      if (!process.getHeapDumps().contains(dump)) process.getHeapDumps().add(dump);
    }
    // The loader works on the agent's model; run on its own thread, it receives the region lines
    // on the host and port it reports.
    LeakRegionXmlLoaderInvoker loader = new LeakRegionXmlLoaderInvoker(agent);
    Thread receiver = new Thread(loader);
    receiver.start();
    // Each regions.xml line is sent as UTF-8 with a newline. Closing the writer closes the socket,
    // which ends the loader's input.
    try (Writer w = new OutputStreamWriter(new Socket(loader.getHostName(), loader.getPort()).getOutputStream(), StandardCharsets.UTF_8)) {
      for (String line : Files.readAllLines(xml.toPath())) w.write(line + "\n");
    }
    // Waits at most 10 seconds; if the loader is not done by then, the checks below see only what
    // it has built.
    receiver.join(10000);

    TRCLeakCandidateProcess candidates = null;
    // The loader's results sit under the agent proxy of type LeakCandidates. If there is none,
    // candidates stays null and the next line fails.
    for (Object p : processProxy.getAgentProxies())
      if ("LeakCandidates".equals(((TRCAgentProxy) p).getType())) candidates = (TRCLeakCandidateProcess) ((TRCAgentProxy) p).getAgent().getProcess();
    // The pid 1234 and the threshold come from the run line of regions.xml.
    assertEquals(1234, candidates.getPid());
    assertEquals(1, candidates.getRun().size());
    TRCLeakCandidateRun run = (TRCLeakCandidateRun) candidates.getRun().get(0);
    assertEquals("dump 1 / dump 2", run.getHeapDump1().getName() + " / " + run.getHeapDump2().getName());
    // 0.2 × 100 gives 20 after the int cast.
    assertEquals(20, (int) (run.getThreshold() * 100.0)); // as the views key an analysis
    // top-level candidates as the views pick them: groups, and leaves outside any group, ranked above 0
    List<Double> top = new ArrayList<Double>(), leaves = new ArrayList<Double>();
    // Entries are visited in model order, so top lists the group ranks as the regions file gives
    // them: 1.0 for region 1, then 0.8 for region 4.
    for (Object entry : run.getLeakEntry()) {
      if (entry instanceof TRCLeakGroupRegion && ((TRCLeakGroupRegion) entry).getOfflineRank() > 0) top.add(((TRCLeakGroupRegion) entry).getOfflineRank());
      if (entry instanceof TRCLeakLeafRegion) {
        TRCLeakLeafRegion leaf = (TRCLeakLeafRegion) entry;
        // A leaf's enclosing region must itself be one of this run's entries.
        assertTrue(run.getLeakEntry().contains(leaf.getEnclosingRegion()));
        leaves.add(leaf.getEnclosingRegion().getOfflineRank());
      }
    }
    assertEquals(Arrays.asList(1.0, 0.8), top);
    // The String leaf sits in region 1 (1.0) and the byte[] leaf in region 4 (0.8).
    assertEquals("each leaf in its group", Arrays.asList(1.0, 0.8), leaves);
  }

  /** dfs root of the older (1) or newer (2) dump among the stage files left in work. */
  static String stage(int dump) {
    // Stage files are found by pattern, since the number after the dump number is not known here.
    // The returned path is the .dfs file without -match; callers add -keys or -match to it.
    for (String f : work.list())
      if (f.matches(".*HPROFGEN\\." + dump + "\\.\\d+\\.dfs-match")) return new File(work, f.replace("-match", "")).getPath();
    // The failure lists the folder's files, showing what the analysis left.
    throw new AssertionError(Arrays.asList(work.list()));
  }

  static String summarizer(String main, String... args) throws Exception {
    // The main runs with no JVM options, and its printed output is returned.
    return JavaMain.run(new String[0], "com.ibm.leakbot.heapdump." + main, args);
  }

  /** What a summarizer printed for one region, up to the next. */
  static String region(String out, int key) {
    // The colon keeps key 1 from matching key 10 and above.
    int at = out.indexOf("region summary for key " + key + ":");
    if (at < 0) return "";
    // Searching from at + 1 skips this header and finds the next one; without a next header the
    // block runs to the end.
    int next = out.indexOf("region summary for key ", at + 1);
    return out.substring(at, next < 0 ? out.length() : next);
  }

  @Test
  public void theSummarizersPrintWhatEachRegionHoldsAndHeldBefore() throws Exception {
    String keys = stage(2) + "-keys";
    // The contents summarizer reads the keys, one dfs file and its match file, here those of the
    // newer dump.
    String contents = summarizer("RegionContentsSummarizer", keys, stage(2), stage(2) + "-match");
    // Region 4 holds 25 Nodes (25 × 32 = 800 bytes) and 25 byte[] (1600 bytes, printed as 1kB).
    // Its 2400 bytes are printed as 2kB, with the larger byte[] listed first.
    assertEquals(contents, "region summary for key 4: contains 50 objects and 2kB\n\there are some of the region's biggest"
        + " contributors:\n\t|-  [byte 25 instances and 1kB\n\t|-  Node 25 instances and 800 bytes\n\n", region(contents, 4));
    // Region 1 has 120 objects and 3200 bytes, and lists String as the type one hop from its
    // Entries.
    assertTrue(contents, region(contents, 1).startsWith("region summary for key 1: contains 120 objects and 3kB\n"
        + "\there are the datatypes owned one hop away:\n\t|-  java.lang.String\n"));
    // The sorted summarizer compares both dumps: it takes the keys, both dfs files, then both
    // match files, older first.
    String sorted = summarizer("SortedRegionContentsSummarizer", keys, stage(1), stage(2), stage(1) + "-match", stage(2) + "-match");
    // Region 4 grew by 20 units of 2 objects, 40 objects in all, and 20 × 96 = 1920 bytes, printed
    // as 1kB; its base is the 800 bytes of its Nodes.
    assertTrue(sorted, sorted.contains("region key: 4 (2kB, 800 bytes base) (growth: 20 units, 40 objects, 1kB)"));
    // The owner chain runs from the Entries' container to the class root. Each address is printed
    // in decimal, which is what adding an int to a String gives.
    assertTrue(sorted, sorted.contains("Region key: 1\nLeaking unit class: Entry\nOwner chain: (from container to leak root)\n"
        + "\t|- java.lang.Object[] " + 0x50200100 + "\n\t|- CLASS Holder " + 0x50000120 + "\n"));
    // 40 Entries × 24 = 960 bytes now, 10 × 24 = 240 in the older dump.
    assertTrue(sorted, sorted.contains("\t|-  Entry 40 instances and 960 bytes\n\t\t previously  10 instances and 240 bytes\n"));
  }

  @Test
  public void theSortedSummarizerTakesOptionsAfterItsFiveFiles() throws Exception {
    // -hide-caches comes after the five files, and the region 4 line must still be printed.
    String sorted = summarizer("SortedRegionContentsSummarizer", stage(2) + "-keys", stage(1), stage(2), stage(1) + "-match",
        stage(2) + "-match", "-hide-caches");
    assertTrue(sorted, sorted.contains("region key: 4 (2kB, 800 bytes base) (growth: 20 units, 40 objects, 1kB)"));
  }

  @Test
  public void aMatchFileEndingInAnEmptyLineIsRead() throws Exception {
    File match = new File(dir.getRoot(), "blank-match");
    // A copy of the newer match file with one more newline at its end, so the last line read is
    // empty.
    Files.writeString(match.toPath(), Files.readString(new File(stage(2) + "-match").toPath()) + "\n");
    String contents = summarizer("RegionContentsSummarizer", stage(2) + "-keys", stage(2), match.getPath());
    assertTrue(contents, region(contents, 4).startsWith("region summary for key 4: contains 50 objects and 2kB\n"));
  }

  /**
   * Region 1's Strings take 960 bytes, as its Entries do, and in the older dump region 5 (5 byte[],
   * 320 bytes) is as large as region 3's char[]: all are listed.
   */
  @Test
  public void regionsAndContributorsOfEqualSizeAreAllPrinted() throws Exception {
    String keys = stage(2) + "-keys";
    String newer = region(summarizer("RegionContentsSummarizer", keys, stage(2), stage(2) + "-match"), 1);
    // String (40 × 24) ties Entry at 960 bytes, and both must be listed.
    assertTrue(newer, newer.contains("\t|-  java.lang.String 40 instances and 960 bytes\n"));
    String older = summarizer("RegionContentsSummarizer", keys, stage(1), stage(1) + "-match");
    // In the older dump region 3 has 10 char[] × 32 = 320 bytes and region 5 has 5 byte[] × 64 =
    // 320; both must be printed despite the tie.
    assertTrue(older, region(older, 3).startsWith("region summary for key 3: contains 10 objects and 320 bytes"));
    assertTrue(older, region(older, 5).startsWith("region summary for key 5: contains 5 objects and 320 bytes"));
  }

  @Test
  public void withoutGrowthThereAreNoCandidatesAndTheStagesSayWhy() throws Exception {
    File out = new File(dir.getRoot(), "none.xml");
    // hprof(10, 5) gives two dumps alike but for their timestamps. They are analysed in their own
    // folder so the shared stage files stay untouched.
    String log = analyse("same.hprof.txt", hprof(10, 5), out, dir.newFolder("same"));
    // With no growth, only the header and the run line are written, with no region lines.
    assertEquals(Arrays.asList("<TRACE>", "<leakCandidateRun heapDumpId1=\"1\" heapDumpId2=\"2\" threshold=\"0.2\" pid=\"1234\"/>"),
        Files.readAllLines(out.toPath()));
    // Each stage logs why it found nothing.
    assertTrue(log, log.contains("no type grew between the snapshots: there is no leak to look for"));
    assertTrue(log, log.contains("no region has grown: there are no leak candidates"));
  }
}
