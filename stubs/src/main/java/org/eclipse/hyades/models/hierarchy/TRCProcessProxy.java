// Stand-in for the TPTP class org.eclipse.hyades.models.hierarchy.TRCProcessProxy: only the
// members this project calls.
package org.eclipse.hyades.models.hierarchy;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A profiled process as seen from the workbench: its node and the proxies of its agents.
 */
public interface TRCProcessProxy extends EObject {
	TRCNode getNode();

	/**
	 * @return list of TRCAgentProxy
	 */
	EList getAgentProxies();
}
