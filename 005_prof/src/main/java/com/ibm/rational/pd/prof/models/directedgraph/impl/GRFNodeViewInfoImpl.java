package com.ibm.rational.pd.prof.models.directedgraph.impl;

import com.ibm.rational.pd.prof.models.directedgraph.DirectedGraphPackage;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNodeViewInfo;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.swt.graphics.Point;

/**
 * Node view info. It adds no feature: the indicator and the measured size are drawing state of
 * the layout, neither notified nor saved.
 */
public class GRFNodeViewInfoImpl extends GRFViewInfoImpl implements GRFNodeViewInfo
{
    protected int indicator = 0;

    protected Point size = null;

    protected GRFNodeViewInfoImpl()
    {
        super();
    }

    protected EClass eStaticClass()
    {
        return DirectedGraphPackage.eINSTANCE.getGRFNodeViewInfo();
    }

    public int getIndicator()
    {
        return indicator;
    }

    public void setIndicator(int newIndicator)
    {
        indicator = newIndicator;
    }

    public Point getSize()
    {
        return size;
    }

    public void setSize(Point newSize)
    {
        size = newSize;
    }
}
