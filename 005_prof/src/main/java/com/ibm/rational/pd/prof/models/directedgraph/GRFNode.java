package com.ibm.rational.pd.prof.models.directedgraph;

import org.eclipse.emf.common.util.EList;

/**
 * A node with its incoming and outgoing arcs. The arc lists are plain references: adding an arc
 * to a node does not set the arc's ends, and setting an arc's ends does not fill the lists.
 */
public interface GRFNode extends GRFBaseNode, GRFObject
{
    /**
     * @return list of GRFArc whose to node is this node
     */
    EList getInArcs();

    /**
     * @return list of GRFArc whose from node is this node
     */
    EList getOutArcs();
}
