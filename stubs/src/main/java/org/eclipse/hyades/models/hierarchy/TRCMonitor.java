// Stand-in for the TPTP class org.eclipse.hyades.models.hierarchy.TRCMonitor: only the members this
// project calls.
package org.eclipse.hyades.models.hierarchy;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * The top of the workbench's profiling tree: a named monitor containing the nodes it watches.
 */
public interface TRCMonitor extends EObject {
	String getName();

	void setName(String value);

	/**
	 * The monitor contains its nodes, which may be kept in resources of their own; adding one sets
	 * its monitor.
	 *
	 * @return list of TRCNode
	 */
	EList getNodes();
}
