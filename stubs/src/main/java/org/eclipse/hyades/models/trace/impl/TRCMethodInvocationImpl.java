// Stand-in for the TPTP class org.eclipse.hyades.models.trace.impl.TRCMethodInvocationImpl: a plain
// EMF object with the members this project calls.
package org.eclipse.hyades.models.trace.impl;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;
import org.eclipse.hyades.models.trace.TRCMethod;
import org.eclipse.hyades.models.trace.TRCMethodInvocation;
import org.eclipse.hyades.models.trace.TRCProcess;
import org.eclipse.hyades.models.trace.TRCThread;
import org.eclipse.hyades.models.trace.TracePackage;

/**
 * Holds the method, thread and process as plain references, and contains the invocations it
 * made.
 */
public class TRCMethodInvocationImpl extends EObjectImpl implements TRCMethodInvocation {
	protected TRCMethod method = null;

	protected TRCThread thread = null;

	protected TRCProcess process = null;

	protected EList invokes = null;

	public TRCMethodInvocationImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return TracePackage.eINSTANCE.getTRCMethodInvocation();
	}

	public TRCMethod getMethod() {
		return method;
	}

	public void setMethod(TRCMethod newMethod) {
		TRCMethod oldMethod = method;
		method = newMethod;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TracePackage.TRC_METHOD_INVOCATION__METHOD, oldMethod, method));
	}

	public TRCThread getThread() {
		return thread;
	}

	public void setThread(TRCThread newThread) {
		TRCThread oldThread = thread;
		thread = newThread;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TracePackage.TRC_METHOD_INVOCATION__THREAD, oldThread, thread));
	}

	public TRCProcess getProcess() {
		return process;
	}

	public void setProcess(TRCProcess newProcess) {
		TRCProcess oldProcess = process;
		process = newProcess;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TracePackage.TRC_METHOD_INVOCATION__PROCESS, oldProcess, process));
	}

	public EList getInvokes() {
		if (invokes == null) {
			invokes = new EObjectContainmentEList(TRCMethodInvocation.class, this, TracePackage.TRC_METHOD_INVOCATION__INVOKES);
		}
		return invokes;
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case TracePackage.TRC_METHOD_INVOCATION__INVOKES:
			return ((InternalEList) getInvokes()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case TracePackage.TRC_METHOD_INVOCATION__METHOD:
			return getMethod();
		case TracePackage.TRC_METHOD_INVOCATION__THREAD:
			return getThread();
		case TracePackage.TRC_METHOD_INVOCATION__PROCESS:
			return getProcess();
		case TracePackage.TRC_METHOD_INVOCATION__INVOKES:
			return getInvokes();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case TracePackage.TRC_METHOD_INVOCATION__METHOD:
			setMethod((TRCMethod) newValue);
			return;
		case TracePackage.TRC_METHOD_INVOCATION__THREAD:
			setThread((TRCThread) newValue);
			return;
		case TracePackage.TRC_METHOD_INVOCATION__PROCESS:
			setProcess((TRCProcess) newValue);
			return;
		case TracePackage.TRC_METHOD_INVOCATION__INVOKES:
			getInvokes().clear();
			getInvokes().addAll((Collection) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
		case TracePackage.TRC_METHOD_INVOCATION__METHOD:
			setMethod((TRCMethod) null);
			return;
		case TracePackage.TRC_METHOD_INVOCATION__THREAD:
			setThread((TRCThread) null);
			return;
		case TracePackage.TRC_METHOD_INVOCATION__PROCESS:
			setProcess((TRCProcess) null);
			return;
		case TracePackage.TRC_METHOD_INVOCATION__INVOKES:
			getInvokes().clear();
			return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case TracePackage.TRC_METHOD_INVOCATION__METHOD:
			return method != null;
		case TracePackage.TRC_METHOD_INVOCATION__THREAD:
			return thread != null;
		case TracePackage.TRC_METHOD_INVOCATION__PROCESS:
			return process != null;
		case TracePackage.TRC_METHOD_INVOCATION__INVOKES:
			return invokes != null && !invokes.isEmpty();
		}
		return super.eIsSet(featureID);
	}
}
