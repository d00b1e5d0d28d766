// Stand-in for the TPTP interface org.eclipse.hyades.trace.ui.IProfileEventListener: only the
// members this project calls.
package org.eclipse.hyades.trace.ui;

/**
 * Told by UIPlugin of each profile event, such as data of a model object to be read again.
 */
public interface IProfileEventListener {
	void handleProfileEvent(ProfileEvent event);
}
