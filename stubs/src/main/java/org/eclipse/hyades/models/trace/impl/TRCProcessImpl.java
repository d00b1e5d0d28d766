// Stand-in for the TPTP class org.eclipse.hyades.models.trace.impl.TRCProcessImpl: a plain holder
// of the values this project reads.
package org.eclipse.hyades.models.trace.impl;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentWithInverseEList;
import org.eclipse.emf.ecore.util.InternalEList;
import org.eclipse.hyades.models.hierarchy.impl.AbstractTRCProcessImpl;
import org.eclipse.hyades.models.trace.TRCClass;
import org.eclipse.hyades.models.trace.TRCHeapDump;
import org.eclipse.hyades.models.trace.TRCPackage;
import org.eclipse.hyades.models.trace.TRCProcess;
import org.eclipse.hyades.models.trace.TRCThread;
import org.eclipse.hyades.models.trace.TracePackage;

/**
 * Adds the name, the runtime id and the class class to the pid and agent, and contains the
 * process's heap dumps, threads and packages; adding one sets its process.
 */
public class TRCProcessImpl extends AbstractTRCProcessImpl implements TRCProcess {
	protected EList heapDumps = null;

	protected static final String NAME_EDEFAULT = null;
	protected String name = NAME_EDEFAULT;

	protected EList threads = null;

	protected EList packages = null;

	protected TRCClass classClass = null;

	protected static final String ID_EDEFAULT = null;
	protected String id = ID_EDEFAULT;

	public TRCProcessImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return TracePackage.eINSTANCE.getTRCProcess();
	}

	public EList getHeapDumps() {
		if (heapDumps == null) {
			heapDumps = new EObjectContainmentWithInverseEList(TRCHeapDump.class, this, TracePackage.TRC_PROCESS__HEAP_DUMPS,
					TracePackage.TRC_HEAP_DUMP__PROCESS);
		}
		return heapDumps;
	}

	public String getName() {
		return name;
	}

	public void setName(String newName) {
		String oldName = name;
		name = newName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TracePackage.TRC_PROCESS__NAME, oldName, name));
	}

	public EList getThreads() {
		if (threads == null) {
			threads = new EObjectContainmentWithInverseEList(TRCThread.class, this, TracePackage.TRC_PROCESS__THREADS, TracePackage.TRC_THREAD__PROCESS);
		}
		return threads;
	}

	public EList getPackages() {
		if (packages == null) {
			packages = new EObjectContainmentWithInverseEList(TRCPackage.class, this, TracePackage.TRC_PROCESS__PACKAGES, TracePackage.TRC_PACKAGE__PROCESS);
		}
		return packages;
	}

	public TRCClass getClassClass() {
		return classClass;
	}

	public void setClassClass(TRCClass newClassClass) {
		TRCClass oldClassClass = classClass;
		classClass = newClassClass;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TracePackage.TRC_PROCESS__CLASS_CLASS, oldClassClass, classClass));
	}

	public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case TracePackage.TRC_PROCESS__THREADS:
			return ((InternalEList) getThreads()).basicAdd(otherEnd, msgs);
		case TracePackage.TRC_PROCESS__PACKAGES:
			return ((InternalEList) getPackages()).basicAdd(otherEnd, msgs);
		case TracePackage.TRC_PROCESS__HEAP_DUMPS:
			return ((InternalEList) getHeapDumps()).basicAdd(otherEnd, msgs);
		}
		return super.eInverseAdd(otherEnd, featureID, msgs);
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case TracePackage.TRC_PROCESS__THREADS:
			return ((InternalEList) getThreads()).basicRemove(otherEnd, msgs);
		case TracePackage.TRC_PROCESS__PACKAGES:
			return ((InternalEList) getPackages()).basicRemove(otherEnd, msgs);
		case TracePackage.TRC_PROCESS__HEAP_DUMPS:
			return ((InternalEList) getHeapDumps()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public String getId() {
		return id;
	}

	/**
	 * Unlike the other setters in this class and the EMF-generated setter of the real class, this
	 * stub assigns the id without checking eNotificationRequired() or sending a SET notification.
	 * Adapters attached to the process therefore never hear of an id change, whether it comes from
	 * here or through eSet and eUnset.
	 */
	public void setId(String newId) {
		id = newId;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case TracePackage.TRC_PROCESS__ID:
			return getId();
		case TracePackage.TRC_PROCESS__NAME:
			return getName();
		case TracePackage.TRC_PROCESS__THREADS:
			return getThreads();
		case TracePackage.TRC_PROCESS__PACKAGES:
			return getPackages();
		case TracePackage.TRC_PROCESS__HEAP_DUMPS:
			return getHeapDumps();
		case TracePackage.TRC_PROCESS__CLASS_CLASS:
			return getClassClass();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case TracePackage.TRC_PROCESS__ID:
			setId((String) newValue);
			return;
		case TracePackage.TRC_PROCESS__NAME:
			setName((String) newValue);
			return;
		case TracePackage.TRC_PROCESS__THREADS:
			getThreads().clear();
			getThreads().addAll((Collection) newValue);
			return;
		case TracePackage.TRC_PROCESS__PACKAGES:
			getPackages().clear();
			getPackages().addAll((Collection) newValue);
			return;
		case TracePackage.TRC_PROCESS__HEAP_DUMPS:
			getHeapDumps().clear();
			getHeapDumps().addAll((Collection) newValue);
			return;
		case TracePackage.TRC_PROCESS__CLASS_CLASS:
			setClassClass((TRCClass) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
		case TracePackage.TRC_PROCESS__ID:
			setId(ID_EDEFAULT);
			return;
		case TracePackage.TRC_PROCESS__NAME:
			setName(NAME_EDEFAULT);
			return;
		case TracePackage.TRC_PROCESS__THREADS:
			getThreads().clear();
			return;
		case TracePackage.TRC_PROCESS__PACKAGES:
			getPackages().clear();
			return;
		case TracePackage.TRC_PROCESS__HEAP_DUMPS:
			getHeapDumps().clear();
			return;
		case TracePackage.TRC_PROCESS__CLASS_CLASS:
			setClassClass((TRCClass) null);
			return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case TracePackage.TRC_PROCESS__ID:
			return ID_EDEFAULT == null ? id != null : !ID_EDEFAULT.equals(id);
		case TracePackage.TRC_PROCESS__NAME:
			return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
		case TracePackage.TRC_PROCESS__THREADS:
			return threads != null && !threads.isEmpty();
		case TracePackage.TRC_PROCESS__PACKAGES:
			return packages != null && !packages.isEmpty();
		case TracePackage.TRC_PROCESS__HEAP_DUMPS:
			return heapDumps != null && !heapDumps.isEmpty();
		case TracePackage.TRC_PROCESS__CLASS_CLASS:
			return classClass != null;
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		result.append(name);
		result.append(')');
		return result.toString();
	}
}
