package com.ibm.rational.pd.leak.models.leak.impl;

import com.ibm.rational.pd.leak.models.leak.LeakHeapDump;
import com.ibm.rational.pd.leak.models.leak.TRCLeakCandidateRun;

import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * Holds id, name and run. Setting the run does not add the dump to it.
 */
public class LeakHeapDumpImpl extends EObjectImpl implements LeakHeapDump {
	protected static final int ID_EDEFAULT = 0;
	protected int id = ID_EDEFAULT;

	protected static final String NAME_EDEFAULT = null;
	protected String name = NAME_EDEFAULT;

	protected TRCLeakCandidateRun run = null;

	public LeakHeapDumpImpl() {
		super();
	}

	public int getId() {
		return id;
	}

	public void setId(int newId) {
		id = newId;
	}

	public String getName() {
		return name;
	}

	public void setName(String newName) {
		name = newName;
	}

	public TRCLeakCandidateRun getRun() {
		return run;
	}

	public void setRun(TRCLeakCandidateRun newRun) {
		run = newRun;
	}
}
