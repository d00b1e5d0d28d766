/*
 * Stores a heap dump's id and name as EMF attributes and keeps a run link outside the model's
 * features. The reflective eGet, eSet, eUnset and eIsSet cover only id and name, so the run field
 * is never saved, and getRun falls back to the containing run when no run was set.
 */
package com.ibm.rational.pd.leak.models.leak.impl;

import com.ibm.rational.pd.leak.models.leak.LeakHeapDump;
import com.ibm.rational.pd.leak.models.leak.LeakPackage;
import com.ibm.rational.pd.leak.models.leak.TRCLeakCandidateRun;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * Holds id, name and run. Setting the run does not add the dump to it; a dump whose run was not
 * set, as one loaded from a file, belongs to the run that contains it.
 */
public class LeakHeapDumpImpl extends EObjectImpl implements LeakHeapDump {
	protected static final int ID_EDEFAULT = 0;
	protected int id = ID_EDEFAULT;

	protected static final String NAME_EDEFAULT = null;
	protected String name = NAME_EDEFAULT;

	/**
	 * Not an EMF feature: the reflective methods never see it, so it is null again after a load.
	 */
	protected TRCLeakCandidateRun run = null;

	public LeakHeapDumpImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return LeakPackage.eINSTANCE.getLeakHeapDump();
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
		// A dump loaded as heapDump1 of a run has run null and that run as container, so the run
		// is returned; a run set explicitly wins over the container.
		if (run == null && eContainer() instanceof TRCLeakCandidateRun) {
			return (TRCLeakCandidateRun) eContainer();
		}
		return run;
	}

	public void setRun(TRCLeakCandidateRun newRun) {
		run = newRun;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case LeakPackage.LEAK_HEAP_DUMP__ID:
			return Integer.valueOf(getId());
		case LeakPackage.LEAK_HEAP_DUMP__NAME:
			return getName();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case LeakPackage.LEAK_HEAP_DUMP__ID:
			// The value must be an Integer; anything else fails the cast.
			setId(((Integer) newValue).intValue());
			return;
		case LeakPackage.LEAK_HEAP_DUMP__NAME:
			setName((String) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
		case LeakPackage.LEAK_HEAP_DUMP__ID:
			setId(ID_EDEFAULT);
			return;
		case LeakPackage.LEAK_HEAP_DUMP__NAME:
			setName(NAME_EDEFAULT);
			return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case LeakPackage.LEAK_HEAP_DUMP__ID:
			// An id of 0 counts as unset, as does a null name, so default values are not written
			// when the dump is saved.
			return id != ID_EDEFAULT;
		case LeakPackage.LEAK_HEAP_DUMP__NAME:
			return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
		}
		return super.eIsSet(featureID);
	}
}
