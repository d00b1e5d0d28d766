/*
 * Holds the drawing flags and label of a graph element. The flags int packs a visible bit, a
 * with-hidden-nodes bit, a group of four highlight bits and a group of four attribute bits. The
 * is, set and clear helpers test and change single bits or whole groups with masks built from the
 * GRFViewInfo constants. setFlags and setLabel notify listeners.
 */
package com.ibm.rational.pd.prof.models.directedgraph.impl;

import com.ibm.rational.pd.prof.models.directedgraph.DirectedGraphPackage;
import com.ibm.rational.pd.prof.models.directedgraph.GRFViewInfo;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * Flags (feature 0) and label (feature 1) of a drawn object. The bit methods write the flags
 * directly, without a change notification, like the layout bits of the grid view info.
 */
public class GRFViewInfoImpl extends EObjectImpl implements GRFViewInfo
{
    /**
     * Zero, so all bits start clear; eIsSet treats any set bit as a set feature.
     */
    protected static final int FLAGS_EDEFAULT = 0;

    protected int flags = FLAGS_EDEFAULT;

    protected static final String LABEL_EDEFAULT = null;

    protected String label = LABEL_EDEFAULT;

    /**
     * All highlight kinds (0 to 3) and all attributes (0 to 3).
     */
    private static final int HIGHLIGHT_MASK = HIGHLIGHT * 0xF;

    /**
     * Multiplying by 0xF adds ATTR, ATTR<<1, ATTR<<2 and ATTR<<3, which for a single-bit ATTR is
     * exactly the four bits attrBit can return; were ATTR 0x100, the mask would be 0xF00.
     * HIGHLIGHT_MASK is built the same way, and the groups stay independent only while they share
     * no bit with each other or with VISIBLE and WITH_HIDDEN_NODES.
     */
    private static final int ATTR_MASK = ATTR * 0xF;

    protected GRFViewInfoImpl()
    {
        super();
    }

    protected EClass eStaticClass()
    {
        return DirectedGraphPackage.eINSTANCE.getGRFViewInfo();
    }

    public int getFlags()
    {
        return flags;
    }

    public void setFlags(int newFlags)
    {
        int oldFlags = flags;
        flags = newFlags;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DirectedGraphPackage.GRF_VIEW_INFO__FLAGS, oldFlags, flags));
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String newLabel)
    {
        String oldLabel = label;
        label = newLabel;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DirectedGraphPackage.GRF_VIEW_INFO__LABEL, oldLabel, label));
    }

    public boolean isVisible()
    {
        return (flags & VISIBLE) != 0;
    }

    public void setVisible()
    {
        // The bit helpers still change what eIsSet and toString report for flags, since both read
        // the field.
        flags |= VISIBLE;
    }

    public void clearVisible()
    {
        flags &= ~VISIBLE;
    }

    public boolean isHighlighted()
    {
        // True when any of the four highlight kinds is on.
        return (flags & HIGHLIGHT_MASK) != 0;
    }

    public boolean isHighlighted(int kind)
    {
        return (flags & highlightBit(kind)) != 0;
    }

    public void setHighlighted(int kind)
    {
        flags |= highlightBit(kind);
    }

    public void clearHighlighted(int kind)
    {
        // For a kind outside 0 to 3 the bit is 0, so the mask ~0 keeps every flag: clearing an
        // unknown kind does nothing.
        flags &= ~highlightBit(kind);
    }

    public void clearHighlighted()
    {
        // Clears all four kinds at once and leaves every bit outside HIGHLIGHT_MASK alone.
        flags &= ~HIGHLIGHT_MASK;
    }

    public boolean isWithHiddenNodes()
    {
        return (flags & WITH_HIDDEN_NODES) != 0;
    }

    public void setWithHiddenNodes()
    {
        flags |= WITH_HIDDEN_NODES;
    }

    public void clearWithHiddenNodes()
    {
        flags &= ~WITH_HIDDEN_NODES;
    }

    public boolean isAttr(int attr)
    {
        return (flags & attrBit(attr)) != 0;
    }

    public void setAttr(int attr)
    {
        flags |= attrBit(attr);
    }

    public void clearAttr(int attr)
    {
        flags &= ~attrBit(attr);
    }

    /**
     * Kinds outside 0 to 3 have no bit: they are never set and never highlighted.
     */
    private static int highlightBit(int kind)
    {
        return (kind >= 0 && kind < 4) ? HIGHLIGHT << kind : 0;
    }

    private static int attrBit(int attr)
    {
        // Same range rule as highlightBit: attr 2 gives ATTR << 2, while attr 4 or -1 gives 0, so
        // setAttr leaves flags unchanged and isAttr answers false.
        return (attr >= 0 && attr < 4) ? ATTR << attr : 0;
    }

    public Object eGet(EStructuralFeature eFeature, boolean resolve)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case DirectedGraphPackage.GRF_VIEW_INFO__FLAGS :
                // Boxed because the reflective API returns Object; eSet expects the same non-null
                // Integer back and throws on any other value.
                return Integer.valueOf(getFlags());
            case DirectedGraphPackage.GRF_VIEW_INFO__LABEL :
                return getLabel();
        }
        return eDynamicGet(eFeature, resolve);
    }

    public void eSet(EStructuralFeature eFeature, Object newValue)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case DirectedGraphPackage.GRF_VIEW_INFO__FLAGS :
                setFlags(((Integer) newValue).intValue());
                return;
            case DirectedGraphPackage.GRF_VIEW_INFO__LABEL :
                setLabel((String) newValue);
                return;
        }
        eDynamicSet(eFeature, newValue);
    }

    public void eUnset(EStructuralFeature eFeature)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case DirectedGraphPackage.GRF_VIEW_INFO__FLAGS :
                setFlags(FLAGS_EDEFAULT);
                return;
            case DirectedGraphPackage.GRF_VIEW_INFO__LABEL :
                setLabel(LABEL_EDEFAULT);
                return;
        }
        eDynamicUnset(eFeature);
    }

    public boolean eIsSet(EStructuralFeature eFeature)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case DirectedGraphPackage.GRF_VIEW_INFO__FLAGS :
                return flags != FLAGS_EDEFAULT;
            case DirectedGraphPackage.GRF_VIEW_INFO__LABEL :
                // The default is null, so even an empty string label counts as set.
                return LABEL_EDEFAULT == null ? label != null : !LABEL_EDEFAULT.equals(label);
        }
        return eDynamicIsSet(eFeature);
    }

    public String toString()
    {
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (flags: ");
        result.append(flags);
        result.append(", label: ");
        result.append(label);
        result.append(')');
        return result.toString();
    }
}
