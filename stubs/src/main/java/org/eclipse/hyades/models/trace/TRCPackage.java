// Stand-in for the TPTP class org.eclipse.hyades.models.trace.TRCPackage: only the members this
// project calls.
package org.eclipse.hyades.models.trace;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A package, contained in its process, named like "java.lang" ("" for the default package).
 */
public interface TRCPackage extends EObject {
	String getName();

	void setName(String value);

	TRCProcess getProcess();

	/**
	 * @return containment list of TRCClass, whose package this is
	 */
	EList getClasses();
}
