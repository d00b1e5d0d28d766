// Stand-in for the TPTP class org.eclipse.hyades.models.trace.impl.TRCHeapDumpImpl: a plain holder
// of the values this project reads.
package org.eclipse.hyades.models.trace.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.hyades.models.trace.TRCHeapDump;
import org.eclipse.hyades.models.trace.TRCProcess;
import org.eclipse.hyades.models.trace.TracePackage;

/**
 * Holds id, name and entry time; the process is the container, so setting it also adds the dump to
 * the process's heap dumps (the process field is not used). References and GC roots are plain
 * lists outside the model.
 */
public class TRCHeapDumpImpl extends EObjectImpl implements TRCHeapDump {
	protected static final short ID_EDEFAULT = 0;
	protected short id = ID_EDEFAULT;

	protected static final String NAME_EDEFAULT = null;
	protected String name = NAME_EDEFAULT;

	protected TRCProcess process = null;

	protected EList references = null;

	protected EList gcRoots = null;

	protected static final double ENTRY_TIME_EDEFAULT = 0.0;
	protected double entryTime = ENTRY_TIME_EDEFAULT;

	public TRCHeapDumpImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return TracePackage.eINSTANCE.getTRCHeapDump();
	}

	public short getId() {
		return id;
	}

	/**
	 * Unlike an EMF-generated setter, this one sends no SET notification, so adapters on the dump
	 * never learn of a changed id. The same holds for setName and setEntryTime below, and for eSet
	 * and eUnset of id, name and entry time, which go through these setters.
	 */
	public void setId(short newId) {
		id = newId;
	}

	/**
	 * The id is kept as a short: an int id is cut to its low 16 bits.
	 */
	public void setId(int newId) {
		id = (short) newId;
	}

	public EList getReferences() {
		if (references == null) {
			references = new BasicEList();
		}
		return references;
	}

	public EList getGcRoots() {
		if (gcRoots == null) {
			gcRoots = new BasicEList();
		}
		return gcRoots;
	}

	public String getName() {
		return name;
	}

	public void setName(String newName) {
		name = newName;
	}

	public TRCProcess getProcess() {
		if (eContainerFeatureID() != TracePackage.TRC_HEAP_DUMP__PROCESS)
			return null;
		return (TRCProcess) eInternalContainer();
	}

	public NotificationChain basicSetProcess(TRCProcess newProcess, NotificationChain msgs) {
		return eBasicSetContainer((InternalEObject) newProcess, TracePackage.TRC_HEAP_DUMP__PROCESS, msgs);
	}

	public void setProcess(TRCProcess newProcess) {
		if (newProcess != eInternalContainer() || (eContainerFeatureID() != TracePackage.TRC_HEAP_DUMP__PROCESS && newProcess != null)) {
			if (EcoreUtil.isAncestor(this, newProcess))
				throw new IllegalArgumentException("Recursive containment not allowed for " + toString());
			NotificationChain msgs = null;
			if (eInternalContainer() != null)
				msgs = eBasicRemoveFromContainer(msgs);
			if (newProcess != null)
				msgs = ((InternalEObject) newProcess).eInverseAdd(this, TracePackage.TRC_PROCESS__HEAP_DUMPS, TRCProcess.class, msgs);
			msgs = basicSetProcess(newProcess, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TracePackage.TRC_HEAP_DUMP__PROCESS, newProcess, newProcess));
	}

	public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case TracePackage.TRC_HEAP_DUMP__PROCESS:
			if (eInternalContainer() != null)
				msgs = eBasicRemoveFromContainer(msgs);
			return basicSetProcess((TRCProcess) otherEnd, msgs);
		}
		return super.eInverseAdd(otherEnd, featureID, msgs);
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case TracePackage.TRC_HEAP_DUMP__PROCESS:
			return basicSetProcess(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public NotificationChain eBasicRemoveFromContainerFeature(NotificationChain msgs) {
		switch (eContainerFeatureID()) {
		case TracePackage.TRC_HEAP_DUMP__PROCESS:
			return eInternalContainer().eInverseRemove(this, TracePackage.TRC_PROCESS__HEAP_DUMPS, TRCProcess.class, msgs);
		}
		return super.eBasicRemoveFromContainerFeature(msgs);
	}

	public double getEntryTime() {
		return entryTime;
	}

	public void setEntryTime(double newEntryTime) {
		entryTime = newEntryTime;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case TracePackage.TRC_HEAP_DUMP__ENTRY_TIME:
			return Double.valueOf(getEntryTime());
		case TracePackage.TRC_HEAP_DUMP__ID:
			return Short.valueOf(getId());
		case TracePackage.TRC_HEAP_DUMP__NAME:
			return getName();
		case TracePackage.TRC_HEAP_DUMP__PROCESS:
			return getProcess();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case TracePackage.TRC_HEAP_DUMP__ENTRY_TIME:
			setEntryTime(((Double) newValue).doubleValue());
			return;
		case TracePackage.TRC_HEAP_DUMP__ID:
			setId(((Short) newValue).shortValue());
			return;
		case TracePackage.TRC_HEAP_DUMP__NAME:
			setName((String) newValue);
			return;
		case TracePackage.TRC_HEAP_DUMP__PROCESS:
			setProcess((TRCProcess) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
		case TracePackage.TRC_HEAP_DUMP__ENTRY_TIME:
			setEntryTime(ENTRY_TIME_EDEFAULT);
			return;
		case TracePackage.TRC_HEAP_DUMP__ID:
			setId(ID_EDEFAULT);
			return;
		case TracePackage.TRC_HEAP_DUMP__NAME:
			setName(NAME_EDEFAULT);
			return;
		case TracePackage.TRC_HEAP_DUMP__PROCESS:
			setProcess((TRCProcess) null);
			return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case TracePackage.TRC_HEAP_DUMP__ENTRY_TIME:
			return entryTime != ENTRY_TIME_EDEFAULT;
		case TracePackage.TRC_HEAP_DUMP__ID:
			return id != ID_EDEFAULT;
		case TracePackage.TRC_HEAP_DUMP__NAME:
			return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
		case TracePackage.TRC_HEAP_DUMP__PROCESS:
			return getProcess() != null;
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (id: ");
		result.append(id);
		result.append(", name: ");
		result.append(name);
		result.append(')');
		return result.toString();
	}
}
