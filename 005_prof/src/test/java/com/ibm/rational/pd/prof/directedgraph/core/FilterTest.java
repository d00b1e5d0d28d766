/*
 * Checks how Filter.compileFilterSubtrees links the subtree operations it records. Hides recorded
 * before any focus form the active hide list. Each focus points to the newest hide recorded after
 * it, and that hide's next link reaches back through the earlier hides.
 */
package com.ibm.rational.pd.prof.directedgraph.core;

import static org.junit.Assert.*;
import org.junit.*;

public class FilterTest {

  @Test
  public void eachFocusCarriesTheHidesBeforeItAndLaterHidesGoToTheLatestFocus() {
    Filter f = new Filter();
    f.hideSubtree("H1");
    f.focusSubtree("F1");
    f.deleteSubtree("H2");
    f.focusSubtree("F2");
    f.hideSubtree("H3");
    Filter.SubtreeOps ops = f.compileFilterSubtrees();
    assertEquals("H1", ops.activeHide.op.node);
    assertNull(ops.activeHide.next);
    Filter.SubtreeOpFocus f1 = ops.pendingFocus, f2 = f1.next;
    assertEquals("F1", f1.op.node);
    assertEquals("H2", f1.nextHide.op.node);
    // 9 is the op code this deleteSubtree call records.
    assertEquals(9, f1.nextHide.op.cmd);
    assertSame(ops.activeHide, f1.nextHide.next);
    assertEquals("F2", f2.op.node);
    assertNull(f2.next);
    assertEquals("H3", f2.nextHide.op.node);
    assertSame(f1.nextHide, f2.nextHide.next);
  }
}
