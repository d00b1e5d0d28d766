/*
 * Runs leak operations through LeakbotExecutor as child JVMs on the compiled classes, then checks
 * how the argument classes order a command line. The executor tests give the child a named pipe as
 * input, so the child blocks until it is written. That makes the monitor's polling visible: a
 * feeder writes the dump only after 200 ms of reported progress, and a pipe never written forces
 * the timeout. RecordingMonitor collects begin, end and log events from several threads and sums
 * the reported milliseconds.
 */
package com.ibm.rational.pd.leak.analysis.leakbot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import torrerio.main.JavaMain;

/**
 * LeakbotExecutor starts a leakbot operation as a child JVM on the project's classes and waits for
 * it through its progress monitor; then the command line it builds.
 */
public class LeakbotExecutorTest {

  /**
   * A fresh folder for each test, holding its pipes and outputs.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** The compiled project classes, which stand for the leakbot jar. */
  static String classes() throws Exception {
    // The path of the folder or jar LeakbotExecutor was loaded from, given to the executor as the
    // child's class path.
    return new File(LeakbotExecutor.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
  }

  /** Records what the executor tells it; cancels itself once the child has run timeoutMs. */
  static class RecordingMonitor extends AbstractLeakbotProgressMonitor {
    /**
     * A copy-on-write list, because the executor's log readers add to it from their own threads
     * while the test reads it.
     */
    final List<String> events = new CopyOnWriteArrayList<String>();
    /**
     * Volatile because the feeder thread reads it to decide when to write the pipe.
     */
    volatile int workedMs;
    boolean cancelled;

    RecordingMonitor(int pollMs, int timeoutMs) { super(null, pollMs, timeoutMs); }

    public void beginProgressMonitor(short op) { events.add("begin " + op); }
    public void endProgressMonitor(short op) { events.add("end " + op); }
    /**
     * workedMs sums what each poll reports: in the timeout test, two 50 ms polls make 100.
     */
    public void updateProgress(int ms) { workedMs += ms; }
    public boolean isOperationCanceled() { return cancelled; }
    public void cancelOperation() { cancelled = true; }
    public void writeToLog(String text) { events.add(text); }
    public void setDebug(boolean debug) {}
  }

  /** A named pipe: a child that opens it waits until something writes to it. */
  File fifo(String name) throws Exception {
    File fifo = new File(tmp.getRoot(), name);
    // mkfifo must exit with 0, so the test needs a system that provides it.
    assertEquals(0, new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor());
    return fifo;
  }

  @Test
  public void runsAnOperationInAChildJvmAndReportsItsProgress() throws Exception {
    File in = fifo("two.hprof");
    RecordingMonitor monitor = new RecordingMonitor(50, 0);
    Thread feeder = new Thread(() -> {
      try {
        // Waits until the executor has reported 200 ms, or at most 200 × 50 ms = 10 s, before
        // writing; until then the child's read of the pipe blocks.
        for (int i = 0; i < 200 && monitor.workedMs < 200; i++) Thread.sleep(50); // the child waits for the pipe
        Files.write(in.toPath(), Files.readAllBytes(new File(JavaMain.resource("/heapdump/two.hprof.txt")).toPath()));
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    // A daemon thread, so a feeder still waiting cannot keep the JVM running.
    feeder.setDaemon(true);
    feeder.start();
    String base = new File(tmp.getRoot(), "gen").getPath();
    new LeakbotExecutor(classes(), monitor).execute(LeakbotExecutor.LEAKBOT_HPROF_SPLIT_GENERATIONS,
        new String[] { in.getPath(), base });
    feeder.join();
    // The split writes one file per dump, base.1 and base.2, and the second must hold the OBJ line
    // at 50000340.
    assertTrue("one file a dump", new File(base + ".1").exists() && Files.readString(new File(base + ".2").toPath()).contains("\nOBJ 50000340 "));
    // The split operation's code is 0, so its events read begin 0 and end 0.
    int begin = monitor.events.indexOf("begin 0"), end = monitor.events.indexOf("end 0");
    assertTrue(monitor.events.toString(), begin >= 0 && end > begin);
    assertTrue("polled every 50 ms while the child waited: " + monitor.workedMs, monitor.workedMs >= 200);
    String cmd = "";
    // Retries up to 100 times, 50 ms apart, since the line holding the command may be logged after
    // execute returns.
    for (int i = 0; i < 100 && cmd.isEmpty(); i++, Thread.sleep(50)) // the log readers are not joined
      cmd = monitor.events.stream().filter(e -> e.contains("--class-path=")).findFirst().orElse("");
    assertTrue(cmd, cmd.contains(" -Xmx512M --class-path=" + classes() + " com.ibm.leakbot.heapdump.HPROFSplitGenerations "));
  }

  @Test
  public void anOperationCodeOutsideTheTableIsUnknown() throws Exception {
    try {
      // LEAKBOT_OPERATION_COUNT names no operation in the table; the exception carries the code
      // given.
      new LeakbotExecutor(classes(), new RecordingMonitor(50, 0)).execute(LeakbotExecutor.LEAKBOT_OPERATION_COUNT,
          new String[0]);
      fail();
    } catch (LeakbotUnknownOperationException e) {
      assertEquals(LeakbotExecutor.LEAKBOT_OPERATION_COUNT, e.getLeakbotOperation());
    }
  }

  @Test
  public void aNonZeroExitFailsWithTheCommandLine() throws Exception {
    // The child fails on a missing input and exits non-zero. The message ends with the command
    // line, each argument followed by a space.
    String missing = new File(tmp.getRoot(), "missing.hprof").getPath();
    try {
      new LeakbotExecutor(classes(), new RecordingMonitor(50, 0)).execute((short) 0, new String[] { missing });
      fail();
    } catch (LeakbotOperationFailedException e) {
      assertEquals(0, e.getLeakbotOperation());
      assertTrue(e.getMessage(), e.getMessage().endsWith(" com.ibm.leakbot.heapdump.HPROFSplitGenerations " + missing + " "));
    }
  }

  @Test
  public void reachingTheTimeoutCancelsAndDestroysTheChild() throws Exception {
    File fifo = fifo("never-written");
    // A 100 ms timeout with 50 ms polls: after two polls the monitor cancels.
    RecordingMonitor monitor = new RecordingMonitor(50, 100);
    long start = System.currentTimeMillis();
    try {
      new LeakbotExecutor(classes(), monitor).execute(LeakbotExecutor.LEAKBOT_HPROF_HEAPDUMP_TO_LEAKBOT,
          new String[] { fifo.getPath(), fifo.getPath() + ".lb" });
      fail();
    } catch (LeakbotOperationCancelledException e) {
      assertEquals(LeakbotExecutor.LEAKBOT_HPROF_HEAPDUMP_TO_LEAKBOT, e.getLeakbotOperation());
    }
    assertTrue(monitor.cancelled);
    // Exactly 100, so no poll is counted after the cancel.
    assertEquals(100, monitor.workedMs);
    // The child would block on the pipe for good, so finishing within 5 s shows the executor
    // destroyed it rather than waiting.
    assertTrue(System.currentTimeMillis() - start < 5000);
  }

  // ---- the command line (LeakAbstractExecutorArgs) ----

  @Test
  public void allArgsArePrefixJvmArgsClassOpArgsInOrderWithoutNulls() {
    // Null entries are dropped. With no JVM arguments and no class name set, only the prefix and
    // the operation arguments remain.
    LeakAbstractExecutorArgs args = new LeakGenericExecutorArgs(new String[] { "java", null, "-Xmx1M" }, null,
        new String[] { "in", null, "out" });
    assertArrayEquals(new String[] { "java", "-Xmx1M", "in", "out" }, args.getAllArgs());
    args = new LeakGenericExecutorArgs(new String[] { "java" }, new String[] { "-Da=1" }, new String[] { "in" });
    args.setClassName("Main");
    // With every part set, the order is prefix, JVM arguments, class name, then operation
    // arguments.
    assertArrayEquals(new String[] { "java", "-Da=1", "Main", "in" }, args.getAllArgs());
  }

  @Test
  public void setCmdLineArgAppendsAfterTheOperationArguments() {
    LeakAbstractExecutorArgs args = new LeakIBMJVMExecutorArgs(new String[] { "java" }, null, new String[] { "in" });
    args.setClassName("Main");
    // Each call appends one argument after the operation arguments, in call order, and adds to the
    // count.
    args.setCmdLineArg("-x");
    args.setCmdLineArg("-y");
    assertArrayEquals(new String[] { "java", "Main", "in", "-x", "-y" }, args.getAllArgs());
    assertEquals(2, args.getNumCmdLineArgs());
  }
}
