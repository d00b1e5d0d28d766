package com.ibm.rational.pd.leak.ui.views.internal;

import static com.ibm.rational.pd.leak.ui.views.internal.LeakStatusTracker.*;
import static org.junit.Assert.*;

import org.eclipse.hyades.internal.execution.local.control.*;
import org.junit.Test;

/** The phases a process's leak status tracker goes through. */
public class LeakStatusTrackerTest {

  /**
   * A capture asked for (in) ends when the agent's heap dump is done (after): manually the first,
   * then as many later ones as asked; automatically the first, then the final one. The end, or an
   * analysis's end, stops collection (an empty viewer); a viewer shows a result.
   */
  @Test
  public void eachHeapDumpDoneEndsItsCapture() {
    int in = LST_PHASE_IN_INITIAL_HEAPDUMP, done = LST_PHASE_HEAPDUMP_FINISHED, first = LST_PHASE_AFTER_INITIAL_HEAPDUMP;
    int later = LST_PHASE_IN_FINAL_HEAPDUMP, last = LST_PHASE_AFTER_FINAL_HEAPDUMP;
    assertPhases(new LeakStatusTrackerManual(), new int[] { in, done, in, done, in, done, done }, new int[] { in, first, later, last, later, last, last });
    assertPhases(new LeakStatusTrackerAutomatic(), new int[] { LST_PHASE_START, done, done, done }, new int[] { LST_PHASE_START, first, last, last });
    LeakStatusTracker tracker = new LeakStatusTracker();
    tracker.set_type(LST_STATUS_MANUAL, false);
    tracker.set_phase(LST_PHASE_AFTER_ANALYSIS);
    tracker.set_phase(LST_PHASE_END);
    assertEquals(LST_STATUS_EMPTY_VIEWER + " " + LST_PHASE_AFTER_ANALYSIS, tracker.get_type() + " " + tracker.get_phase());
    tracker.set_type(LST_STATUS_VIEWER, true);
    assertEquals(LST_PHASE_VIEWER, tracker.get_phase());
  }

  static void assertPhases(LeakStatusTracker tracker, int[] set, int[] expected) {
    for (int i = 0; i < set.length; i++) {
      tracker.set_phase(set[i]);
      assertEquals(i + ": " + tracker.phaseToString(set[i]), tracker.phaseToString(expected[i]), tracker.phaseToString(tracker.get_phase()));
    }
  }

  /** The agent's options choose the collection (automatic unless manual is "true", in any case) and threshold, read once. */
  @Test
  public void theAgentOptionsAreReadOnce() {
    AgentConfiguration options = new AgentConfiguration();
    assertEquals(LST_STATUS_UNKNOWN, LeakStatusTracker.determineCollectionType(options));
    String[][] entries = { { "manualdatacollection", "FALSE" }, { "leakdetectthreshold", "35" } };
    for (String[] e : entries) {
      AgentConfigurationEntry entry = new AgentConfigurationEntry();
      entry.setType("SETOPTION");
      entry.setName("LEAKDETECTOPTION_com.ibm.rational.pd.leak.ui." + e[0]);
      entry.setValue(e[1]);
      options.addEntry(entry);
    }
    assertEquals(LST_STATUS_AUTOMATIC, LeakStatusTracker.determineCollectionType(options));
    LeakStatusTracker tracker = new LeakStatusTracker();
    tracker.fillConfigurationOptions(options);
    options.getEntryAt(0).setValue("true");
    tracker.fillConfigurationOptions(options);
    assertEquals(LST_STATUS_AUTOMATIC + " 35", tracker.get_type() + " " + tracker.get_threshold());
  }
}
