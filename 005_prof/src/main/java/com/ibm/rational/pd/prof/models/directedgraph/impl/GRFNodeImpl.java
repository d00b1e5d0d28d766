/*
 * Graph node model object that holds a reference to its view info and two lists of incoming and
 * outgoing arcs. The view info reference may be a proxy, which getViewInfo resolves on access,
 * while basicGetViewInfo returns the stored reference as it is. The arc lists are created lazily
 * on first access. Reflective access through eGet, eSet, eUnset and eIsSet maps feature ids to
 * these members, and the feature-id translation methods let the view info feature also be
 * addressed by the GRFObject feature id.
 */
package com.ibm.rational.pd.prof.models.directedgraph.impl;

import com.ibm.rational.pd.prof.models.directedgraph.DirectedGraphPackage;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;
import com.ibm.rational.pd.prof.models.directedgraph.GRFViewInfo;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class GRFNodeImpl extends GRFBaseNodeImpl implements GRFNode
{
    protected GRFViewInfo viewInfo = null;

    protected EList inArcs = null;

    protected EList outArcs = null;

    /**
     * Cached Class for the arc interface, loaded by name the first time it is needed and shared by
     * all instances. objectClass below does the same for GRFObject.
     */
    static Class arcClass;

    static Class objectClass;

    protected GRFNodeImpl()
    {
        super();
    }

    protected EClass eStaticClass()
    {
        return DirectedGraphPackage.eINSTANCE.getGRFNode();
    }

    public GRFViewInfo getViewInfo()
    {
        // Resolution replaces the stored proxy, so later calls skip this branch. A RESOLVE
        // notification is sent only when resolution produced a different object.
        if (viewInfo != null && viewInfo.eIsProxy()) {
            GRFViewInfo oldViewInfo = viewInfo;
            viewInfo = (GRFViewInfo) EcoreUtil.resolve(viewInfo, this);
            if (viewInfo != oldViewInfo && eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.RESOLVE, DirectedGraphPackage.GRF_NODE__VIEW_INFO, oldViewInfo, viewInfo));
        }
        return viewInfo;
    }

    public GRFViewInfo basicGetViewInfo()
    {
        return viewInfo;
    }

    /**
     * Setting neither resolves nor compares, and the notification carries whatever old reference
     * was stored, proxy or not.
     */
    public void setViewInfo(GRFViewInfo newViewInfo)
    {
        GRFViewInfo oldViewInfo = viewInfo;
        viewInfo = newViewInfo;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DirectedGraphPackage.GRF_NODE__VIEW_INFO, oldViewInfo, viewInfo));
    }

    public EList getInArcs()
    {
        if (inArcs == null) {
            // The list is typed to arcs and bound to this object and the in-arcs feature id, so
            // its change notifications name that feature. It resolves proxies on read but does not
            // contain its elements.
            inArcs = new EObjectResolvingEList(arcClass != null ? arcClass : (arcClass = loadClass("com.ibm.rational.pd.prof.models.directedgraph.GRFArc")), this, DirectedGraphPackage.GRF_NODE__IN_ARCS);
        }
        return inArcs;
    }

    public EList getOutArcs()
    {
        if (outArcs == null) {
            outArcs = new EObjectResolvingEList(arcClass != null ? arcClass : (arcClass = loadClass("com.ibm.rational.pd.prof.models.directedgraph.GRFArc")), this, DirectedGraphPackage.GRF_NODE__OUT_ARCS);
        }
        return outArcs;
    }

    /**
     * This method and getProperties always throw UnsupportedOperationException.
     */
    public void deleteViewInfo()
    {
        throw new UnsupportedOperationException();
    }

    public String getLabel()
    {
        return super.getLabel();
    }

    public String getProperties()
    {
        throw new UnsupportedOperationException();
    }

    public Object eGet(EStructuralFeature eFeature, boolean resolve)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case DirectedGraphPackage.GRF_NODE__KEY :
                return getKey();
            case DirectedGraphPackage.GRF_NODE__VIEW_INFO :
                // The resolve flag chooses between resolving a proxy view info and returning the
                // raw reference.
                if (resolve)
                    return getViewInfo();
                return basicGetViewInfo();
            case DirectedGraphPackage.GRF_NODE__IN_ARCS :
                return getInArcs();
            case DirectedGraphPackage.GRF_NODE__OUT_ARCS :
                return getOutArcs();
        }
        return eDynamicGet(eFeature, resolve);
    }

    public void eSet(EStructuralFeature eFeature, Object newValue)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case DirectedGraphPackage.GRF_NODE__KEY :
                setKey(newValue);
                return;
            case DirectedGraphPackage.GRF_NODE__VIEW_INFO :
                setViewInfo((GRFViewInfo) newValue);
                return;
            case DirectedGraphPackage.GRF_NODE__IN_ARCS :
                // Assigning an arc list replaces its contents: the list is cleared, and then every
                // element of newValue, which must be a Collection, is added.
                getInArcs().clear();
                getInArcs().addAll((Collection) newValue);
                return;
            case DirectedGraphPackage.GRF_NODE__OUT_ARCS :
                getOutArcs().clear();
                getOutArcs().addAll((Collection) newValue);
                return;
        }
        eDynamicSet(eFeature, newValue);
    }

    public void eUnset(EStructuralFeature eFeature)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case DirectedGraphPackage.GRF_NODE__KEY :
                setKey(KEY_EDEFAULT);
                return;
            case DirectedGraphPackage.GRF_NODE__VIEW_INFO :
                setViewInfo((GRFViewInfo) null);
                return;
            case DirectedGraphPackage.GRF_NODE__IN_ARCS :
                getInArcs().clear();
                return;
            case DirectedGraphPackage.GRF_NODE__OUT_ARCS :
                getOutArcs().clear();
                return;
        }
        eDynamicUnset(eFeature);
    }

    public boolean eIsSet(EStructuralFeature eFeature)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case DirectedGraphPackage.GRF_NODE__KEY :
                // The key is compared with its default, which may be null.
                return KEY_EDEFAULT == null ? key != null : !KEY_EDEFAULT.equals(key);
            case DirectedGraphPackage.GRF_NODE__VIEW_INFO :
                return viewInfo != null;
            case DirectedGraphPackage.GRF_NODE__IN_ARCS :
                // An arc list counts as set only when it exists and holds at least one arc, so
                // reading it through getInArcs alone does not make it set.
                return inArcs != null && !inArcs.isEmpty();
            case DirectedGraphPackage.GRF_NODE__OUT_ARCS :
                return outArcs != null && !outArcs.isEmpty();
        }
        return eDynamicIsSet(eFeature);
    }

    public int eBaseStructuralFeatureID(int derivedFeatureID, Class baseClass)
    {
        // Only the view info feature exists on GRFObject, so any other node feature maps to -1 for
        // that base. Other base classes are handled by the superclass.
        if (baseClass == (objectClass != null ? objectClass : (objectClass = loadClass("com.ibm.rational.pd.prof.models.directedgraph.GRFObject")))) {
            switch (derivedFeatureID) {
                case DirectedGraphPackage.GRF_NODE__VIEW_INFO :
                    return DirectedGraphPackage.GRF_OBJECT__VIEW_INFO;
                default :
                    return -1;
            }
        }
        return super.eBaseStructuralFeatureID(derivedFeatureID, baseClass);
    }

    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass)
    {
        // The reverse mapping turns GRFObject's view info id into this node's view info id.
        if (baseClass == (objectClass != null ? objectClass : (objectClass = loadClass("com.ibm.rational.pd.prof.models.directedgraph.GRFObject")))) {
            switch (baseFeatureID) {
                case DirectedGraphPackage.GRF_OBJECT__VIEW_INFO :
                    return DirectedGraphPackage.GRF_NODE__VIEW_INFO;
                default :
                    return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    /**
     * A missing class is rethrown as NoClassDefFoundError, an unchecked error, so the lazy lookups
     * above need no checked exception handling.
     */
    static Class loadClass(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

}
