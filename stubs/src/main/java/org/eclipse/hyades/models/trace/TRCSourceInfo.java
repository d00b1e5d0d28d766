// Stand-in for the TPTP class org.eclipse.hyades.models.trace.TRCSourceInfo: only the members this
// project calls.
package org.eclipse.hyades.models.trace;

import org.eclipse.emf.ecore.EObject;

/**
 * The source file a class was compiled from.
 */
public interface TRCSourceInfo extends EObject {
	/**
	 * @return the file's path, absolute or as the class file names it ("p/C.java")
	 */
	String getLocation();

	void setLocation(String value);
}
