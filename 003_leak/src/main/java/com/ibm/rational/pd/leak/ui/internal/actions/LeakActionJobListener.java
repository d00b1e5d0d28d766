package com.ibm.rational.pd.leak.ui.internal.actions;

import com.ibm.rational.pd.leak.ui.LeakbotConstants;
import com.ibm.rational.pd.leak.ui.Messages;
import com.ibm.rational.pd.leak.views.actions.internal.LeakTraceUtil;

import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

/**
 * Watches a leak job from its scheduling until it is done. While the job waits (mostly for
 * another leak job of the same process, as their rules conflict) the job's property
 * WAITING_START_TIME holds the time the wait began, and after a wait of BLOCKED_NOTICE_DELAY the
 * job's name tells that it waits; it gets its own name back when it starts running.
 * <p>
 * It is told of the job's changes as a job change listener, and watches the wait on a thread of
 * its own (run); one thread watches at a time: running it again meanwhile does nothing.
 */
public class LeakActionJobListener extends JobChangeAdapter implements Runnable {

	private static final QualifiedName WAITING_START_TIME =
		new QualifiedName(LeakbotConstants.PLUGIN_ID, LeakbotConstants.WAITING_START_TIME);

	private static final long POLL_INTERVAL = 250;
	private static final long BLOCKED_NOTICE_DELAY = 2000;

	private final LeakActionJob _job;
	private boolean _watching = false;
	private boolean _started = false;
	private boolean _done = false;
	private String _ownName = null;
	private String _waitingName = null;

	public LeakActionJobListener(LeakActionJob job) {
		_job = job;
	}

	/**
	 * Watches the wait of the job until it runs or is done.
	 */
	public void run() {
		synchronized (this) {
			if (_watching) {
				return;
			}
			_watching = true;
		}
		try {
			while (true) {
				synchronized (this) {
					if (_started || _done || _job.isFinished()) {
						return;
					}
					Long since = (Long) _job.getProperty(WAITING_START_TIME);
					if (since != null && _waitingName == null
							&& System.currentTimeMillis() - since.longValue() >= BLOCKED_NOTICE_DELAY) {
						_ownName = _job.getName();
						_waitingName = Messages.getString("LeakActionJobListener.STR_WAITING", _ownName); //$NON-NLS-1$
						_job.setName(_waitingName);
						LeakTraceUtil.trace(_job.getType() + ": " + _waitingName); //$NON-NLS-1$
					}
					try {
						wait(POLL_INTERVAL);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		} finally {
			synchronized (this) {
				_watching = false;
			}
		}
	}

	/**
	 * The job waits: for its delay, or for the job of its process that runs.
	 */
	public void scheduled(IJobChangeEvent event) {
		if (_job.getProperty(WAITING_START_TIME) == null) {
			_job.setProperty(WAITING_START_TIME, Long.valueOf(System.currentTimeMillis()));
		}
	}

	/**
	 * Called on the job's thread just before it runs: the wait is over.
	 */
	public synchronized void running(IJobChangeEvent event) {
		_started = true;
		endWait();
		notifyAll();
	}

	public synchronized void done(IJobChangeEvent event) {
		_done = true;
		endWait();
		_job.removeJobChangeListener(this);
		notifyAll();
	}

	private void endWait() {
		_job.setProperty(WAITING_START_TIME, null);
		if (_waitingName != null && _waitingName.equals(_job.getName())) {
			_job.setName(_ownName);
		}
		_waitingName = null;
	}
}
