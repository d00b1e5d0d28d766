/*
 * Holds the summed calls and times of one call graph node and serves them both through typed
 * accessors and through EMF's reflective eGet, eSet, eUnset and eIsSet, which route feature ids to
 * the same accessors and pass the rest on to GRFNodeImpl. The average time and the percentages of
 * a root are computed from the stored fields on each call. The static percent helper is shared
 * with GRFCallArcImpl for the arc percentages. Nothing here keeps the times consistent with each
 * other, so callers set each one.
 */
package com.ibm.rational.pd.prof.models.callgraph.impl;

import com.ibm.rational.pd.prof.models.callgraph.CallgraphPackage;
import com.ibm.rational.pd.prof.models.callgraph.GRFCallNode;
import com.ibm.rational.pd.prof.models.directedgraph.DirectedGraphPackage;
import com.ibm.rational.pd.prof.models.directedgraph.impl.GRFNodeImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * Call graph node: calls and times as features 5 to 9 after the node's own. The derived type
 * (feature 0) is answered here; the other inherited features are left to GRFNodeImpl.
 */
public class GRFCallNodeImpl extends GRFNodeImpl implements GRFCallNode
{
    /**
     * Every stored value starts at zero, which eIsSet treats as unset and eUnset restores.
     */
    protected static final long CALLS_EDEFAULT = 0L;

    protected long calls = CALLS_EDEFAULT;

    protected static final double BASE_TIME_EDEFAULT = 0.0;

    protected double baseTime = BASE_TIME_EDEFAULT;

    protected static final double CUMULATIVE_TIME_EDEFAULT = 0.0;

    protected double cumulativeTime = CUMULATIVE_TIME_EDEFAULT;

    protected static final double MIN_TIME_EDEFAULT = 0.0;

    protected double minTime = MIN_TIME_EDEFAULT;

    protected static final double MAX_TIME_EDEFAULT = 0.0;

    protected double maxTime = MAX_TIME_EDEFAULT;

    protected GRFCallNodeImpl()
    {
        super();
    }

    protected EClass eStaticClass()
    {
        return CallgraphPackage.eINSTANCE.getGRFCallNode();
    }

    public long getCalls()
    {
        return calls;
    }

    public void setCalls(long newCalls)
    {
        long oldCalls = calls;
        calls = newCalls;
        // Listeners are told only when adapters are attached, and nothing skips the notification
        // when the value is unchanged.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, CallgraphPackage.GRF_CALL_NODE__CALLS, oldCalls, calls));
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
            eNotify(new ENotificationImpl(this, Notification.SET, CallgraphPackage.GRF_CALL_NODE__BASE_TIME, oldBaseTime, baseTime));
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
            eNotify(new ENotificationImpl(this, Notification.SET, CallgraphPackage.GRF_CALL_NODE__CUMULATIVE_TIME, oldCumulativeTime, cumulativeTime));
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
            eNotify(new ENotificationImpl(this, Notification.SET, CallgraphPackage.GRF_CALL_NODE__MIN_TIME, oldMinTime, minTime));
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
            eNotify(new ENotificationImpl(this, Notification.SET, CallgraphPackage.GRF_CALL_NODE__MAX_TIME, oldMaxTime, maxTime));
    }

    public double getAvgTime()
    {
        // Divides base time, not cumulative time, by the call count: 1.5 seconds over 3 calls
        // gives 0.5. Zero calls gives 0 instead of dividing by zero.
        return calls == 0 ? 0 : baseTime / calls;
    }

    public double getBasePercentOfRoot(GRFCallNode root)
    {
        // A null root counts as a total of 0, so the result is 0; a base of 0.5 under a root
        // cumulative of 4.0 gives 12.5.
        return percent(baseTime, root == null ? 0 : root.getCumulativeTime());
    }

    public double getCumulativePercentOfRoot(GRFCallNode root)
    {
        // Same rule on cumulative time: 3.0 under a root of 4.0 gives 75.0, and the root measured
        // against itself gives 100 whenever its time is positive.
        return percent(cumulativeTime, root == null ? 0 : root.getCumulativeTime());
    }

    /**
     * value as a percentage of total; 0 when total is not positive.
     */
    static double percent(double value, double total)
    {
        // The test is total > 0, so a negative or NaN total also gives 0; 3 of 12 gives 25. value
        // is not checked, so the result can exceed 100 or be negative.
        return total > 0 ? value * 100 / total : 0;
    }

    public Object eGet(EStructuralFeature eFeature, boolean resolve)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            // Type has no field here; getType computes it on each read.
            case DirectedGraphPackage.GRF_NODE__TYPE :
                return getType();
            case CallgraphPackage.GRF_CALL_NODE__CALLS :
                return Long.valueOf(getCalls());
            case CallgraphPackage.GRF_CALL_NODE__BASE_TIME :
                return Double.valueOf(getBaseTime());
            case CallgraphPackage.GRF_CALL_NODE__CUMULATIVE_TIME :
                return Double.valueOf(getCumulativeTime());
            case CallgraphPackage.GRF_CALL_NODE__MIN_TIME :
                return Double.valueOf(getMinTime());
            case CallgraphPackage.GRF_CALL_NODE__MAX_TIME :
                return Double.valueOf(getMaxTime());
        }
        return super.eGet(eFeature, resolve);
    }

    public void eSet(EStructuralFeature eFeature, Object newValue)
    {
        // Only the five call node attributes are handled; type is not listed, so setting it goes
        // to GRFNodeImpl. The value must be a Long for calls and a Double for the times, or the
        // cast throws.
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case CallgraphPackage.GRF_CALL_NODE__CALLS :
                setCalls(((Long) newValue).longValue());
                return;
            case CallgraphPackage.GRF_CALL_NODE__BASE_TIME :
                setBaseTime(((Double) newValue).doubleValue());
                return;
            case CallgraphPackage.GRF_CALL_NODE__CUMULATIVE_TIME :
                setCumulativeTime(((Double) newValue).doubleValue());
                return;
            case CallgraphPackage.GRF_CALL_NODE__MIN_TIME :
                setMinTime(((Double) newValue).doubleValue());
                return;
            case CallgraphPackage.GRF_CALL_NODE__MAX_TIME :
                setMaxTime(((Double) newValue).doubleValue());
                return;
        }
        super.eSet(eFeature, newValue);
    }

    public void eUnset(EStructuralFeature eFeature)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case CallgraphPackage.GRF_CALL_NODE__CALLS :
                setCalls(CALLS_EDEFAULT);
                return;
            case CallgraphPackage.GRF_CALL_NODE__BASE_TIME :
                setBaseTime(BASE_TIME_EDEFAULT);
                return;
            case CallgraphPackage.GRF_CALL_NODE__CUMULATIVE_TIME :
                setCumulativeTime(CUMULATIVE_TIME_EDEFAULT);
                return;
            case CallgraphPackage.GRF_CALL_NODE__MIN_TIME :
                setMinTime(MIN_TIME_EDEFAULT);
                return;
            case CallgraphPackage.GRF_CALL_NODE__MAX_TIME :
                setMaxTime(MAX_TIME_EDEFAULT);
                return;
        }
        super.eUnset(eFeature);
    }

    public boolean eIsSet(EStructuralFeature eFeature)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case DirectedGraphPackage.GRF_NODE__TYPE :
                // Type is derived from the key, so it reports unset whatever the key is.
                return false;
            case CallgraphPackage.GRF_CALL_NODE__CALLS :
                return calls != CALLS_EDEFAULT;
            case CallgraphPackage.GRF_CALL_NODE__BASE_TIME :
                // The times are compared with !=, so NaN counts as set and -0.0 as unset.
                return baseTime != BASE_TIME_EDEFAULT;
            case CallgraphPackage.GRF_CALL_NODE__CUMULATIVE_TIME :
                return cumulativeTime != CUMULATIVE_TIME_EDEFAULT;
            case CallgraphPackage.GRF_CALL_NODE__MIN_TIME :
                return minTime != MIN_TIME_EDEFAULT;
            case CallgraphPackage.GRF_CALL_NODE__MAX_TIME :
                return maxTime != MAX_TIME_EDEFAULT;
        }
        return super.eIsSet(eFeature);
    }

    public String toString()
    {
        // An unresolved proxy prints only the superclass text; otherwise the five values are
        // appended in parentheses in the order calls, baseTime, cumulativeTime, minTime, maxTime.
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (calls: ");
        result.append(calls);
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
