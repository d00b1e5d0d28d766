// Stand-in for the TPTP class org.eclipse.hyades.trace.ui.ProfileEvent: only the members this
// project calls.
package org.eclipse.hyades.trace.ui;

import java.util.EventObject;

/**
 * A change of profiling data, told to the trace views. The source is the model object that
 * changed; the type says what happened (32: its data is to be read again).
 */
public class ProfileEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private int type;

	/**
	 * An event whose source is UIPlugin until setSource.
	 */
	public ProfileEvent() {
		this(UIPlugin.getDefault());
	}

	public ProfileEvent(Object source) {
		super(source);
	}

	public void setSource(Object source) {
		this.source = source;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
