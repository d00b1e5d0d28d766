// Stand-in for the TPTP class org.eclipse.hyades.models.hierarchy.TRCAgentProxy: only the members
// this project calls.
package org.eclipse.hyades.models.hierarchy;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * An agent as seen from the workbench: name, type ("Profiler", ...), configurations and process
 * proxy.
 */
public interface TRCAgentProxy extends EObject {
	TRCAgent getAgent();

	/**
	 * @return list of TRCConfiguration
	 */
	EList getConfigurations();

	String getName();

	TRCProcessProxy getProcessProxy();

	String getType();

	TRCCollectionMode getCollectionMode();

	/**
	 * Also sets the agent's proxy.
	 */
	void setAgent(TRCAgent value);

	void setName(String value);

	void setType(String value);

	void setCollectionMode(TRCCollectionMode value);
}
