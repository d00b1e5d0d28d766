// Stand-in for the TPTP class org.eclipse.hyades.models.hierarchy.TRCConfiguration: only the
// members this project calls.
package org.eclipse.hyades.models.hierarchy;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A named set of agent options, such as "__JVMPI__" holding HEAP_FILE_TYPE; active when the agent
 * uses it.
 */
public interface TRCConfiguration extends EObject {
	/**
	 * The configuration contains its options; adding one sets its configuration.
	 *
	 * @return list of TRCOption
	 */
	EList getOptions();

	String getName();

	void setName(String value);

	boolean isActive();

	void setActive(boolean value);
}
