// Stand-in for the TPTP class org.eclipse.hyades.trace.ui.ViewSelectionChangedEvent: only the
// members this project calls.
package org.eclipse.hyades.trace.ui;

import java.util.EventObject;

/**
 * Tells the trace views that the selection model of an agent changed. The source is the view or
 * page that changed it.
 */
public class ViewSelectionChangedEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public ViewSelectionChangedEvent(Object source) {
		super(source);
	}

	public void setSource(Object source) {
		this.source = source;
	}
}
