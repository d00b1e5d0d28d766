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
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;
import org.eclipse.hyades.models.hierarchy.HierarchyPackage;
import org.eclipse.hyades.models.hierarchy.TRCConfiguration;
import org.eclipse.hyades.models.hierarchy.TRCOption;

/**
 * Contains a modifiable list of options.
 */
public class TRCConfigurationImpl extends EObjectImpl implements TRCConfiguration {
	protected EList options = null;

	public TRCConfigurationImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return HierarchyPackage.eINSTANCE.getTRCConfiguration();
	}

	public EList getOptions() {
		if (options == null) {
			options = new EObjectContainmentEList(TRCOption.class, this, HierarchyPackage.TRC_CONFIGURATION__OPTIONS);
		}
		return options;
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case HierarchyPackage.TRC_CONFIGURATION__OPTIONS:
			return ((InternalEList) getOptions()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case HierarchyPackage.TRC_CONFIGURATION__OPTIONS:
			return getOptions();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case HierarchyPackage.TRC_CONFIGURATION__OPTIONS:
			getOptions().clear();
			getOptions().addAll((Collection) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
		case HierarchyPackage.TRC_CONFIGURATION__OPTIONS:
			getOptions().clear();
			return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case HierarchyPackage.TRC_CONFIGURATION__OPTIONS:
			return options != null && !options.isEmpty();
		}
		return super.eIsSet(featureID);
	}
}
