// Stand-in for the TPTP class org.eclipse.hyades.models.hierarchy.TRCProcessProxy: only the
// members this project calls.
package org.eclipse.hyades.models.hierarchy;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A profiled process as seen from the workbench: name, pid and runtime id, the node containing
 * it, and the proxies of its agents.
 */
public interface TRCProcessProxy extends EObject {
	/**
	 * @return the node containing the process proxy, null if none
	 */
	TRCNode getNode();

	/**
	 * Also adds the process proxy to the node's process proxies.
	 */
	void setNode(TRCNode value);

	/**
	 * @return list of TRCAgentProxy
	 */
	EList getAgentProxies();

	String getName();

	void setName(String value);

	int getPid();

	void setPid(int value);

	/**
	 * The id the agent controller gave the process; for imported data, the id read with it.
	 */
	String getRuntimeId();

	void setRuntimeId(String value);
}
