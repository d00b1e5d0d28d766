// Stand-in for the TPTP class org.eclipse.hyades.models.trace.TraceFactory: only the members this
// project calls.
package org.eclipse.hyades.models.trace;

import org.eclipse.emf.ecore.EFactory;
import org.eclipse.hyades.models.trace.impl.TraceFactoryImpl;

/**
 * Creates the objects of the trace model.
 */
public interface TraceFactory extends EFactory {
	TraceFactory eINSTANCE = TraceFactoryImpl.init();

	TRCProcess createTRCProcess();

	TRCThread createTRCThread();

	TRCMethodInvocation createTRCMethodInvocation();

	TRCFullMethodInvocation createTRCFullMethodInvocation();

	TRCMethod createTRCMethod();

	TRCClass createTRCClass();

	TRCPackage createTRCPackage();

	TRCObject createTRCObject();

	TRCHeapObject createTRCHeapObject();

	TRCHeapDump createTRCHeapDump();

	TracePackage getTracePackage();
}
