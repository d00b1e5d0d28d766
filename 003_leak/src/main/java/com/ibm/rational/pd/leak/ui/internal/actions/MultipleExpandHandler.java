package com.ibm.rational.pd.leak.ui.internal.actions;

import com.ibm.rational.pd.leak.ui.LeakbotUIPlugin;
import com.ibm.rational.pd.leak.ui.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Asks, on the UI thread, what to do when a heap dump of a process is to be expanded while
 * another one of the same process still is: stop that expand and expand this dump (SWT.YES), or
 * let that expand go on and leave this dump for now (SWT.IGNORE).
 */
public class MultipleExpandHandler implements Runnable {

	private final int _runningId;
	private final int _requestedId;
	private int _result = SWT.IGNORE;

	/**
	 * @param runningId id of the heap dump being expanded
	 * @param requestedId id of the heap dump asked for
	 */
	public MultipleExpandHandler(int runningId, int requestedId) {
		_runningId = runningId;
		_requestedId = requestedId;
	}

	public void run() {
		Shell shell = null;
		IWorkbenchWindow window = LeakbotUIPlugin.getActiveWorkbenchWindow();
		if (window != null) {
			shell = window.getShell();
		}
		if (shell == null) {
			shell = Display.getDefault().getActiveShell();
		}
		if (shell == null) {
			// Nobody to ask: the running expand goes on
			_result = SWT.IGNORE;
			return;
		}
		MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
		box.setText(Messages.getString("MultipleExpandHandler.STR_TITLE")); //$NON-NLS-1$
		box.setMessage(Messages.format("MultipleExpandHandler.STR_QUESTION", //$NON-NLS-1$
			new Object[] { Integer.valueOf(_runningId), Integer.valueOf(_requestedId) }));
		_result = box.open() == SWT.YES ? SWT.YES : SWT.IGNORE;
	}

	/**
	 * @return SWT.YES to stop the running expand and expand the dump asked for, else SWT.IGNORE
	 */
	public int getResult() {
		return _result;
	}
}
