// Stand-in for the TPTP class org.eclipse.hyades.models.hierarchy.impl.TRCAgentImpl: a plain
// holder of the values this project reads.
package org.eclipse.hyades.models.hierarchy.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.hyades.models.hierarchy.AbstractTRCProcess;
import org.eclipse.hyades.models.hierarchy.HierarchyPackage;
import org.eclipse.hyades.models.hierarchy.TRCAgent;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.hierarchy.TRCCollectionMode;

/**
 * Holds the agent proxy and contains the process; each setter also sets the other side (the
 * proxy's agent, the process's agent). Also holds the agent's name, type, runtime id, collection
 * mode and start and stop times.
 */
public class TRCAgentImpl extends EObjectImpl implements TRCAgent {
	protected TRCAgentProxy agentProxy = null;

	protected AbstractTRCProcess process = null;

	protected static final String NAME_EDEFAULT = null;
	protected String name = NAME_EDEFAULT;

	protected static final String TYPE_EDEFAULT = null;
	protected String type = TYPE_EDEFAULT;

	protected static final String RUNTIME_ID_EDEFAULT = null;
	protected String runtimeId = RUNTIME_ID_EDEFAULT;

	protected static final TRCCollectionMode COLLECTION_MODE_EDEFAULT = null;
	protected TRCCollectionMode collectionMode = COLLECTION_MODE_EDEFAULT;

	protected static final double START_TIME_EDEFAULT = 0.0;
	protected double startTime = START_TIME_EDEFAULT;

	protected static final double STOP_TIME_EDEFAULT = 0.0;
	protected double stopTime = STOP_TIME_EDEFAULT;

	public TRCAgentImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return HierarchyPackage.eINSTANCE.getTRCAgent();
	}

	/**
	 * The proxy is kept in the resource of its process proxy: a proxy of it is resolved here.
	 */
	public TRCAgentProxy getAgentProxy() {
		if (agentProxy != null && agentProxy.eIsProxy()) {
			InternalEObject oldAgentProxy = (InternalEObject) agentProxy;
			agentProxy = (TRCAgentProxy) eResolveProxy(oldAgentProxy);
			if (agentProxy != oldAgentProxy && eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.RESOLVE, HierarchyPackage.TRC_AGENT__AGENT_PROXY, oldAgentProxy, agentProxy));
		}
		return agentProxy;
	}

	public TRCAgentProxy basicGetAgentProxy() {
		return agentProxy;
	}

	public NotificationChain basicSetAgentProxy(TRCAgentProxy newAgentProxy, NotificationChain msgs) {
		TRCAgentProxy oldAgentProxy = agentProxy;
		agentProxy = newAgentProxy;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, HierarchyPackage.TRC_AGENT__AGENT_PROXY, oldAgentProxy, newAgentProxy);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	public void setAgentProxy(TRCAgentProxy newAgentProxy) {
		if (newAgentProxy != agentProxy) {
			NotificationChain msgs = null;
			if (agentProxy != null)
				msgs = ((InternalEObject) agentProxy).eInverseRemove(this, HierarchyPackage.TRC_AGENT_PROXY__AGENT, TRCAgentProxy.class, msgs);
			if (newAgentProxy != null)
				msgs = ((InternalEObject) newAgentProxy).eInverseAdd(this, HierarchyPackage.TRC_AGENT_PROXY__AGENT, TRCAgentProxy.class, msgs);
			msgs = basicSetAgentProxy(newAgentProxy, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, HierarchyPackage.TRC_AGENT__AGENT_PROXY, newAgentProxy, newAgentProxy));
	}

	public AbstractTRCProcess getProcess() {
		return process;
	}

	public NotificationChain basicSetProcess(AbstractTRCProcess newProcess, NotificationChain msgs) {
		AbstractTRCProcess oldProcess = process;
		process = newProcess;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, HierarchyPackage.TRC_AGENT__PROCESS, oldProcess, newProcess);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	public void setProcess(AbstractTRCProcess newProcess) {
		if (newProcess != process) {
			NotificationChain msgs = null;
			if (process != null)
				msgs = ((InternalEObject) process).eInverseRemove(this, HierarchyPackage.ABSTRACT_TRC_PROCESS__AGENT, AbstractTRCProcess.class, msgs);
			if (newProcess != null)
				msgs = ((InternalEObject) newProcess).eInverseAdd(this, HierarchyPackage.ABSTRACT_TRC_PROCESS__AGENT, AbstractTRCProcess.class, msgs);
			msgs = basicSetProcess(newProcess, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, HierarchyPackage.TRC_AGENT__PROCESS, newProcess, newProcess));
	}

	public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case HierarchyPackage.TRC_AGENT__AGENT_PROXY:
			if (agentProxy != null)
				msgs = ((InternalEObject) agentProxy).eInverseRemove(this, HierarchyPackage.TRC_AGENT_PROXY__AGENT, TRCAgentProxy.class, msgs);
			return basicSetAgentProxy((TRCAgentProxy) otherEnd, msgs);
		case HierarchyPackage.TRC_AGENT__PROCESS:
			if (process != null)
				msgs = ((InternalEObject) process).eInverseRemove(this, HierarchyPackage.ABSTRACT_TRC_PROCESS__AGENT, AbstractTRCProcess.class, msgs);
			return basicSetProcess((AbstractTRCProcess) otherEnd, msgs);
		}
		return super.eInverseAdd(otherEnd, featureID, msgs);
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case HierarchyPackage.TRC_AGENT__AGENT_PROXY:
			return basicSetAgentProxy(null, msgs);
		case HierarchyPackage.TRC_AGENT__PROCESS:
			return basicSetProcess(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public String getName() {
		return name;
	}

	/**
	 * Assigns without any notification, unlike the EMF-generated TPTP class, which sends a SET
	 * notification to adapters when eNotificationRequired() is true. setType, setRuntimeId,
	 * setCollectionMode, setStartTime and setStopTime are silent in the same way. So adapters on
	 * this stub hear only of changes to agentProxy and process.
	 */
	public void setName(String newName) {
		name = newName;
	}

	public String getType() {
		return type;
	}

	public void setType(String newType) {
		type = newType;
	}

	public String getRuntimeId() {
		return runtimeId;
	}

	public void setRuntimeId(String newRuntimeId) {
		runtimeId = newRuntimeId;
	}

	public TRCCollectionMode getCollectionMode() {
		return collectionMode;
	}

	public void setCollectionMode(TRCCollectionMode newCollectionMode) {
		collectionMode = newCollectionMode;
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
		case HierarchyPackage.TRC_AGENT__NAME:
			return getName();
		case HierarchyPackage.TRC_AGENT__TYPE:
			return getType();
		case HierarchyPackage.TRC_AGENT__RUNTIME_ID:
			return getRuntimeId();
		case HierarchyPackage.TRC_AGENT__COLLECTION_MODE:
			return getCollectionMode();
		case HierarchyPackage.TRC_AGENT__START_TIME:
			return Double.valueOf(getStartTime());
		case HierarchyPackage.TRC_AGENT__STOP_TIME:
			return Double.valueOf(getStopTime());
		case HierarchyPackage.TRC_AGENT__AGENT_PROXY:
			return resolve ? getAgentProxy() : basicGetAgentProxy();
		case HierarchyPackage.TRC_AGENT__PROCESS:
			return getProcess();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case HierarchyPackage.TRC_AGENT__NAME:
			setName((String) newValue);
			return;
		case HierarchyPackage.TRC_AGENT__TYPE:
			setType((String) newValue);
			return;
		case HierarchyPackage.TRC_AGENT__RUNTIME_ID:
			setRuntimeId((String) newValue);
			return;
		case HierarchyPackage.TRC_AGENT__COLLECTION_MODE:
			setCollectionMode((TRCCollectionMode) newValue);
			return;
		case HierarchyPackage.TRC_AGENT__START_TIME:
			setStartTime(((Double) newValue).doubleValue());
			return;
		case HierarchyPackage.TRC_AGENT__STOP_TIME:
			setStopTime(((Double) newValue).doubleValue());
			return;
		case HierarchyPackage.TRC_AGENT__AGENT_PROXY:
			setAgentProxy((TRCAgentProxy) newValue);
			return;
		case HierarchyPackage.TRC_AGENT__PROCESS:
			setProcess((AbstractTRCProcess) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * For the six plain attributes, unsetting goes through those silent setters. Resetting name,
	 * type, runtime id, collection mode or the times therefore sends no notification in this stub
	 * either.
	 */
	public void eUnset(int featureID) {
		switch (featureID) {
		case HierarchyPackage.TRC_AGENT__NAME:
			setName(NAME_EDEFAULT);
			return;
		case HierarchyPackage.TRC_AGENT__TYPE:
			setType(TYPE_EDEFAULT);
			return;
		case HierarchyPackage.TRC_AGENT__RUNTIME_ID:
			setRuntimeId(RUNTIME_ID_EDEFAULT);
			return;
		case HierarchyPackage.TRC_AGENT__COLLECTION_MODE:
			setCollectionMode(COLLECTION_MODE_EDEFAULT);
			return;
		case HierarchyPackage.TRC_AGENT__START_TIME:
			setStartTime(START_TIME_EDEFAULT);
			return;
		case HierarchyPackage.TRC_AGENT__STOP_TIME:
			setStopTime(STOP_TIME_EDEFAULT);
			return;
		case HierarchyPackage.TRC_AGENT__AGENT_PROXY:
			setAgentProxy((TRCAgentProxy) null);
			return;
		case HierarchyPackage.TRC_AGENT__PROCESS:
			setProcess((AbstractTRCProcess) null);
			return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case HierarchyPackage.TRC_AGENT__NAME:
			return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
		case HierarchyPackage.TRC_AGENT__TYPE:
			return TYPE_EDEFAULT == null ? type != null : !TYPE_EDEFAULT.equals(type);
		case HierarchyPackage.TRC_AGENT__RUNTIME_ID:
			return RUNTIME_ID_EDEFAULT == null ? runtimeId != null : !RUNTIME_ID_EDEFAULT.equals(runtimeId);
		case HierarchyPackage.TRC_AGENT__COLLECTION_MODE:
			return collectionMode != COLLECTION_MODE_EDEFAULT;
		case HierarchyPackage.TRC_AGENT__START_TIME:
			return startTime != START_TIME_EDEFAULT;
		case HierarchyPackage.TRC_AGENT__STOP_TIME:
			return stopTime != STOP_TIME_EDEFAULT;
		case HierarchyPackage.TRC_AGENT__AGENT_PROXY:
			return agentProxy != null;
		case HierarchyPackage.TRC_AGENT__PROCESS:
			return process != null;
		}
		return super.eIsSet(featureID);
	}
}
