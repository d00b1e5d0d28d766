// Stand-in for the TPTP class org.eclipse.hyades.models.trace.TRCMethod: only the members this
// project calls.
package org.eclipse.hyades.models.trace;

import org.eclipse.emf.ecore.EObject;

/**
 * A method, contained in its defining class. The signature is the descriptor, like "(I)V".
 */
public interface TRCMethod extends EObject {
	String getName();

	void setName(String value);

	String getSignature();

	void setSignature(String value);

	int getId();

	void setId(int value);

	TRCClass getDefiningClass();
}
