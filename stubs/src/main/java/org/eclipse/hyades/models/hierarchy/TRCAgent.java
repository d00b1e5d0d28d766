// Stand-in for the TPTP class org.eclipse.hyades.models.hierarchy.TRCAgent: only the members this
// project calls.
package org.eclipse.hyades.models.hierarchy;

import org.eclipse.emf.ecore.EObject;

/**
 * An agent's collected data: its proxy and its process.
 */
public interface TRCAgent extends EObject {
	TRCAgentProxy getAgentProxy();

	AbstractTRCProcess getProcess();

	/**
	 * Also sets the proxy's agent.
	 */
	void setAgentProxy(TRCAgentProxy value);

	/**
	 * The agent contains its process: this also sets the process's agent.
	 */
	void setProcess(AbstractTRCProcess value);
}
