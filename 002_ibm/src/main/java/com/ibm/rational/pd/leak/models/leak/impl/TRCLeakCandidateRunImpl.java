package com.ibm.rational.pd.leak.models.leak.impl;

import com.ibm.rational.pd.leak.models.leak.LeakHeapDump;
import com.ibm.rational.pd.leak.models.leak.TRCLeakCandidateProcess;
import com.ibm.rational.pd.leak.models.leak.TRCLeakCandidateRun;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * Holds the process the run belongs to, its heap dumps, threshold and a modifiable list of leak
 * regions.
 */
public class TRCLeakCandidateRunImpl extends EObjectImpl implements TRCLeakCandidateRun {
	protected TRCLeakCandidateProcess process = null;

	protected EList leakEntry = null;

	protected LeakHeapDump heapDump1 = null;

	protected LeakHeapDump heapDump2 = null;

	protected double threshold = 0.0;

	public TRCLeakCandidateRunImpl() {
		super();
	}

	public TRCLeakCandidateProcess getProcess() {
		return process;
	}

	public void setProcess(TRCLeakCandidateProcess newProcess) {
		process = newProcess;
	}

	public EList getLeakEntry() {
		if (leakEntry == null) {
			leakEntry = new BasicEList();
		}
		return leakEntry;
	}

	public LeakHeapDump getHeapDump1() {
		return heapDump1;
	}

	public void setHeapDump1(LeakHeapDump newHeapDump1) {
		heapDump1 = newHeapDump1;
	}

	public LeakHeapDump getHeapDump2() {
		return heapDump2;
	}

	public void setHeapDump2(LeakHeapDump newHeapDump2) {
		heapDump2 = newHeapDump2;
	}

	public double getThreshold() {
		return threshold;
	}

	public void setThreshold(double newThreshold) {
		threshold = newThreshold;
	}
}
