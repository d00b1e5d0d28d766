package com.ibm.rational.pd.leak.models.leak;

import com.ibm.rational.pd.leak.models.leak.impl.LeakFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * Creates the leak model objects; an XMI load creates them through it.
 */
public interface LeakFactory extends EFactory {
	LeakFactory eINSTANCE = LeakFactoryImpl.init();

	TRCLeakCandidateProcess createTRCLeakCandidateProcess();

	TRCLeakCandidateRun createTRCLeakCandidateRun();

	LeakHeapDump createLeakHeapDump();

	TRCLeakGroupRegion createTRCLeakGroupRegion();

	TRCLeakLeafRegion createTRCLeakLeafRegion();

	LeakPackage getLeakPackage();
}
