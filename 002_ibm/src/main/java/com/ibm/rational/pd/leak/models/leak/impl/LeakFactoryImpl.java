/*
 * Builds instances of the five leak model classes, either through the typed create methods or
 * through EMF's generic create, which maps an EClass's classifier id to the matching constructor.
 * init is reached through LeakFactory.eINSTANCE and shares one factory with the registered leak
 * package.
 */
package com.ibm.rational.pd.leak.models.leak.impl;

import com.ibm.rational.pd.leak.models.leak.LeakFactory;
import com.ibm.rational.pd.leak.models.leak.LeakHeapDump;
import com.ibm.rational.pd.leak.models.leak.LeakPackage;
import com.ibm.rational.pd.leak.models.leak.TRCLeakCandidateProcess;
import com.ibm.rational.pd.leak.models.leak.TRCLeakCandidateRun;
import com.ibm.rational.pd.leak.models.leak.TRCLeakGroupRegion;
import com.ibm.rational.pd.leak.models.leak.TRCLeakLeafRegion;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * Creates the leak model objects.
 */
public class LeakFactoryImpl extends EFactoryImpl implements LeakFactory {
	/**
	 * Returns the factory of the registered package, or a new one before the package exists.
	 */
	public static LeakFactory init() {
		// Before the leak package is registered this lookup finds nothing, so the first call
		// builds a new factory, which LeakPackageImpl's constructor then hands to the package.
		EPackage registered = EPackage.Registry.INSTANCE.getEPackage(LeakPackage.eNS_URI);
		if (registered != null && registered.getEFactoryInstance() instanceof LeakFactory)
			return (LeakFactory) registered.getEFactoryInstance();
		return new LeakFactoryImpl();
	}

	public LeakFactoryImpl() {
		super();
	}

	public EObject create(EClass eClass) {
		// Classifier ids are the ones given to createEClass in LeakPackageImpl, so an EClass with
		// id 2 yields a LeakHeapDumpImpl; any id outside 0..4 falls to the exception.
		switch (eClass.getClassifierID()) {
		case LeakPackage.TRC_LEAK_CANDIDATE_PROCESS:
			return createTRCLeakCandidateProcess();
		case LeakPackage.TRC_LEAK_CANDIDATE_RUN:
			return createTRCLeakCandidateRun();
		case LeakPackage.LEAK_HEAP_DUMP:
			return createLeakHeapDump();
		case LeakPackage.TRC_LEAK_GROUP_REGION:
			return createTRCLeakGroupRegion();
		case LeakPackage.TRC_LEAK_LEAF_REGION:
			return createTRCLeakLeafRegion();
		default:
			throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	public TRCLeakCandidateProcess createTRCLeakCandidateProcess() {
		return new TRCLeakCandidateProcessImpl();
	}

	public TRCLeakCandidateRun createTRCLeakCandidateRun() {
		return new TRCLeakCandidateRunImpl();
	}

	public LeakHeapDump createLeakHeapDump() {
		return new LeakHeapDumpImpl();
	}

	public TRCLeakGroupRegion createTRCLeakGroupRegion() {
		return new TRCLeakGroupRegionImpl();
	}

	public TRCLeakLeafRegion createTRCLeakLeafRegion() {
		return new TRCLeakLeafRegionImpl();
	}

	public LeakPackage getLeakPackage() {
		return (LeakPackage) getEPackage();
	}
}
