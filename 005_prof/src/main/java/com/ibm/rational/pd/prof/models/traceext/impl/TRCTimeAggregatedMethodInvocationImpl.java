/*
 * Stores an aggregated invocation's count and its base, cumulative, min and max times in plain
 * fields. The values are available through typed accessors and through EMF's reflective eGet,
 * eSet, eUnset and eIsSet. Each setter keeps the old value and, when listeners are attached, sends
 * a SET notification carrying the feature ID from TraceExtPackage. The reflective methods handle
 * these five feature IDs and pass any other ID to TRCMethodInvocationImpl, so inherited features
 * keep working. The metaclass comes from TraceExtPackage.eINSTANCE.
 */
package com.ibm.rational.pd.prof.models.traceext.impl;

import com.ibm.rational.pd.prof.models.traceext.TRCTimeAggregatedMethodInvocation;
import com.ibm.rational.pd.prof.models.traceext.TraceExtPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.hyades.models.trace.impl.TRCMethodInvocationImpl;

/**
 * Aggregated invocation: count and times as features 4 to 8 after the invocation's own, which
 * are left to TRCMethodInvocationImpl.
 */
public class TRCTimeAggregatedMethodInvocationImpl extends TRCMethodInvocationImpl implements TRCTimeAggregatedMethodInvocation
{
    /**
     * Each default of 0 is the value eUnset writes back and the value eIsSet compares against, so
     * a field that holds 0 reads as not set.
     */
    protected static final long COUNT_EDEFAULT = 0L;

    protected long count = COUNT_EDEFAULT;

    protected static final double BASE_TIME_EDEFAULT = 0.0;

    protected double baseTime = BASE_TIME_EDEFAULT;

    protected static final double CUMULATIVE_TIME_EDEFAULT = 0.0;

    protected double cumulativeTime = CUMULATIVE_TIME_EDEFAULT;

    protected static final double MIN_TIME_EDEFAULT = 0.0;

    protected double minTime = MIN_TIME_EDEFAULT;

    protected static final double MAX_TIME_EDEFAULT = 0.0;

    protected double maxTime = MAX_TIME_EDEFAULT;

    /**
     * Protected; TraceExtFactoryImpl, in the same package, creates the instances.
     */
    protected TRCTimeAggregatedMethodInvocationImpl()
    {
        super();
    }

    /**
     * Supplies this object's metaclass, which eDerivedStructuralFeatureID relies on to map a
     * feature to the IDs switched on below.
     */
    protected EClass eStaticClass()
    {
        return TraceExtPackage.eINSTANCE.getTRCTimeAggregatedMethodInvocation();
    }

    public long getCount()
    {
        return count;
    }

    /**
     * Assigns first and then notifies with the old and new value. eNotificationRequired skips
     * building the notification when nothing listens, and the other four setters follow the same
     * pattern.
     */
    public void setCount(long newCount)
    {
        long oldCount = count;
        count = newCount;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, TraceExtPackage.TRC_TIME_AGGREGATED_METHOD_INVOCATION__COUNT, oldCount, count));
    }

    public double getBaseTime()
    {
        return baseTime;
    }

    public void setBaseTime(double newBaseTime)
    {
        double oldBaseTime = baseTime;
        baseTime = newBaseTime;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, TraceExtPackage.TRC_TIME_AGGREGATED_METHOD_INVOCATION__BASE_TIME, oldBaseTime, baseTime));
    }

    public double getCumulativeTime()
    {
        return cumulativeTime;
    }

    public void setCumulativeTime(double newCumulativeTime)
    {
        double oldCumulativeTime = cumulativeTime;
        cumulativeTime = newCumulativeTime;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, TraceExtPackage.TRC_TIME_AGGREGATED_METHOD_INVOCATION__CUMULATIVE_TIME, oldCumulativeTime, cumulativeTime));
    }

    public double getMinTime()
    {
        return minTime;
    }

    public void setMinTime(double newMinTime)
    {
        double oldMinTime = minTime;
        minTime = newMinTime;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, TraceExtPackage.TRC_TIME_AGGREGATED_METHOD_INVOCATION__MIN_TIME, oldMinTime, minTime));
    }

    public double getMaxTime()
    {
        return maxTime;
    }

    public void setMaxTime(double newMaxTime)
    {
        double oldMaxTime = maxTime;
        maxTime = newMaxTime;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, TraceExtPackage.TRC_TIME_AGGREGATED_METHOD_INVOCATION__MAX_TIME, oldMaxTime, maxTime));
    }

    /**
     * eDerivedStructuralFeatureID turns the feature into its ID within this class. The primitive
     * fields come back boxed, for example a count of 3 as Long 3 and a base time of 0.5 as Double
     * 0.5.
     */
    public Object eGet(EStructuralFeature eFeature, boolean resolve)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case TraceExtPackage.TRC_TIME_AGGREGATED_METHOD_INVOCATION__COUNT :
                return Long.valueOf(getCount());
            case TraceExtPackage.TRC_TIME_AGGREGATED_METHOD_INVOCATION__BASE_TIME :
                return Double.valueOf(getBaseTime());
            case TraceExtPackage.TRC_TIME_AGGREGATED_METHOD_INVOCATION__CUMULATIVE_TIME :
                return Double.valueOf(getCumulativeTime());
            case TraceExtPackage.TRC_TIME_AGGREGATED_METHOD_INVOCATION__MIN_TIME :
                return Double.valueOf(getMinTime());
            case TraceExtPackage.TRC_TIME_AGGREGATED_METHOD_INVOCATION__MAX_TIME :
                return Double.valueOf(getMaxTime());
        }
        // Any other ID, such as an inherited invocation feature, is answered by the superclass.
        return super.eGet(eFeature, resolve);
    }

    /**
     * newValue must be a Long for count and a Double for the times. Another type throws
     * ClassCastException, and null throws NullPointerException on unboxing.
     */
    public void eSet(EStructuralFeature eFeature, Object newValue)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case TraceExtPackage.TRC_TIME_AGGREGATED_METHOD_INVOCATION__COUNT :
                setCount(((Long) newValue).longValue());
                return;
            case TraceExtPackage.TRC_TIME_AGGREGATED_METHOD_INVOCATION__BASE_TIME :
                setBaseTime(((Double) newValue).doubleValue());
                return;
            case TraceExtPackage.TRC_TIME_AGGREGATED_METHOD_INVOCATION__CUMULATIVE_TIME :
                setCumulativeTime(((Double) newValue).doubleValue());
                return;
            case TraceExtPackage.TRC_TIME_AGGREGATED_METHOD_INVOCATION__MIN_TIME :
                setMinTime(((Double) newValue).doubleValue());
                return;
            case TraceExtPackage.TRC_TIME_AGGREGATED_METHOD_INVOCATION__MAX_TIME :
                setMaxTime(((Double) newValue).doubleValue());
                return;
        }
        super.eSet(eFeature, newValue);
    }

    /**
     * Unsetting writes the default of 0 back through the setter, so listeners receive a SET
     * notification.
     */
    public void eUnset(EStructuralFeature eFeature)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case TraceExtPackage.TRC_TIME_AGGREGATED_METHOD_INVOCATION__COUNT :
                setCount(COUNT_EDEFAULT);
                return;
            case TraceExtPackage.TRC_TIME_AGGREGATED_METHOD_INVOCATION__BASE_TIME :
                setBaseTime(BASE_TIME_EDEFAULT);
                return;
            case TraceExtPackage.TRC_TIME_AGGREGATED_METHOD_INVOCATION__CUMULATIVE_TIME :
                setCumulativeTime(CUMULATIVE_TIME_EDEFAULT);
                return;
            case TraceExtPackage.TRC_TIME_AGGREGATED_METHOD_INVOCATION__MIN_TIME :
                setMinTime(MIN_TIME_EDEFAULT);
                return;
            case TraceExtPackage.TRC_TIME_AGGREGATED_METHOD_INVOCATION__MAX_TIME :
                setMaxTime(MAX_TIME_EDEFAULT);
                return;
        }
        super.eUnset(eFeature);
    }

    /**
     * A feature counts as set only when it differs from 0. For example, a minTime of 0.0 reads as
     * not set even after it was assigned.
     */
    public boolean eIsSet(EStructuralFeature eFeature)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case TraceExtPackage.TRC_TIME_AGGREGATED_METHOD_INVOCATION__COUNT :
                return count != COUNT_EDEFAULT;
            case TraceExtPackage.TRC_TIME_AGGREGATED_METHOD_INVOCATION__BASE_TIME :
                return baseTime != BASE_TIME_EDEFAULT;
            case TraceExtPackage.TRC_TIME_AGGREGATED_METHOD_INVOCATION__CUMULATIVE_TIME :
                return cumulativeTime != CUMULATIVE_TIME_EDEFAULT;
            case TraceExtPackage.TRC_TIME_AGGREGATED_METHOD_INVOCATION__MIN_TIME :
                return minTime != MIN_TIME_EDEFAULT;
            case TraceExtPackage.TRC_TIME_AGGREGATED_METHOD_INVOCATION__MAX_TIME :
                return maxTime != MAX_TIME_EDEFAULT;
        }
        return super.eIsSet(eFeature);
    }

    /**
     * A proxy shows only the superclass text. Otherwise the five values are appended, for example
     * " (count: 2, baseTime: 0.5, cumulativeTime: 1.5, minTime: 0.2, maxTime: 0.3)".
     */
    public String toString()
    {
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (count: ");
        result.append(count);
        result.append(", baseTime: ");
        result.append(baseTime);
        result.append(", cumulativeTime: ");
        result.append(cumulativeTime);
        result.append(", minTime: ");
        result.append(minTime);
        result.append(", maxTime: ");
        result.append(maxTime);
        result.append(')');
        return result.toString();
    }
}
