package com.ibm.rational.pd.linelevelcoverage.internal.model;

import static com.ibm.rational.pd.linelevelcoverage.CoverageFixture.sample;
import static org.junit.Assert.*;
import com.ibm.rational.pd.linelevelcoverage.observedobject.OOTreeViewer;
import java.util.Arrays;
import java.util.List;
import org.eclipse.hyades.models.trace.TRCClass;
import org.junit.Test;

public class LLCDataTest {

  /** Two runs. run()V: line 3 has two units, each ran in one run only; 4 ran in neither, 5 in the first; of 7's two units the first ran. check()Z: line 10 never ran. */
  @Test
  public void aLineIsCoveredWhenEachOfItsUnitsRanInSomeRunAndPartlyCoveredWhenOnlySomeDid() {
    int[] lines = { 3, 3, 4, 5, 7, 7 };
    TRCClass first = sample("1", "run", "()V", lines, new boolean[] { true, false, false, true, true, false }, "check", "()Z", new int[] { 10 }, new boolean[1]);
    TRCClass second = sample("2", "run", "()V", lines, new boolean[] { false, true, false, false, true, false }, "check", "()Z", new int[] { 10 }, new boolean[1]);
    Object[] both = { first, second };
    assertArrayEquals("units run, units, line", new int[] { 2, 2, 3 }, (int[]) LLCData.getCoveragebyLine(both).get(3));
    assertArrayEquals(new int[] { 1, 2, 7 }, (int[]) LLCData.getCoveragebyLine(both).get(7));
    assertEquals("lines covered, partially covered, uncovered", "[2, 1, 2]", Arrays.toString(LLCData.getLineCounts(both)));
    assertEquals(2, LLCData.getCoveredLines(both));
    assertEquals(2, LLCData.getUnCoveredLines(both));
    assertEquals(5, LLCData.getTotalLines(both));
    assertEquals("one run alone: 3 is partly covered", "[1, 2, 2]", Arrays.toString(LLCData.getLineCounts(new Object[] { first })));
    assertEquals("a method: its lines only", "[0, 0, 1]", Arrays.toString(LLCData.getLineCounts(new Object[] { first.getMethods().get(1), second.getMethods().get(1) })));
  }

  /** Two classes of a package whose methods have the same name and lines: the package has the lines of both. */
  @Test
  public void aPackageInTheNavigatorAddsUpTheLinesOfItsClasses() {
    TRCClass sample = sample("1", "run", "()V", new int[] { 3, 4 }, new boolean[] { true, false });
    TRCClass other = sample("1", "run", "()V", new int[] { 3, 4 }, new boolean[] { true, true });
    other.setName("Other");
    sample.getPackage().getClasses().add(other);
    OOTreeViewer.NodeItem demo = new OOTreeViewer.NodeItem(null, OOTreeViewer.PACKAGE, "demo", List.of(sample.getPackage()));
    assertEquals("[3, 0, 1]", Arrays.toString(demo.getLineCounts()));
  }
}
