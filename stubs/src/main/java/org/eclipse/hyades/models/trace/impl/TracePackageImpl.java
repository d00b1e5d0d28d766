// Stand-in for the TPTP class org.eclipse.hyades.models.trace.impl.TracePackageImpl: builds the
// stand-in trace model at run time and registers it under its namespace URI.
package org.eclipse.hyades.models.trace.impl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;
import org.eclipse.hyades.models.hierarchy.HierarchyPackage;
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
 * The trace EPackage, which needs the hierarchy one (a trace process is a hierarchy process).
 * Features are created in the order of their ids in TracePackage. Container references (a
 * thread's process, a method's class, ...) are transient: the containment saves them.
 */
public class TracePackageImpl extends EPackageImpl implements TracePackage {
	private EClass trcProcessEClass = null;

	private EClass trcThreadEClass = null;

	private EClass trcMethodInvocationEClass = null;

	private EClass trcFullMethodInvocationEClass = null;

	private EClass trcMethodEClass = null;

	private EClass trcClassEClass = null;

	private EClass trcPackageEClass = null;

	private EClass trcObjectEClass = null;

	private EClass trcHeapObjectEClass = null;

	private EClass trcHeapDumpEClass = null;

	private TracePackageImpl() {
		super(eNS_URI, TraceFactory.eINSTANCE);
	}

	private static boolean isInited = false;

	/**
	 * Creates, registers and returns the package on first use; later calls return the registered
	 * one.
	 */
	public static TracePackage init() {
		if (isInited)
			return (TracePackage) EPackage.Registry.INSTANCE.getEPackage(TracePackage.eNS_URI);

		TracePackageImpl thePackage = new TracePackageImpl();
		isInited = true;

		thePackage.createPackageContents();
		thePackage.initializePackageContents();
		thePackage.freeze();

		EPackage.Registry.INSTANCE.put(TracePackage.eNS_URI, thePackage);
		return thePackage;
	}

	public EClass getTRCProcess() {
		return trcProcessEClass;
	}

	public EAttribute getTRCProcess_Name() {
		return (EAttribute) trcProcessEClass.getEStructuralFeatures().get(0);
	}

	public EReference getTRCProcess_Threads() {
		return (EReference) trcProcessEClass.getEStructuralFeatures().get(1);
	}

	public EReference getTRCProcess_Packages() {
		return (EReference) trcProcessEClass.getEStructuralFeatures().get(2);
	}

	public EReference getTRCProcess_HeapDumps() {
		return (EReference) trcProcessEClass.getEStructuralFeatures().get(3);
	}

	public EReference getTRCProcess_ClassClass() {
		return (EReference) trcProcessEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getTRCProcess_Id() {
		return (EAttribute) trcProcessEClass.getEStructuralFeatures().get(5);
	}

	public EClass getTRCThread() {
		return trcThreadEClass;
	}

	public EAttribute getTRCThread_Name() {
		return (EAttribute) trcThreadEClass.getEStructuralFeatures().get(0);
	}

	public EReference getTRCThread_Process() {
		return (EReference) trcThreadEClass.getEStructuralFeatures().get(1);
	}

	public EReference getTRCThread_InitialInvocations() {
		return (EReference) trcThreadEClass.getEStructuralFeatures().get(2);
	}

	public EClass getTRCMethodInvocation() {
		return trcMethodInvocationEClass;
	}

	public EReference getTRCMethodInvocation_Method() {
		return (EReference) trcMethodInvocationEClass.getEStructuralFeatures().get(0);
	}

	public EReference getTRCMethodInvocation_Thread() {
		return (EReference) trcMethodInvocationEClass.getEStructuralFeatures().get(1);
	}

	public EReference getTRCMethodInvocation_Process() {
		return (EReference) trcMethodInvocationEClass.getEStructuralFeatures().get(2);
	}

	public EReference getTRCMethodInvocation_Invokes() {
		return (EReference) trcMethodInvocationEClass.getEStructuralFeatures().get(3);
	}

	public EClass getTRCFullMethodInvocation() {
		return trcFullMethodInvocationEClass;
	}

	public EAttribute getTRCFullMethodInvocation_EntryTime() {
		return (EAttribute) trcFullMethodInvocationEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getTRCFullMethodInvocation_ExitTime() {
		return (EAttribute) trcFullMethodInvocationEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getTRCFullMethodInvocation_Overhead() {
		return (EAttribute) trcFullMethodInvocationEClass.getEStructuralFeatures().get(2);
	}

	public EClass getTRCMethod() {
		return trcMethodEClass;
	}

	public EAttribute getTRCMethod_Name() {
		return (EAttribute) trcMethodEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getTRCMethod_Signature() {
		return (EAttribute) trcMethodEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getTRCMethod_Id() {
		return (EAttribute) trcMethodEClass.getEStructuralFeatures().get(2);
	}

	public EReference getTRCMethod_DefiningClass() {
		return (EReference) trcMethodEClass.getEStructuralFeatures().get(3);
	}

	public EClass getTRCClass() {
		return trcClassEClass;
	}

	public EAttribute getTRCClass_Name() {
		return (EAttribute) trcClassEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getTRCClass_Id() {
		return (EAttribute) trcClassEClass.getEStructuralFeatures().get(1);
	}

	public EReference getTRCClass_Package() {
		return (EReference) trcClassEClass.getEStructuralFeatures().get(2);
	}

	public EReference getTRCClass_Methods() {
		return (EReference) trcClassEClass.getEStructuralFeatures().get(3);
	}

	public EReference getTRCClass_Objects() {
		return (EReference) trcClassEClass.getEStructuralFeatures().get(4);
	}

	public EClass getTRCPackage() {
		return trcPackageEClass;
	}

	public EAttribute getTRCPackage_Name() {
		return (EAttribute) trcPackageEClass.getEStructuralFeatures().get(0);
	}

	public EReference getTRCPackage_Process() {
		return (EReference) trcPackageEClass.getEStructuralFeatures().get(1);
	}

	public EReference getTRCPackage_Classes() {
		return (EReference) trcPackageEClass.getEStructuralFeatures().get(2);
	}

	public EClass getTRCObject() {
		return trcObjectEClass;
	}

	public EAttribute getTRCObject_Id() {
		return (EAttribute) trcObjectEClass.getEStructuralFeatures().get(0);
	}

	public EReference getTRCObject_IsA() {
		return (EReference) trcObjectEClass.getEStructuralFeatures().get(1);
	}

	public EClass getTRCHeapObject() {
		return trcHeapObjectEClass;
	}

	public EClass getTRCHeapDump() {
		return trcHeapDumpEClass;
	}

	public EAttribute getTRCHeapDump_Id() {
		return (EAttribute) trcHeapDumpEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getTRCHeapDump_Name() {
		return (EAttribute) trcHeapDumpEClass.getEStructuralFeatures().get(1);
	}

	public EReference getTRCHeapDump_Process() {
		return (EReference) trcHeapDumpEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getTRCHeapDump_EntryTime() {
		return (EAttribute) trcHeapDumpEClass.getEStructuralFeatures().get(3);
	}

	public TraceFactory getTraceFactory() {
		return (TraceFactory) getEFactoryInstance();
	}

	private boolean isCreated = false;

	/**
	 * Creates the classes and their features, without names or types yet.
	 */
	public void createPackageContents() {
		if (isCreated)
			return;
		isCreated = true;

		// This stub builds only ten classes, each with a few features. The TPTP trace package
		// defines many more classes and features than these.
		trcProcessEClass = createEClass(TRC_PROCESS);
		createEAttribute(trcProcessEClass, TRC_PROCESS__NAME);
		createEReference(trcProcessEClass, TRC_PROCESS__THREADS);
		createEReference(trcProcessEClass, TRC_PROCESS__PACKAGES);
		createEReference(trcProcessEClass, TRC_PROCESS__HEAP_DUMPS);
		createEReference(trcProcessEClass, TRC_PROCESS__CLASS_CLASS);
		createEAttribute(trcProcessEClass, TRC_PROCESS__ID);

		trcThreadEClass = createEClass(TRC_THREAD);
		createEAttribute(trcThreadEClass, TRC_THREAD__NAME);
		createEReference(trcThreadEClass, TRC_THREAD__PROCESS);
		createEReference(trcThreadEClass, TRC_THREAD__INITIAL_INVOCATIONS);

		trcMethodInvocationEClass = createEClass(TRC_METHOD_INVOCATION);
		createEReference(trcMethodInvocationEClass, TRC_METHOD_INVOCATION__METHOD);
		createEReference(trcMethodInvocationEClass, TRC_METHOD_INVOCATION__THREAD);
		createEReference(trcMethodInvocationEClass, TRC_METHOD_INVOCATION__PROCESS);
		createEReference(trcMethodInvocationEClass, TRC_METHOD_INVOCATION__INVOKES);

		trcFullMethodInvocationEClass = createEClass(TRC_FULL_METHOD_INVOCATION);
		createEAttribute(trcFullMethodInvocationEClass, TRC_FULL_METHOD_INVOCATION__ENTRY_TIME);
		createEAttribute(trcFullMethodInvocationEClass, TRC_FULL_METHOD_INVOCATION__EXIT_TIME);
		createEAttribute(trcFullMethodInvocationEClass, TRC_FULL_METHOD_INVOCATION__OVERHEAD);

		trcMethodEClass = createEClass(TRC_METHOD);
		createEAttribute(trcMethodEClass, TRC_METHOD__NAME);
		createEAttribute(trcMethodEClass, TRC_METHOD__SIGNATURE);
		createEAttribute(trcMethodEClass, TRC_METHOD__ID);
		createEReference(trcMethodEClass, TRC_METHOD__DEFINING_CLASS);

		trcClassEClass = createEClass(TRC_CLASS);
		createEAttribute(trcClassEClass, TRC_CLASS__NAME);
		createEAttribute(trcClassEClass, TRC_CLASS__ID);
		createEReference(trcClassEClass, TRC_CLASS__PACKAGE);
		createEReference(trcClassEClass, TRC_CLASS__METHODS);
		createEReference(trcClassEClass, TRC_CLASS__OBJECTS);

		trcPackageEClass = createEClass(TRC_PACKAGE);
		createEAttribute(trcPackageEClass, TRC_PACKAGE__NAME);
		createEReference(trcPackageEClass, TRC_PACKAGE__PROCESS);
		createEReference(trcPackageEClass, TRC_PACKAGE__CLASSES);

		trcObjectEClass = createEClass(TRC_OBJECT);
		createEAttribute(trcObjectEClass, TRC_OBJECT__ID);
		createEReference(trcObjectEClass, TRC_OBJECT__IS_A);

		trcHeapObjectEClass = createEClass(TRC_HEAP_OBJECT);

		trcHeapDumpEClass = createEClass(TRC_HEAP_DUMP);
		createEAttribute(trcHeapDumpEClass, TRC_HEAP_DUMP__ID);
		createEAttribute(trcHeapDumpEClass, TRC_HEAP_DUMP__NAME);
		createEReference(trcHeapDumpEClass, TRC_HEAP_DUMP__PROCESS);
		createEAttribute(trcHeapDumpEClass, TRC_HEAP_DUMP__ENTRY_TIME);
	}

	private boolean isInitialized = false;

	/**
	 * Names and types the classes and features, sets the supertypes and links the opposite
	 * references.
	 */
	public void initializePackageContents() {
		if (isInitialized)
			return;
		isInitialized = true;

		HierarchyPackage theHierarchyPackage = HierarchyPackage.eINSTANCE;

		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);
		trcProcessEClass.getESuperTypes().add(theHierarchyPackage.getAbstractTRCProcess());
		trcFullMethodInvocationEClass.getESuperTypes().add(getTRCMethodInvocation());
		trcHeapObjectEClass.getESuperTypes().add(getTRCObject());

		initEClass(trcProcessEClass, TRCProcess.class, "TRCProcess", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getTRCProcess_Name(), ecorePackage.getEString(), "name", null, 0, 1, TRCProcess.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTRCProcess_Threads(), getTRCThread(), getTRCThread_Process(), "threads", null, 0, -1, TRCProcess.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTRCProcess_Packages(), getTRCPackage(), getTRCPackage_Process(), "packages", null, 0, -1, TRCProcess.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTRCProcess_HeapDumps(), getTRCHeapDump(), getTRCHeapDump_Process(), "heapDumps", null, 0, -1, TRCProcess.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTRCProcess_ClassClass(), getTRCClass(), null, "classClass", null, 0, 1, TRCProcess.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTRCProcess_Id(), ecorePackage.getEString(), "id", null, 0, 1, TRCProcess.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(trcThreadEClass, TRCThread.class, "TRCThread", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getTRCThread_Name(), ecorePackage.getEString(), "name", null, 0, 1, TRCThread.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTRCThread_Process(), getTRCProcess(), getTRCProcess_Threads(), "process", null, 0, 1, TRCThread.class, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTRCThread_InitialInvocations(), getTRCMethodInvocation(), null, "initialInvocations", null, 0, -1, TRCThread.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(trcMethodInvocationEClass, TRCMethodInvocation.class, "TRCMethodInvocation", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getTRCMethodInvocation_Method(), getTRCMethod(), null, "method", null, 0, 1, TRCMethodInvocation.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTRCMethodInvocation_Thread(), getTRCThread(), null, "thread", null, 0, 1, TRCMethodInvocation.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTRCMethodInvocation_Process(), getTRCProcess(), null, "process", null, 0, 1, TRCMethodInvocation.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTRCMethodInvocation_Invokes(), getTRCMethodInvocation(), null, "invokes", null, 0, -1, TRCMethodInvocation.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(trcFullMethodInvocationEClass, TRCFullMethodInvocation.class, "TRCFullMethodInvocation", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getTRCFullMethodInvocation_EntryTime(), ecorePackage.getEDouble(), "entryTime", null, 0, 1, TRCFullMethodInvocation.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTRCFullMethodInvocation_ExitTime(), ecorePackage.getEDouble(), "exitTime", null, 0, 1, TRCFullMethodInvocation.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTRCFullMethodInvocation_Overhead(), ecorePackage.getEDouble(), "overhead", null, 0, 1, TRCFullMethodInvocation.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(trcMethodEClass, TRCMethod.class, "TRCMethod", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getTRCMethod_Name(), ecorePackage.getEString(), "name", null, 0, 1, TRCMethod.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTRCMethod_Signature(), ecorePackage.getEString(), "signature", null, 0, 1, TRCMethod.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTRCMethod_Id(), ecorePackage.getEInt(), "id", null, 0, 1, TRCMethod.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTRCMethod_DefiningClass(), getTRCClass(), getTRCClass_Methods(), "definingClass", null, 0, 1, TRCMethod.class, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(trcClassEClass, TRCClass.class, "TRCClass", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getTRCClass_Name(), ecorePackage.getEString(), "name", null, 0, 1, TRCClass.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTRCClass_Id(), ecorePackage.getEInt(), "id", null, 0, 1, TRCClass.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTRCClass_Package(), getTRCPackage(), getTRCPackage_Classes(), "package", null, 0, 1, TRCClass.class, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTRCClass_Methods(), getTRCMethod(), getTRCMethod_DefiningClass(), "methods", null, 0, -1, TRCClass.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTRCClass_Objects(), getTRCObject(), getTRCObject_IsA(), "objects", null, 0, -1, TRCClass.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(trcPackageEClass, TRCPackage.class, "TRCPackage", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getTRCPackage_Name(), ecorePackage.getEString(), "name", null, 0, 1, TRCPackage.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTRCPackage_Process(), getTRCProcess(), getTRCProcess_Packages(), "process", null, 0, 1, TRCPackage.class, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTRCPackage_Classes(), getTRCClass(), getTRCClass_Package(), "classes", null, 0, -1, TRCPackage.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(trcObjectEClass, TRCObject.class, "TRCObject", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getTRCObject_Id(), ecorePackage.getEInt(), "id", null, 0, 1, TRCObject.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTRCObject_IsA(), getTRCClass(), getTRCClass_Objects(), "isA", null, 0, 1, TRCObject.class, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(trcHeapObjectEClass, TRCHeapObject.class, "TRCHeapObject", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(trcHeapDumpEClass, TRCHeapDump.class, "TRCHeapDump", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getTRCHeapDump_Id(), ecorePackage.getEShort(), "id", null, 0, 1, TRCHeapDump.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTRCHeapDump_Name(), ecorePackage.getEString(), "name", null, 0, 1, TRCHeapDump.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTRCHeapDump_Process(), getTRCProcess(), getTRCProcess_HeapDumps(), "process", null, 0, 1, TRCHeapDump.class, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTRCHeapDump_EntryTime(), ecorePackage.getEDouble(), "entryTime", null, 0, 1, TRCHeapDump.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		createResource(eNS_URI);
	}
}
