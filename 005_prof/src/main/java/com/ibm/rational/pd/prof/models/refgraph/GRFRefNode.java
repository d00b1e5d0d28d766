package com.ibm.rational.pd.prof.models.refgraph;

import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;

/**
 * A reference graph node: a class (or a single object, or the process holding the roots) with
 * the objects merged into it.
 */
public interface GRFRefNode extends GRFNode
{
    /**
     * Number of objects merged into the node.
     */
    int getCount();

    void setCount(int value);

    /**
     * Bytes of the objects merged into the node.
     */
    int getSize();

    void setSize(int value);

    /**
     * References going out of the node's objects.
     */
    int getReferences();

    void setReferences(int value);

    /**
     * References coming into the node's objects.
     */
    int getReferers();

    void setReferers(int value);
}
