/*
 * Starts Torrerio as a child process in leakbot mode against a TracingAgent that serves leak.trc's
 * generations from a loopback socket, then checks the log that the child writes. Before each test
 * a fresh agent thread and temporary log are set up, and after it the socket is closed and the log
 * deleted. Each test passes the agent's port via port(), answers the program's prompts through its
 * standard input, and compares the log or the saved capture with what leak.trc holds.
 */
package torrerio.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static torrerio.ui.TorrerioGuiTest.waitFor;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import tracingagent.TracingAgent;

/**
 * Online leak analysis and capture only against the agent stand-in, which serves leak.trc's two
 * generations on a free port of this machine.
 */
public class LiveLeakbotTest {

  final String trace = JavaMain.resource("/traces/leak.trc");
  ServerSocket server;
  File log;

  @Before
  public void startAgent() throws Exception {
    // Port 0 lets the system choose a free port, and binding to loopback keeps the agent local;
    // getLocalPort later reports the chosen number.
    server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    new Thread(() -> {
      try {
        // Any exception from serve, such as one after stopAgent closes the socket, just ends this
        // thread.
        TracingAgent.serve(server, TracingAgent.generations(trace));
      } catch (Exception e) {
      }
    }).start();
    log = File.createTempFile("torrerio", ".log");
  }

  @After
  public void stopAgent() throws Exception {
    server.close();
    log.delete();
  }

  /**
   * The child reads the LIVE_PORT system property to find the agent, for example
   * "-DLIVE_PORT=50123".
   */
  String port() {
    return "-DLIVE_PORT=" + server.getLocalPort();
  }

  @Test
  public void onlineAnalysisReportsTheGrowingHolder() throws Exception {
    // Without -DNOTEMPORAL the temporal gate finds no candidate in leak.trc (see
    // OfflineLeakbotTest), so the expected report would not appear.
    Process p = JavaMain.start(log, new String[] { "-DLEAKBOT=online,text", "-DNOTEMPORAL", port() }, "torrerio.main.Torrerio");
    p.getOutputStream().close(); // the "press enter" pauses go on at once
    try {
      // destroy runs even if the wait fails, so no child process outlives the test.
      waitFor(() -> Files.readString(log.toPath()).contains("DONE WITH ANALYSIS"));
    } finally {
      p.destroy();
    }
    String out = Files.readString(log.toPath());
    assertTrue(out, out.contains("I found 1 candidate leakroot with a total of 1 regions"));
    assertTrue(out, out.contains("LeakyHolder object, LeakyHolder, Entry->{Value}"));
  }

  @Test
  public void captureOnlySavesTheSnapshotsAndExits() throws Exception {
    File saved = File.createTempFile("capture", ".trc");
    Process p = JavaMain.start(log, new String[] { "-DLEAKBOT=captureonly", "-DLIVE_TO_FILE=" + saved, port() }, "torrerio.main.Torrerio");
    OutputStream in = p.getOutputStream();
    // Each pair is a prompt to wait for and the line to type: Enter to go on, "y" to take each of
    // the two generations, then "n" to stop.
    String[][] answers = { { "press enter", "" }, { "(acquired 0 so far)", "y" }, { "(acquired 1 so far)", "y" },
        { "(acquired 2 so far)", "n" } };
    try {
      for (String[] answer : answers) {
        // Each answer is written only after its prompt shows in the log, unlike
        // captureOnlyTakesAnswersTypedAhead.
        waitFor(() -> Files.readString(log.toPath()).contains(answer[0]));
        in.write((answer[1] + "\n").getBytes());
        in.flush();
      }
      // waitFor returns false if the child is still running after 60 seconds, and the log becomes
      // the failure message.
      assertTrue(Files.readString(log.toPath()), p.waitFor(60, TimeUnit.SECONDS));
    } finally {
      p.destroy();
    }
    // The capture must equal leak.trc byte for byte.
    assertArrayEquals(Files.readAllBytes(new File(trace).toPath()), Files.readAllBytes(saved.toPath()));
    saved.delete();
  }

  @Test
  public void captureOnlyTakesAnswersTypedAhead() throws Exception {
    File saved = File.createTempFile("capture", ".trc");
    Process p = JavaMain.start(log, new String[] { "-DLEAKBOT=captureonly", "-DLIVE_TO_FILE=" + saved, port() }, "torrerio.main.Torrerio");
    try (OutputStream in = p.getOutputStream()) {
      // All four answers go in before any prompt, and closing the stream marks the end of input.
      in.write("\ny\ny\nn\n".getBytes());
    }
    try {
      assertTrue(Files.readString(log.toPath()), p.waitFor(60, TimeUnit.SECONDS));
    } finally {
      p.destroy();
    }
    assertArrayEquals(Files.readAllBytes(new File(trace).toPath()), Files.readAllBytes(saved.toPath()));
    saved.delete();
  }

  @Test
  public void captureOnlyWithoutAFileSaysSo() throws Exception {
    // There is no LIVE_TO_FILE and no port, so capture mode stops with this message.
    String out = JavaMain.run(new String[] { "-DLEAKBOT=captureonly" }, "torrerio.main.Torrerio");
    assertTrue(out, out.contains("You didn't specify the file in which to save the snapshots."));
  }
}
