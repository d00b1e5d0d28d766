package com.ibm.rational.pd.prof.models.callgraph;

import com.ibm.rational.pd.prof.models.directedgraph.GRFArc;

/**
 * A call graph arc from a caller to a callee: how often the caller called it and the cumulative
 * time those calls took.
 */
public interface GRFCallArc extends GRFArc
{
    long getCalls();

    void setCalls(long value);

    double getPropagatedTime();

    void setPropagatedTime(double value);

    /**
     * The caller's share of the callee: the propagated time as a percentage of the callee's
     * cumulative time. Over all arcs into a callee the shares add up to 100. 0 when the callee has
     * no time.
     */
    double getPercentOfCaller();

    /**
     * The callee's share of the caller: the propagated time as a percentage of the caller's
     * cumulative time. With the caller's base time they add up to 100. 0 when the caller has no
     * time.
     */
    double getPercentOfCallee();
}
