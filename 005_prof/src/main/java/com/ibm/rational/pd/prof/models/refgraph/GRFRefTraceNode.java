package com.ibm.rational.pd.prof.models.refgraph;

import com.ibm.rational.pd.prof.models.directedgraph.GRFTraceNode;

/**
 * Static accessors for the keys of reference graph nodes that are not heap dump objects, passed as
 * plain Object.
 */
public class GRFRefTraceNode extends GRFTraceNode
{
    /**
     * The bytes a key adds to its node by itself. The keys that reach here (the process holding
     * the roots, a leak candidate process, a class the graph is focused on) own no heap memory:
     * their node's size comes from the heap objects merged into it, so every key gives 0.
     */
    public static int getSize(Object o)
    {
        return 0;
    }
}
