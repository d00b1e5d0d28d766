// Stand-in for the TPTP class org.eclipse.hyades.models.hierarchy.TRCNode: only the members this
// project calls.
package org.eclipse.hyades.models.hierarchy;

import org.eclipse.emf.ecore.EObject;

/**
 * The machine a process runs on, and the port its agent controller listens on.
 */
public interface TRCNode extends EObject {
	String getName();

	int getPort();
}
