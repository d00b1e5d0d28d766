/*
 * Holds a graph's nodes in one containment list that is created on first access. Adding a node
 * through getNodes makes this table its container. EMF calls eInverseRemove here when containment
 * is broken from the node's side, so the list and each node's container stay in step. The
 * reflective methods expose the list as a single feature.
 */
package com.ibm.rational.pd.prof.models.directedgraph.impl;

import com.ibm.rational.pd.prof.models.directedgraph.DirectedGraphPackage;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNodeTable;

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
 * Contains the nodes of a graph (feature 0), in the order they were added.
 */
public class GRFNodeTableImpl extends EObjectImpl implements GRFNodeTable
{
    /**
     * Null until getNodes first runs; eIsSet reads the field directly so that it never forces the
     * list into existence.
     */
    protected EList nodes = null;

    protected GRFNodeTableImpl()
    {
        super();
    }

    protected EClass eStaticClass()
    {
        return DirectedGraphPackage.eINSTANCE.getGRFNodeTable();
    }

    public EList getNodes()
    {
        if (nodes == null) {
            nodes = new EObjectContainmentEList(GRFNode.class, this, DirectedGraphPackage.GRF_NODE_TABLE__NODES);
        }
        return nodes;
    }

    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
    {
        switch (featureID) {
            case DirectedGraphPackage.GRF_NODE_TABLE__NODES :
                // basicRemove drops the node without calling back into it, since the node side
                // already started the removal.
                return ((InternalEList) getNodes()).basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    public Object eGet(EStructuralFeature eFeature, boolean resolve)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case DirectedGraphPackage.GRF_NODE_TABLE__NODES :
                return getNodes();
        }
        return eDynamicGet(eFeature, resolve);
    }

    public void eSet(EStructuralFeature eFeature, Object newValue)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case DirectedGraphPackage.GRF_NODE_TABLE__NODES :
                // Replaces the whole contents by clearing first and then adding every element, so
                // newValue must be a Collection.
                getNodes().clear();
                getNodes().addAll((Collection) newValue);
                return;
        }
        eDynamicSet(eFeature, newValue);
    }

    public void eUnset(EStructuralFeature eFeature)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case DirectedGraphPackage.GRF_NODE_TABLE__NODES :
                getNodes().clear();
                return;
        }
        eDynamicUnset(eFeature);
    }

    public boolean eIsSet(EStructuralFeature eFeature)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case DirectedGraphPackage.GRF_NODE_TABLE__NODES :
                // A list that was created but is empty counts as unset, the same as one never
                // created.
                return nodes != null && !nodes.isEmpty();
        }
        return eDynamicIsSet(eFeature);
    }
}
