/*
 * Holds one arc as three single-valued references in plain fields: view info, from node and to
 * node. Each getter resolves a proxy in place the first time it is read and reports the swap as a
 * RESOLVE notification, while the basicGet variants return the raw field. The reflective eGet,
 * eSet, eUnset and eIsSet dispatch on the feature id to those accessors and send any other feature
 * to the dynamic fallbacks.
 */
package com.ibm.rational.pd.prof.models.directedgraph.impl;

import com.ibm.rational.pd.prof.models.directedgraph.DirectedGraphPackage;
import com.ibm.rational.pd.prof.models.directedgraph.GRFArc;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;
import com.ibm.rational.pd.prof.models.directedgraph.GRFViewInfo;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Arc with its view info (feature 0) and its from and to nodes (features 1 and 2), all plain
 * references: setting an end does not touch the node's arc lists.
 */
public class GRFArcImpl extends EObjectImpl implements GRFArc
{
    /**
     * All three start null; eIsSet reports a feature as set exactly when its field is not null.
     */
    protected GRFViewInfo viewInfo = null;

    protected GRFNode fromNode = null;

    protected GRFNode toNode = null;

    /**
     * Protected, so arcs are made through the factory.
     */
    protected GRFArcImpl()
    {
        super();
    }

    /**
     * Tells EMF which metaclass this object belongs to; the feature ids in the switches below are
     * positions in that class's feature list.
     */
    protected EClass eStaticClass()
    {
        return DirectedGraphPackage.eINSTANCE.getGRFArc();
    }

    public GRFViewInfo getViewInfo()
    {
        // A proxy stands in for an object in another resource until it is loaded;
        // EcoreUtil.resolve returns the real object, or the same proxy if loading fails, and in
        // that case no notification is sent.
        if (viewInfo != null && viewInfo.eIsProxy()) {
            GRFViewInfo oldViewInfo = viewInfo;
            // The resolved object replaces the proxy in the field, so later reads skip resolution.
            viewInfo = (GRFViewInfo) EcoreUtil.resolve(viewInfo, this);
            if (viewInfo != oldViewInfo && eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.RESOLVE, DirectedGraphPackage.GRF_ARC__VIEW_INFO, oldViewInfo, viewInfo));
        }
        return viewInfo;
    }

    /**
     * Returns the field as stored, proxy or not, without trying to load anything.
     */
    public GRFViewInfo basicGetViewInfo()
    {
        return viewInfo;
    }

    public void setViewInfo(GRFViewInfo newViewInfo)
    {
        GRFViewInfo oldViewInfo = viewInfo;
        // There is no equality check, so setting the current view info again still notifies; with
        // no opposite reference, nothing else is updated.
        viewInfo = newViewInfo;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DirectedGraphPackage.GRF_ARC__VIEW_INFO, oldViewInfo, viewInfo));
    }

    public GRFNode getFromNode()
    {
        if (fromNode != null && fromNode.eIsProxy()) {
            GRFNode oldFromNode = fromNode;
            fromNode = (GRFNode) EcoreUtil.resolve(fromNode, this);
            if (fromNode != oldFromNode && eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.RESOLVE, DirectedGraphPackage.GRF_ARC__FROM_NODE, oldFromNode, fromNode));
        }
        return fromNode;
    }

    public GRFNode basicGetFromNode()
    {
        return fromNode;
    }

    public void setFromNode(GRFNode newFromNode)
    {
        GRFNode oldFromNode = fromNode;
        // The old value is kept first so listeners receive both the previous and the new node.
        fromNode = newFromNode;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DirectedGraphPackage.GRF_ARC__FROM_NODE, oldFromNode, fromNode));
    }

    public GRFNode getToNode()
    {
        if (toNode != null && toNode.eIsProxy()) {
            GRFNode oldToNode = toNode;
            toNode = (GRFNode) EcoreUtil.resolve(toNode, this);
            if (toNode != oldToNode && eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.RESOLVE, DirectedGraphPackage.GRF_ARC__TO_NODE, oldToNode, toNode));
        }
        return toNode;
    }

    public GRFNode basicGetToNode()
    {
        return toNode;
    }

    public void setToNode(GRFNode newToNode)
    {
        GRFNode oldToNode = toNode;
        toNode = newToNode;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DirectedGraphPackage.GRF_ARC__TO_NODE, oldToNode, toNode));
    }

    /**
     * With resolve true the resolving getters are used, with false the basic ones; any feature not
     * handled here goes to eDynamicGet.
     */
    public Object eGet(EStructuralFeature eFeature, boolean resolve)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case DirectedGraphPackage.GRF_ARC__VIEW_INFO :
                if (resolve)
                    return getViewInfo();
                return basicGetViewInfo();
            case DirectedGraphPackage.GRF_ARC__FROM_NODE :
                if (resolve)
                    return getFromNode();
                return basicGetFromNode();
            case DirectedGraphPackage.GRF_ARC__TO_NODE :
                if (resolve)
                    return getToNode();
                return basicGetToNode();
        }
        return eDynamicGet(eFeature, resolve);
    }

    public void eSet(EStructuralFeature eFeature, Object newValue)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case DirectedGraphPackage.GRF_ARC__VIEW_INFO :
                // The cast throws ClassCastException if a value of another type is passed.
                setViewInfo((GRFViewInfo) newValue);
                return;
            case DirectedGraphPackage.GRF_ARC__FROM_NODE :
                setFromNode((GRFNode) newValue);
                return;
            case DirectedGraphPackage.GRF_ARC__TO_NODE :
                setToNode((GRFNode) newValue);
                return;
        }
        eDynamicSet(eFeature, newValue);
    }

    public void eUnset(EStructuralFeature eFeature)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case DirectedGraphPackage.GRF_ARC__VIEW_INFO :
                // Unsetting is just setting null, so eIsSet is false afterwards.
                setViewInfo((GRFViewInfo) null);
                return;
            case DirectedGraphPackage.GRF_ARC__FROM_NODE :
                setFromNode((GRFNode) null);
                return;
            case DirectedGraphPackage.GRF_ARC__TO_NODE :
                setToNode((GRFNode) null);
                return;
        }
        eDynamicUnset(eFeature);
    }

    public boolean eIsSet(EStructuralFeature eFeature)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case DirectedGraphPackage.GRF_ARC__VIEW_INFO :
                // Only a non-null reference counts as set, so a null end is not written when
                // saving.
                return viewInfo != null;
            case DirectedGraphPackage.GRF_ARC__FROM_NODE :
                return fromNode != null;
            case DirectedGraphPackage.GRF_ARC__TO_NODE :
                return toNode != null;
        }
        return eDynamicIsSet(eFeature);
    }
}
