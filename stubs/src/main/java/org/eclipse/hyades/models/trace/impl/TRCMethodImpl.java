// Stand-in for the TPTP class org.eclipse.hyades.models.trace.impl.TRCMethodImpl: a plain EMF
// object with the members this project calls.
package org.eclipse.hyades.models.trace.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.hyades.models.trace.TRCClass;
import org.eclipse.hyades.models.trace.TRCMethod;
import org.eclipse.hyades.models.trace.TracePackage;

/**
 * Holds name, signature and id; the defining class is the container.
 */
public class TRCMethodImpl extends EObjectImpl implements TRCMethod {
	protected static final String NAME_EDEFAULT = null;
	protected String name = NAME_EDEFAULT;

	protected static final String SIGNATURE_EDEFAULT = null;
	protected String signature = SIGNATURE_EDEFAULT;

	protected static final int ID_EDEFAULT = 0;
	protected int id = ID_EDEFAULT;

	public TRCMethodImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return TracePackage.eINSTANCE.getTRCMethod();
	}

	public String getName() {
		return name;
	}

	public void setName(String newName) {
		String oldName = name;
		name = newName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TracePackage.TRC_METHOD__NAME, oldName, name));
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String newSignature) {
		String oldSignature = signature;
		signature = newSignature;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TracePackage.TRC_METHOD__SIGNATURE, oldSignature, signature));
	}

	public int getId() {
		return id;
	}

	public void setId(int newId) {
		int oldId = id;
		id = newId;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TracePackage.TRC_METHOD__ID, oldId, id));
	}

	public TRCClass getDefiningClass() {
		if (eContainerFeatureID() != TracePackage.TRC_METHOD__DEFINING_CLASS)
			return null;
		return (TRCClass) eInternalContainer();
	}

	public NotificationChain basicSetDefiningClass(TRCClass newDefiningClass, NotificationChain msgs) {
		return eBasicSetContainer((InternalEObject) newDefiningClass, TracePackage.TRC_METHOD__DEFINING_CLASS, msgs);
	}

	public void setDefiningClass(TRCClass newDefiningClass) {
		if (newDefiningClass != eInternalContainer() || (eContainerFeatureID() != TracePackage.TRC_METHOD__DEFINING_CLASS && newDefiningClass != null)) {
			if (EcoreUtil.isAncestor(this, newDefiningClass))
				throw new IllegalArgumentException("Recursive containment not allowed for " + toString());
			NotificationChain msgs = null;
			if (eInternalContainer() != null)
				msgs = eBasicRemoveFromContainer(msgs);
			if (newDefiningClass != null)
				msgs = ((InternalEObject) newDefiningClass).eInverseAdd(this, TracePackage.TRC_CLASS__METHODS, TRCClass.class, msgs);
			msgs = basicSetDefiningClass(newDefiningClass, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TracePackage.TRC_METHOD__DEFINING_CLASS, newDefiningClass, newDefiningClass));
	}

	public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case TracePackage.TRC_METHOD__DEFINING_CLASS:
			if (eInternalContainer() != null)
				msgs = eBasicRemoveFromContainer(msgs);
			return basicSetDefiningClass((TRCClass) otherEnd, msgs);
		}
		return super.eInverseAdd(otherEnd, featureID, msgs);
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case TracePackage.TRC_METHOD__DEFINING_CLASS:
			return basicSetDefiningClass(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public NotificationChain eBasicRemoveFromContainerFeature(NotificationChain msgs) {
		switch (eContainerFeatureID()) {
		case TracePackage.TRC_METHOD__DEFINING_CLASS:
			return eInternalContainer().eInverseRemove(this, TracePackage.TRC_CLASS__METHODS, TRCClass.class, msgs);
		}
		return super.eBasicRemoveFromContainerFeature(msgs);
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case TracePackage.TRC_METHOD__NAME:
			return getName();
		case TracePackage.TRC_METHOD__SIGNATURE:
			return getSignature();
		case TracePackage.TRC_METHOD__ID:
			return Integer.valueOf(getId());
		case TracePackage.TRC_METHOD__DEFINING_CLASS:
			return getDefiningClass();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case TracePackage.TRC_METHOD__NAME:
			setName((String) newValue);
			return;
		case TracePackage.TRC_METHOD__SIGNATURE:
			setSignature((String) newValue);
			return;
		case TracePackage.TRC_METHOD__ID:
			setId(((Integer) newValue).intValue());
			return;
		case TracePackage.TRC_METHOD__DEFINING_CLASS:
			setDefiningClass((TRCClass) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
		case TracePackage.TRC_METHOD__NAME:
			setName(NAME_EDEFAULT);
			return;
		case TracePackage.TRC_METHOD__SIGNATURE:
			setSignature(SIGNATURE_EDEFAULT);
			return;
		case TracePackage.TRC_METHOD__ID:
			setId(ID_EDEFAULT);
			return;
		case TracePackage.TRC_METHOD__DEFINING_CLASS:
			setDefiningClass((TRCClass) null);
			return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case TracePackage.TRC_METHOD__NAME:
			return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
		case TracePackage.TRC_METHOD__SIGNATURE:
			return SIGNATURE_EDEFAULT == null ? signature != null : !SIGNATURE_EDEFAULT.equals(signature);
		case TracePackage.TRC_METHOD__ID:
			return id != ID_EDEFAULT;
		case TracePackage.TRC_METHOD__DEFINING_CLASS:
			return getDefiningClass() != null;
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		result.append(name);
		result.append(", signature: ");
		result.append(signature);
		result.append(", id: ");
		result.append(id);
		result.append(')');
		return result.toString();
	}
}
