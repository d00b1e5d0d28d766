// Stand-in for the TPTP class org.eclipse.hyades.models.trace.impl.TraceFactoryImpl: creates the
// stand-in trace objects.
package org.eclipse.hyades.models.trace.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.hyades.models.trace.TRCClass;
import org.eclipse.hyades.models.trace.TRCFullMethodInvocation;
import org.eclipse.hyades.models.trace.TRCHeapDump;
import org.eclipse.hyades.models.trace.TRCHeapObject;
import org.eclipse.hyades.models.trace.TRCMethod;
import org.eclipse.hyades.models.trace.TRCMethodInvocation;
import org.eclipse.hyades.models.trace.TRCObject;
import org.eclipse.hyades.models.trace.TRCPackage;
import org.eclipse.hyades.models.trace.TRCProcess;
import org.eclipse.hyades.models.trace.TRCThread;
import org.eclipse.hyades.models.trace.TraceFactory;
import org.eclipse.hyades.models.trace.TracePackage;

/**
 * Creates the trace objects.
 */
public class TraceFactoryImpl extends EFactoryImpl implements TraceFactory {
	/**
	 * Returns the factory of the registered package, or a new one before the package exists.
	 */
	public static TraceFactory init() {
		EPackage registered = EPackage.Registry.INSTANCE.getEPackage(TracePackage.eNS_URI);
		if (registered != null && registered.getEFactoryInstance() instanceof TraceFactory)
			return (TraceFactory) registered.getEFactoryInstance();
		return new TraceFactoryImpl();
	}

	public TraceFactoryImpl() {
		super();
	}

	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
		case TracePackage.TRC_PROCESS:
			return createTRCProcess();
		case TracePackage.TRC_THREAD:
			return createTRCThread();
		case TracePackage.TRC_METHOD_INVOCATION:
			return createTRCMethodInvocation();
		case TracePackage.TRC_FULL_METHOD_INVOCATION:
			return createTRCFullMethodInvocation();
		case TracePackage.TRC_METHOD:
			return createTRCMethod();
		case TracePackage.TRC_CLASS:
			return createTRCClass();
		case TracePackage.TRC_PACKAGE:
			return createTRCPackage();
		case TracePackage.TRC_OBJECT:
			return createTRCObject();
		case TracePackage.TRC_HEAP_OBJECT:
			return createTRCHeapObject();
		case TracePackage.TRC_HEAP_DUMP:
			return createTRCHeapDump();
		// Only the ten trace classes this stub builds are accepted here. The TPTP trace factory
		// also creates the model's other classes, which fall into this exception in the stub.
		default:
			throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	public TRCProcess createTRCProcess() {
		return new TRCProcessImpl();
	}

	public TRCThread createTRCThread() {
		return new TRCThreadImpl();
	}

	public TRCMethodInvocation createTRCMethodInvocation() {
		return new TRCMethodInvocationImpl();
	}

	public TRCFullMethodInvocation createTRCFullMethodInvocation() {
		return new TRCFullMethodInvocationImpl();
	}

	public TRCMethod createTRCMethod() {
		return new TRCMethodImpl();
	}

	public TRCClass createTRCClass() {
		return new TRCClassImpl();
	}

	public TRCPackage createTRCPackage() {
		return new TRCPackageImpl();
	}

	public TRCObject createTRCObject() {
		return new TRCObjectImpl();
	}

	public TRCHeapObject createTRCHeapObject() {
		return new TRCHeapObjectImpl();
	}

	public TRCHeapDump createTRCHeapDump() {
		return new TRCHeapDumpImpl();
	}

	public TracePackage getTracePackage() {
		return (TracePackage) getEPackage();
	}
}
