// Stand-in for the TPTP class org.eclipse.hyades.models.hierarchy.TRCConfiguration: only the
// members this project calls.
package org.eclipse.hyades.models.hierarchy;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A named set of agent options.
 */
public interface TRCConfiguration extends EObject {
	/**
	 * @return list of TRCOption
	 */
	EList getOptions();
}
