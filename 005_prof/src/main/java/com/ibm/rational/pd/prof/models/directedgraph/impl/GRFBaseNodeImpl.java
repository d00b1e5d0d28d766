/*
 * Graph node whose only stored state is an opaque key. The node type and every label are computed
 * on each call by handing the key to static GRFTraceNode helpers. Only setKey stores anything, and
 * it notifies listeners with the old and new key when EMF requires it. The reflective eGet, eSet,
 * eUnset and eIsSet methods map feature IDs onto these accessors and pass any other feature to
 * EMF's dynamic storage.
 */
package com.ibm.rational.pd.prof.models.directedgraph.impl;

import com.ibm.rational.pd.prof.directedgraph.core.DirectedGraph;
import com.ibm.rational.pd.prof.models.directedgraph.DirectedGraphPackage;
import com.ibm.rational.pd.prof.models.directedgraph.GRFBaseNode;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNodeType;
import com.ibm.rational.pd.prof.models.directedgraph.GRFTraceNode;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * Node keyed by a trace or heap object. The type (feature 0) is derived from the key and never
 * stored; the key (feature 1) is not saved, as it points into another model.
 */
public abstract class GRFBaseNodeImpl extends EObjectImpl implements GRFBaseNode
{
    /**
     * Null, so a node starts with no key; eUnset restores this value and eIsSet compares against
     * it.
     */
    protected static final Object KEY_EDEFAULT = null;

    protected Object key = KEY_EDEFAULT;

    protected GRFBaseNodeImpl()
    {
        super();
    }

    protected EClass eStaticClass()
    {
        return DirectedGraphPackage.eINSTANCE.getGRFBaseNode();
    }

    /**
     * Nothing is kept between calls: each call derives the type from the current key, so it
     * follows setKey immediately.
     */
    public GRFNodeType getType()
    {
        return GRFTraceNode.getType(key);
    }

    public Object getKey()
    {
        return key;
    }

    public void setKey(Object newKey)
    {
        Object oldKey = key;
        key = newKey;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DirectedGraphPackage.GRF_BASE_NODE__KEY, oldKey, key));
    }

    public String getLabel()
    {
        return GRFTraceNode.getLabel(key);
    }

    /**
     * Passes the graph, the three show flags and maxLabelWidth through unchanged with the key; the
     * text is built entirely by GRFTraceNode.
     */
    public String getLabel(DirectedGraph graph, boolean showPackage, boolean showClass, boolean showArgs, int maxLabelWidth)
    {
        return GRFTraceNode.getLabel(graph, key, showPackage, showClass, showArgs, maxLabelWidth);
    }

    public String getClassLabel()
    {
        return GRFTraceNode.getClassLabel(key);
    }

    public String getPackageLabel()
    {
        return GRFTraceNode.getPackageLabel(key);
    }

    public Object eGet(EStructuralFeature eFeature, boolean resolve)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case DirectedGraphPackage.GRF_BASE_NODE__TYPE :
                return getType();
            case DirectedGraphPackage.GRF_BASE_NODE__KEY :
                return getKey();
        }
        return eDynamicGet(eFeature, resolve);
    }

    /**
     * Only the key is writable here; the type has no case, so setting it falls through to
     * eDynamicSet like any unknown feature.
     */
    public void eSet(EStructuralFeature eFeature, Object newValue)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case DirectedGraphPackage.GRF_BASE_NODE__KEY :
                setKey(newValue);
                return;
        }
        eDynamicSet(eFeature, newValue);
    }

    public void eUnset(EStructuralFeature eFeature)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case DirectedGraphPackage.GRF_BASE_NODE__KEY :
                // Goes through setKey rather than assigning the field, so unsetting also sends a
                // SET notification from the old key to null.
                setKey(KEY_EDEFAULT);
                return;
        }
        eDynamicUnset(eFeature);
    }

    public boolean eIsSet(EStructuralFeature eFeature)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case DirectedGraphPackage.GRF_BASE_NODE__TYPE :
                // Derived: there is nothing stored to be set.
                return false;
            case DirectedGraphPackage.GRF_BASE_NODE__KEY :
                // With a null default this reduces to key != null: any non-null key counts as set.
                return KEY_EDEFAULT == null ? key != null : !KEY_EDEFAULT.equals(key);
        }
        return eDynamicIsSet(eFeature);
    }

    public String toString()
    {
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (key: ");
        result.append(key);
        result.append(')');
        return result.toString();
    }
}
