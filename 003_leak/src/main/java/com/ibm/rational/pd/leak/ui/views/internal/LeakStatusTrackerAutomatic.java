package com.ibm.rational.pd.leak.ui.views.internal;

import com.ibm.rational.pd.leak.ui.LeakbotConstants;
import com.ibm.rational.pd.leak.ui.Messages;

import org.eclipse.swt.widgets.Display;

/**
 * Tracks a process whose agent captures two heap dumps by itself: the first one the configured
 * number of seconds after the collection starts, the final one the configured number of seconds
 * after the first. While it waits the tracker counts the seconds down in the status text: START
 * until the first heap dump is due, IN_INITIAL_HEAPDUMP until the agent reports it done,
 * AFTER_INITIAL_HEAPDUMP until the final one is due, IN_FINAL_HEAPDUMP until the agent reports
 * it, then AFTER_FINAL_HEAPDUMP. The countdown runs on the UI thread. Its type (automatic), the
 * two times and the threshold come from the agent's options (see fillConfigurationOptions).
 */
public class LeakStatusTrackerAutomatic extends LeakStatusTracker {

	private static final int ONE_SECOND = 1000;

	/**
	 * Seconds from the start of the collection to the first heap dump, and from the first heap
	 * dump to the final one; the launch defaults are 600 each.
	 */
	private int _firstHeapDumpTime = 600;
	private int _finalHeapDumpTime = 600;

	/**
	 * The time, in milliseconds, the heap dump waited for is due; 0 while none is.
	 */
	private long _dueTime = 0;

	private final Runnable _tick = new Runnable() {
		public void run() {
			tick();
		}
	};

	public void set_firstHeapDumpTime(int i) {
		_firstHeapDumpTime = i;
	}

	public void set_finalHeapDumpTime(int i) {
		_finalHeapDumpTime = i;
	}

	public void set_phase(int phase) {
		if (phase == LST_PHASE_HEAPDUMP_FINISHED) {
			// The agent has written the heap dump waited for; after the first, wait for the final.
			if (_phase == LST_PHASE_START || _phase == LST_PHASE_IN_INITIAL_HEAPDUMP) {
				phase = LST_PHASE_AFTER_INITIAL_HEAPDUMP;
				startCountdown(_finalHeapDumpTime);
			} else if (_phase == LST_PHASE_AFTER_INITIAL_HEAPDUMP || _phase == LST_PHASE_IN_FINAL_HEAPDUMP) {
				phase = LST_PHASE_AFTER_FINAL_HEAPDUMP;
				_dueTime = 0;
			} else {
				phase = _phase;
			}
		}
		super.set_phase(phase);
		if (_phase == LST_PHASE_END || _phase == LST_PHASE_AFTER_ANALYSIS) {
			_dueTime = 0;
		}
	}

	/**
	 * Starts the collection: counts down to the first heap dump.
	 */
	public void doCollection() {
		if (_phase == LST_PHASE_UNINITIALIZED) {
			set_phase(LST_PHASE_START);
			startCountdown(_firstHeapDumpTime);
		}
		doStatusUpdate();
	}

	public boolean isInAutomaticCollection() {
		return isInLeakDataCollection();
	}

	private void startCountdown(int seconds) {
		_dueTime = System.currentTimeMillis() + Math.max(0, seconds) * (long) ONE_SECOND;
		Display display = Display.getCurrent();
		if (display == null) {
			display = Display.getDefault();
		}
		final Display timerDisplay = display;
		timerDisplay.asyncExec(new Runnable() {
			public void run() {
				if (!timerDisplay.isDisposed()) {
					timerDisplay.timerExec(ONE_SECOND, _tick);
				}
			}
		});
	}

	/**
	 * Once a second while a heap dump is due: shows the seconds left; when none are left the
	 * capture is under way and the countdown stops.
	 */
	private void tick() {
		if (_dueTime == 0) {
			return;
		}
		long left = (_dueTime - System.currentTimeMillis() + 999) / ONE_SECOND;
		if (left <= 0) {
			_dueTime = 0;
			if (_phase == LST_PHASE_START) {
				set_phase(LST_PHASE_IN_INITIAL_HEAPDUMP);
			} else if (_phase == LST_PHASE_AFTER_INITIAL_HEAPDUMP) {
				set_phase(LST_PHASE_IN_FINAL_HEAPDUMP);
			}
			showCountdown(0);
			return;
		}
		showCountdown(left);
		Display display = Display.getCurrent();
		if (display != null) {
			display.timerExec(ONE_SECOND, _tick);
		}
	}

	protected String getProfilingTypeString() {
		return new StringBuffer().append(Messages.getString("LeakStatusTracker.STR_INFO_AUTOMATIC_COLLECTION")) //$NON-NLS-1$
				.append(LeakbotConstants.NEWLINE_STRING).toString();
	}

	protected String getCountdownString() {
		if (getCountdown() <= 0) {
			return ""; //$NON-NLS-1$
		}
		return new StringBuffer().append(Messages.getString("LeakStatusTracker.STR_INFO_COUNTDOWN", String.valueOf(getCountdown()))) //$NON-NLS-1$
				.append(LeakbotConstants.NEWLINE_STRING).toString();
	}
}
