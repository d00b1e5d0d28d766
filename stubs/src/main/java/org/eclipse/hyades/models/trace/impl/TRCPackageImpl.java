// Stand-in for the TPTP class org.eclipse.hyades.models.trace.impl.TRCPackageImpl: a plain EMF
// object with the members this project calls.
package org.eclipse.hyades.models.trace.impl;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentWithInverseEList;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.util.InternalEList;
import org.eclipse.hyades.models.trace.TRCClass;
import org.eclipse.hyades.models.trace.TRCPackage;
import org.eclipse.hyades.models.trace.TRCProcess;
import org.eclipse.hyades.models.trace.TracePackage;

/**
 * Holds the name; the process is the container, and the package contains its classes.
 */
public class TRCPackageImpl extends EObjectImpl implements TRCPackage {
	protected static final String NAME_EDEFAULT = null;
	protected String name = NAME_EDEFAULT;

	protected EList classes = null;

	public TRCPackageImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return TracePackage.eINSTANCE.getTRCPackage();
	}

	public String getName() {
		return name;
	}

	public void setName(String newName) {
		String oldName = name;
		name = newName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TracePackage.TRC_PACKAGE__NAME, oldName, name));
	}

	public TRCProcess getProcess() {
		if (eContainerFeatureID() != TracePackage.TRC_PACKAGE__PROCESS)
			return null;
		return (TRCProcess) eInternalContainer();
	}

	public NotificationChain basicSetProcess(TRCProcess newProcess, NotificationChain msgs) {
		return eBasicSetContainer((InternalEObject) newProcess, TracePackage.TRC_PACKAGE__PROCESS, msgs);
	}

	public void setProcess(TRCProcess newProcess) {
		if (newProcess != eInternalContainer() || (eContainerFeatureID() != TracePackage.TRC_PACKAGE__PROCESS && newProcess != null)) {
			if (EcoreUtil.isAncestor(this, newProcess))
				throw new IllegalArgumentException("Recursive containment not allowed for " + toString());
			NotificationChain msgs = null;
			if (eInternalContainer() != null)
				msgs = eBasicRemoveFromContainer(msgs);
			if (newProcess != null)
				msgs = ((InternalEObject) newProcess).eInverseAdd(this, TracePackage.TRC_PROCESS__PACKAGES, TRCProcess.class, msgs);
			msgs = basicSetProcess(newProcess, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TracePackage.TRC_PACKAGE__PROCESS, newProcess, newProcess));
	}

	public EList getClasses() {
		if (classes == null) {
			classes = new EObjectContainmentWithInverseEList(TRCClass.class, this, TracePackage.TRC_PACKAGE__CLASSES, TracePackage.TRC_CLASS__PACKAGE);
		}
		return classes;
	}

	public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case TracePackage.TRC_PACKAGE__CLASSES:
			return ((InternalEList) getClasses()).basicAdd(otherEnd, msgs);
		case TracePackage.TRC_PACKAGE__PROCESS:
			if (eInternalContainer() != null)
				msgs = eBasicRemoveFromContainer(msgs);
			return basicSetProcess((TRCProcess) otherEnd, msgs);
		}
		return super.eInverseAdd(otherEnd, featureID, msgs);
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case TracePackage.TRC_PACKAGE__CLASSES:
			return ((InternalEList) getClasses()).basicRemove(otherEnd, msgs);
		case TracePackage.TRC_PACKAGE__PROCESS:
			return basicSetProcess(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public NotificationChain eBasicRemoveFromContainerFeature(NotificationChain msgs) {
		switch (eContainerFeatureID()) {
		case TracePackage.TRC_PACKAGE__PROCESS:
			return eInternalContainer().eInverseRemove(this, TracePackage.TRC_PROCESS__PACKAGES, TRCProcess.class, msgs);
		}
		return super.eBasicRemoveFromContainerFeature(msgs);
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case TracePackage.TRC_PACKAGE__NAME:
			return getName();
		case TracePackage.TRC_PACKAGE__PROCESS:
			return getProcess();
		case TracePackage.TRC_PACKAGE__CLASSES:
			return getClasses();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case TracePackage.TRC_PACKAGE__NAME:
			setName((String) newValue);
			return;
		case TracePackage.TRC_PACKAGE__PROCESS:
			setProcess((TRCProcess) newValue);
			return;
		case TracePackage.TRC_PACKAGE__CLASSES:
			getClasses().clear();
			getClasses().addAll((Collection) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
		case TracePackage.TRC_PACKAGE__NAME:
			setName(NAME_EDEFAULT);
			return;
		case TracePackage.TRC_PACKAGE__PROCESS:
			setProcess((TRCProcess) null);
			return;
		case TracePackage.TRC_PACKAGE__CLASSES:
			getClasses().clear();
			return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case TracePackage.TRC_PACKAGE__NAME:
			return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
		case TracePackage.TRC_PACKAGE__PROCESS:
			return getProcess() != null;
		case TracePackage.TRC_PACKAGE__CLASSES:
			return classes != null && !classes.isEmpty();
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
