package com.ibm.rational.pd.leak.ui.internal.actions;

import static org.junit.Assert.*;

import com.ibm.rational.pd.leak.ui.*;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.Test;

/** L2, Analyze for Leaks, outside the platform; the threshold. */
public class LeakAnalyzeActionDelegateTest {

  /**
   * The menu item, on an agent with two heap dumps (not one), asks which two to compare, both
   * checked; OK schedules the analysis job, which fails where the leak analysis API asks for the
   * workspace.
   */
  @Test
  public void theTwoHeapDumpsChosenAreAnalyzedByAJobThatNeedsTheWorkspace() throws Exception {
    TRCAgentProxy one = LeakHost.agent(1, false), two = LeakHost.agent(2, false);
    LeakAnalyzeActionDelegate delegate = new LeakAnalyzeActionDelegate();
    Action item = new Action() {};
    delegate.selectionChanged(item, new StructuredSelection(one));
    assertFalse(item.isEnabled());
    delegate.selectionChanged(item, new StructuredSelection(two));
    assertTrue(item.isEnabled());
    delegate.run(item);
    LeakHost.waitForJobs();
    assertEquals("Select Heap Dumps to Analyze | Check the two heap dumps to compare. The first is the baseline; the analysis looks for what grew"
        + " in the second. | Process: heap.hprof.txt [" + two.getProcessProxy().getPid() + "] |  | [x] 1 | [x] 2", LeakHost.dialogs.get(0));
    assertTrue(LeakHost.jobs.toString(), LeakHost.jobs.size() == 1
        && LeakHost.jobs.get(0).matches("Analyzing for leaks: Status ERROR.*IllegalStateException: Workspace is already closed.*"));
  }

  /** The threshold is a percentage in the preferences (20 by default, and for -1), a fraction within 0 to 1 for the analysis. */
  @Test
  public void theThresholdIsAPercentageTakenAsAFraction() {
    assertNotNull(LeakHost.shell); // the host's plug-in is the one made first
    LeakbotUIPlugin.getDefault().getPreferenceStore().setValue(LeakbotConstants.ANALYZE_SETTING_THRESHOLD, -1);
    assertEquals(20, new LeakAnalyzeActionDelegate().getThresholdValue());
    assertEquals("0.2 0.0 1.0", LeakThresholdControl.computeThresholdValue(20) + " " + LeakThresholdControl.computeThresholdValue(-5) + " "
        + LeakThresholdControl.computeThresholdValue(150));
  }
}
