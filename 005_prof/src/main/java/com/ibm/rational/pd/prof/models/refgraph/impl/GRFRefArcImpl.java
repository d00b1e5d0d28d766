/*
 * Reference-graph arc that adds two int counters, references and propagated memory, to the
 * inherited arc. Each setter stores the value and then notifies listeners with the old and new
 * value when required. The reflective methods handle the two new feature IDs and pass every other
 * ID to GRFArcImpl through super, not to dynamic storage, so the inherited arc features keep
 * working.
 */
package com.ibm.rational.pd.prof.models.refgraph.impl;

import com.ibm.rational.pd.prof.models.directedgraph.impl.GRFArcImpl;
import com.ibm.rational.pd.prof.models.refgraph.GRFRefArc;
import com.ibm.rational.pd.prof.models.refgraph.RefgraphPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * Reference graph arc: references and propagated memory as features 3 and 4 after the arc's own.
 */
public class GRFRefArcImpl extends GRFArcImpl implements GRFRefArc
{
    /**
     * Zero defaults: a counter left at 0 reads as unset in eIsSet, so it cannot be told apart from
     * one never assigned.
     */
    protected static final int REFERENCES_EDEFAULT = 0;

    protected int references = REFERENCES_EDEFAULT;

    protected static final int PROPAGATED_MEMORY_EDEFAULT = 0;

    protected int propagatedMemory = PROPAGATED_MEMORY_EDEFAULT;

    protected GRFRefArcImpl()
    {
        super();
    }

    protected EClass eStaticClass()
    {
        return RefgraphPackage.eINSTANCE.getGRFRefArc();
    }

    public int getReferences()
    {
        return references;
    }

    public void setReferences(int newReferences)
    {
        // The old value is captured before the write so the notification carries both values.
        int oldReferences = references;
        references = newReferences;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, RefgraphPackage.GRF_REF_ARC__REFERENCES, oldReferences, references));
    }

    public int getPropagatedMemory()
    {
        return propagatedMemory;
    }

    public void setPropagatedMemory(int newPropagatedMemory)
    {
        int oldPropagatedMemory = propagatedMemory;
        propagatedMemory = newPropagatedMemory;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, RefgraphPackage.GRF_REF_ARC__PROPAGATED_MEMORY, oldPropagatedMemory, propagatedMemory));
    }

    public Object eGet(EStructuralFeature eFeature, boolean resolve)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case RefgraphPackage.GRF_REF_ARC__REFERENCES :
                // Both counters are boxed for the reflective API; their IDs start after
                // GRF_ARC_FEATURE_COUNT, so they don't collide with the inherited ones.
                return Integer.valueOf(getReferences());
            case RefgraphPackage.GRF_REF_ARC__PROPAGATED_MEMORY :
                return Integer.valueOf(getPropagatedMemory());
        }
        return super.eGet(eFeature, resolve);
    }

    public void eSet(EStructuralFeature eFeature, Object newValue)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case RefgraphPackage.GRF_REF_ARC__REFERENCES :
                // newValue must be a non-null Integer; anything else throws before the field
                // changes.
                setReferences(((Integer) newValue).intValue());
                return;
            case RefgraphPackage.GRF_REF_ARC__PROPAGATED_MEMORY :
                setPropagatedMemory(((Integer) newValue).intValue());
                return;
        }
        super.eSet(eFeature, newValue);
    }

    public void eUnset(EStructuralFeature eFeature)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case RefgraphPackage.GRF_REF_ARC__REFERENCES :
                // Unset goes through the setter, so it notifies like any other change back to 0.
                setReferences(REFERENCES_EDEFAULT);
                return;
            case RefgraphPackage.GRF_REF_ARC__PROPAGATED_MEMORY :
                setPropagatedMemory(PROPAGATED_MEMORY_EDEFAULT);
                return;
        }
        super.eUnset(eFeature);
    }

    public boolean eIsSet(EStructuralFeature eFeature)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case RefgraphPackage.GRF_REF_ARC__REFERENCES :
                // Compares values only: explicitly setting 0 reports unset, the same as eUnset.
                return references != REFERENCES_EDEFAULT;
            case RefgraphPackage.GRF_REF_ARC__PROPAGATED_MEMORY :
                return propagatedMemory != PROPAGATED_MEMORY_EDEFAULT;
        }
        // Any other ID, including the inherited arc features, is answered by GRFArcImpl.
        return super.eIsSet(eFeature);
    }

    public String toString()
    {
        if (eIsProxy())
            return super.toString();

        // Appends the two counters after whatever the inherited toString produced.
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (references: ");
        result.append(references);
        result.append(", propagatedMemory: ");
        result.append(propagatedMemory);
        result.append(')');
        return result.toString();
    }
}
