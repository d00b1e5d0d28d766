// Stand-in for the TPTP class org.eclipse.hyades.models.hierarchy.impl.TRCNodeImpl: a plain holder
// of the values this project reads.
package org.eclipse.hyades.models.hierarchy.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.hyades.models.hierarchy.HierarchyPackage;
import org.eclipse.hyades.models.hierarchy.TRCNode;

/**
 * Holds a host name and a port.
 */
public class TRCNodeImpl extends EObjectImpl implements TRCNode {
	protected static final String NAME_EDEFAULT = null;
	protected String name = NAME_EDEFAULT;

	protected static final int PORT_EDEFAULT = 0;
	protected int port = PORT_EDEFAULT;

	public TRCNodeImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return HierarchyPackage.eINSTANCE.getTRCNode();
	}

	public String getName() {
		return name;
	}

	public void setName(String newName) {
		name = newName;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int newPort) {
		port = newPort;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case HierarchyPackage.TRC_NODE__NAME:
			return getName();
		case HierarchyPackage.TRC_NODE__PORT:
			return Integer.valueOf(getPort());
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case HierarchyPackage.TRC_NODE__NAME:
			setName((String) newValue);
			return;
		case HierarchyPackage.TRC_NODE__PORT:
			setPort(((Integer) newValue).intValue());
			return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
		case HierarchyPackage.TRC_NODE__NAME:
			setName(NAME_EDEFAULT);
			return;
		case HierarchyPackage.TRC_NODE__PORT:
			setPort(PORT_EDEFAULT);
			return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case HierarchyPackage.TRC_NODE__NAME:
			return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
		case HierarchyPackage.TRC_NODE__PORT:
			return port != PORT_EDEFAULT;
		}
		return super.eIsSet(featureID);
	}
}
