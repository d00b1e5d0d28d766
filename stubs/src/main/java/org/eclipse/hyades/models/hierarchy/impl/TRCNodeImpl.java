// Stand-in for the TPTP class org.eclipse.hyades.models.hierarchy.impl.TRCNodeImpl: a plain holder
// of the values this project reads.
package org.eclipse.hyades.models.hierarchy.impl;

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
import org.eclipse.hyades.models.hierarchy.HierarchyPackage;
import org.eclipse.hyades.models.hierarchy.TRCMonitor;
import org.eclipse.hyades.models.hierarchy.TRCNode;
import org.eclipse.hyades.models.hierarchy.TRCProcessProxy;

/**
 * Holds a host name, IP address, runtime id and port, and contains its process proxies (which may
 * be kept in resources of their own); adding one sets its node. The monitor is the container, so
 * setting it also adds the node to the monitor's list.
 */
public class TRCNodeImpl extends EObjectImpl implements TRCNode {
	protected static final String NAME_EDEFAULT = null;
	protected String name = NAME_EDEFAULT;

	protected static final int PORT_EDEFAULT = 0;
	protected int port = PORT_EDEFAULT;

	protected static final String IP_ADDRESS_EDEFAULT = null;
	protected String ipAddress = IP_ADDRESS_EDEFAULT;

	protected static final String RUNTIME_ID_EDEFAULT = null;
	protected String runtimeId = RUNTIME_ID_EDEFAULT;

	protected EList processProxies = null;

	public TRCNodeImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return HierarchyPackage.eINSTANCE.getTRCNode();
	}

	public String getName() {
		return name;
	}

	/**
	 * Only assigns the field, unlike the EMF-generated TPTP setter, which also sends a SET
	 * notification to attached adapters when one is required. setPort, setIpAddress and
	 * setRuntimeId below behave the same way, so only a change of monitor or of the process proxy
	 * list reaches adapters.
	 */
	public void setName(String newName) {
		name = newName;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int newPort) {
		port = newPort;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String newIpAddress) {
		ipAddress = newIpAddress;
	}

	public String getRuntimeId() {
		return runtimeId;
	}

	public void setRuntimeId(String newRuntimeId) {
		runtimeId = newRuntimeId;
	}

	public EList getProcessProxies() {
		if (processProxies == null) {
			processProxies = new EObjectContainmentWithInverseEList.Resolving(TRCProcessProxy.class, this,
					HierarchyPackage.TRC_NODE__PROCESS_PROXIES, HierarchyPackage.TRC_PROCESS_PROXY__NODE);
		}
		return processProxies;
	}

	public TRCMonitor getMonitor() {
		if (eContainerFeatureID() != HierarchyPackage.TRC_NODE__MONITOR)
			return null;
		return (TRCMonitor) eInternalContainer();
	}

	public NotificationChain basicSetMonitor(TRCMonitor newMonitor, NotificationChain msgs) {
		return eBasicSetContainer((InternalEObject) newMonitor, HierarchyPackage.TRC_NODE__MONITOR, msgs);
	}

	public void setMonitor(TRCMonitor newMonitor) {
		if (newMonitor != eInternalContainer()
				|| (eContainerFeatureID() != HierarchyPackage.TRC_NODE__MONITOR && newMonitor != null)) {
			if (EcoreUtil.isAncestor(this, newMonitor))
				throw new IllegalArgumentException("Recursive containment not allowed for " + toString());
			NotificationChain msgs = null;
			if (eInternalContainer() != null)
				msgs = eBasicRemoveFromContainer(msgs);
			if (newMonitor != null)
				msgs = ((InternalEObject) newMonitor).eInverseAdd(this, HierarchyPackage.TRC_MONITOR__NODES, TRCMonitor.class, msgs);
			msgs = basicSetMonitor(newMonitor, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, HierarchyPackage.TRC_NODE__MONITOR, newMonitor, newMonitor));
	}

	public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case HierarchyPackage.TRC_NODE__MONITOR:
			if (eInternalContainer() != null)
				msgs = eBasicRemoveFromContainer(msgs);
			return basicSetMonitor((TRCMonitor) otherEnd, msgs);
		case HierarchyPackage.TRC_NODE__PROCESS_PROXIES:
			return ((InternalEList) getProcessProxies()).basicAdd(otherEnd, msgs);
		}
		return super.eInverseAdd(otherEnd, featureID, msgs);
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case HierarchyPackage.TRC_NODE__MONITOR:
			return basicSetMonitor(null, msgs);
		case HierarchyPackage.TRC_NODE__PROCESS_PROXIES:
			return ((InternalEList) getProcessProxies()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public NotificationChain eBasicRemoveFromContainerFeature(NotificationChain msgs) {
		switch (eContainerFeatureID()) {
		case HierarchyPackage.TRC_NODE__MONITOR:
			return eInternalContainer().eInverseRemove(this, HierarchyPackage.TRC_MONITOR__NODES, TRCMonitor.class, msgs);
		}
		return super.eBasicRemoveFromContainerFeature(msgs);
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case HierarchyPackage.TRC_NODE__IP_ADDRESS:
			return getIpAddress();
		case HierarchyPackage.TRC_NODE__RUNTIME_ID:
			return getRuntimeId();
		case HierarchyPackage.TRC_NODE__NAME:
			return getName();
		case HierarchyPackage.TRC_NODE__PORT:
			return Integer.valueOf(getPort());
		case HierarchyPackage.TRC_NODE__MONITOR:
			return getMonitor();
		case HierarchyPackage.TRC_NODE__PROCESS_PROXIES:
			return getProcessProxies();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case HierarchyPackage.TRC_NODE__IP_ADDRESS:
			setIpAddress((String) newValue);
			return;
		case HierarchyPackage.TRC_NODE__RUNTIME_ID:
			setRuntimeId((String) newValue);
			return;
		case HierarchyPackage.TRC_NODE__NAME:
			setName((String) newValue);
			return;
		case HierarchyPackage.TRC_NODE__PORT:
			setPort(((Integer) newValue).intValue());
			return;
		case HierarchyPackage.TRC_NODE__MONITOR:
			setMonitor((TRCMonitor) newValue);
			return;
		case HierarchyPackage.TRC_NODE__PROCESS_PROXIES:
			getProcessProxies().clear();
			getProcessProxies().addAll((Collection) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
		case HierarchyPackage.TRC_NODE__IP_ADDRESS:
			setIpAddress(IP_ADDRESS_EDEFAULT);
			return;
		case HierarchyPackage.TRC_NODE__RUNTIME_ID:
			setRuntimeId(RUNTIME_ID_EDEFAULT);
			return;
		case HierarchyPackage.TRC_NODE__NAME:
			setName(NAME_EDEFAULT);
			return;
		case HierarchyPackage.TRC_NODE__PORT:
			setPort(PORT_EDEFAULT);
			return;
		case HierarchyPackage.TRC_NODE__MONITOR:
			setMonitor((TRCMonitor) null);
			return;
		case HierarchyPackage.TRC_NODE__PROCESS_PROXIES:
			getProcessProxies().clear();
			return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case HierarchyPackage.TRC_NODE__IP_ADDRESS:
			return IP_ADDRESS_EDEFAULT == null ? ipAddress != null : !IP_ADDRESS_EDEFAULT.equals(ipAddress);
		case HierarchyPackage.TRC_NODE__RUNTIME_ID:
			return RUNTIME_ID_EDEFAULT == null ? runtimeId != null : !RUNTIME_ID_EDEFAULT.equals(runtimeId);
		case HierarchyPackage.TRC_NODE__NAME:
			return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
		case HierarchyPackage.TRC_NODE__PORT:
			return port != PORT_EDEFAULT;
		case HierarchyPackage.TRC_NODE__MONITOR:
			return getMonitor() != null;
		case HierarchyPackage.TRC_NODE__PROCESS_PROXIES:
			return processProxies != null && !processProxies.isEmpty();
		}
		return super.eIsSet(featureID);
	}
}
