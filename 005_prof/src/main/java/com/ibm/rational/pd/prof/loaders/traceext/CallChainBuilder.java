package com.ibm.rational.pd.prof.loaders.traceext;

import com.ibm.rational.pd.prof.callgraph.core.CallChains;

/**
 * Builds the aggregated call chains a call graph is drawn from:
 * buildCallChains(process, resource) makes a new process in the resource with one aggregated
 * thread per thread of the given process. The work is CallChains'.
 */
public class CallChainBuilder extends CallChains
{
    public CallChainBuilder()
    {
        super();
    }
}
