// Stand-in for the TPTP class org.eclipse.hyades.models.hierarchy.AbstractTRCProcess: only the
// members this project calls.
package org.eclipse.hyades.models.hierarchy;

import org.eclipse.emf.ecore.EObject;

/**
 * The process an agent belongs to; the trace process and the leak candidate process extend it.
 */
public interface AbstractTRCProcess extends EObject {
	int getPid();

	TRCAgent getAgent();

	void setPid(int value);

	/**
	 * The process is contained in its agent: this also sets the agent's process.
	 */
	void setAgent(TRCAgent value);
}
