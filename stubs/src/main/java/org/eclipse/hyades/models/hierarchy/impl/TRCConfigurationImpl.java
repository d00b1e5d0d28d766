// Stand-in for the TPTP class org.eclipse.hyades.models.hierarchy.impl.TRCConfigurationImpl: a
// plain holder of the values this project reads.
package org.eclipse.hyades.models.hierarchy.impl;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentWithInverseEList;
import org.eclipse.emf.ecore.util.InternalEList;
import org.eclipse.hyades.models.hierarchy.HierarchyPackage;
import org.eclipse.hyades.models.hierarchy.TRCConfiguration;
import org.eclipse.hyades.models.hierarchy.TRCOption;

/**
 * Holds a name and whether it is active, and contains a modifiable list of options; adding one
 * sets its configuration.
 */
public class TRCConfigurationImpl extends EObjectImpl implements TRCConfiguration {
	protected EList options = null;

	protected static final String NAME_EDEFAULT = null;
	protected String name = NAME_EDEFAULT;

	protected static final boolean ACTIVE_EDEFAULT = false;
	protected boolean active = ACTIVE_EDEFAULT;

	public TRCConfigurationImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return HierarchyPackage.eINSTANCE.getTRCConfiguration();
	}

	public EList getOptions() {
		if (options == null) {
			options = new EObjectContainmentWithInverseEList(TRCOption.class, this, HierarchyPackage.TRC_CONFIGURATION__OPTIONS,
					HierarchyPackage.TRC_OPTION__CONFIGURATION);
		}
		return options;
	}

	public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case HierarchyPackage.TRC_CONFIGURATION__OPTIONS:
			return ((InternalEList) getOptions()).basicAdd(otherEnd, msgs);
		}
		return super.eInverseAdd(otherEnd, featureID, msgs);
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case HierarchyPackage.TRC_CONFIGURATION__OPTIONS:
			return ((InternalEList) getOptions()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public String getName() {
		return name;
	}

	/**
	 * Only assigns the field, unlike the EMF-generated TPTP setter, which also sends a SET
	 * notification to attached adapters when one is required. setActive below behaves the same
	 * way, so adapters on this object never learn of a change to the name or the active flag.
	 */
	public void setName(String newName) {
		name = newName;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean newActive) {
		active = newActive;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case HierarchyPackage.TRC_CONFIGURATION__NAME:
			return getName();
		case HierarchyPackage.TRC_CONFIGURATION__ACTIVE:
			return Boolean.valueOf(isActive());
		case HierarchyPackage.TRC_CONFIGURATION__OPTIONS:
			return getOptions();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case HierarchyPackage.TRC_CONFIGURATION__NAME:
			setName((String) newValue);
			return;
		case HierarchyPackage.TRC_CONFIGURATION__ACTIVE:
			setActive(((Boolean) newValue).booleanValue());
			return;
		case HierarchyPackage.TRC_CONFIGURATION__OPTIONS:
			getOptions().clear();
			getOptions().addAll((Collection) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
		case HierarchyPackage.TRC_CONFIGURATION__NAME:
			setName(NAME_EDEFAULT);
			return;
		case HierarchyPackage.TRC_CONFIGURATION__ACTIVE:
			setActive(ACTIVE_EDEFAULT);
			return;
		case HierarchyPackage.TRC_CONFIGURATION__OPTIONS:
			getOptions().clear();
			return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case HierarchyPackage.TRC_CONFIGURATION__NAME:
			return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
		case HierarchyPackage.TRC_CONFIGURATION__ACTIVE:
			return active != ACTIVE_EDEFAULT;
		case HierarchyPackage.TRC_CONFIGURATION__OPTIONS:
			return options != null && !options.isEmpty();
		}
		return super.eIsSet(featureID);
	}
}
