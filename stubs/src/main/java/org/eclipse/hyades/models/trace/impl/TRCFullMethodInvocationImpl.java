// Stand-in for the TPTP class org.eclipse.hyades.models.trace.impl.TRCFullMethodInvocationImpl: a
// plain EMF object with the members this project calls.
package org.eclipse.hyades.models.trace.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.hyades.models.trace.TRCFullMethodInvocation;
import org.eclipse.hyades.models.trace.TracePackage;

/**
 * Adds entry time, exit time and overhead, in seconds, to an invocation.
 */
public class TRCFullMethodInvocationImpl extends TRCMethodInvocationImpl implements TRCFullMethodInvocation {
	protected static final double ENTRY_TIME_EDEFAULT = 0.0;
	protected double entryTime = ENTRY_TIME_EDEFAULT;

	protected static final double EXIT_TIME_EDEFAULT = 0.0;
	protected double exitTime = EXIT_TIME_EDEFAULT;

	protected static final double OVERHEAD_EDEFAULT = 0.0;
	protected double overhead = OVERHEAD_EDEFAULT;

	public TRCFullMethodInvocationImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return TracePackage.eINSTANCE.getTRCFullMethodInvocation();
	}

	public double getEntryTime() {
		return entryTime;
	}

	public void setEntryTime(double newEntryTime) {
		double oldEntryTime = entryTime;
		entryTime = newEntryTime;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TracePackage.TRC_FULL_METHOD_INVOCATION__ENTRY_TIME, oldEntryTime, entryTime));
	}

	public double getExitTime() {
		return exitTime;
	}

	public void setExitTime(double newExitTime) {
		double oldExitTime = exitTime;
		exitTime = newExitTime;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TracePackage.TRC_FULL_METHOD_INVOCATION__EXIT_TIME, oldExitTime, exitTime));
	}

	public double getOverhead() {
		return overhead;
	}

	public void setOverhead(double newOverhead) {
		double oldOverhead = overhead;
		overhead = newOverhead;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, TracePackage.TRC_FULL_METHOD_INVOCATION__OVERHEAD, oldOverhead, overhead));
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case TracePackage.TRC_FULL_METHOD_INVOCATION__ENTRY_TIME:
			return Double.valueOf(getEntryTime());
		case TracePackage.TRC_FULL_METHOD_INVOCATION__EXIT_TIME:
			return Double.valueOf(getExitTime());
		case TracePackage.TRC_FULL_METHOD_INVOCATION__OVERHEAD:
			return Double.valueOf(getOverhead());
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case TracePackage.TRC_FULL_METHOD_INVOCATION__ENTRY_TIME:
			setEntryTime(((Double) newValue).doubleValue());
			return;
		case TracePackage.TRC_FULL_METHOD_INVOCATION__EXIT_TIME:
			setExitTime(((Double) newValue).doubleValue());
			return;
		case TracePackage.TRC_FULL_METHOD_INVOCATION__OVERHEAD:
			setOverhead(((Double) newValue).doubleValue());
			return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
		case TracePackage.TRC_FULL_METHOD_INVOCATION__ENTRY_TIME:
			setEntryTime(ENTRY_TIME_EDEFAULT);
			return;
		case TracePackage.TRC_FULL_METHOD_INVOCATION__EXIT_TIME:
			setExitTime(EXIT_TIME_EDEFAULT);
			return;
		case TracePackage.TRC_FULL_METHOD_INVOCATION__OVERHEAD:
			setOverhead(OVERHEAD_EDEFAULT);
			return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case TracePackage.TRC_FULL_METHOD_INVOCATION__ENTRY_TIME:
			return entryTime != ENTRY_TIME_EDEFAULT;
		case TracePackage.TRC_FULL_METHOD_INVOCATION__EXIT_TIME:
			return exitTime != EXIT_TIME_EDEFAULT;
		case TracePackage.TRC_FULL_METHOD_INVOCATION__OVERHEAD:
			return overhead != OVERHEAD_EDEFAULT;
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (entryTime: ");
		result.append(entryTime);
		result.append(", exitTime: ");
		result.append(exitTime);
		result.append(", overhead: ");
		result.append(overhead);
		result.append(')');
		return result.toString();
	}
}
