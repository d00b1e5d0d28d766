/*
 * Runs Torrerio offline in leakbot mode on trace resources through JavaMain.run and checks its
 * printed report or written key file.
 */
package torrerio.main;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class OfflineLeakbotTest {

  /**
   * Text output with the temporal gate off, which leak.trc needs to yield its one candidate.
   */
  static final String[] TEXT_MODE = { "-DLEAKBOT=text", "-DNOTEMPORAL" };

  @Test
  public void reportsTheGrowingHolderAsLeakCandidate() throws Exception {
    String out = JavaMain.run(TEXT_MODE, "torrerio.main.Torrerio", JavaMain.resource("/traces/leak.trc"));
    assertTrue(out, out.contains("I found 1 candidate leakroot with a total of 1 regions"));
    assertTrue(out, out.contains("LeakyHolder object, LeakyHolder, Entry->{Value}"));
    assertTrue(out, out.contains("DONE WITH ANALYSIS"));
  }

  @Test
  public void refusesATraceWithOneGeneration() throws Exception {
    // single.trc holds one generation, so no comparison is possible.
    String out = JavaMain.run(TEXT_MODE, "torrerio.main.Torrerio", JavaMain.resource("/traces/single.trc"));
    assertTrue(out, out.contains("Need to have at least 2 generations"));
  }

  @Test
  public void withoutNoTemporalTheTemporalGateRejectsPlainSnapshots() throws Exception {
    String out = JavaMain.run(new String[] { "-DLEAKBOT=text" }, "torrerio.main.Torrerio", JavaMain.resource("/traces/leak.trc"));
    assertTrue(out, out.contains("Found 0 candidate leak roots"));
  }

  @Test
  public void regionDumpTakesHeapDumpIdsAndPidAfterTheTrace() throws Exception {
    File dump = File.createTempFile("regions", ".xml");
    dump.deleteOnExit();
    String out = JavaMain.run(new String[] { "-DLEAKBOT=regiondump", "-DNOTEMPORAL", "-DKEYFILE=" + dump },
        "torrerio.main.Torrerio", JavaMain.resource("/traces/leak.trc"), "3", "4", "4321");
    String xml = new String(Files.readAllBytes(dump.toPath()));
    // "3" and "4" become heapDumpIdRef1 and heapDumpIdRef2, and "4321" becomes processIdRef.
    assertTrue(out, xml.contains("processIdRef=\"4321\" heapDumpIdRef1=\"3\" heapDumpIdRef2=\"4\""));
  }
}
