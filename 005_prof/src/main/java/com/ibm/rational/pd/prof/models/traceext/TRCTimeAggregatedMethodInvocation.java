package com.ibm.rational.pd.prof.models.traceext;

import org.eclipse.hyades.models.trace.TRCMethodInvocation;

/**
 * All invocations of one method under the same parent, merged into one: how many there were and
 * the times they took. Times are in seconds.
 */
public interface TRCTimeAggregatedMethodInvocation extends TRCMethodInvocation
{
    long getCount();

    void setCount(long value);

    double getBaseTime();

    void setBaseTime(double value);

    double getCumulativeTime();

    void setCumulativeTime(double value);

    double getMinTime();

    void setMinTime(double value);

    double getMaxTime();

    void setMaxTime(double value);
}
