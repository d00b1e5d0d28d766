package com.ibm.rational.pd.prof.directedgraph.core;

/**
 * Base of the builders that turn raw trace data into the aggregated chains a graph is built from.
 */
public abstract class AbstractChains
{
    public AbstractChains()
    {
    }

    /**
     * @return n spaces, the indentation of nesting level n in dumps; "" for n &lt;= 0
     */
    public String space(int n)
    {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < n; i++)
            result.append(' ');
        return result.toString();
    }
}
