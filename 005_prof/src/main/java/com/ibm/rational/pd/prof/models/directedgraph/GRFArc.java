package com.ibm.rational.pd.prof.models.directedgraph;

/**
 * A directed arc from one node to another.
 */
public interface GRFArc extends GRFObject
{
    GRFNode getFromNode();

    void setFromNode(GRFNode value);

    GRFNode getToNode();

    void setToNode(GRFNode value);
}
