package com.ibm.rational.pd.linelevelcoverage.internal.launcher;

import static org.junit.Assert.assertEquals;
import java.util.List;
import org.junit.Test;

public class MethodSpecTest {

  /** The methods on whose entry or exit the coverage data is flushed, as a launch configuration stores them. */
  @Test
  public void specsStoredAsLinesComeBackAsTheyWereBlankPatternsAsAnyAndOtherLinesAreDropped() {
    String stored = MethodSpec.serialize(List.of(new MethodSpec(true, "demo", "Sample", "main", " "), new MethodSpec(false, "demo", null, "add", "(II)I")));
    assertEquals("ENTRY demo Sample main *\nEXIT demo * add (II)I", stored);
    assertEquals(stored, MethodSpec.serialize(MethodSpec.deserialize("not a spec\n" + stored + "\nAT demo Sample main *\nEXIT demo Sample main")));
  }
}
