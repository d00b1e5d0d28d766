// Stand-in for the TPTP class org.eclipse.hyades.models.hierarchy.TRCNode: only the members this
// project calls.
package org.eclipse.hyades.models.hierarchy;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * The machine a process runs on, and the port its agent controller listens on. A node belongs to
 * its monitor and contains its process proxies.
 */
public interface TRCNode extends EObject {
	String getName();

	void setName(String value);

	int getPort();

	String getIpAddress();

	void setIpAddress(String value);

	String getRuntimeId();

	void setRuntimeId(String value);

	/**
	 * @return the monitor containing the node, null if none
	 */
	TRCMonitor getMonitor();

	/**
	 * Also adds the node to the monitor's nodes.
	 */
	void setMonitor(TRCMonitor value);

	/**
	 * The node contains its process proxies, which may be kept in resources of their own; adding
	 * one sets its node.
	 *
	 * @return list of TRCProcessProxy
	 */
	EList getProcessProxies();
}
