// Stand-in for the TPTP class org.eclipse.hyades.models.trace.impl.TRCObjectImpl: a plain EMF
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
import org.eclipse.hyades.models.trace.TRCObject;
import org.eclipse.hyades.models.trace.TracePackage;

/**
 * Holds the id; the class is the container.
 */
public class TRCObjectImpl extends EObjectImpl implements TRCObject {
	protected static final int ID_EDEFAULT = 0;
	protected int id = ID_EDEFAULT;

	public TRCObjectImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return TracePackage.eINSTANCE.getTRCObject();
	}

	public int getId() {
		return id;
	}

	public void setId(int newId) {
		int oldId = id;
		id = newId;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TracePackage.TRC_OBJECT__ID, oldId, id));
	}

	public TRCClass getIsA() {
		if (eContainerFeatureID() != TracePackage.TRC_OBJECT__IS_A)
			return null;
		return (TRCClass) eInternalContainer();
	}

	public NotificationChain basicSetIsA(TRCClass newIsA, NotificationChain msgs) {
		return eBasicSetContainer((InternalEObject) newIsA, TracePackage.TRC_OBJECT__IS_A, msgs);
	}

	public void setIsA(TRCClass newIsA) {
		if (newIsA != eInternalContainer() || (eContainerFeatureID() != TracePackage.TRC_OBJECT__IS_A && newIsA != null)) {
			if (EcoreUtil.isAncestor(this, newIsA))
				throw new IllegalArgumentException("Recursive containment not allowed for " + toString());
			NotificationChain msgs = null;
			if (eInternalContainer() != null)
				msgs = eBasicRemoveFromContainer(msgs);
			if (newIsA != null)
				msgs = ((InternalEObject) newIsA).eInverseAdd(this, TracePackage.TRC_CLASS__OBJECTS, TRCClass.class, msgs);
			msgs = basicSetIsA(newIsA, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TracePackage.TRC_OBJECT__IS_A, newIsA, newIsA));
	}

	public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case TracePackage.TRC_OBJECT__IS_A:
			if (eInternalContainer() != null)
				msgs = eBasicRemoveFromContainer(msgs);
			return basicSetIsA((TRCClass) otherEnd, msgs);
		}
		return super.eInverseAdd(otherEnd, featureID, msgs);
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case TracePackage.TRC_OBJECT__IS_A:
			return basicSetIsA(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public NotificationChain eBasicRemoveFromContainerFeature(NotificationChain msgs) {
		switch (eContainerFeatureID()) {
		case TracePackage.TRC_OBJECT__IS_A:
			return eInternalContainer().eInverseRemove(this, TracePackage.TRC_CLASS__OBJECTS, TRCClass.class, msgs);
		}
		return super.eBasicRemoveFromContainerFeature(msgs);
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case TracePackage.TRC_OBJECT__ID:
			return Integer.valueOf(getId());
		case TracePackage.TRC_OBJECT__IS_A:
			return getIsA();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case TracePackage.TRC_OBJECT__ID:
			setId(((Integer) newValue).intValue());
			return;
		case TracePackage.TRC_OBJECT__IS_A:
			setIsA((TRCClass) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
		case TracePackage.TRC_OBJECT__ID:
			setId(ID_EDEFAULT);
			return;
		case TracePackage.TRC_OBJECT__IS_A:
			setIsA((TRCClass) null);
			return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case TracePackage.TRC_OBJECT__ID:
			return id != ID_EDEFAULT;
		case TracePackage.TRC_OBJECT__IS_A:
			return getIsA() != null;
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (id: ");
		result.append(id);
		result.append(')');
		return result.toString();
	}
}
