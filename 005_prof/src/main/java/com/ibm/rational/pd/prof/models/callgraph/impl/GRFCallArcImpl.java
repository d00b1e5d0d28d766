/*
 * Holds the two values of a call graph arc, its call count and propagated time, and serves them
 * both through typed accessors and through EMF's reflective eGet, eSet, eUnset and eIsSet, which
 * route the arc's own feature ids to those accessors and hand everything else to GRFArcImpl. The
 * two percentage methods read the cumulative time of the node at one end of the arc and share the
 * percent helper of GRFCallNodeImpl.
 */
package com.ibm.rational.pd.prof.models.callgraph.impl;

import com.ibm.rational.pd.prof.models.callgraph.CallgraphPackage;
import com.ibm.rational.pd.prof.models.callgraph.GRFCallArc;
import com.ibm.rational.pd.prof.models.callgraph.GRFCallNode;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;
import com.ibm.rational.pd.prof.models.directedgraph.impl.GRFArcImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * Call graph arc: calls and propagated time as features 3 and 4 after the arc's own.
 */
public class GRFCallArcImpl extends GRFArcImpl implements GRFCallArc
{
    /**
     * Zero defaults: eUnset restores them and eIsSet reports a feature as set only when it differs
     * from them.
     */
    protected static final long CALLS_EDEFAULT = 0L;

    protected long calls = CALLS_EDEFAULT;

    protected static final double PROPAGATED_TIME_EDEFAULT = 0.0;

    protected double propagatedTime = PROPAGATED_TIME_EDEFAULT;

    protected GRFCallArcImpl()
    {
        super();
    }

    protected EClass eStaticClass()
    {
        return CallgraphPackage.eINSTANCE.getGRFCallArc();
    }

    public long getCalls()
    {
        return calls;
    }

    public void setCalls(long newCalls)
    {
        long oldCalls = calls;
        calls = newCalls;
        // A notification goes out only when adapters listen, and it is sent even when the new
        // value equals the old.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, CallgraphPackage.GRF_CALL_ARC__CALLS, oldCalls, calls));
    }

    public double getPropagatedTime()
    {
        return propagatedTime;
    }

    public void setPropagatedTime(double newPropagatedTime)
    {
        double oldPropagatedTime = propagatedTime;
        propagatedTime = newPropagatedTime;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, CallgraphPackage.GRF_CALL_ARC__PROPAGATED_TIME, oldPropagatedTime, propagatedTime));
    }

    public double getPercentOfCaller()
    {
        // Divides by the callee's cumulative time, read from the to node: propagated time 2.0 into
        // a callee with 8.0 gives 25.0. A to node that is null or not a call node makes the total
        // 0 and the result 0.
        GRFNode callee = getToNode();
        return GRFCallNodeImpl.percent(propagatedTime, callee instanceof GRFCallNode ? ((GRFCallNode) callee).getCumulativeTime() : 0);
    }

    public double getPercentOfCallee()
    {
        // Same rule against the from node: 2.0 out of a caller with 10.0 gives 20.0.
        GRFNode caller = getFromNode();
        return GRFCallNodeImpl.percent(propagatedTime, caller instanceof GRFCallNode ? ((GRFCallNode) caller).getCumulativeTime() : 0);
    }

    public Object eGet(EStructuralFeature eFeature, boolean resolve)
    {
        // eDerivedStructuralFeatureID turns the feature into this class's id, so the inherited arc
        // features fall through to the superclass.
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case CallgraphPackage.GRF_CALL_ARC__CALLS :
                return Long.valueOf(getCalls());
            case CallgraphPackage.GRF_CALL_ARC__PROPAGATED_TIME :
                return Double.valueOf(getPropagatedTime());
        }
        return super.eGet(eFeature, resolve);
    }

    public void eSet(EStructuralFeature eFeature, Object newValue)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case CallgraphPackage.GRF_CALL_ARC__CALLS :
                // newValue must be a Long here and a Double below; another boxed type throws
                // ClassCastException and null throws NullPointerException.
                setCalls(((Long) newValue).longValue());
                return;
            case CallgraphPackage.GRF_CALL_ARC__PROPAGATED_TIME :
                setPropagatedTime(((Double) newValue).doubleValue());
                return;
        }
        super.eSet(eFeature, newValue);
    }

    public void eUnset(EStructuralFeature eFeature)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case CallgraphPackage.GRF_CALL_ARC__CALLS :
                setCalls(CALLS_EDEFAULT);
                return;
            case CallgraphPackage.GRF_CALL_ARC__PROPAGATED_TIME :
                setPropagatedTime(PROPAGATED_TIME_EDEFAULT);
                return;
        }
        super.eUnset(eFeature);
    }

    public boolean eIsSet(EStructuralFeature eFeature)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case CallgraphPackage.GRF_CALL_ARC__CALLS :
                return calls != CALLS_EDEFAULT;
            case CallgraphPackage.GRF_CALL_ARC__PROPAGATED_TIME :
                // Compared with !=, so NaN counts as set while -0.0 equals 0.0 and counts as
                // unset.
                return propagatedTime != PROPAGATED_TIME_EDEFAULT;
        }
        return super.eIsSet(eFeature);
    }

    public String toString()
    {
        // An unresolved proxy prints only the superclass text; otherwise something like " (calls:
        // 3, propagatedTime: 2.0)" is appended.
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (calls: ");
        result.append(calls);
        result.append(", propagatedTime: ");
        result.append(propagatedTime);
        result.append(')');
        return result.toString();
    }
}
