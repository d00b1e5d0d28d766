/*
 * Models one leak candidate run as an EMF object that owns two heap dumps and a list of leak
 * entries, records a threshold, and sits inside a process as its container. Each reference setter
 * follows the same order: detach from the old other end, attach to the new one through
 * eInverseAdd, update this side, then dispatch the collected notifications in one pass. The
 * eInverseAdd, eInverseRemove and eBasicRemoveFromContainerFeature overrides are the callbacks the
 * other ends use, so both sides of a link stay in step whichever side starts the change. The
 * reflective eGet, eSet, eUnset and eIsSet route feature IDs to the typed accessors.
 */
package com.ibm.rational.pd.leak.models.leak.impl;

import com.ibm.rational.pd.leak.models.leak.LeakHeapDump;
import com.ibm.rational.pd.leak.models.leak.LeakPackage;
import com.ibm.rational.pd.leak.models.leak.TRCLeakCandidateProcess;
import com.ibm.rational.pd.leak.models.leak.TRCLeakCandidateRun;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * Contains its heap dumps and its leak regions, and holds the threshold. The process the run
 * belongs to is its container: setting it also adds the run to the process's runs (the process
 * field is not used).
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

	protected EClass eStaticClass() {
		return LeakPackage.eINSTANCE.getTRCLeakCandidateRun();
	}

	/**
	 * Reads the EMF container, not the process field. The check on the container feature ID makes
	 * this return null when some object holds the run under a different feature, so the cast never
	 * sees a container that is not a process.
	 */
	public TRCLeakCandidateProcess getProcess() {
		if (eContainerFeatureID() != LeakPackage.TRC_LEAK_CANDIDATE_RUN__PROCESS)
			return null;
		return (TRCLeakCandidateProcess) eInternalContainer();
	}

	/**
	 * Only moves the container pointer and queues its notification. The process's run list is left
	 * alone, which is why callers pair this with an inverse add or remove on the process.
	 */
	public NotificationChain basicSetProcess(TRCLeakCandidateProcess newProcess, NotificationChain msgs) {
		return eBasicSetContainer((InternalEObject) newProcess, LeakPackage.TRC_LEAK_CANDIDATE_RUN__PROCESS, msgs);
	}

	public void setProcess(TRCLeakCandidateProcess newProcess) {
		// The full update runs when the container would change, or when the same object holds the
		// run under another feature. Assigning the current process again falls to the else branch,
		// which only sends a touch SET whose old and new values are equal.
		if (newProcess != eInternalContainer()
				|| (eContainerFeatureID() != LeakPackage.TRC_LEAK_CANDIDATE_RUN__PROCESS && newProcess != null)) {
			// Refuses a process that this run already contains, directly or deeper, since making
			// it the container would form a containment cycle.
			if (EcoreUtil.isAncestor(this, newProcess))
				throw new IllegalArgumentException("Recursive containment not allowed for " + toString());
			NotificationChain msgs = null;
			// Leaving the old container first lets the old process drop the run from its list
			// before the new one takes it, so two processes never list the run at once.
			if (eInternalContainer() != null)
				msgs = eBasicRemoveFromContainer(msgs);
			if (newProcess != null)
				msgs = ((InternalEObject) newProcess).eInverseAdd(this, LeakPackage.TRC_LEAK_CANDIDATE_PROCESS__RUN, TRCLeakCandidateProcess.class, msgs);
			msgs = basicSetProcess(newProcess, msgs);
			// The notifications gathered from both ends go out together, and only after every link
			// is updated, so listeners never see a half-done move.
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, LeakPackage.TRC_LEAK_CANDIDATE_RUN__PROCESS, newProcess, newProcess));
	}

	public EList getLeakEntry() {
		// The containment list is built on first access. Because it is a containment list, adding
		// an entry makes this run its container and takes the entry out of any previous container.
		if (leakEntry == null) {
			leakEntry = new EObjectContainmentEList(EObject.class, this, LeakPackage.TRC_LEAK_CANDIDATE_RUN__LEAK_ENTRY);
		}
		return leakEntry;
	}

	public LeakHeapDump getHeapDump1() {
		return heapDump1;
	}

	/**
	 * Stores the dump and appends a SET notification to the chain, starting a chain if msgs is
	 * null. It does not touch the dump's container; setHeapDump1 and eInverseRemove both build on
	 * it.
	 */
	public NotificationChain basicSetHeapDump1(LeakHeapDump newHeapDump1, NotificationChain msgs) {
		LeakHeapDump oldHeapDump1 = heapDump1;
		heapDump1 = newHeapDump1;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, LeakPackage.TRC_LEAK_CANDIDATE_RUN__HEAP_DUMP1, oldHeapDump1, newHeapDump1);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	public void setHeapDump1(LeakHeapDump newHeapDump1) {
		// For a different dump, the old one is released from this run and the new one is taken in
		// as contained. The negative ID formed from EOPPOSITE_FEATURE_BASE marks a containment
		// link with no opposite feature on the dump, and the new dump leaves any previous
		// container during that add.
		if (newHeapDump1 != heapDump1) {
			NotificationChain msgs = null;
			if (heapDump1 != null)
				msgs = ((InternalEObject) heapDump1).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - LeakPackage.TRC_LEAK_CANDIDATE_RUN__HEAP_DUMP1, null, msgs);
			if (newHeapDump1 != null)
				msgs = ((InternalEObject) newHeapDump1).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - LeakPackage.TRC_LEAK_CANDIDATE_RUN__HEAP_DUMP1, null, msgs);
			msgs = basicSetHeapDump1(newHeapDump1, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, LeakPackage.TRC_LEAK_CANDIDATE_RUN__HEAP_DUMP1, newHeapDump1, newHeapDump1));
	}

	public LeakHeapDump getHeapDump2() {
		return heapDump2;
	}

	public NotificationChain basicSetHeapDump2(LeakHeapDump newHeapDump2, NotificationChain msgs) {
		LeakHeapDump oldHeapDump2 = heapDump2;
		heapDump2 = newHeapDump2;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, LeakPackage.TRC_LEAK_CANDIDATE_RUN__HEAP_DUMP2, oldHeapDump2, newHeapDump2);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	public void setHeapDump2(LeakHeapDump newHeapDump2) {
		// Mirrors setHeapDump1 for the second slot. Example: setting the dump already held in
		// heapDump1 here moves it out of that slot, because leaving its old container calls
		// eInverseRemove with HEAP_DUMP1, so heapDump1 ends up null.
		if (newHeapDump2 != heapDump2) {
			NotificationChain msgs = null;
			if (heapDump2 != null)
				msgs = ((InternalEObject) heapDump2).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - LeakPackage.TRC_LEAK_CANDIDATE_RUN__HEAP_DUMP2, null, msgs);
			if (newHeapDump2 != null)
				msgs = ((InternalEObject) newHeapDump2).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - LeakPackage.TRC_LEAK_CANDIDATE_RUN__HEAP_DUMP2, null, msgs);
			msgs = basicSetHeapDump2(newHeapDump2, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, LeakPackage.TRC_LEAK_CANDIDATE_RUN__HEAP_DUMP2, newHeapDump2, newHeapDump2));
	}

	public double getThreshold() {
		return threshold;
	}

	/**
	 * The value is stored directly and, unlike the reference setters, no notification is sent.
	 */
	public void setThreshold(double newThreshold) {
		threshold = newThreshold;
	}

	public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		// Called by a process that takes this run into its run list. The run first leaves any
		// current container, then records the process as its container under the PROCESS feature.
		switch (featureID) {
		case LeakPackage.TRC_LEAK_CANDIDATE_RUN__PROCESS:
			if (eInternalContainer() != null)
				msgs = eBasicRemoveFromContainer(msgs);
			return basicSetProcess((TRCLeakCandidateProcess) otherEnd, msgs);
		}
		return super.eInverseAdd(otherEnd, featureID, msgs);
	}

	/**
	 * Called from the other end when a link is broken there: the process dropping the run, or a
	 * contained entry or dump moving to another container. Each case clears only this side.
	 */
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case LeakPackage.TRC_LEAK_CANDIDATE_RUN__PROCESS:
			return basicSetProcess(null, msgs);
		case LeakPackage.TRC_LEAK_CANDIDATE_RUN__LEAK_ENTRY:
			// The basic remove takes the entry out of the list without calling back into the
			// entry, which has already started its own removal.
			return ((InternalEList) getLeakEntry()).basicRemove(otherEnd, msgs);
		case LeakPackage.TRC_LEAK_CANDIDATE_RUN__HEAP_DUMP1:
			return basicSetHeapDump1(null, msgs);
		case LeakPackage.TRC_LEAK_CANDIDATE_RUN__HEAP_DUMP2:
			return basicSetHeapDump2(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public NotificationChain eBasicRemoveFromContainerFeature(NotificationChain msgs) {
		// When the run leaves a process, the process is told to remove it from its RUN feature. A
		// container under any other feature is left to the superclass.
		switch (eContainerFeatureID()) {
		case LeakPackage.TRC_LEAK_CANDIDATE_RUN__PROCESS:
			return eInternalContainer().eInverseRemove(this, LeakPackage.TRC_LEAK_CANDIDATE_PROCESS__RUN, TRCLeakCandidateProcess.class, msgs);
		}
		return super.eBasicRemoveFromContainerFeature(msgs);
	}

	/**
	 * The threshold comes back boxed as a Double; no case here reads the resolve or coreType
	 * flags.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case LeakPackage.TRC_LEAK_CANDIDATE_RUN__PROCESS:
			return getProcess();
		case LeakPackage.TRC_LEAK_CANDIDATE_RUN__LEAK_ENTRY:
			return getLeakEntry();
		case LeakPackage.TRC_LEAK_CANDIDATE_RUN__HEAP_DUMP1:
			return getHeapDump1();
		case LeakPackage.TRC_LEAK_CANDIDATE_RUN__HEAP_DUMP2:
			return getHeapDump2();
		case LeakPackage.TRC_LEAK_CANDIDATE_RUN__THRESHOLD:
			return Double.valueOf(getThreshold());
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case LeakPackage.TRC_LEAK_CANDIDATE_RUN__PROCESS:
			setProcess((TRCLeakCandidateProcess) newValue);
			return;
		case LeakPackage.TRC_LEAK_CANDIDATE_RUN__LEAK_ENTRY:
			// Replacing the entries clears the list first, which releases the current entries from
			// this run, and then adds the new collection. newValue must be a Collection.
			getLeakEntry().clear();
			getLeakEntry().addAll((Collection) newValue);
			return;
		case LeakPackage.TRC_LEAK_CANDIDATE_RUN__HEAP_DUMP1:
			setHeapDump1((LeakHeapDump) newValue);
			return;
		case LeakPackage.TRC_LEAK_CANDIDATE_RUN__HEAP_DUMP2:
			setHeapDump2((LeakHeapDump) newValue);
			return;
		case LeakPackage.TRC_LEAK_CANDIDATE_RUN__THRESHOLD:
			// A value that is not a Double, such as an Integer, fails the cast with a
			// ClassCastException.
			setThreshold(((Double) newValue).doubleValue());
			return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
		case LeakPackage.TRC_LEAK_CANDIDATE_RUN__PROCESS:
			setProcess((TRCLeakCandidateProcess) null);
			return;
		case LeakPackage.TRC_LEAK_CANDIDATE_RUN__LEAK_ENTRY:
			getLeakEntry().clear();
			return;
		case LeakPackage.TRC_LEAK_CANDIDATE_RUN__HEAP_DUMP1:
			setHeapDump1((LeakHeapDump) null);
			return;
		case LeakPackage.TRC_LEAK_CANDIDATE_RUN__HEAP_DUMP2:
			setHeapDump2((LeakHeapDump) null);
			return;
		case LeakPackage.TRC_LEAK_CANDIDATE_RUN__THRESHOLD:
			// Resets to 0.0, the same value eIsSet treats as unset.
			setThreshold(0.0);
			return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case LeakPackage.TRC_LEAK_CANDIDATE_RUN__PROCESS:
			// Goes through getProcess, so a run held under a different container feature counts as
			// having no process.
			return getProcess() != null;
		case LeakPackage.TRC_LEAK_CANDIDATE_RUN__LEAK_ENTRY:
			// Reads the field rather than calling getLeakEntry, so asking does not create the
			// list; null and empty both count as unset.
			return leakEntry != null && !leakEntry.isEmpty();
		case LeakPackage.TRC_LEAK_CANDIDATE_RUN__HEAP_DUMP1:
			return heapDump1 != null;
		case LeakPackage.TRC_LEAK_CANDIDATE_RUN__HEAP_DUMP2:
			return heapDump2 != null;
		case LeakPackage.TRC_LEAK_CANDIDATE_RUN__THRESHOLD:
			// A threshold explicitly set to 0.0 reads as unset, since no separate flag records
			// that it was set.
			return threshold != 0.0;
		}
		return super.eIsSet(featureID);
	}
}
