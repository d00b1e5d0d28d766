package com.ibm.rational.pd.leak.ui.views.internal;

import com.ibm.rational.pd.leak.ui.LeakbotConstants;
import com.ibm.rational.pd.leak.ui.Messages;

/**
 * Tracks a process whose heap dumps the user captures: START, then for the first heap dump
 * IN_INITIAL_HEAPDUMP and AFTER_INITIAL_HEAPDUMP, then for each later one IN_FINAL_HEAPDUMP and
 * AFTER_FINAL_HEAPDUMP. A capture is started by setting IN_INITIAL_HEAPDUMP, and ended by the
 * agent's "heap dump done" (LST_PHASE_HEAPDUMP_FINISHED), which this tracker turns into the phase
 * after the capture. Its type (manual), and the threshold, come from the agent's options (see
 * fillConfigurationOptions).
 */
public class LeakStatusTrackerManual extends LeakStatusTracker {

	public void set_phase(int phase) {
		if (phase == LST_PHASE_HEAPDUMP_FINISHED) {
			// The capture in progress is over; a finish outside a capture leaves the phase as it is.
			if (_phase == LST_PHASE_IN_INITIAL_HEAPDUMP) {
				phase = LST_PHASE_AFTER_INITIAL_HEAPDUMP;
			} else if (_phase == LST_PHASE_IN_FINAL_HEAPDUMP) {
				phase = LST_PHASE_AFTER_FINAL_HEAPDUMP;
			} else {
				phase = _phase;
			}
		} else if (phase == LST_PHASE_IN_INITIAL_HEAPDUMP
				&& (_phase == LST_PHASE_AFTER_INITIAL_HEAPDUMP || _phase == LST_PHASE_AFTER_FINAL_HEAPDUMP)) {
			// A capture after the first one makes a later heap dump.
			phase = LST_PHASE_IN_FINAL_HEAPDUMP;
		}
		super.set_phase(phase);
	}

	/**
	 * Starts the collection: the user is told to capture the first heap dump.
	 */
	public void doCollection() {
		if (_phase == LST_PHASE_UNINITIALIZED) {
			set_phase(LST_PHASE_START);
		}
		doStatusUpdate();
	}

	public boolean isInManualCollection() {
		return isInLeakDataCollection();
	}

	protected String getProfilingTypeString() {
		return new StringBuffer().append(Messages.getString("LeakStatusTracker.STR_INFO_MANUAL_COLLECTION")) //$NON-NLS-1$
				.append(LeakbotConstants.NEWLINE_STRING).toString();
	}
}
