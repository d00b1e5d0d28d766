package com.ibm.rational.pd.prof.models.traceext;

import org.eclipse.hyades.models.trace.TRCThread;

/**
 * A thread whose initial invocations are aggregated invocations, and its own time in seconds.
 */
public interface TRCTimeAggregatedThread extends TRCThread
{
    double getBaseTime();

    void setBaseTime(double value);
}
