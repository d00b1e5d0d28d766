package com.ibm.rational.pd.leak.ui.internal.actions;

import com.ibm.rational.pd.leak.ui.Messages;
import com.ibm.rational.pd.prof.directedgraph.util.Trace;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.hyades.models.trace.TRCHeapDump;

/**
 * The phase after a heap dump's expansion: loads the expanded dump (the converted file the
 * expansion wrote) into the object reference graph's heap model, in the expanding job, so that
 * the reference graph opens without loading it on the UI thread. A dump already loaded, or one
 * whose expansion left no converted file, is left as it is.
 */
public class RefGraphExpandAction implements Runnable {

	private final TRCHeapDump _hd;
	private final IProgressMonitor _monitor;
	private final boolean _slow;

	/**
	 * @param hd the heap dump just expanded
	 * @param monitor the expanding job's monitor, or null
	 * @param slow true when the expansion took long: the dump is large, and so is its loading
	 */
	public RefGraphExpandAction(TRCHeapDump hd, IProgressMonitor monitor, boolean slow) {
		_hd = hd;
		_monitor = monitor;
		_slow = slow;
	}

	public void run() {
		if (_hd == null || Trace.getConvertedHeap(_hd) != null) {
			return;
		}
		if (_monitor != null) {
			if (_monitor.isCanceled()) {
				return;
			}
			_monitor.subTask(Messages.format(_slow
					? "RefGraphExpandAction.STR_LOADING_LARGE_HEAP_DUMP" //$NON-NLS-1$
					: "RefGraphExpandAction.STR_LOADING_HEAP_DUMP", //$NON-NLS-1$
				new Object[] { Integer.valueOf(_hd.getId()) }));
		}
		Trace.loadHeap(_hd, _monitor);
		if (_monitor != null) {
			_monitor.worked(1);
		}
	}
}
