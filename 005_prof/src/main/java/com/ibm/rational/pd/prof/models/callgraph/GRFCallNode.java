package com.ibm.rational.pd.prof.models.callgraph;

import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;

/**
 * A call graph node: one method (or the thread or process at the root) with the calls and times
 * summed over all its invocations. Times are in seconds.
 */
public interface GRFCallNode extends GRFNode
{
    long getCalls();

    void setCalls(long value);

    /**
     * Time spent in the method itself.
     */
    double getBaseTime();

    void setBaseTime(double value);

    /**
     * Time spent in the method and everything it called.
     */
    double getCumulativeTime();

    void setCumulativeTime(double value);

    double getMinTime();

    void setMinTime(double value);

    double getMaxTime();

    void setMaxTime(double value);

    /**
     * @return base time per call, 0 without calls
     */
    double getAvgTime();

    /**
     * @return this node's base time as a percentage of the root's cumulative time, 0 when that is 0
     */
    double getBasePercentOfRoot(GRFCallNode root);

    /**
     * @return this node's cumulative time as a percentage of the root's cumulative time, 0 when
     * that is 0
     */
    double getCumulativePercentOfRoot(GRFCallNode root);
}
