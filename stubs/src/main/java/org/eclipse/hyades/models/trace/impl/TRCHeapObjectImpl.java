// Stand-in for the TPTP class org.eclipse.hyades.models.trace.impl.TRCHeapObjectImpl: a plain EMF
// object with the members this project calls.
package org.eclipse.hyades.models.trace.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.hyades.models.trace.TRCHeapObject;
import org.eclipse.hyades.models.trace.TracePackage;

/**
 * An object of a heap; it adds nothing to an object.
 */
public class TRCHeapObjectImpl extends TRCObjectImpl implements TRCHeapObject {
	public TRCHeapObjectImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return TracePackage.eINSTANCE.getTRCHeapObject();
	}
}
