// Stand-in for the TPTP class org.eclipse.hyades.models.hierarchy.impl.TRCAgentProxyImpl: a plain
// holder of the values this project reads.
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
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.util.InternalEList;
import org.eclipse.hyades.models.hierarchy.HierarchyPackage;
import org.eclipse.hyades.models.hierarchy.TRCAgent;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.hierarchy.TRCCollectionMode;
import org.eclipse.hyades.models.hierarchy.TRCConfiguration;
import org.eclipse.hyades.models.hierarchy.TRCProcessProxy;

/**
 * Holds name, type, collection mode, runtime id, the live agent's state (active, attached,
 * monitored), start and stop times and agent (setting it also sets the agent's proxy), and
 * contains its configurations. The process proxy is the container (the processProxy field is not
 * used).
 */
public class TRCAgentProxyImpl extends EObjectImpl implements TRCAgentProxy {
	protected static final String NAME_EDEFAULT = null;
	protected String name = NAME_EDEFAULT;

	protected static final String TYPE_EDEFAULT = null;
	protected String type = TYPE_EDEFAULT;

	protected TRCAgent agent = null;

	protected TRCProcessProxy processProxy = null;

	protected EList configurations = null;

	protected static final TRCCollectionMode COLLECTION_MODE_EDEFAULT = null;
	protected TRCCollectionMode collectionMode = COLLECTION_MODE_EDEFAULT;

	protected static final String RUNTIME_ID_EDEFAULT = null;
	protected String runtimeId = RUNTIME_ID_EDEFAULT;

	protected static final boolean ACTIVE_EDEFAULT = false;
	protected boolean active = ACTIVE_EDEFAULT;

	protected static final boolean ATTACHED_EDEFAULT = false;
	protected boolean attached = ATTACHED_EDEFAULT;

	protected static final boolean MONITORED_EDEFAULT = false;
	protected boolean monitored = MONITORED_EDEFAULT;

	protected static final double START_TIME_EDEFAULT = 0.0;
	protected double startTime = START_TIME_EDEFAULT;

	protected static final double STOP_TIME_EDEFAULT = 0.0;
	protected double stopTime = STOP_TIME_EDEFAULT;

	public TRCAgentProxyImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return HierarchyPackage.eINSTANCE.getTRCAgentProxy();
	}

	/**
	 * The agent is kept in a resource of its own: a proxy of it is resolved here.
	 */
	public TRCAgent getAgent() {
		if (agent != null && agent.eIsProxy()) {
			InternalEObject oldAgent = (InternalEObject) agent;
			agent = (TRCAgent) eResolveProxy(oldAgent);
			if (agent != oldAgent && eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.RESOLVE, HierarchyPackage.TRC_AGENT_PROXY__AGENT, oldAgent, agent));
		}
		return agent;
	}

	public TRCAgent basicGetAgent() {
		return agent;
	}

	public NotificationChain basicSetAgent(TRCAgent newAgent, NotificationChain msgs) {
		TRCAgent oldAgent = agent;
		agent = newAgent;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, HierarchyPackage.TRC_AGENT_PROXY__AGENT, oldAgent, newAgent);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	public void setAgent(TRCAgent newAgent) {
		if (newAgent != agent) {
			NotificationChain msgs = null;
			if (agent != null)
				msgs = ((InternalEObject) agent).eInverseRemove(this, HierarchyPackage.TRC_AGENT__AGENT_PROXY, TRCAgent.class, msgs);
			if (newAgent != null)
				msgs = ((InternalEObject) newAgent).eInverseAdd(this, HierarchyPackage.TRC_AGENT__AGENT_PROXY, TRCAgent.class, msgs);
			msgs = basicSetAgent(newAgent, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, HierarchyPackage.TRC_AGENT_PROXY__AGENT, newAgent, newAgent));
	}

	public EList getConfigurations() {
		if (configurations == null) {
			configurations = new EObjectContainmentEList(TRCConfiguration.class, this, HierarchyPackage.TRC_AGENT_PROXY__CONFIGURATIONS);
		}
		return configurations;
	}

	public TRCCollectionMode getCollectionMode() {
		return collectionMode;
	}

	public void setCollectionMode(TRCCollectionMode newCollectionMode) {
		TRCCollectionMode oldCollectionMode = collectionMode;
		collectionMode = newCollectionMode;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, HierarchyPackage.TRC_AGENT_PROXY__COLLECTION_MODE, oldCollectionMode, collectionMode));
	}

	public String getName() {
		return name;
	}

	/**
	 * Assigns without notification, unlike the EMF-generated TPTP class, which sends a SET
	 * notification when eNotificationRequired() is true. setType, setRuntimeId, setActive,
	 * setAttached, setMonitored, setStartTime and setStopTime are silent in the same way.
	 * setCollectionMode is the only plain attribute setter here that notifies.
	 */
	public void setName(String newName) {
		name = newName;
	}

	public TRCProcessProxy getProcessProxy() {
		if (eContainerFeatureID() != HierarchyPackage.TRC_AGENT_PROXY__PROCESS_PROXY)
			return null;
		return (TRCProcessProxy) eInternalContainer();
	}

	public NotificationChain basicSetProcessProxy(TRCProcessProxy newProcessProxy, NotificationChain msgs) {
		return eBasicSetContainer((InternalEObject) newProcessProxy, HierarchyPackage.TRC_AGENT_PROXY__PROCESS_PROXY, msgs);
	}

	/**
	 * The process proxy contains its agent proxies: this also adds the agent proxy to its list.
	 */
	public void setProcessProxy(TRCProcessProxy newProcessProxy) {
		if (newProcessProxy != eInternalContainer()
				|| (eContainerFeatureID() != HierarchyPackage.TRC_AGENT_PROXY__PROCESS_PROXY && newProcessProxy != null)) {
			if (EcoreUtil.isAncestor(this, newProcessProxy))
				throw new IllegalArgumentException("Recursive containment not allowed for " + toString());
			NotificationChain msgs = null;
			if (eInternalContainer() != null)
				msgs = eBasicRemoveFromContainer(msgs);
			if (newProcessProxy != null)
				msgs = ((InternalEObject) newProcessProxy).eInverseAdd(this, HierarchyPackage.TRC_PROCESS_PROXY__AGENT_PROXIES, TRCProcessProxy.class, msgs);
			msgs = basicSetProcessProxy(newProcessProxy, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, HierarchyPackage.TRC_AGENT_PROXY__PROCESS_PROXY, newProcessProxy, newProcessProxy));
	}

	public String getType() {
		return type;
	}

	public void setType(String newType) {
		type = newType;
	}

	public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case HierarchyPackage.TRC_AGENT_PROXY__AGENT:
			if (agent != null)
				msgs = ((InternalEObject) agent).eInverseRemove(this, HierarchyPackage.TRC_AGENT__AGENT_PROXY, TRCAgent.class, msgs);
			return basicSetAgent((TRCAgent) otherEnd, msgs);
		case HierarchyPackage.TRC_AGENT_PROXY__PROCESS_PROXY:
			if (eInternalContainer() != null)
				msgs = eBasicRemoveFromContainer(msgs);
			return basicSetProcessProxy((TRCProcessProxy) otherEnd, msgs);
		}
		return super.eInverseAdd(otherEnd, featureID, msgs);
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case HierarchyPackage.TRC_AGENT_PROXY__AGENT:
			return basicSetAgent(null, msgs);
		case HierarchyPackage.TRC_AGENT_PROXY__PROCESS_PROXY:
			return basicSetProcessProxy(null, msgs);
		case HierarchyPackage.TRC_AGENT_PROXY__CONFIGURATIONS:
			return ((InternalEList) getConfigurations()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public NotificationChain eBasicRemoveFromContainerFeature(NotificationChain msgs) {
		switch (eContainerFeatureID()) {
		case HierarchyPackage.TRC_AGENT_PROXY__PROCESS_PROXY:
			return eInternalContainer().eInverseRemove(this, HierarchyPackage.TRC_PROCESS_PROXY__AGENT_PROXIES, TRCProcessProxy.class, msgs);
		}
		return super.eBasicRemoveFromContainerFeature(msgs);
	}

	public String getRuntimeId() {
		return runtimeId;
	}

	public void setRuntimeId(String newRuntimeId) {
		runtimeId = newRuntimeId;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean newActive) {
		active = newActive;
	}

	public boolean isAttached() {
		return attached;
	}

	public void setAttached(boolean newAttached) {
		attached = newAttached;
	}

	public boolean isMonitored() {
		return monitored;
	}

	public void setMonitored(boolean newMonitored) {
		monitored = newMonitored;
	}

	public double getStartTime() {
		return startTime;
	}

	public void setStartTime(double newStartTime) {
		startTime = newStartTime;
	}

	public double getStopTime() {
		return stopTime;
	}

	public void setStopTime(double newStopTime) {
		stopTime = newStopTime;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case HierarchyPackage.TRC_AGENT_PROXY__RUNTIME_ID:
			return getRuntimeId();
		case HierarchyPackage.TRC_AGENT_PROXY__ACTIVE:
			return Boolean.valueOf(isActive());
		case HierarchyPackage.TRC_AGENT_PROXY__ATTACHED:
			return Boolean.valueOf(isAttached());
		case HierarchyPackage.TRC_AGENT_PROXY__MONITORED:
			return Boolean.valueOf(isMonitored());
		case HierarchyPackage.TRC_AGENT_PROXY__START_TIME:
			return Double.valueOf(getStartTime());
		case HierarchyPackage.TRC_AGENT_PROXY__STOP_TIME:
			return Double.valueOf(getStopTime());
		case HierarchyPackage.TRC_AGENT_PROXY__NAME:
			return getName();
		case HierarchyPackage.TRC_AGENT_PROXY__TYPE:
			return getType();
		case HierarchyPackage.TRC_AGENT_PROXY__COLLECTION_MODE:
			return getCollectionMode();
		case HierarchyPackage.TRC_AGENT_PROXY__AGENT:
			return resolve ? getAgent() : basicGetAgent();
		case HierarchyPackage.TRC_AGENT_PROXY__PROCESS_PROXY:
			return getProcessProxy();
		case HierarchyPackage.TRC_AGENT_PROXY__CONFIGURATIONS:
			return getConfigurations();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case HierarchyPackage.TRC_AGENT_PROXY__RUNTIME_ID:
			setRuntimeId((String) newValue);
			return;
		case HierarchyPackage.TRC_AGENT_PROXY__ACTIVE:
			setActive(((Boolean) newValue).booleanValue());
			return;
		case HierarchyPackage.TRC_AGENT_PROXY__ATTACHED:
			setAttached(((Boolean) newValue).booleanValue());
			return;
		case HierarchyPackage.TRC_AGENT_PROXY__MONITORED:
			setMonitored(((Boolean) newValue).booleanValue());
			return;
		case HierarchyPackage.TRC_AGENT_PROXY__START_TIME:
			setStartTime(((Double) newValue).doubleValue());
			return;
		case HierarchyPackage.TRC_AGENT_PROXY__STOP_TIME:
			setStopTime(((Double) newValue).doubleValue());
			return;
		case HierarchyPackage.TRC_AGENT_PROXY__NAME:
			setName((String) newValue);
			return;
		case HierarchyPackage.TRC_AGENT_PROXY__TYPE:
			setType((String) newValue);
			return;
		case HierarchyPackage.TRC_AGENT_PROXY__COLLECTION_MODE:
			setCollectionMode((TRCCollectionMode) newValue);
			return;
		case HierarchyPackage.TRC_AGENT_PROXY__AGENT:
			setAgent((TRCAgent) newValue);
			return;
		case HierarchyPackage.TRC_AGENT_PROXY__PROCESS_PROXY:
			setProcessProxy((TRCProcessProxy) newValue);
			return;
		case HierarchyPackage.TRC_AGENT_PROXY__CONFIGURATIONS:
			getConfigurations().clear();
			getConfigurations().addAll((Collection) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Resetting any plain attribute other than the collection mode reaches a silent setter, so in
	 * this stub adapters are not told of it.
	 */
	public void eUnset(int featureID) {
		switch (featureID) {
		case HierarchyPackage.TRC_AGENT_PROXY__RUNTIME_ID:
			setRuntimeId(RUNTIME_ID_EDEFAULT);
			return;
		case HierarchyPackage.TRC_AGENT_PROXY__ACTIVE:
			setActive(ACTIVE_EDEFAULT);
			return;
		case HierarchyPackage.TRC_AGENT_PROXY__ATTACHED:
			setAttached(ATTACHED_EDEFAULT);
			return;
		case HierarchyPackage.TRC_AGENT_PROXY__MONITORED:
			setMonitored(MONITORED_EDEFAULT);
			return;
		case HierarchyPackage.TRC_AGENT_PROXY__START_TIME:
			setStartTime(START_TIME_EDEFAULT);
			return;
		case HierarchyPackage.TRC_AGENT_PROXY__STOP_TIME:
			setStopTime(STOP_TIME_EDEFAULT);
			return;
		case HierarchyPackage.TRC_AGENT_PROXY__NAME:
			setName(NAME_EDEFAULT);
			return;
		case HierarchyPackage.TRC_AGENT_PROXY__TYPE:
			setType(TYPE_EDEFAULT);
			return;
		case HierarchyPackage.TRC_AGENT_PROXY__COLLECTION_MODE:
			setCollectionMode(COLLECTION_MODE_EDEFAULT);
			return;
		case HierarchyPackage.TRC_AGENT_PROXY__AGENT:
			setAgent((TRCAgent) null);
			return;
		case HierarchyPackage.TRC_AGENT_PROXY__PROCESS_PROXY:
			setProcessProxy((TRCProcessProxy) null);
			return;
		case HierarchyPackage.TRC_AGENT_PROXY__CONFIGURATIONS:
			getConfigurations().clear();
			return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case HierarchyPackage.TRC_AGENT_PROXY__RUNTIME_ID:
			return RUNTIME_ID_EDEFAULT == null ? runtimeId != null : !RUNTIME_ID_EDEFAULT.equals(runtimeId);
		case HierarchyPackage.TRC_AGENT_PROXY__ACTIVE:
			return active != ACTIVE_EDEFAULT;
		case HierarchyPackage.TRC_AGENT_PROXY__ATTACHED:
			return attached != ATTACHED_EDEFAULT;
		case HierarchyPackage.TRC_AGENT_PROXY__MONITORED:
			return monitored != MONITORED_EDEFAULT;
		case HierarchyPackage.TRC_AGENT_PROXY__START_TIME:
			return startTime != START_TIME_EDEFAULT;
		case HierarchyPackage.TRC_AGENT_PROXY__STOP_TIME:
			return stopTime != STOP_TIME_EDEFAULT;
		case HierarchyPackage.TRC_AGENT_PROXY__NAME:
			return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
		case HierarchyPackage.TRC_AGENT_PROXY__TYPE:
			return TYPE_EDEFAULT == null ? type != null : !TYPE_EDEFAULT.equals(type);
		case HierarchyPackage.TRC_AGENT_PROXY__COLLECTION_MODE:
			return collectionMode != COLLECTION_MODE_EDEFAULT;
		case HierarchyPackage.TRC_AGENT_PROXY__AGENT:
			return agent != null;
		case HierarchyPackage.TRC_AGENT_PROXY__PROCESS_PROXY:
			return getProcessProxy() != null;
		case HierarchyPackage.TRC_AGENT_PROXY__CONFIGURATIONS:
			return configurations != null && !configurations.isEmpty();
		}
		return super.eIsSet(featureID);
	}
}
