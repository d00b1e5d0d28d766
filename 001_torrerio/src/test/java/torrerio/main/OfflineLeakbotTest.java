package torrerio.main;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OfflineLeakbotTest {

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
    String out = JavaMain.run(TEXT_MODE, "torrerio.main.Torrerio", JavaMain.resource("/traces/single.trc"));
    assertTrue(out, out.contains("Need to have at least 2 generations"));
  }

  @Test
  public void withoutNoTemporalTheTemporalGateRejectsPlainSnapshots() throws Exception {
    String out = JavaMain.run(new String[] { "-DLEAKBOT=text" }, "torrerio.main.Torrerio", JavaMain.resource("/traces/leak.trc"));
    assertTrue(out, out.contains("Found 0 candidate leak roots"));
  }
}
