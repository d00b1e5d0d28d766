package com.ibm.rational.pd.prof.models.directedgraph;

import org.eclipse.emf.ecore.EObject;

/**
 * Anything drawn in a graph: a node or an arc. Its view info holds what the views need to draw it.
 */
public interface GRFObject extends EObject
{
    GRFViewInfo getViewInfo();

    void setViewInfo(GRFViewInfo value);
}
