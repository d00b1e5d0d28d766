/*
 * Drives ExpandHeapDumpInvoker and related dump readers against sample dumps in a temporary
 * folder. The streamed helper starts a LeakRegionFileWriter on a daemon thread, runs the expand
 * against the writer's port and returns what the writer saved, so the two tests that use it check
 * the trace XML sent over that port. The full-run test starts HPROFHeapDumps in a separate JVM and
 * inspects the files it leaves. The last test runs a DFS over a joined agent dump.
 */
package com.ibm.rational.pd.leak.analysis.leakbot;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.leakbot.heapdump.SampleDumps;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import torrerio.main.JavaMain;

/**
 * Expanding and importing a heap dump through operation 15: abbreviated runs stream trace XML to a
 * LeakRegionFileWriter; a full run (as the HPROFHeapDumps test main does it) writes .lb and .hd files.
 */
public class ExpandHeapDumpInvokerTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Lets each test pass its own expand step, which receives the executor and the writer's port.
   */
  interface Expand {
    void run(LeakbotExecutor exec, int port) throws Exception;
  }

  /** Runs expand with a LeakRegionFileWriter listening on its own thread; returns what it wrote. */
  String streamed(Expand expand) throws Exception {
    File out = new File(tmp.getRoot(), "regions.xml");
    LeakRegionFileWriter writer = new LeakRegionFileWriter(out);
    // The writer runs on its own thread so it can accept the connection while expand runs on this
    // one. Daemon status keeps a stuck writer from holding the JVM open.
    Thread t = new Thread(writer);
    t.setDaemon(true);
    t.start();
    expand.run(new LeakbotExecutor(LeakbotExecutorTest.classes(), new SimpleLeakbotProgressMonitor(null, 50, 0, true)),
        writer.getPort());
    // Waits at most 30 seconds for the writer thread to end, so a run that never connects fails
    // the test instead of hanging.
    t.join(30000);
    assertFalse("the writer got no connection", t.isAlive());
    return Files.readString(out.toPath());
  }

  /**
   * Closing lines expected at the end of each stream; the import test swaps in the agent ID for
   * the empty agentIdRef.
   */
  static final String FOOTER = "<traceEnd time=\"0\"/>\n<agentDestroy agentIdRef=\"\" time=\"0\"/>\n</TRACE>\n";

  @Test
  public void abbreviatedExpandStreamsTheDumpsTraceHeaderToTheWriter() throws Exception {
    String dump = SampleDumps.text(tmp.newFile("ibm.txt"), SampleDumps.IBM_TEXT).getPath();
    // A one-element array lets the lambda pass the lb file name out, since captured locals must be
    // effectively final.
    String[] lb = new String[1];
    String xml = streamed((exec, port) -> {
      // Passes true for the abbreviated mode and 4242 as the pid; the XML checks below expect pid
      // 4242 and heapDumpId 2, matching the numbers passed here.
      ExpandHeapDumpInvoker invoker = new ExpandHeapDumpInvoker(exec, new IBMHeapDump(exec, dump, tmp.getRoot().getPath(), 2),
          "-ibm", true, 4242, port, tmp.getRoot().getPath());
      invoker.doExpandHeapDump();
      lb[0] = invoker.getLbFileName();
    });
    assertTrue(xml, xml.startsWith("<?xml version=\"1.0\"?>\n<TRACE>\n<node "));
    assertTrue(xml, xml.contains("\" pid=\"4242\" "));
    assertTrue(xml, xml.contains("\n<option key=\"HEAP_FILE_TYPE\" value=\"ibm\" />\n<option key=\"HEAP_FILE_SOURCE\" value=\"IMPORT\" />\n"
        + "<heapDumpDef heapDumpId=\"2\" time=\"0\" name=\"" + dump + "\" basetime=\"0\"/>\n" + FOOTER));
    assertFalse("abbreviated: no objects", xml.contains("<objAlloc"));
    // An abbreviated expand leaves no lb file name.
    assertNull(lb[0]);
  }

  @Test
  public void importListsEveryDumpOfTheFileWithTheGivenAttribution() throws Exception {
    File hprof = new File(tmp.getRoot(), "two.hprof.txt");
    Files.copy(new File(JavaMain.resource("/heapdump/two.hprof.txt")).toPath(), hprof.toPath());
    // No dump reader is given. The six strings after the output folder supply the host name, IP
    // address, node ID, process name, process ID and agent ID that the header checks below expect.
    String xml = streamed((exec, port) -> new ExpandHeapDumpInvoker(exec, null, "-hprof", true, 4242, port, null, "host1",
        "10.0.0.1", "node-7", "app", "proc-8", "agent-9").doImportHeap(new String[] { hprof.getPath() }, 5, hprof.getPath()));
    assertTrue(xml, xml.contains("<TRACE>\n<node nodeId=\"node-7\" hostname=\"host1\" ipaddress=\"10.0.0.1\" timezone=\"0\" time=\"0\"/>\n"
        + "<processCreate processId=\"proc-8\" name=\"app\" pid=\"4242\" nodeIdRef=\"node-7\" time=\"0\" />\n<agentCreate agentId=\"agent-9\" "));
    assertTrue(xml, xml.contains("\n<classDef threadIdRef=\"0\" name=\"int\" sourceName=\"\" classId=\"1\" time=\"0\"/>\n"));
    // Progress lines are stripped before checking the tail, since how many appear is not fixed.
    String defs = xml.replaceAll("HeapProgress \\d+\n", "");
    // Heap dump IDs start at the 5 passed to doImportHeap and count up, giving 5 and 6 for the two
    // dumps in the file.
    assertTrue(xml, defs.endsWith("\n<heapDumpDef heapDumpId=\"5\" time=\"0\" name=\"" + hprof + "\" basetime=\"0\"/>\n"
        + "<heapDumpDef heapDumpId=\"6\" time=\"0\" name=\"" + hprof + "\" basetime=\"0\"/>\n" + FOOTER.replace("agentIdRef=\"\"", "agentIdRef=\"agent-9\"")));
  }

  @Test
  public void hprofTestMainExpandsTheFirstDumpToLbAndHdFilesAndEnds() throws Exception {
    File hprof = new File(tmp.getRoot(), "two.hprof.txt"), out = new File(tmp.getRoot(), "regions.xml");
    Files.copy(new File(JavaMain.resource("/heapdump/two.hprof.txt")).toPath(), hprof.toPath());
    // Output names append the dump number and .lb to the input name, then .hd to that.
    File lb = new File(tmp.getRoot(), "two.hprof.txt.1.lb"), hd = new File(lb.getPath() + ".hd");
    File split = new File(tmp.getRoot(), "two.hprof.txt.HPROFGEN.1"), log = new File(tmp.getRoot(), "main.log");
    // A full expand never connects to the main's region writer; the main still ends once done.
    Process main = JavaMain.start(log, new String[0], HPROFHeapDumps.class.getName(), LeakbotExecutorTest.classes(),
        tmp.getRoot().getPath(), hprof.getPath(), out.getPath(), "expand");
    try {
      // Waits at most 60 seconds; the assertion message carries the child's log for diagnosis.
      boolean ended = main.waitFor(60, TimeUnit.SECONDS);
      // The run must end on its own, exit with 0 and leave no HPROFGEN split file behind.
      assertTrue(Files.readString(log.toPath()), ended && main.exitValue() == 0 && !split.exists());
    } finally {
      main.destroy();
    }
    String lbLines = Files.readString(lb.toPath());
    // The lb text must open with the j line and the Object class line and close with a G line.
    assertTrue(lbLines, lbLines.startsWith("j\nC 50000110 java.lang.Object\n") && lbLines.endsWith("\nG\n"));
    // The dump 1 only check: one object line must be present and the other identifier absent.
    assertTrue("dump 1 only: " + lbLines, lbLines.contains("\nO 50000200 16 50000120\n") && !lbLines.contains("50000340"));
    String orgHd = Files.readString(hd.toPath());
    assertTrue(orgHd, orgHd.startsWith(";v ORGhd 1.0\nh ") && orgHd.contains("\nO 50000320 ") && orgHd.endsWith("\nG\n"));
    assertFalse("nothing was streamed", out.exists());
  }

  /** A lone optHeap file, as Load References hands one over, is its dump on its own. */
  @Test
  public void aLoneOptHeapFileIsCopiedAloneForTheDfs() throws Exception {
    File joined = SampleDumps.agentBinaryJoined(tmp.newFolder("agent"));
    LeakbotExecutor exec = new LeakbotExecutor(LeakbotExecutorTest.classes(), new SimpleLeakbotProgressMonitor(null, 50, 0, true));
    String root = new File(tmp.getRoot(), "dfs").getPath();
    // Reads the single joined file as dump 1 and writes DFS output under the dfs root; the
    // assertion only requires the -fromTo file to be non-empty.
    new OptHeapDumps(exec, new String[] { joined.getPath() }, tmp.getRoot().getPath()).getHeapDump(1).runDFS(root);
    assertTrue(new File(root + "-fromTo").length() > 0);
  }
}
