/*
 * Reference-graph node that adds four int counters to the inherited node: objects merged, their
 * bytes, outgoing references and incoming referers. The setters store the value and then notify
 * when required. The reflective methods answer the four counters and the derived type themselves
 * and pass every other feature ID to GRFNodeImpl through super. The type is read-only: eGet
 * returns the inherited getType result, eIsSet answers false for it, and eSet and eUnset have no
 * case for it, leaving it to super.
 */
package com.ibm.rational.pd.prof.models.refgraph.impl;

import com.ibm.rational.pd.prof.models.directedgraph.DirectedGraphPackage;
import com.ibm.rational.pd.prof.models.directedgraph.impl.GRFNodeImpl;
import com.ibm.rational.pd.prof.models.refgraph.GRFRefNode;
import com.ibm.rational.pd.prof.models.refgraph.RefgraphPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * Reference graph node: count, size, references and referers as features 5 to 8 after the node's
 * own. The derived type (feature 0) is answered here; the other inherited features are left to
 * GRFNodeImpl.
 */
public class GRFRefNodeImpl extends GRFNodeImpl implements GRFRefNode
{
    /**
     * All four defaults are 0; a counter holding 0 reads as unset, whether it was never set, set
     * to 0 or unset.
     */
    protected static final int COUNT_EDEFAULT = 0;

    protected int count = COUNT_EDEFAULT;

    protected static final int SIZE_EDEFAULT = 0;

    protected int size = SIZE_EDEFAULT;

    protected static final int REFERENCES_EDEFAULT = 0;

    protected int references = REFERENCES_EDEFAULT;

    protected static final int REFERERS_EDEFAULT = 0;

    protected int referers = REFERERS_EDEFAULT;

    protected GRFRefNodeImpl()
    {
        super();
    }

    protected EClass eStaticClass()
    {
        return RefgraphPackage.eINSTANCE.getGRFRefNode();
    }

    public int getCount()
    {
        return count;
    }

    public void setCount(int newCount)
    {
        // Captures the old count before writing so the SET notification holds both values; the
        // other three setters follow the same order.
        int oldCount = count;
        count = newCount;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, RefgraphPackage.GRF_REF_NODE__COUNT, oldCount, count));
    }

    public int getSize()
    {
        return size;
    }

    public void setSize(int newSize)
    {
        int oldSize = size;
        size = newSize;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, RefgraphPackage.GRF_REF_NODE__SIZE, oldSize, size));
    }

    public int getReferences()
    {
        return references;
    }

    public void setReferences(int newReferences)
    {
        int oldReferences = references;
        references = newReferences;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, RefgraphPackage.GRF_REF_NODE__REFERENCES, oldReferences, references));
    }

    public int getReferers()
    {
        return referers;
    }

    public void setReferers(int newReferers)
    {
        int oldReferers = referers;
        referers = newReferers;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, RefgraphPackage.GRF_REF_NODE__REFERERS, oldReferers, referers));
    }

    public Object eGet(EStructuralFeature eFeature, boolean resolve)
    {
        // Mixing the inherited TYPE ID with the new ones in one switch compiles only while they
        // are distinct constants, which the offset numbering in RefgraphPackage provides.
        switch (eDerivedStructuralFeatureID(eFeature)) {
            // Answered here rather than passed to super; the value comes from the inherited
            // getType on each call, and this class stores nothing for it.
            case DirectedGraphPackage.GRF_NODE__TYPE :
                return getType();
            case RefgraphPackage.GRF_REF_NODE__COUNT :
                return Integer.valueOf(getCount());
            case RefgraphPackage.GRF_REF_NODE__SIZE :
                return Integer.valueOf(getSize());
            case RefgraphPackage.GRF_REF_NODE__REFERENCES :
                return Integer.valueOf(getReferences());
            case RefgraphPackage.GRF_REF_NODE__REFERERS :
                return Integer.valueOf(getReferers());
        }
        // Any other ID, such as the inherited node features, is resolved by GRFNodeImpl.
        return super.eGet(eFeature, resolve);
    }

    public void eSet(EStructuralFeature eFeature, Object newValue)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case RefgraphPackage.GRF_REF_NODE__COUNT :
                // newValue must be a non-null Integer; a null or another type throws before the
                // setter runs, leaving the counter unchanged.
                setCount(((Integer) newValue).intValue());
                return;
            case RefgraphPackage.GRF_REF_NODE__SIZE :
                setSize(((Integer) newValue).intValue());
                return;
            case RefgraphPackage.GRF_REF_NODE__REFERENCES :
                setReferences(((Integer) newValue).intValue());
                return;
            case RefgraphPackage.GRF_REF_NODE__REFERERS :
                setReferers(((Integer) newValue).intValue());
                return;
        }
        // Includes the type, which has no case here, so a reflective set of it is handled by
        // GRFNodeImpl.
        super.eSet(eFeature, newValue);
    }

    public void eUnset(EStructuralFeature eFeature)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case RefgraphPackage.GRF_REF_NODE__COUNT :
                // Uses the setter, so unsetting notifies the change back to 0.
                setCount(COUNT_EDEFAULT);
                return;
            case RefgraphPackage.GRF_REF_NODE__SIZE :
                setSize(SIZE_EDEFAULT);
                return;
            case RefgraphPackage.GRF_REF_NODE__REFERENCES :
                setReferences(REFERENCES_EDEFAULT);
                return;
            case RefgraphPackage.GRF_REF_NODE__REFERERS :
                setReferers(REFERERS_EDEFAULT);
                return;
        }
        super.eUnset(eFeature);
    }

    public boolean eIsSet(EStructuralFeature eFeature)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case DirectedGraphPackage.GRF_NODE__TYPE :
                // Nothing is stored for the derived type, so it is never reported as set.
                return false;
            case RefgraphPackage.GRF_REF_NODE__COUNT :
                return count != COUNT_EDEFAULT;
            case RefgraphPackage.GRF_REF_NODE__SIZE :
                return size != SIZE_EDEFAULT;
            case RefgraphPackage.GRF_REF_NODE__REFERENCES :
                return references != REFERENCES_EDEFAULT;
            case RefgraphPackage.GRF_REF_NODE__REFERERS :
                return referers != REFERERS_EDEFAULT;
        }
        return super.eIsSet(eFeature);
    }

    public String toString()
    {
        if (eIsProxy())
            return super.toString();

        // Appends the four counters, in field order, after the inherited text.
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (count: ");
        result.append(count);
        result.append(", size: ");
        result.append(size);
        result.append(", references: ");
        result.append(references);
        result.append(", referers: ");
        result.append(referers);
        result.append(')');
        return result.toString();
    }
}
