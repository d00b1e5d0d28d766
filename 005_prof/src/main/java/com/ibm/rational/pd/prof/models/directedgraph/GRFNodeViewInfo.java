package com.ibm.rational.pd.prof.models.directedgraph;

import org.eclipse.swt.graphics.Point;

/**
 * View info of a node. The indicator and the size are drawing state kept by the layout, not model
 * features.
 */
public interface GRFNodeViewInfo extends GRFViewInfo
{
    /**
     * @return 0 no out arcs, 1 none of them visible (expandable), 2 all visible (collapsible), 3
     * some visible
     */
    int getIndicator();

    void setIndicator(int indicator);

    /**
     * @return the size of the drawn label box, or null before the layout measured it
     */
    Point getSize();

    void setSize(Point size);
}
