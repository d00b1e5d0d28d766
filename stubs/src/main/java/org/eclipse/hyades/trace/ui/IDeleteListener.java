// Stand-in for the TPTP interface org.eclipse.hyades.trace.ui.IDeleteListener: only the members
// this project calls.
package org.eclipse.hyades.trace.ui;

/**
 * Told by UIPlugin when a model object is deleted from the profiling navigator.
 */
public interface IDeleteListener {
	/**
	 * The object was deleted: forget what is kept about it.
	 */
	void deregister(Object object);
}
