// Stand-in for the TPTP class org.eclipse.hyades.models.hierarchy.impl.TRCProcessProxyImpl: a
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
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.hierarchy.TRCNode;
import org.eclipse.hyades.models.hierarchy.TRCProcessProxy;

/**
 * Holds the node and contains its agent proxies; adding one sets its process proxy.
 */
public class TRCProcessProxyImpl extends EObjectImpl implements TRCProcessProxy {
	protected TRCNode node = null;

	protected EList agentProxies = null;

	public TRCProcessProxyImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return HierarchyPackage.eINSTANCE.getTRCProcessProxy();
	}

	public TRCNode getNode() {
		return node;
	}

	public void setNode(TRCNode newNode) {
		node = newNode;
	}

	public EList getAgentProxies() {
		if (agentProxies == null) {
			agentProxies = new EObjectContainmentWithInverseEList(TRCAgentProxy.class, this,
					HierarchyPackage.TRC_PROCESS_PROXY__AGENT_PROXIES, HierarchyPackage.TRC_AGENT_PROXY__PROCESS_PROXY);
		}
		return agentProxies;
	}

	public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case HierarchyPackage.TRC_PROCESS_PROXY__AGENT_PROXIES:
			return ((InternalEList) getAgentProxies()).basicAdd(otherEnd, msgs);
		}
		return super.eInverseAdd(otherEnd, featureID, msgs);
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case HierarchyPackage.TRC_PROCESS_PROXY__AGENT_PROXIES:
			return ((InternalEList) getAgentProxies()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case HierarchyPackage.TRC_PROCESS_PROXY__NODE:
			return getNode();
		case HierarchyPackage.TRC_PROCESS_PROXY__AGENT_PROXIES:
			return getAgentProxies();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case HierarchyPackage.TRC_PROCESS_PROXY__NODE:
			setNode((TRCNode) newValue);
			return;
		case HierarchyPackage.TRC_PROCESS_PROXY__AGENT_PROXIES:
			getAgentProxies().clear();
			getAgentProxies().addAll((Collection) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
		case HierarchyPackage.TRC_PROCESS_PROXY__NODE:
			setNode((TRCNode) null);
			return;
		case HierarchyPackage.TRC_PROCESS_PROXY__AGENT_PROXIES:
			getAgentProxies().clear();
			return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case HierarchyPackage.TRC_PROCESS_PROXY__NODE:
			return node != null;
		case HierarchyPackage.TRC_PROCESS_PROXY__AGENT_PROXIES:
			return agentProxies != null && !agentProxies.isEmpty();
		}
		return super.eIsSet(featureID);
	}
}
