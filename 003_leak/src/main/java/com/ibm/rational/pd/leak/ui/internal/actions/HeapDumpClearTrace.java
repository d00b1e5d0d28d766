package com.ibm.rational.pd.leak.ui.internal.actions;

import com.ibm.rational.pd.leak.views.actions.internal.LeakTraceUtil;

import org.eclipse.hyades.models.trace.TRCHeapDump;

/**
 * Takes a heap dump of the trace back to its abbreviated form, the one it has after an import
 * or capture: without the references and GC roots its expansion added. Clears run one at a time;
 * isLocked tells whether one is under way, so that callers can wait for it.
 */
public class HeapDumpClearTrace {

	private static final Object LOCK = new Object();

	private static volatile boolean _locked = false;

	private HeapDumpClearTrace() {
	}

	/**
	 * @return true while a heap dump is being cleared
	 */
	public static boolean isLocked() {
		return _locked;
	}

	/**
	 * Removes the references and GC roots of the heap dump; a null dump, or one already
	 * abbreviated, is left as it is.
	 */
	public static void clearHeapDump(TRCHeapDump hd) {
		if (hd == null) {
			return;
		}
		synchronized (LOCK) {
			_locked = true;
			try {
				if (hd.getReferences().size() > 0 || hd.getGcRoots().size() > 0) {
					LeakTraceUtil.trace("clearing heap dump " + hd.getId()); //$NON-NLS-1$
					hd.getReferences().clear();
					hd.getGcRoots().clear();
				}
			} finally {
				_locked = false;
			}
		}
	}
}
