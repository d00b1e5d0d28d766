/*
 * Adds an int thickness with default 1 to the arc's view info and extends the reflective accessors
 * to cover it. The flags and label cases go through the setters and fields inherited from
 * GRFViewInfoImpl. toString appends the thickness to the inherited text.
 */
package com.ibm.rational.pd.prof.models.directedgraph.impl;

import com.ibm.rational.pd.prof.models.directedgraph.DirectedGraphPackage;
import com.ibm.rational.pd.prof.models.directedgraph.GRFArcViewInfo;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * Arc view info: the inherited flags and label, and the line thickness as feature 2.
 */
public class GRFArcViewInfoImpl extends GRFViewInfoImpl implements GRFArcViewInfo
{
    /**
     * Must equal the default literal "1" that the package gives this attribute, or eIsSet and the
     * saved form would disagree about what counts as default.
     */
    protected static final int THICKNESS_EDEFAULT = 1;

    protected int thickness = THICKNESS_EDEFAULT;

    protected GRFArcViewInfoImpl()
    {
        super();
    }

    protected EClass eStaticClass()
    {
        return DirectedGraphPackage.eINSTANCE.getGRFArcViewInfo();
    }

    public int getThickness()
    {
        return thickness;
    }

    public void setThickness(int newThickness)
    {
        int oldThickness = thickness;
        thickness = newThickness;
        // Old and new values go into the notification as ints; setting the same value again still
        // notifies.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DirectedGraphPackage.GRF_ARC_VIEW_INFO__THICKNESS, oldThickness, thickness));
    }

    public Object eGet(EStructuralFeature eFeature, boolean resolve)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            // The ids are this class's own constants for the inherited flags and label, so this
            // switch handles all three features without deferring to the superclass.
            case DirectedGraphPackage.GRF_ARC_VIEW_INFO__FLAGS :
                // Boxed because reflective access works with objects.
                return Integer.valueOf(getFlags());
            case DirectedGraphPackage.GRF_ARC_VIEW_INFO__LABEL :
                return getLabel();
            case DirectedGraphPackage.GRF_ARC_VIEW_INFO__THICKNESS :
                return Integer.valueOf(getThickness());
        }
        return eDynamicGet(eFeature, resolve);
    }

    public void eSet(EStructuralFeature eFeature, Object newValue)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case DirectedGraphPackage.GRF_ARC_VIEW_INFO__FLAGS :
                // Unboxes the value, so a null or non-Integer argument throws.
                setFlags(((Integer) newValue).intValue());
                return;
            case DirectedGraphPackage.GRF_ARC_VIEW_INFO__LABEL :
                setLabel((String) newValue);
                return;
            case DirectedGraphPackage.GRF_ARC_VIEW_INFO__THICKNESS :
                setThickness(((Integer) newValue).intValue());
                return;
        }
        eDynamicSet(eFeature, newValue);
    }

    public void eUnset(EStructuralFeature eFeature)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case DirectedGraphPackage.GRF_ARC_VIEW_INFO__FLAGS :
                // Unset writes the default back, so eIsSet then reports the feature as not set.
                setFlags(FLAGS_EDEFAULT);
                return;
            case DirectedGraphPackage.GRF_ARC_VIEW_INFO__LABEL :
                setLabel(LABEL_EDEFAULT);
                return;
            case DirectedGraphPackage.GRF_ARC_VIEW_INFO__THICKNESS :
                setThickness(THICKNESS_EDEFAULT);
                return;
        }
        eDynamicUnset(eFeature);
    }

    public boolean eIsSet(EStructuralFeature eFeature)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case DirectedGraphPackage.GRF_ARC_VIEW_INFO__FLAGS :
                return flags != FLAGS_EDEFAULT;
            case DirectedGraphPackage.GRF_ARC_VIEW_INFO__LABEL :
                // Works whether or not the default is null: with a null default, any non-null
                // label counts as set; otherwise any label not equal to the default does.
                return LABEL_EDEFAULT == null ? label != null : !LABEL_EDEFAULT.equals(label);
            case DirectedGraphPackage.GRF_ARC_VIEW_INFO__THICKNESS :
                // Example: thickness 1 reports unset, thickness 3 reports set.
                return thickness != THICKNESS_EDEFAULT;
        }
        return eDynamicIsSet(eFeature);
    }

    public String toString()
    {
        // A proxy prints only the inherited form, since its own fields hold nothing loaded.
        if (eIsProxy())
            return super.toString();

        // Example: with thickness 3, " (thickness: 3)" is appended to the inherited text.
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (thickness: ");
        result.append(thickness);
        result.append(')');
        return result.toString();
    }
}
