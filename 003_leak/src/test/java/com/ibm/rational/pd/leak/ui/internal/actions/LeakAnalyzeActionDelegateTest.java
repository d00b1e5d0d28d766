package com.ibm.rational.pd.leak.ui.internal.actions;

import static org.junit.Assert.*;

import com.ibm.rational.pd.leak.ui.*;
import com.ibm.rational.pd.leak.ui.views.adapter.internal.LeakCandidatesPage;
import java.util.Arrays;
import java.util.stream.Collectors;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.trace.ui.HyadesUtil;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.Test;

/** Analyze for Leaks, on the platform's workspace; the threshold. */
public class LeakAnalyzeActionDelegateTest {

  /**
   * The menu item, on an agent with two heap dumps (not one), asks which two to compare, both
   * checked; OK schedules the analysis job, which ranks what grew and shows it in the leak
   * candidates view: the Entry array and the Node list of the growing heap.
   */
  @Test
  public void theTwoHeapDumpsChosenAreAnalyzedAndTheCandidatesShown() throws Exception {
    TRCAgentProxy one = LeakHost.agent(1, false), two = LeakHost.agent(2, false);
    LeakAnalyzeActionDelegate delegate = new LeakAnalyzeActionDelegate();
    Action item = new Action() {};
    delegate.selectionChanged(item, new StructuredSelection(one));
    assertFalse(item.isEnabled());
    delegate.selectionChanged(item, new StructuredSelection(two));
    assertTrue(item.isEnabled());
    HyadesUtil.setMofObject(two); // selected in the navigator
    delegate.run(item);
    LeakHost.waitForJobs();
    assertEquals("Select Heap Dumps to Analyze | Check the two heap dumps to compare. The first is the baseline; the analysis looks for what grew"
        + " in the second. | Process: heap.hprof.txt [" + two.getProcessProxy().getPid() + "] |  | [x] 1 | [x] 2", LeakHost.dialogs.get(0));
    assertTrue(LeakHost.jobs.toString(), LeakHost.jobs.contains("Analyzing for leaks: Status OK: unknown code=0 OK"));
    assertEquals("100% Entry CLASS Holder / java.lang.Object[] / Entry|80% Node CLASS LinkedHolder / Node",
        Arrays.stream(((LeakCandidatesPage) LeakHost.view.getCurrentPage()).getView().getTable().getItems())
            .map(i -> i.getText(0) + " " + i.getText(1) + " " + i.getText(2)).collect(Collectors.joining("|")));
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
