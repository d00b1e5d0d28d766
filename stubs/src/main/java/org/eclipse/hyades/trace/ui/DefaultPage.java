// Stand-in for the TPTP class org.eclipse.hyades.trace.ui.DefaultPage: only the members this
// project calls.
package org.eclipse.hyades.trace.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.Page;

/**
 * The page a trace view shows while it has nothing to show: a message.
 */
public class DefaultPage extends Page {

	private Label label;

	private String message = ""; //$NON-NLS-1$

	public void createControl(Composite parent) {
		label = new Label(parent, SWT.WRAP);
		label.setText(message);
	}

	public Control getControl() {
		return label;
	}

	public void setFocus() {
		if (label != null && !label.isDisposed()) {
			label.setFocus();
		}
	}

	/**
	 * @return the message shown, "" if none
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Sets the message, shown at once if the page has its control.
	 */
	public void setMessage(String message) {
		this.message = message != null ? message : ""; //$NON-NLS-1$
		if (label != null && !label.isDisposed()) {
			label.setText(this.message);
		}
	}
}
