/*
 * Builds the leak model's metadata in two passes: createPackageContents makes each EClass and its
 * features, numbered by the ids in LeakPackage, then initializePackageContents gives them names,
 * types, bounds and containment. init runs both passes once, freezes the package and puts it in
 * the global EPackage registry under its namespace URI, where later calls and LeakFactoryImpl.init
 * find it. The feature getters index each class's own feature list, so they rely on
 * createPackageContents having run.
 */
package com.ibm.rational.pd.leak.models.leak.impl;

import com.ibm.rational.pd.leak.models.leak.LeakFactory;
import com.ibm.rational.pd.leak.models.leak.LeakHeapDump;
import com.ibm.rational.pd.leak.models.leak.LeakPackage;
import com.ibm.rational.pd.leak.models.leak.TRCLeakCandidateProcess;
import com.ibm.rational.pd.leak.models.leak.TRCLeakCandidateRun;
import com.ibm.rational.pd.leak.models.leak.TRCLeakGroupRegion;
import com.ibm.rational.pd.leak.models.leak.TRCLeakLeafRegion;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;
import org.eclipse.hyades.models.hierarchy.HierarchyPackage;

/**
 * The leak EPackage, built at run time. Features are created in the order of their ids in
 * LeakPackage. The process of a leak candidate run and the run of a heap dump are their
 * containers, so they are not saved; the leak entries hold group and leaf regions alike.
 */
public class LeakPackageImpl extends EPackageImpl implements LeakPackage {
	/**
	 * The five classes, null until createPackageContents fills them; the class getters return them
	 * as they are.
	 */
	private EClass trcLeakCandidateProcessEClass = null;

	private EClass trcLeakCandidateRunEClass = null;

	private EClass leakHeapDumpEClass = null;

	private EClass trcLeakGroupRegionEClass = null;

	private EClass trcLeakLeafRegionEClass = null;

	private LeakPackageImpl() {
		// Touching LeakFactory.eINSTANCE here creates or fetches the factory, so the package and
		// its factory are tied together from construction.
		super(eNS_URI, LeakFactory.eINSTANCE);
	}

	/**
	 * Shared by all callers, so only the first init builds a package.
	 */
	private static boolean isInited = false;

	/**
	 * Creates, registers and returns the package on first use, after the hierarchy package it
	 * builds on; later calls return the registered one.
	 */
	public static LeakPackage init() {
		if (isInited)
			return (LeakPackage) EPackage.Registry.INSTANCE.getEPackage(LeakPackage.eNS_URI);

		LeakPackageImpl theLeakPackage = new LeakPackageImpl();
		// The flag is set before the contents are built, so a call to init while the build is
		// under way does not start a second package.
		isInited = true;

		theLeakPackage.createPackageContents();
		// Creation must come first: initialization reaches features by their index in the lists
		// that creation filled.
		theLeakPackage.initializePackageContents();
		// Frozen and then registered, so a package found in the registry is already complete.
		theLeakPackage.freeze();

		EPackage.Registry.INSTANCE.put(LeakPackage.eNS_URI, theLeakPackage);
		return theLeakPackage;
	}

	public EClass getTRCLeakCandidateProcess() {
		return trcLeakCandidateProcessEClass;
	}

	public EReference getTRCLeakCandidateProcess_Run() {
		// Index 0 of the process class's own features, though its feature id follows the inherited
		// ones: the local list holds only run, while pid and agent come from the supertype.
		return (EReference) trcLeakCandidateProcessEClass.getEStructuralFeatures().get(0);
	}

	public EClass getTRCLeakCandidateRun() {
		return trcLeakCandidateRunEClass;
	}

	public EReference getTRCLeakCandidateRun_Process() {
		// Run features sit at indexes equal to their ids, 0 to 4, because the class has no
		// supertype and they were created in id order.
		return (EReference) trcLeakCandidateRunEClass.getEStructuralFeatures().get(0);
	}

	public EReference getTRCLeakCandidateRun_LeakEntry() {
		return (EReference) trcLeakCandidateRunEClass.getEStructuralFeatures().get(1);
	}

	public EReference getTRCLeakCandidateRun_HeapDump1() {
		return (EReference) trcLeakCandidateRunEClass.getEStructuralFeatures().get(2);
	}

	public EReference getTRCLeakCandidateRun_HeapDump2() {
		return (EReference) trcLeakCandidateRunEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getTRCLeakCandidateRun_Threshold() {
		return (EAttribute) trcLeakCandidateRunEClass.getEStructuralFeatures().get(4);
	}

	public EClass getLeakHeapDump() {
		return leakHeapDumpEClass;
	}

	public EAttribute getLeakHeapDump_Id() {
		return (EAttribute) leakHeapDumpEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getLeakHeapDump_Name() {
		return (EAttribute) leakHeapDumpEClass.getEStructuralFeatures().get(1);
	}

	public EClass getTRCLeakGroupRegion() {
		return trcLeakGroupRegionEClass;
	}

	public EClass getTRCLeakLeafRegion() {
		return trcLeakLeafRegionEClass;
	}

	public EReference getTRCLeakLeafRegion_EnclosingRegion() {
		// The leaf's own features hold the eight shared region attributes at 0..7, so the
		// enclosing region lands at index 8.
		return (EReference) trcLeakLeafRegionEClass.getEStructuralFeatures().get(TRC_LEAK_LEAF_REGION__ENCLOSING_REGION);
	}

	public LeakFactory getLeakFactory() {
		return (LeakFactory) getEFactoryInstance();
	}

	private boolean isCreated = false;

	/**
	 * Creates the classes and their features, without names or types yet.
	 */
	public void createPackageContents() {
		// A second call returns at once, keeping each class and feature unique.
		if (isCreated)
			return;
		isCreated = true;

		// The classifier id passed here is the one LeakFactoryImpl.create switches on.
		trcLeakCandidateProcessEClass = createEClass(TRC_LEAK_CANDIDATE_PROCESS);
		createEReference(trcLeakCandidateProcessEClass, TRC_LEAK_CANDIDATE_PROCESS__RUN);

		trcLeakCandidateRunEClass = createEClass(TRC_LEAK_CANDIDATE_RUN);
		createEReference(trcLeakCandidateRunEClass, TRC_LEAK_CANDIDATE_RUN__PROCESS);
		createEReference(trcLeakCandidateRunEClass, TRC_LEAK_CANDIDATE_RUN__LEAK_ENTRY);
		createEReference(trcLeakCandidateRunEClass, TRC_LEAK_CANDIDATE_RUN__HEAP_DUMP1);
		createEReference(trcLeakCandidateRunEClass, TRC_LEAK_CANDIDATE_RUN__HEAP_DUMP2);
		createEAttribute(trcLeakCandidateRunEClass, TRC_LEAK_CANDIDATE_RUN__THRESHOLD);

		leakHeapDumpEClass = createEClass(LEAK_HEAP_DUMP);
		createEAttribute(leakHeapDumpEClass, LEAK_HEAP_DUMP__ID);
		createEAttribute(leakHeapDumpEClass, LEAK_HEAP_DUMP__NAME);

		trcLeakGroupRegionEClass = createEClass(TRC_LEAK_GROUP_REGION);
		createRegionAttributes(trcLeakGroupRegionEClass);

		trcLeakLeafRegionEClass = createEClass(TRC_LEAK_LEAF_REGION);
		createRegionAttributes(trcLeakLeafRegionEClass);
		// Created after the shared attributes, which matches its id of 8.
		createEReference(trcLeakLeafRegionEClass, TRC_LEAK_LEAF_REGION__ENCLOSING_REGION);
	}

	/**
	 * Group and leaf regions have the same attributes, with the same ids, first.
	 */
	private void createRegionAttributes(EClass regionClass) {
		// The group's ids serve both classes; they equal the leaf's TRC_LEAK_LEAF_REGION ids 0..7.
		createEAttribute(regionClass, TRC_LEAK_GROUP_REGION__OFFLINE_RANK);
		createEAttribute(regionClass, TRC_LEAK_GROUP_REGION__UNIT_TYPE);
		createEAttribute(regionClass, TRC_LEAK_GROUP_REGION__OWNER_CHAIN);
		createEAttribute(regionClass, TRC_LEAK_GROUP_REGION__UNITS);
		createEAttribute(regionClass, TRC_LEAK_GROUP_REGION__UNIT_GROWTH);
		createEAttribute(regionClass, TRC_LEAK_GROUP_REGION__OBJECTS);
		createEAttribute(regionClass, TRC_LEAK_GROUP_REGION__BYTES);
		createEAttribute(regionClass, TRC_LEAK_GROUP_REGION__BYTE_GROWTH);
	}

	private boolean isInitialized = false;

	/**
	 * Names and types the classes and features, and links the opposite references.
	 */
	public void initializePackageContents() {
		// Repeat calls do nothing, so each supertype and reference setting is applied only once.
		if (isInitialized)
			return;
		isInitialized = true;

		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);

		HierarchyPackage theHierarchyPackage = HierarchyPackage.eINSTANCE;

		// AbstractTRCProcess becomes the process class's supertype, which supplies pid and agent.
		trcLeakCandidateProcessEClass.getESuperTypes().add(theHierarchyPackage.getAbstractTRCProcess());

		initEClass(trcLeakCandidateProcessEClass, TRCLeakCandidateProcess.class, "TRCLeakCandidateProcess", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// run is a composite, unbounded (-1) list whose opposite is the run's process, so adding a
		// run to a process sets its process, and the reverse.
		initEReference(getTRCLeakCandidateProcess_Run(), getTRCLeakCandidateRun(), getTRCLeakCandidateRun_Process(), "run", null, 0, -1, TRCLeakCandidateProcess.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(trcLeakCandidateRunEClass, TRCLeakCandidateRun.class, "TRCLeakCandidateRun", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// process is transient and not composite: it is not written on save, and loading rebuilds
		// it from the run list that contains the run.
		initEReference(getTRCLeakCandidateRun_Process(), getTRCLeakCandidateProcess(), getTRCLeakCandidateProcess_Run(), "process", null, 0, 1, TRCLeakCandidateRun.class, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Typed EObject with no opposite, so the list accepts group and leaf regions alike, or any
		// other model object; the run contains and saves them.
		initEReference(getTRCLeakCandidateRun_LeakEntry(), ecorePackage.getEObject(), null, "leakEntry", null, 0, -1, TRCLeakCandidateRun.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Each dump is contained, at most one per slot, and saved inside its run;
		// LeakHeapDumpImpl.getRun reads this container back.
		initEReference(getTRCLeakCandidateRun_HeapDump1(), getLeakHeapDump(), null, "heapDump1", null, 0, 1, TRCLeakCandidateRun.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTRCLeakCandidateRun_HeapDump2(), getLeakHeapDump(), null, "heapDump2", null, 0, 1, TRCLeakCandidateRun.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTRCLeakCandidateRun_Threshold(), ecorePackage.getEDouble(), "threshold", null, 0, 1, TRCLeakCandidateRun.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(leakHeapDumpEClass, LeakHeapDump.class, "LeakHeapDump", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getLeakHeapDump_Id(), ecorePackage.getEInt(), "id", null, 0, 1, LeakHeapDump.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getLeakHeapDump_Name(), ecorePackage.getEString(), "name", null, 0, 1, LeakHeapDump.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(trcLeakGroupRegionEClass, TRCLeakGroupRegion.class, "TRCLeakGroupRegion", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initRegionAttributes(trcLeakGroupRegionEClass, TRCLeakGroupRegion.class);

		initEClass(trcLeakLeafRegionEClass, TRCLeakLeafRegion.class, "TRCLeakLeafRegion", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initRegionAttributes(trcLeakLeafRegionEClass, TRCLeakLeafRegion.class);
		// Not composite: the leaf saves only a reference to a group region contained elsewhere,
		// such as in the run's leak entries.
		initEReference(getTRCLeakLeafRegion_EnclosingRegion(), getTRCLeakGroupRegion(), null, "enclosingRegion", null, 0, 1, TRCLeakLeafRegion.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Places the package in a resource under its namespace URI, so saved references to its
		// classes can use that URI.
		createResource(eNS_URI);
	}

	private void initRegionAttributes(EClass regionClass, Class instanceClass) {
		// The same names and types for both region classes; only instanceClass differs between the
		// two calls.
		initEAttribute(regionAttribute(regionClass, TRC_LEAK_GROUP_REGION__OFFLINE_RANK), ecorePackage.getEDouble(), "offlineRank", null, 0, 1, instanceClass, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(regionAttribute(regionClass, TRC_LEAK_GROUP_REGION__UNIT_TYPE), ecorePackage.getEString(), "unitType", null, 0, 1, instanceClass, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(regionAttribute(regionClass, TRC_LEAK_GROUP_REGION__OWNER_CHAIN), ecorePackage.getEString(), "ownerChain", null, 0, 1, instanceClass, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(regionAttribute(regionClass, TRC_LEAK_GROUP_REGION__UNITS), ecorePackage.getELong(), "units", null, 0, 1, instanceClass, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(regionAttribute(regionClass, TRC_LEAK_GROUP_REGION__UNIT_GROWTH), ecorePackage.getELong(), "unitGrowth", null, 0, 1, instanceClass, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(regionAttribute(regionClass, TRC_LEAK_GROUP_REGION__OBJECTS), ecorePackage.getELong(), "objects", null, 0, 1, instanceClass, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(regionAttribute(regionClass, TRC_LEAK_GROUP_REGION__BYTES), ecorePackage.getELong(), "bytes", null, 0, 1, instanceClass, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(regionAttribute(regionClass, TRC_LEAK_GROUP_REGION__BYTE_GROWTH), ecorePackage.getELong(), "byteGrowth", null, 0, 1, instanceClass, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	}

	private static EAttribute regionAttribute(EClass regionClass, int featureId) {
		// Reads the class's own feature list, where the eight region attributes sit at indexes
		// equal to their group ids.
		return (EAttribute) regionClass.getEStructuralFeatures().get(featureId);
	}
}
