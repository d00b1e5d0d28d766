package com.ibm.rational.pd.prof.models.refgraph;

import com.ibm.rational.pd.prof.models.directedgraph.GRFArc;

/**
 * A reference graph arc: the references from the objects of one node to those of another.
 */
public interface GRFRefArc extends GRFArc
{
    int getReferences();

    void setReferences(int value);

    /**
     * Bytes of the objects reached over the arc.
     */
    int getPropagatedMemory();

    void setPropagatedMemory(int value);
}
