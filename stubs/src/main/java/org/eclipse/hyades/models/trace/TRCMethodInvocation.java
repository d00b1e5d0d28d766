// Stand-in for the TPTP class org.eclipse.hyades.models.trace.TRCMethodInvocation: only the members
// this project calls.
package org.eclipse.hyades.models.trace;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * One call of a method, contained in the thread's initial invocations or in its caller's invokes.
 * The thread and process are plain references.
 */
public interface TRCMethodInvocation extends EObject {
	TRCMethod getMethod();

	void setMethod(TRCMethod value);

	TRCThread getThread();

	void setThread(TRCThread value);

	TRCProcess getProcess();

	void setProcess(TRCProcess value);

	/**
	 * @return containment list of TRCMethodInvocation: the calls this invocation made, in order
	 */
	EList getInvokes();
}
