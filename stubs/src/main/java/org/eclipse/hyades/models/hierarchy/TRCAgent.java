// Stand-in for the TPTP class org.eclipse.hyades.models.hierarchy.TRCAgent: only the members this
// project calls.
package org.eclipse.hyades.models.hierarchy;

import org.eclipse.emf.ecore.EObject;

/**
 * An agent's collected data: its proxy and its process, and the agent's own name, type, runtime
 * id, collection mode and times, which are saved with the data.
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

	String getName();

	void setName(String value);

	String getType();

	void setType(String value);

	String getRuntimeId();

	void setRuntimeId(String value);

	TRCCollectionMode getCollectionMode();

	void setCollectionMode(TRCCollectionMode value);

	double getStartTime();

	void setStartTime(double value);

	double getStopTime();

	void setStopTime(double value);
}
