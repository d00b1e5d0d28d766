/*
 * Adds a base time field to the trace thread and exposes it through a notifying setter and EMF's
 * reflective methods. Those methods handle only TRC_TIME_AGGREGATED_THREAD__BASE_TIME and pass
 * every other feature ID to TRCThreadImpl. The metaclass is looked up in
 * TraceExtPackage.eINSTANCE.
 */
package com.ibm.rational.pd.prof.models.traceext.impl;

import com.ibm.rational.pd.prof.models.traceext.TRCTimeAggregatedThread;
import com.ibm.rational.pd.prof.models.traceext.TraceExtPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.hyades.models.trace.impl.TRCThreadImpl;

/**
 * Aggregated thread: its base time as feature 3 after the thread's own, which are left to
 * TRCThreadImpl.
 */
public class TRCTimeAggregatedThreadImpl extends TRCThreadImpl implements TRCTimeAggregatedThread
{
    /**
     * 0.0 is both the initial value and the value eUnset writes back, and eIsSet reports false
     * while baseTime equals it.
     */
    protected static final double BASE_TIME_EDEFAULT = 0.0;

    protected double baseTime = BASE_TIME_EDEFAULT;

    /**
     * Protected; TraceExtFactoryImpl, in the same package, creates the instances.
     */
    protected TRCTimeAggregatedThreadImpl()
    {
        super();
    }

    protected EClass eStaticClass()
    {
        return TraceExtPackage.eINSTANCE.getTRCTimeAggregatedThread();
    }

    public double getBaseTime()
    {
        return baseTime;
    }

    /**
     * Sends a SET notification with the old and new value only when listeners are attached.
     */
    public void setBaseTime(double newBaseTime)
    {
        double oldBaseTime = baseTime;
        baseTime = newBaseTime;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, TraceExtPackage.TRC_TIME_AGGREGATED_THREAD__BASE_TIME, oldBaseTime, baseTime));
    }

    public Object eGet(EStructuralFeature eFeature, boolean resolve)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case TraceExtPackage.TRC_TIME_AGGREGATED_THREAD__BASE_TIME :
                return Double.valueOf(getBaseTime());
        }
        return super.eGet(eFeature, resolve);
    }

    public void eSet(EStructuralFeature eFeature, Object newValue)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case TraceExtPackage.TRC_TIME_AGGREGATED_THREAD__BASE_TIME :
                // newValue must be a Double; another type fails the cast, and null fails on
                // unboxing.
                setBaseTime(((Double) newValue).doubleValue());
                return;
        }
        super.eSet(eFeature, newValue);
    }

    /**
     * Writes 0.0 back through the setter, so listeners see a SET notification.
     */
    public void eUnset(EStructuralFeature eFeature)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case TraceExtPackage.TRC_TIME_AGGREGATED_THREAD__BASE_TIME :
                setBaseTime(BASE_TIME_EDEFAULT);
                return;
        }
        super.eUnset(eFeature);
    }

    public boolean eIsSet(EStructuralFeature eFeature)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case TraceExtPackage.TRC_TIME_AGGREGATED_THREAD__BASE_TIME :
                return baseTime != BASE_TIME_EDEFAULT;
        }
        return super.eIsSet(eFeature);
    }

    /**
     * For a base time of 0.25 this appends " (baseTime: 0.25)", unless the object is a proxy.
     */
    public String toString()
    {
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (baseTime: ");
        result.append(baseTime);
        result.append(')');
        return result.toString();
    }
}
