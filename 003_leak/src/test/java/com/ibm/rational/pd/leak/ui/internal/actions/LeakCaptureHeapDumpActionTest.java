package com.ibm.rational.pd.leak.ui.internal.actions;

import static com.ibm.rational.pd.leak.ui.views.internal.LeakStatusTracker.*;
import static org.junit.Assert.*;

import com.ibm.rational.pd.leak.ui.*;
import com.ibm.rational.pd.leak.ui.views.internal.LeakStatusTracker;
import com.ibm.rational.pd.leak.ui.views.internal.LeakStatusTrackerManual;
import org.eclipse.hyades.models.hierarchy.impl.TRCAgentProxyImpl;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.Test;

/** Capture Heap Dump and Stop Tracking, against the stand-in agent controller. */
public class LeakCaptureHeapDumpActionTest {

  /**
   * The tracker of a live agent launched for manual collection asks for the first heap dump; each
   * capture asks the agent for one and, once it is written, waits for the next; Stop Tracking ends
   * the collection. An agent the agent controller does not reach cannot be asked.
   */
  @Test
  public void capturesMoveTheTrackerUntilTrackingStops() throws Exception {
    TRCAgentProxyImpl agent = (TRCAgentProxyImpl) LeakHost.agent(0, true);
    LeakbotUIPlugin.getStatusMap().setNewAgent(agent);
    LeakStatusTracker tracker = LeakbotUIPlugin.getStatusMap().getTrackerFromMap(agent);
    assertTrue(tracker instanceof LeakStatusTrackerManual);
    assertEquals(LST_PHASE_START, tracker.get_phase());
    LeakCaptureHeapDumpAction capture = new LeakCaptureHeapDumpAction();
    capture.setTracker(tracker);
    for (int phase : new int[] { LST_PHASE_AFTER_INITIAL_HEAPDUMP, LST_PHASE_AFTER_FINAL_HEAPDUMP }) {
      capture.run(capture);
      assertFalse("capturing", capture.canEnableFor(agent));
      LeakHost.waitUntil(() -> tracker.get_phase() == phase, 10000);
      assertEquals(tracker.phaseToString(phase), tracker.phaseToString(tracker.get_phase()));
    }
    assertEquals(2, LeakHost.dumps(agent).size());
    LeakStopTrackingAction stop = new LeakStopTrackingAction();
    Action item = new Action() {};
    stop.selectionChanged(item, new StructuredSelection(agent));
    assertTrue(item.isEnabled());
    stop.run(item);
    stop.selectionChanged(item, new StructuredSelection(agent));
    assertEquals(LST_PHASE_END + " false false", tracker.get_phase() + " " + tracker.isInLeakDataCollection() + " " + item.isEnabled());
    agent.setAttached(false);
    assertFalse(capture.canEnableFor(agent));
  }
}
