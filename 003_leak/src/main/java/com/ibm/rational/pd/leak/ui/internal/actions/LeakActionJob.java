package com.ibm.rational.pd.leak.ui.internal.actions;

import org.eclipse.core.runtime.jobs.Job;

/**
 * A long leak job on one process: expanding a heap dump ("EXPAND") or analyzing two of them
 * ("ANALYZE"). Jobs of one process run one at a time (their rule is a LeakActionRule); a
 * LeakActionJobListener watches the job from its scheduling to its end and shows in its name
 * when it waits for another job of the process.
 */
public abstract class LeakActionJob extends Job {

	/**
	 * The Throwable that ended the run, null while it has not failed nor been cancelled.
	 */
	protected Object _exceptCode = null;

	/**
	 * The listener watching this job, made by startListener.
	 */
	protected LeakActionJobListener _listener = null;

	private final String _type;

	private volatile boolean _done = false;

	/**
	 * @param name the name shown in the progress views
	 * @param type LeakbotConstants.JOB_EXPAND or JOB_ANALYZE
	 */
	public LeakActionJob(String name, String type) {
		super(name);
		_type = type;
		setUser(true);
		setPriority(Job.LONG);
	}

	/**
	 * @return LeakbotConstants.JOB_EXPAND or JOB_ANALYZE
	 */
	String getType() {
		return _type;
	}

	/**
	 * Starts watching the job; called before it is scheduled, so that the time it waits for
	 * another job of its process is seen. Starting it again while it watches does nothing.
	 */
	public void startListener() {
		if (_listener == null) {
			_listener = new LeakActionJobListener(this);
			addJobChangeListener(_listener);
		}
		Thread thread = new Thread(_listener, getName());
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Marks the run as over; subclasses call it at the end of run, before their follow-up work.
	 */
	protected void performDone() {
		_done = true;
	}

	/**
	 * @return true once the run is over, or the job ended without running (cancelled while
	 *         waiting)
	 */
	boolean isFinished() {
		return _done || getResult() != null;
	}
}
