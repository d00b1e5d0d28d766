// Stand-in for the TPTP class org.eclipse.hyades.models.trace.TRCClass: only the members this
// project calls.
package org.eclipse.hyades.models.trace;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A class, contained in its package, containing its methods and its objects. The name has no
 * package part.
 */
public interface TRCClass extends EObject {
	String getName();

	void setName(String value);

	int getId();

	void setId(int value);

	TRCPackage getPackage();

	/**
	 * @return containment list of TRCMethod, whose defining class this is
	 */
	EList getMethods();

	/**
	 * @return containment list of TRCObject, whose class this is
	 */
	EList getObjects();

	/**
	 * @return the source file the class was compiled from, null if not recorded
	 */
	TRCSourceInfo getSourceInfo();

	void setSourceInfo(TRCSourceInfo value);
}
