// Stand-in for the TPTP class org.eclipse.hyades.models.hierarchy.impl.TRCProcessProxyImpl: a
// plain holder of the values this project reads.
package org.eclipse.hyades.models.hierarchy.impl;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentWithInverseEList;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.util.InternalEList;
import org.eclipse.hyades.models.hierarchy.HierarchyPackage;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.hierarchy.TRCNode;
import org.eclipse.hyades.models.hierarchy.TRCProcessProxy;

/**
 * Holds name, pid and runtime id, and contains its agent proxies; adding one sets its process
 * proxy. The node is the container, so setting it also adds the process proxy to the node's list
 * (the node field is not used).
 */
public class TRCProcessProxyImpl extends EObjectImpl implements TRCProcessProxy {
	protected TRCNode node = null;

	protected EList agentProxies = null;

	protected static final String NAME_EDEFAULT = null;
	protected String name = NAME_EDEFAULT;

	protected static final int PID_EDEFAULT = 0;
	protected int pid = PID_EDEFAULT;

	protected static final String RUNTIME_ID_EDEFAULT = null;
	protected String runtimeId = RUNTIME_ID_EDEFAULT;

	public TRCProcessProxyImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return HierarchyPackage.eINSTANCE.getTRCProcessProxy();
	}

	public TRCNode getNode() {
		if (eContainerFeatureID() != HierarchyPackage.TRC_PROCESS_PROXY__NODE)
			return null;
		return (TRCNode) eInternalContainer();
	}

	public NotificationChain basicSetNode(TRCNode newNode, NotificationChain msgs) {
		return eBasicSetContainer((InternalEObject) newNode, HierarchyPackage.TRC_PROCESS_PROXY__NODE, msgs);
	}

	public void setNode(TRCNode newNode) {
		if (newNode != eInternalContainer()
				|| (eContainerFeatureID() != HierarchyPackage.TRC_PROCESS_PROXY__NODE && newNode != null)) {
			if (EcoreUtil.isAncestor(this, newNode))
				throw new IllegalArgumentException("Recursive containment not allowed for " + toString());
			NotificationChain msgs = null;
			if (eInternalContainer() != null)
				msgs = eBasicRemoveFromContainer(msgs);
			if (newNode != null)
				msgs = ((InternalEObject) newNode).eInverseAdd(this, HierarchyPackage.TRC_NODE__PROCESS_PROXIES, TRCNode.class, msgs);
			msgs = basicSetNode(newNode, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, HierarchyPackage.TRC_PROCESS_PROXY__NODE, newNode, newNode));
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
		case HierarchyPackage.TRC_PROCESS_PROXY__NODE:
			if (eInternalContainer() != null)
				msgs = eBasicRemoveFromContainer(msgs);
			return basicSetNode((TRCNode) otherEnd, msgs);
		}
		return super.eInverseAdd(otherEnd, featureID, msgs);
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case HierarchyPackage.TRC_PROCESS_PROXY__AGENT_PROXIES:
			return ((InternalEList) getAgentProxies()).basicRemove(otherEnd, msgs);
		case HierarchyPackage.TRC_PROCESS_PROXY__NODE:
			return basicSetNode(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public NotificationChain eBasicRemoveFromContainerFeature(NotificationChain msgs) {
		switch (eContainerFeatureID()) {
		case HierarchyPackage.TRC_PROCESS_PROXY__NODE:
			return eInternalContainer().eInverseRemove(this, HierarchyPackage.TRC_NODE__PROCESS_PROXIES, TRCNode.class, msgs);
		}
		return super.eBasicRemoveFromContainerFeature(msgs);
	}

	public String getName() {
		return name;
	}

	/**
	 * Only assigns the field, unlike the EMF-generated TPTP setter, which also sends a SET
	 * notification to attached adapters when one is required. setPid and setRuntimeId below behave
	 * the same way, so only a change of node or of the agent proxy list reaches adapters.
	 */
	public void setName(String newName) {
		name = newName;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int newPid) {
		pid = newPid;
	}

	public String getRuntimeId() {
		return runtimeId;
	}

	public void setRuntimeId(String newRuntimeId) {
		runtimeId = newRuntimeId;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case HierarchyPackage.TRC_PROCESS_PROXY__NAME:
			return getName();
		case HierarchyPackage.TRC_PROCESS_PROXY__PID:
			return Integer.valueOf(getPid());
		case HierarchyPackage.TRC_PROCESS_PROXY__RUNTIME_ID:
			return getRuntimeId();
		case HierarchyPackage.TRC_PROCESS_PROXY__NODE:
			return getNode();
		case HierarchyPackage.TRC_PROCESS_PROXY__AGENT_PROXIES:
			return getAgentProxies();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case HierarchyPackage.TRC_PROCESS_PROXY__NAME:
			setName((String) newValue);
			return;
		case HierarchyPackage.TRC_PROCESS_PROXY__PID:
			setPid(((Integer) newValue).intValue());
			return;
		case HierarchyPackage.TRC_PROCESS_PROXY__RUNTIME_ID:
			setRuntimeId((String) newValue);
			return;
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
		case HierarchyPackage.TRC_PROCESS_PROXY__NAME:
			setName(NAME_EDEFAULT);
			return;
		case HierarchyPackage.TRC_PROCESS_PROXY__PID:
			setPid(PID_EDEFAULT);
			return;
		case HierarchyPackage.TRC_PROCESS_PROXY__RUNTIME_ID:
			setRuntimeId(RUNTIME_ID_EDEFAULT);
			return;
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
		case HierarchyPackage.TRC_PROCESS_PROXY__NAME:
			return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
		case HierarchyPackage.TRC_PROCESS_PROXY__PID:
			return pid != PID_EDEFAULT;
		case HierarchyPackage.TRC_PROCESS_PROXY__RUNTIME_ID:
			return RUNTIME_ID_EDEFAULT == null ? runtimeId != null : !RUNTIME_ID_EDEFAULT.equals(runtimeId);
		case HierarchyPackage.TRC_PROCESS_PROXY__NODE:
			return getNode() != null;
		case HierarchyPackage.TRC_PROCESS_PROXY__AGENT_PROXIES:
			return agentProxies != null && !agentProxies.isEmpty();
		}
		return super.eIsSet(featureID);
	}
}
