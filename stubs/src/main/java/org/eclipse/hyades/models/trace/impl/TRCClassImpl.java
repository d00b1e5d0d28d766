// Stand-in for the TPTP class org.eclipse.hyades.models.trace.impl.TRCClassImpl: a plain EMF object
// with the members this project calls.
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
import org.eclipse.hyades.models.trace.TRCMethod;
import org.eclipse.hyades.models.trace.TRCObject;
import org.eclipse.hyades.models.trace.TRCPackage;
import org.eclipse.hyades.models.trace.TRCSourceInfo;
import org.eclipse.hyades.models.trace.TracePackage;

/**
 * Holds name and id; the package is the container, and the class contains its methods and
 * objects.
 */
public class TRCClassImpl extends EObjectImpl implements TRCClass {
	protected static final String NAME_EDEFAULT = null;
	protected String name = NAME_EDEFAULT;

	protected static final int ID_EDEFAULT = 0;
	protected int id = ID_EDEFAULT;

	protected EList methods = null;

	protected EList objects = null;

	/** a plain reference, not an EMF feature */
	protected TRCSourceInfo sourceInfo = null;

	public TRCClassImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return TracePackage.eINSTANCE.getTRCClass();
	}

	public TRCSourceInfo getSourceInfo() {
		return sourceInfo;
	}

	/**
	 * This only stores the field and sends no notification. eGet, eSet and eIsSet never reach it,
	 * so it is not saved with the model. The real class handles source info as an EMF feature of
	 * TRCClass.
	 */
	public void setSourceInfo(TRCSourceInfo value) {
		sourceInfo = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String newName) {
		String oldName = name;
		name = newName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TracePackage.TRC_CLASS__NAME, oldName, name));
	}

	public int getId() {
		return id;
	}

	public void setId(int newId) {
		int oldId = id;
		id = newId;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TracePackage.TRC_CLASS__ID, oldId, id));
	}

	public TRCPackage getPackage() {
		if (eContainerFeatureID() != TracePackage.TRC_CLASS__PACKAGE)
			return null;
		return (TRCPackage) eInternalContainer();
	}

	public NotificationChain basicSetPackage(TRCPackage newPackage, NotificationChain msgs) {
		return eBasicSetContainer((InternalEObject) newPackage, TracePackage.TRC_CLASS__PACKAGE, msgs);
	}

	public void setPackage(TRCPackage newPackage) {
		if (newPackage != eInternalContainer() || (eContainerFeatureID() != TracePackage.TRC_CLASS__PACKAGE && newPackage != null)) {
			if (EcoreUtil.isAncestor(this, newPackage))
				throw new IllegalArgumentException("Recursive containment not allowed for " + toString());
			NotificationChain msgs = null;
			if (eInternalContainer() != null)
				msgs = eBasicRemoveFromContainer(msgs);
			if (newPackage != null)
				msgs = ((InternalEObject) newPackage).eInverseAdd(this, TracePackage.TRC_PACKAGE__CLASSES, TRCPackage.class, msgs);
			msgs = basicSetPackage(newPackage, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TracePackage.TRC_CLASS__PACKAGE, newPackage, newPackage));
	}

	public EList getMethods() {
		if (methods == null) {
			methods = new EObjectContainmentWithInverseEList(TRCMethod.class, this, TracePackage.TRC_CLASS__METHODS, TracePackage.TRC_METHOD__DEFINING_CLASS);
		}
		return methods;
	}

	public EList getObjects() {
		if (objects == null) {
			objects = new EObjectContainmentWithInverseEList(TRCObject.class, this, TracePackage.TRC_CLASS__OBJECTS, TracePackage.TRC_OBJECT__IS_A);
		}
		return objects;
	}

	public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case TracePackage.TRC_CLASS__METHODS:
			return ((InternalEList) getMethods()).basicAdd(otherEnd, msgs);
		case TracePackage.TRC_CLASS__OBJECTS:
			return ((InternalEList) getObjects()).basicAdd(otherEnd, msgs);
		case TracePackage.TRC_CLASS__PACKAGE:
			if (eInternalContainer() != null)
				msgs = eBasicRemoveFromContainer(msgs);
			return basicSetPackage((TRCPackage) otherEnd, msgs);
		}
		return super.eInverseAdd(otherEnd, featureID, msgs);
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case TracePackage.TRC_CLASS__METHODS:
			return ((InternalEList) getMethods()).basicRemove(otherEnd, msgs);
		case TracePackage.TRC_CLASS__OBJECTS:
			return ((InternalEList) getObjects()).basicRemove(otherEnd, msgs);
		case TracePackage.TRC_CLASS__PACKAGE:
			return basicSetPackage(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public NotificationChain eBasicRemoveFromContainerFeature(NotificationChain msgs) {
		switch (eContainerFeatureID()) {
		case TracePackage.TRC_CLASS__PACKAGE:
			return eInternalContainer().eInverseRemove(this, TracePackage.TRC_PACKAGE__CLASSES, TRCPackage.class, msgs);
		}
		return super.eBasicRemoveFromContainerFeature(msgs);
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case TracePackage.TRC_CLASS__NAME:
			return getName();
		case TracePackage.TRC_CLASS__ID:
			return Integer.valueOf(getId());
		case TracePackage.TRC_CLASS__PACKAGE:
			return getPackage();
		case TracePackage.TRC_CLASS__METHODS:
			return getMethods();
		case TracePackage.TRC_CLASS__OBJECTS:
			return getObjects();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case TracePackage.TRC_CLASS__NAME:
			setName((String) newValue);
			return;
		case TracePackage.TRC_CLASS__ID:
			setId(((Integer) newValue).intValue());
			return;
		case TracePackage.TRC_CLASS__PACKAGE:
			setPackage((TRCPackage) newValue);
			return;
		case TracePackage.TRC_CLASS__METHODS:
			getMethods().clear();
			getMethods().addAll((Collection) newValue);
			return;
		case TracePackage.TRC_CLASS__OBJECTS:
			getObjects().clear();
			getObjects().addAll((Collection) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
		case TracePackage.TRC_CLASS__NAME:
			setName(NAME_EDEFAULT);
			return;
		case TracePackage.TRC_CLASS__ID:
			setId(ID_EDEFAULT);
			return;
		case TracePackage.TRC_CLASS__PACKAGE:
			setPackage((TRCPackage) null);
			return;
		case TracePackage.TRC_CLASS__METHODS:
			getMethods().clear();
			return;
		case TracePackage.TRC_CLASS__OBJECTS:
			getObjects().clear();
			return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case TracePackage.TRC_CLASS__NAME:
			return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
		case TracePackage.TRC_CLASS__ID:
			return id != ID_EDEFAULT;
		case TracePackage.TRC_CLASS__PACKAGE:
			return getPackage() != null;
		case TracePackage.TRC_CLASS__METHODS:
			return methods != null && !methods.isEmpty();
		case TracePackage.TRC_CLASS__OBJECTS:
			return objects != null && !objects.isEmpty();
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		result.append(name);
		result.append(", id: ");
		result.append(id);
		result.append(')');
		return result.toString();
	}
}
