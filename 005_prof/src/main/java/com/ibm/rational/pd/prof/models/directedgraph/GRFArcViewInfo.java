package com.ibm.rational.pd.prof.models.directedgraph;

/**
 * View info of an arc: the line width it is drawn with.
 */
public interface GRFArcViewInfo extends GRFViewInfo
{
    /**
     * @return the line width in pixels, 1 by default
     */
    int getThickness();

    void setThickness(int value);
}
