// Stand-in for the TPTP interface org.eclipse.hyades.trace.ui.ITraceSelection: only the members
// this project calls.
package org.eclipse.hyades.trace.ui;

/**
 * The objects selected in the trace views of one agent, the one selected last first.
 */
public interface ITraceSelection {
	int size();

	/**
	 * @return the object selected last, null if none
	 */
	Object getFirstElement();

	/**
	 * Selects an object: it becomes the first element.
	 */
	void add(Object object);
}
