// Stand-in for the TPTP class org.eclipse.hyades.models.hierarchy.impl.AbstractTRCProcessImpl: a
// plain holder of the values this project reads.
package org.eclipse.hyades.models.hierarchy.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.hyades.models.hierarchy.AbstractTRCProcess;
import org.eclipse.hyades.models.hierarchy.HierarchyPackage;
import org.eclipse.hyades.models.hierarchy.TRCAgent;

/**
 * Holds the pid; the agent is the container, so setting it also sets the agent's process (the
 * agent field is not used).
 */
public abstract class AbstractTRCProcessImpl extends EObjectImpl implements AbstractTRCProcess {
	protected static final int PID_EDEFAULT = 0;
	protected int pid = PID_EDEFAULT;

	protected TRCAgent agent = null;

	protected AbstractTRCProcessImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return HierarchyPackage.eINSTANCE.getAbstractTRCProcess();
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int newPid) {
		// The pid is stored without a change notification in this stub, unlike EMF-generated
		// setters, which notify adapters with the old and new value when notification is required,
		// so listeners see no pid change here.
		pid = newPid;
	}

	public TRCAgent getAgent() {
		if (eContainerFeatureID() != HierarchyPackage.ABSTRACT_TRC_PROCESS__AGENT)
			return null;
		return (TRCAgent) eInternalContainer();
	}

	public NotificationChain basicSetAgent(TRCAgent newAgent, NotificationChain msgs) {
		return eBasicSetContainer((InternalEObject) newAgent, HierarchyPackage.ABSTRACT_TRC_PROCESS__AGENT, msgs);
	}

	public void setAgent(TRCAgent newAgent) {
		if (newAgent != eInternalContainer()
				|| (eContainerFeatureID() != HierarchyPackage.ABSTRACT_TRC_PROCESS__AGENT && newAgent != null)) {
			if (EcoreUtil.isAncestor(this, newAgent))
				throw new IllegalArgumentException("Recursive containment not allowed for " + toString());
			NotificationChain msgs = null;
			if (eInternalContainer() != null)
				msgs = eBasicRemoveFromContainer(msgs);
			if (newAgent != null)
				msgs = ((InternalEObject) newAgent).eInverseAdd(this, HierarchyPackage.TRC_AGENT__PROCESS, TRCAgent.class, msgs);
			msgs = basicSetAgent(newAgent, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, HierarchyPackage.ABSTRACT_TRC_PROCESS__AGENT, newAgent, newAgent));
	}

	public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case HierarchyPackage.ABSTRACT_TRC_PROCESS__AGENT:
			if (eInternalContainer() != null)
				msgs = eBasicRemoveFromContainer(msgs);
			return basicSetAgent((TRCAgent) otherEnd, msgs);
		}
		return super.eInverseAdd(otherEnd, featureID, msgs);
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case HierarchyPackage.ABSTRACT_TRC_PROCESS__AGENT:
			return basicSetAgent(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public NotificationChain eBasicRemoveFromContainerFeature(NotificationChain msgs) {
		switch (eContainerFeatureID()) {
		case HierarchyPackage.ABSTRACT_TRC_PROCESS__AGENT:
			return eInternalContainer().eInverseRemove(this, HierarchyPackage.TRC_AGENT__PROCESS, TRCAgent.class, msgs);
		}
		return super.eBasicRemoveFromContainerFeature(msgs);
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case HierarchyPackage.ABSTRACT_TRC_PROCESS__PID:
			return Integer.valueOf(getPid());
		case HierarchyPackage.ABSTRACT_TRC_PROCESS__AGENT:
			return getAgent();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case HierarchyPackage.ABSTRACT_TRC_PROCESS__PID:
			setPid(((Integer) newValue).intValue());
			return;
		case HierarchyPackage.ABSTRACT_TRC_PROCESS__AGENT:
			setAgent((TRCAgent) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
		case HierarchyPackage.ABSTRACT_TRC_PROCESS__PID:
			setPid(PID_EDEFAULT);
			return;
		case HierarchyPackage.ABSTRACT_TRC_PROCESS__AGENT:
			setAgent((TRCAgent) null);
			return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case HierarchyPackage.ABSTRACT_TRC_PROCESS__PID:
			return pid != PID_EDEFAULT;
		case HierarchyPackage.ABSTRACT_TRC_PROCESS__AGENT:
			return getAgent() != null;
		}
		return super.eIsSet(featureID);
	}
}
