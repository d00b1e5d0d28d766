// Stand-in for the TPTP interface org.eclipse.hyades.trace.ui.IViewSelectionChangedListener: only
// the members this project calls.
package org.eclipse.hyades.trace.ui;

/**
 * Told by UIPlugin when a trace view changed the selection of an agent.
 */
public interface IViewSelectionChangedListener {
	void handleViewSelectionChangedEvent(ViewSelectionChangedEvent event);
}
