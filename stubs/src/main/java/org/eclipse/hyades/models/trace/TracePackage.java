// Stand-in for the TPTP class org.eclipse.hyades.models.trace.TracePackage: only the members this
// project calls, with a namespace URI of its own, so files saved with it load only with it.
package org.eclipse.hyades.models.trace;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.hyades.models.hierarchy.HierarchyPackage;
import org.eclipse.hyades.models.trace.impl.TracePackageImpl;

/**
 * The trace model: a process containing packages (classes, methods, objects), threads (call
 * trees) and heap dumps. Features are numbered per class from 0, inherited ones first.
 */
public interface TracePackage extends EPackage {
	String eNAME = "trace";

	String eNS_URI = "http:///org/eclipse/hyades/models/trace.standin";

	String eNS_PREFIX = "trace";

	TracePackage eINSTANCE = TracePackageImpl.init();

	int TRC_PROCESS = 0;

	int TRC_PROCESS__PID = HierarchyPackage.ABSTRACT_TRC_PROCESS__PID;

	int TRC_PROCESS__AGENT = HierarchyPackage.ABSTRACT_TRC_PROCESS__AGENT;

	int TRC_PROCESS__NAME = HierarchyPackage.ABSTRACT_TRC_PROCESS_FEATURE_COUNT + 0;

	int TRC_PROCESS__THREADS = HierarchyPackage.ABSTRACT_TRC_PROCESS_FEATURE_COUNT + 1;

	int TRC_PROCESS__PACKAGES = HierarchyPackage.ABSTRACT_TRC_PROCESS_FEATURE_COUNT + 2;

	int TRC_PROCESS__HEAP_DUMPS = HierarchyPackage.ABSTRACT_TRC_PROCESS_FEATURE_COUNT + 3;

	int TRC_PROCESS__CLASS_CLASS = HierarchyPackage.ABSTRACT_TRC_PROCESS_FEATURE_COUNT + 4;

	int TRC_PROCESS__ID = HierarchyPackage.ABSTRACT_TRC_PROCESS_FEATURE_COUNT + 5;

	int TRC_PROCESS_FEATURE_COUNT = HierarchyPackage.ABSTRACT_TRC_PROCESS_FEATURE_COUNT + 6;

	int TRC_THREAD = 1;

	int TRC_THREAD__NAME = 0;

	int TRC_THREAD__PROCESS = 1;

	int TRC_THREAD__INITIAL_INVOCATIONS = 2;

	int TRC_THREAD_FEATURE_COUNT = 3;

	int TRC_METHOD_INVOCATION = 2;

	int TRC_METHOD_INVOCATION__METHOD = 0;

	int TRC_METHOD_INVOCATION__THREAD = 1;

	int TRC_METHOD_INVOCATION__PROCESS = 2;

	int TRC_METHOD_INVOCATION__INVOKES = 3;

	int TRC_METHOD_INVOCATION_FEATURE_COUNT = 4;

	int TRC_FULL_METHOD_INVOCATION = 3;

	int TRC_FULL_METHOD_INVOCATION__ENTRY_TIME = TRC_METHOD_INVOCATION_FEATURE_COUNT + 0;

	int TRC_FULL_METHOD_INVOCATION__EXIT_TIME = TRC_METHOD_INVOCATION_FEATURE_COUNT + 1;

	int TRC_FULL_METHOD_INVOCATION__OVERHEAD = TRC_METHOD_INVOCATION_FEATURE_COUNT + 2;

	int TRC_FULL_METHOD_INVOCATION_FEATURE_COUNT = TRC_METHOD_INVOCATION_FEATURE_COUNT + 3;

	int TRC_METHOD = 4;

	int TRC_METHOD__NAME = 0;

	int TRC_METHOD__SIGNATURE = 1;

	int TRC_METHOD__ID = 2;

	int TRC_METHOD__DEFINING_CLASS = 3;

	int TRC_METHOD_FEATURE_COUNT = 4;

	int TRC_CLASS = 5;

	/**
	 * The stub numbers only five TRCClass features, 0 to 4 (name, id, package, methods, objects),
	 * and has no source info feature, while the real TPTP TRCClass has more features. The
	 * TRC_CLASS__ constants therefore need not match the library's values, and they hold only with
	 * this package.
	 */
	int TRC_CLASS__NAME = 0;

	int TRC_CLASS__ID = 1;

	int TRC_CLASS__PACKAGE = 2;

	int TRC_CLASS__METHODS = 3;

	int TRC_CLASS__OBJECTS = 4;

	int TRC_CLASS_FEATURE_COUNT = 5;

	int TRC_PACKAGE = 6;

	int TRC_PACKAGE__NAME = 0;

	int TRC_PACKAGE__PROCESS = 1;

	int TRC_PACKAGE__CLASSES = 2;

	int TRC_PACKAGE_FEATURE_COUNT = 3;

	int TRC_OBJECT = 7;

	int TRC_OBJECT__ID = 0;

	int TRC_OBJECT__IS_A = 1;

	int TRC_OBJECT_FEATURE_COUNT = 2;

	int TRC_HEAP_OBJECT = 8;

	int TRC_HEAP_OBJECT_FEATURE_COUNT = TRC_OBJECT_FEATURE_COUNT;

	int TRC_HEAP_DUMP = 9;

	int TRC_HEAP_DUMP__ID = 0;

	int TRC_HEAP_DUMP__NAME = 1;

	int TRC_HEAP_DUMP__PROCESS = 2;

	int TRC_HEAP_DUMP__ENTRY_TIME = 3;

	int TRC_HEAP_DUMP_FEATURE_COUNT = 4;

	EClass getTRCProcess();

	EAttribute getTRCProcess_Name();

	EReference getTRCProcess_Threads();

	EReference getTRCProcess_Packages();

	EReference getTRCProcess_HeapDumps();

	EReference getTRCProcess_ClassClass();

	EAttribute getTRCProcess_Id();

	EClass getTRCThread();

	EAttribute getTRCThread_Name();

	EReference getTRCThread_Process();

	EReference getTRCThread_InitialInvocations();

	EClass getTRCMethodInvocation();

	EReference getTRCMethodInvocation_Method();

	EReference getTRCMethodInvocation_Thread();

	EReference getTRCMethodInvocation_Process();

	EReference getTRCMethodInvocation_Invokes();

	EClass getTRCFullMethodInvocation();

	EAttribute getTRCFullMethodInvocation_EntryTime();

	EAttribute getTRCFullMethodInvocation_ExitTime();

	EAttribute getTRCFullMethodInvocation_Overhead();

	EClass getTRCMethod();

	EAttribute getTRCMethod_Name();

	EAttribute getTRCMethod_Signature();

	EAttribute getTRCMethod_Id();

	EReference getTRCMethod_DefiningClass();

	EClass getTRCClass();

	EAttribute getTRCClass_Name();

	EAttribute getTRCClass_Id();

	EReference getTRCClass_Package();

	EReference getTRCClass_Methods();

	EReference getTRCClass_Objects();

	EClass getTRCPackage();

	EAttribute getTRCPackage_Name();

	EReference getTRCPackage_Process();

	EReference getTRCPackage_Classes();

	EClass getTRCObject();

	EAttribute getTRCObject_Id();

	EReference getTRCObject_IsA();

	EClass getTRCHeapObject();

	EClass getTRCHeapDump();

	EAttribute getTRCHeapDump_Id();

	EAttribute getTRCHeapDump_Name();

	EReference getTRCHeapDump_Process();

	EAttribute getTRCHeapDump_EntryTime();

	TraceFactory getTraceFactory();
}
