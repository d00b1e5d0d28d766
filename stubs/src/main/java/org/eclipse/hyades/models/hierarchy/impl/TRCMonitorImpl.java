// Stand-in for the TPTP class org.eclipse.hyades.models.hierarchy.impl.TRCMonitorImpl: a plain
// holder of the values this project reads.
package org.eclipse.hyades.models.hierarchy.impl;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentWithInverseEList;
import org.eclipse.emf.ecore.util.InternalEList;
import org.eclipse.hyades.models.hierarchy.HierarchyPackage;
import org.eclipse.hyades.models.hierarchy.TRCMonitor;
import org.eclipse.hyades.models.hierarchy.TRCNode;

/**
 * Holds a name and contains its nodes (which may be kept in resources of their own); adding one
 * sets its monitor.
 */
public class TRCMonitorImpl extends EObjectImpl implements TRCMonitor {
	protected static final String NAME_EDEFAULT = null;
	protected String name = NAME_EDEFAULT;

	protected EList nodes = null;

	public TRCMonitorImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return HierarchyPackage.eINSTANCE.getTRCMonitor();
	}

	public String getName() {
		return name;
	}

	/**
	 * Only assigns the field, unlike the EMF-generated TPTP setter, which also sends a SET
	 * notification to attached adapters when one is required. Adapters therefore never see a name
	 * change here.
	 */
	public void setName(String newName) {
		name = newName;
	}

	public EList getNodes() {
		if (nodes == null) {
			nodes = new EObjectContainmentWithInverseEList.Resolving(TRCNode.class, this, HierarchyPackage.TRC_MONITOR__NODES,
					HierarchyPackage.TRC_NODE__MONITOR);
		}
		return nodes;
	}

	public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case HierarchyPackage.TRC_MONITOR__NODES:
			return ((InternalEList) getNodes()).basicAdd(otherEnd, msgs);
		}
		return super.eInverseAdd(otherEnd, featureID, msgs);
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case HierarchyPackage.TRC_MONITOR__NODES:
			return ((InternalEList) getNodes()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case HierarchyPackage.TRC_MONITOR__NAME:
			return getName();
		case HierarchyPackage.TRC_MONITOR__NODES:
			return getNodes();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case HierarchyPackage.TRC_MONITOR__NAME:
			setName((String) newValue);
			return;
		case HierarchyPackage.TRC_MONITOR__NODES:
			getNodes().clear();
			getNodes().addAll((Collection) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
		case HierarchyPackage.TRC_MONITOR__NAME:
			setName(NAME_EDEFAULT);
			return;
		case HierarchyPackage.TRC_MONITOR__NODES:
			getNodes().clear();
			return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case HierarchyPackage.TRC_MONITOR__NAME:
			return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
		case HierarchyPackage.TRC_MONITOR__NODES:
			return nodes != null && !nodes.isEmpty();
		}
		return super.eIsSet(featureID);
	}
}
