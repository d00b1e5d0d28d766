/*
 * Owns a graph's arcs in a containment list that is created on first access. eInverseRemove lets
 * EMF take an arc out of this list when the arc moves to another container. eSet replaces the
 * whole list, eUnset empties it, and eIsSet is true only when the list exists and holds at least
 * one arc.
 */
package com.ibm.rational.pd.prof.models.directedgraph.impl;

import com.ibm.rational.pd.prof.models.directedgraph.DirectedGraphPackage;
import com.ibm.rational.pd.prof.models.directedgraph.GRFArc;
import com.ibm.rational.pd.prof.models.directedgraph.GRFArcTable;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * Contains the arcs of a graph (feature 0), in the order they were added.
 */
public class GRFArcTableImpl extends EObjectImpl implements GRFArcTable
{
    protected EList arcs = null;

    protected GRFArcTableImpl()
    {
        super();
    }

    protected EClass eStaticClass()
    {
        return DirectedGraphPackage.eINSTANCE.getGRFArcTable();
    }

    public EList getArcs()
    {
        // The list is created lazily, so a table whose arcs are never touched allocates none.
        if (arcs == null) {
            arcs = new EObjectContainmentEList(GRFArc.class, this, DirectedGraphPackage.GRF_ARC_TABLE__ARCS);
        }
        return arcs;
    }

    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
    {
        switch (featureID) {
            case DirectedGraphPackage.GRF_ARC_TABLE__ARCS :
                // Called when an arc leaves this container; basicRemove drops it from the list
                // without calling back into the arc.
                return ((InternalEList) getArcs()).basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    public Object eGet(EStructuralFeature eFeature, boolean resolve)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case DirectedGraphPackage.GRF_ARC_TABLE__ARCS :
                return getArcs();
        }
        return eDynamicGet(eFeature, resolve);
    }

    public void eSet(EStructuralFeature eFeature, Object newValue)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case DirectedGraphPackage.GRF_ARC_TABLE__ARCS :
                // clear then addAll: arcs of the new collection that were already here are removed
                // first and then added again in the new order.
                getArcs().clear();
                getArcs().addAll((Collection) newValue);
                return;
        }
        eDynamicSet(eFeature, newValue);
    }

    public void eUnset(EStructuralFeature eFeature)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case DirectedGraphPackage.GRF_ARC_TABLE__ARCS :
                getArcs().clear();
                return;
        }
        eDynamicUnset(eFeature);
    }

    public boolean eIsSet(EStructuralFeature eFeature)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case DirectedGraphPackage.GRF_ARC_TABLE__ARCS :
                // Testing the field instead of calling getArcs avoids creating an empty list just
                // to check it.
                return arcs != null && !arcs.isEmpty();
        }
        return eDynamicIsSet(eFeature);
    }
}
