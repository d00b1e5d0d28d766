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

/**
 * Holds the agent proxy and contains the process; each setter also sets the other side (the
 * proxy's agent, the process's agent).
 */
public class TRCAgentImpl extends EObjectImpl implements TRCAgent {
	protected TRCAgentProxy agentProxy = null;

	protected AbstractTRCProcess process = null;

	public TRCAgentImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return HierarchyPackage.eINSTANCE.getTRCAgent();
	}

	public TRCAgentProxy getAgentProxy() {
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

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case HierarchyPackage.TRC_AGENT__AGENT_PROXY:
			return getAgentProxy();
		case HierarchyPackage.TRC_AGENT__PROCESS:
			return getProcess();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case HierarchyPackage.TRC_AGENT__AGENT_PROXY:
			setAgentProxy((TRCAgentProxy) newValue);
			return;
		case HierarchyPackage.TRC_AGENT__PROCESS:
			setProcess((AbstractTRCProcess) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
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
		case HierarchyPackage.TRC_AGENT__AGENT_PROXY:
			return agentProxy != null;
		case HierarchyPackage.TRC_AGENT__PROCESS:
			return process != null;
		}
		return super.eIsSet(featureID);
	}
}
