// Stand-in for the TPTP class org.eclipse.hyades.models.trace.TRCObject: only the members this
// project calls.
package org.eclipse.hyades.models.trace;

import org.eclipse.emf.ecore.EObject;

/**
 * An object, contained in its class.
 */
public interface TRCObject extends EObject {
	int getId();

	void setId(int value);

	/**
	 * The class of the object: the class whose objects contain it.
	 */
	TRCClass getIsA();
}
