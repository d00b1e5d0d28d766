/*
 * Makes a leak candidate process own its analysis runs through a lazily created containment list
 * with an inverse: adding a run sets the run's process, and setting a run's process from the run
 * side arrives here through eInverseAdd. The reflective methods handle the run feature and pass
 * pid, agent and any other id on to the hierarchy superclass.
 */
package com.ibm.rational.pd.leak.models.leak.impl;

import com.ibm.rational.pd.leak.models.leak.LeakPackage;
import com.ibm.rational.pd.leak.models.leak.TRCLeakCandidateProcess;
import com.ibm.rational.pd.leak.models.leak.TRCLeakCandidateRun;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EObjectContainmentWithInverseEList;
import org.eclipse.emf.ecore.util.InternalEList;
import org.eclipse.hyades.models.hierarchy.impl.AbstractTRCProcessImpl;

/**
 * Holds the pid and the agent, as every process does, and contains its runs; adding a run sets
 * the run's process.
 */
public class TRCLeakCandidateProcessImpl extends AbstractTRCProcessImpl implements TRCLeakCandidateProcess {
	protected EList run = null;

	public TRCLeakCandidateProcessImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return LeakPackage.eINSTANCE.getTRCLeakCandidateProcess();
	}

	public EList getRun() {
		// Created on first access; eIsSet reads the field directly, so asking does not create it.
		if (run == null) {
			run = new EObjectContainmentWithInverseEList(TRCLeakCandidateRun.class, this, LeakPackage.TRC_LEAK_CANDIDATE_PROCESS__RUN,
					LeakPackage.TRC_LEAK_CANDIDATE_RUN__PROCESS);
		}
		return run;
	}

	public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case LeakPackage.TRC_LEAK_CANDIDATE_PROCESS__RUN:
			// basicAdd adds without calling the run's inverse again, which would loop back here.
			return ((InternalEList) getRun()).basicAdd(otherEnd, msgs);
		}
		return super.eInverseAdd(otherEnd, featureID, msgs);
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case LeakPackage.TRC_LEAK_CANDIDATE_PROCESS__RUN:
			return ((InternalEList) getRun()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case LeakPackage.TRC_LEAK_CANDIDATE_PROCESS__RUN:
			return getRun();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case LeakPackage.TRC_LEAK_CANDIDATE_PROCESS__RUN:
			// Clearing first removes every run from this process and clears their process; the new
			// collection then replaces them in its own order.
			getRun().clear();
			getRun().addAll((Collection) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
		case LeakPackage.TRC_LEAK_CANDIDATE_PROCESS__RUN:
			getRun().clear();
			return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case LeakPackage.TRC_LEAK_CANDIDATE_PROCESS__RUN:
			// False for a list never created or emptied, so an empty run list is not saved.
			return run != null && !run.isEmpty();
		}
		return super.eIsSet(featureID);
	}
}
