package com.ibm.rational.pd.leak.ui.views.adapter.internal;

import static org.junit.Assert.*;

import com.ibm.rational.pd.leak.ui.*;
import com.ibm.rational.pd.leak.ui.views.internal.LeakStatusTracker;
import java.util.Arrays;
import java.util.stream.Collectors;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.hierarchy.impl.TRCAgentProxyImpl;
import org.eclipse.hyades.trace.ui.HyadesUtil;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/** The leak candidates view. */
public class LeakCandidatesViewerTest {

  /**
   * Opened on an agent whose process has a leak analysis, the view shows its top candidates (the
   * group regions; the leaf regions are inside them) by falling rank, the heap dumps compared and
   * the threshold; the agent's tracker is a viewer.
   */
  @Test
  public void itShowsTheRankedCandidatesOfTheAnalysis() throws Exception {
    TRCAgentProxy agent = LeakHost.agent(2, false);
    LeakHost.regions(agent);
    HyadesUtil.setMofObject(agent);
    LeakbotUIPlugin.showLeakCandidatesView();
    assertEquals("100% Entry CLASS Holder / java.lang.Object[] / Entry|80% Node CLASS LinkedHolder / Node",
        Arrays.stream(((LeakCandidatesPage) LeakHost.view.getCurrentPage()).getView().getTable().getItems())
            .map(i -> i.getText(0) + " " + i.getText(1) + " " + i.getText(2)).collect(Collectors.joining("|")));
    String file = LeakHost.dumps(agent).get(0).getName();
    assertEquals("First heap dump: Heap dump 1 - " + file + "\nSecond heap dump: Heap dump 2 - " + file + "\nThreshold: 20%",
        ((Text) LeakHost.view.getInfoPanel().getControl()).getText());
    assertEquals(LeakStatusTracker.LST_PHASE_VIEWER, LeakbotUIPlugin.getStatusMap().getTrackerFromMap((TRCAgentProxyImpl) agent).get_phase());
  }

  /** The view takes a process whose profiling agent it can show, as it takes that agent. */
  @Test
  public void itTakesAProcessWithAProfilingAgent() throws Exception {
    TRCAgentProxy agent = LeakHost.agent(2, false);
    HyadesUtil.setMofObject(agent);
    LeakbotUIPlugin.showLeakCandidatesView();
    assertTrue(LeakHost.view.isValidObject(agent) && LeakHost.view.isValidObject(agent.getProcessProxy()));
  }
}
