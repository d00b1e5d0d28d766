/*
 * Layout state for one node placed on a grid: a column, a row and a virtual column, plus bits in
 * the inherited flags word that track progress through a layout pass. The three int attributes
 * follow the EMF pattern: each setter stores the value and sends a SET notification when listeners
 * need it. The reflective eGet, eSet, eUnset and eIsSet methods route feature ids to those
 * accessors and fall back to dynamic handling for unknown ids. The flag helpers and reset write
 * flags directly and send no notifications.
 */
package com.ibm.rational.pd.prof.models.directedgraph.impl;

import com.ibm.rational.pd.prof.models.directedgraph.DirectedGraphPackage;
import com.ibm.rational.pd.prof.models.directedgraph.GRFGridNodeViewInfo;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class GRFGridNodeViewInfoImpl extends GRFNodeViewInfoImpl implements GRFGridNodeViewInfo
{

    /**
     * All three grid coordinates default to 0, which is also the value eIsSet treats as unset.
     */
    protected static final int COL_EDEFAULT = 0;
    protected int col = COL_EDEFAULT;
    protected static final int ROW_EDEFAULT = 0;
    protected int row = ROW_EDEFAULT;

    protected static final int VIRTUAL_COL_EDEFAULT = 0;
    protected int virtualCol = VIRTUAL_COL_EDEFAULT;

    protected GRFGridNodeViewInfoImpl()
    {
        super();
    }

    protected EClass eStaticClass()
    {
        return DirectedGraphPackage.eINSTANCE.getGRFGridNodeViewInfo();
    }

    public int getCol()
    {
        return col;
    }

    public void setCol(int newCol)
    {
        int oldCol = col;
        col = newCol;
        // The old value is captured first so that the notification carries both values. No
        // notification object is created when nobody is listening.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DirectedGraphPackage.GRF_GRID_NODE_VIEW_INFO__COL, oldCol, col));
    }

    public int getRow()
    {
        return row;
    }

    public void setRow(int newRow)
    {
        int oldRow = row;
        row = newRow;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DirectedGraphPackage.GRF_GRID_NODE_VIEW_INFO__ROW, oldRow, row));
    }

    public int getVirtualCol()
    {
        return virtualCol;
    }

    public void setVirtualCol(int newVirtualCol)
    {
        int oldVirtualCol = virtualCol;
        virtualCol = newVirtualCol;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DirectedGraphPackage.GRF_GRID_NODE_VIEW_INFO__VIRTUAL_COL, oldVirtualCol, virtualCol));
    }
    
	/**
	 * Bit 0x20 of flags is the marked bit. For example, flags 0x28 reads as marked and placed in a
	 * column, but neither positioned nor dragged.
	 */
	public boolean isMarked() {
		return (flags & 0x20) == 0x20;
	}
	public void setMarked() {
		flags |= 0x20;
	}
	public void clearMarked() {
		flags &= ~0x20;
	}

	/**
	 * Bit 0x08 records placement in a column.
	 */
	public boolean isPlacedInCol() {
		return (flags & 0x08) == 0x08;
	}
	public void clearPlacedInCol() {
		flags &= ~0x08;
	}
	public void setPlacedInCol() {
		flags |= 0x08;
	}

	/**
	 * Bit 0x10 records that the node has been positioned.
	 */
	public boolean isPositioned() {
		return (flags & 0x10) == 0x10;
	}
	public void setPositioned() {
		flags |= 0x10;
	}
	public void clearPositioned() {
		flags &= ~0x10;
	}
	
	/**
	 * Bit 0x40 is the dragged bit.
	 */
	public boolean isDragged() {
		return (flags & 0x40) == 0x40;
	}
	public void setDragged() {
		flags |= 0x40;
	}
	public void clearDragged() {
		flags &= ~0x40;
	}
	
	// clears the positioned, placed-in-column, marked and dragged bits
	public void reset() {
		// Bits outside these four, such as 0x01 through 0x04, are kept. With flags 0x7F, the
		// result is 0x07.
		flags &= ~(0x10 | 0x08 | 0x20 | 0x40);
		// The virtual column is zeroed directly, so no notification is sent, and col and row keep
		// their values.
		virtualCol = 0;
	}

    public Object eGet(EStructuralFeature eFeature, boolean resolve)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case DirectedGraphPackage.GRF_GRID_NODE_VIEW_INFO__FLAGS :
                // The int attributes are boxed for the reflective API.
                return new Integer(getFlags());
            case DirectedGraphPackage.GRF_GRID_NODE_VIEW_INFO__LABEL :
                return getLabel();
            case DirectedGraphPackage.GRF_GRID_NODE_VIEW_INFO__COL :
                return new Integer(getCol());
            case DirectedGraphPackage.GRF_GRID_NODE_VIEW_INFO__ROW :
                return new Integer(getRow());
            case DirectedGraphPackage.GRF_GRID_NODE_VIEW_INFO__VIRTUAL_COL :
                return new Integer(getVirtualCol());
        }
        return eDynamicGet(eFeature, resolve);
    }

    public void eSet(EStructuralFeature eFeature, Object newValue)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case DirectedGraphPackage.GRF_GRID_NODE_VIEW_INFO__FLAGS :
                // For the int features, newValue must be an Integer. Another type raises
                // ClassCastException, and null raises NullPointerException.
                setFlags(((Integer) newValue).intValue());
                return;
            case DirectedGraphPackage.GRF_GRID_NODE_VIEW_INFO__LABEL :
                setLabel((String) newValue);
                return;
            case DirectedGraphPackage.GRF_GRID_NODE_VIEW_INFO__COL :
                setCol(((Integer) newValue).intValue());
                return;
            case DirectedGraphPackage.GRF_GRID_NODE_VIEW_INFO__ROW :
                setRow(((Integer) newValue).intValue());
                return;
            case DirectedGraphPackage.GRF_GRID_NODE_VIEW_INFO__VIRTUAL_COL :
                setVirtualCol(((Integer) newValue).intValue());
                return;
        }
        eDynamicSet(eFeature, newValue);
    }

    public void eUnset(EStructuralFeature eFeature)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case DirectedGraphPackage.GRF_GRID_NODE_VIEW_INFO__FLAGS :
                // Unsetting goes through the setters, so listeners still see the change back to
                // the default.
                setFlags(FLAGS_EDEFAULT);
                return;
            case DirectedGraphPackage.GRF_GRID_NODE_VIEW_INFO__LABEL :
                setLabel(LABEL_EDEFAULT);
                return;
            case DirectedGraphPackage.GRF_GRID_NODE_VIEW_INFO__COL :
                setCol(COL_EDEFAULT);
                return;
            case DirectedGraphPackage.GRF_GRID_NODE_VIEW_INFO__ROW :
                setRow(ROW_EDEFAULT);
                return;
            case DirectedGraphPackage.GRF_GRID_NODE_VIEW_INFO__VIRTUAL_COL :
                setVirtualCol(VIRTUAL_COL_EDEFAULT);
                return;
        }
        eDynamicUnset(eFeature);
    }

    public boolean eIsSet(EStructuralFeature eFeature)
    {
        switch (eDerivedStructuralFeatureID(eFeature)) {
            case DirectedGraphPackage.GRF_GRID_NODE_VIEW_INFO__FLAGS :
                // A value explicitly set to its default reads as not set, because only the stored
                // value is compared with the default.
                return flags != FLAGS_EDEFAULT;
            case DirectedGraphPackage.GRF_GRID_NODE_VIEW_INFO__LABEL :
                return LABEL_EDEFAULT == null ? label != null : !LABEL_EDEFAULT.equals(label);
            case DirectedGraphPackage.GRF_GRID_NODE_VIEW_INFO__COL :
                return col != COL_EDEFAULT;
            case DirectedGraphPackage.GRF_GRID_NODE_VIEW_INFO__ROW :
                return row != ROW_EDEFAULT;
            case DirectedGraphPackage.GRF_GRID_NODE_VIEW_INFO__VIRTUAL_COL :
                return virtualCol != VIRTUAL_COL_EDEFAULT;
        }
        return eDynamicIsSet(eFeature);
    }

    public String toString()
    {
        // Proxies print only the inherited form. Otherwise, the grid coordinates are appended in
        // parentheses.
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (col: ");
        result.append(col);
        result.append(", row: ");
        result.append(row);
        result.append(", virutalCol: ");
        result.append(virtualCol);
        result.append(')');
        return result.toString();
    }

}
