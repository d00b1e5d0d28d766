package com.ibm.rational.pd.leak.models.leak;

import com.ibm.rational.pd.leak.models.leak.impl.LeakPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.hyades.models.hierarchy.HierarchyPackage;

/**
 * The leak model: the process of a "LeakCandidates" agent holds the leak analysis runs, each with
 * the two heap dumps it compared and the leak regions it found. Touching eINSTANCE registers the
 * package under its namespace URI, so that saved leak analyses (.leaks files) load. Features are
 * numbered per class from 0, inherited ones first.
 */
public interface LeakPackage extends EPackage {
	String eNAME = "leak";

	String eNS_URI = "http:///com/ibm/rational/pd/leak/models/leak.ecore";

	String eNS_PREFIX = "leak";

	LeakPackage eINSTANCE = LeakPackageImpl.init();

	int TRC_LEAK_CANDIDATE_PROCESS = 0;

	int TRC_LEAK_CANDIDATE_PROCESS__PID = HierarchyPackage.ABSTRACT_TRC_PROCESS__PID;

	int TRC_LEAK_CANDIDATE_PROCESS__AGENT = HierarchyPackage.ABSTRACT_TRC_PROCESS__AGENT;

	int TRC_LEAK_CANDIDATE_PROCESS__RUN = HierarchyPackage.ABSTRACT_TRC_PROCESS_FEATURE_COUNT + 0;

	int TRC_LEAK_CANDIDATE_PROCESS_FEATURE_COUNT = HierarchyPackage.ABSTRACT_TRC_PROCESS_FEATURE_COUNT + 1;

	int TRC_LEAK_CANDIDATE_RUN = 1;

	/**
	 * The container: the process whose run list holds the run.
	 */
	int TRC_LEAK_CANDIDATE_RUN__PROCESS = 0;

	int TRC_LEAK_CANDIDATE_RUN__LEAK_ENTRY = 1;

	int TRC_LEAK_CANDIDATE_RUN__HEAP_DUMP1 = 2;

	int TRC_LEAK_CANDIDATE_RUN__HEAP_DUMP2 = 3;

	int TRC_LEAK_CANDIDATE_RUN__THRESHOLD = 4;

	int TRC_LEAK_CANDIDATE_RUN_FEATURE_COUNT = 5;

	int LEAK_HEAP_DUMP = 2;

	int LEAK_HEAP_DUMP__ID = 0;

	int LEAK_HEAP_DUMP__NAME = 1;

	int LEAK_HEAP_DUMP_FEATURE_COUNT = 2;

	int TRC_LEAK_GROUP_REGION = 3;

	int TRC_LEAK_GROUP_REGION__OFFLINE_RANK = 0;

	int TRC_LEAK_GROUP_REGION__UNIT_TYPE = 1;

	int TRC_LEAK_GROUP_REGION__OWNER_CHAIN = 2;

	int TRC_LEAK_GROUP_REGION__UNITS = 3;

	int TRC_LEAK_GROUP_REGION__UNIT_GROWTH = 4;

	int TRC_LEAK_GROUP_REGION__OBJECTS = 5;

	int TRC_LEAK_GROUP_REGION__BYTES = 6;

	int TRC_LEAK_GROUP_REGION__BYTE_GROWTH = 7;

	int TRC_LEAK_GROUP_REGION_FEATURE_COUNT = 8;

	int TRC_LEAK_LEAF_REGION = 4;

	int TRC_LEAK_LEAF_REGION__OFFLINE_RANK = 0;

	int TRC_LEAK_LEAF_REGION__UNIT_TYPE = 1;

	int TRC_LEAK_LEAF_REGION__OWNER_CHAIN = 2;

	int TRC_LEAK_LEAF_REGION__UNITS = 3;

	int TRC_LEAK_LEAF_REGION__UNIT_GROWTH = 4;

	int TRC_LEAK_LEAF_REGION__OBJECTS = 5;

	int TRC_LEAK_LEAF_REGION__BYTES = 6;

	int TRC_LEAK_LEAF_REGION__BYTE_GROWTH = 7;

	/**
	 * A plain reference to the group region, in the same run, the leaf is nested in.
	 */
	int TRC_LEAK_LEAF_REGION__ENCLOSING_REGION = 8;

	int TRC_LEAK_LEAF_REGION_FEATURE_COUNT = 9;

	EClass getTRCLeakCandidateProcess();

	EReference getTRCLeakCandidateProcess_Run();

	EClass getTRCLeakCandidateRun();

	EReference getTRCLeakCandidateRun_Process();

	EReference getTRCLeakCandidateRun_LeakEntry();

	EReference getTRCLeakCandidateRun_HeapDump1();

	EReference getTRCLeakCandidateRun_HeapDump2();

	EAttribute getTRCLeakCandidateRun_Threshold();

	EClass getLeakHeapDump();

	EAttribute getLeakHeapDump_Id();

	EAttribute getLeakHeapDump_Name();

	EClass getTRCLeakGroupRegion();

	EClass getTRCLeakLeafRegion();

	EReference getTRCLeakLeafRegion_EnclosingRegion();

	LeakFactory getLeakFactory();
}
