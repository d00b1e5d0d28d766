// Stand-in for the TPTP class org.eclipse.hyades.models.hierarchy.TRCOption: only the members this
// project calls.
package org.eclipse.hyades.models.hierarchy;

import org.eclipse.emf.ecore.EObject;

/**
 * One key/value option of a configuration, such as HEAP_FILE_TYPE=hprof.
 */
public interface TRCOption extends EObject {
	String getKey();

	void setKey(String value);

	String getValue();

	void setValue(String value);

	/**
	 * @return the configuration containing the option, null if none
	 */
	TRCConfiguration getConfiguration();

	/**
	 * Also adds the option to the configuration's options.
	 */
	void setConfiguration(TRCConfiguration value);
}
