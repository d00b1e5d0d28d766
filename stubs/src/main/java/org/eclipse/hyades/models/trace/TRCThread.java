// Stand-in for the TPTP class org.eclipse.hyades.models.trace.TRCThread: only the members this
// project calls.
package org.eclipse.hyades.models.trace;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A thread of a traced process, contained in the process, with the trees of the invocations it
 * made.
 */
public interface TRCThread extends EObject {
	String getName();

	void setName(String value);

	TRCProcess getProcess();

	/**
	 * The process contains its threads: this also adds the thread to the process's threads.
	 */
	void setProcess(TRCProcess value);

	/**
	 * @return containment list of TRCMethodInvocation: the roots of the thread's call trees
	 */
	EList getInitialInvocations();
}
