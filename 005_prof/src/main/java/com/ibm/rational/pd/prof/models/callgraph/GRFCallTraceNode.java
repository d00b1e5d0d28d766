/*
 * Static helpers that read timing, call-count and child data from call-graph elements without the
 * caller checking their type. Each method tests the argument against the aggregated method
 * invocation and aggregated thread types and returns a neutral value (0 or null) for anything
 * else. For a thread, all four time getters return the thread's base time.
 */
package com.ibm.rational.pd.prof.models.callgraph;

import com.ibm.rational.pd.prof.models.directedgraph.GRFTraceNode;
import com.ibm.rational.pd.prof.models.traceext.TRCTimeAggregatedMethodInvocation;
import com.ibm.rational.pd.prof.models.traceext.TRCTimeAggregatedThread;

import java.util.Iterator;

import org.eclipse.hyades.models.trace.TRCProcess;

public class GRFCallTraceNode extends GRFTraceNode
{
	public static double getBaseTime(Object o)
	{
		if (o instanceof TRCTimeAggregatedMethodInvocation) {
			TRCTimeAggregatedMethodInvocation tami = (TRCTimeAggregatedMethodInvocation) o;
			return tami.getBaseTime() ;
		} else if (o instanceof TRCTimeAggregatedThread) {
			TRCTimeAggregatedThread tamt = (TRCTimeAggregatedThread) o;
			return tamt.getBaseTime() ;
		}
		return 0 ;
	}

	public static double getCumulativeTime(Object o)
	{
		if (o instanceof TRCTimeAggregatedMethodInvocation) {
			TRCTimeAggregatedMethodInvocation tami = (TRCTimeAggregatedMethodInvocation) o;
			return tami.getCumulativeTime() ;
		} else if (o instanceof TRCTimeAggregatedThread) {
			TRCTimeAggregatedThread tamt = (TRCTimeAggregatedThread) o;
			return tamt.getBaseTime() ;
		}
		return 0 ;
	}

	public static double getMinTime(Object o)
	{
		if (o instanceof TRCTimeAggregatedMethodInvocation) {
			TRCTimeAggregatedMethodInvocation tami = (TRCTimeAggregatedMethodInvocation) o;
			return tami.getMinTime() ;
		} else if (o instanceof TRCTimeAggregatedThread) {
			TRCTimeAggregatedThread tamt = (TRCTimeAggregatedThread) o;
			return tamt.getBaseTime() ;
		}
		return 0 ;
	}

	public static double getMaxTime(Object o)
	{
		if (o instanceof TRCTimeAggregatedMethodInvocation) {
			TRCTimeAggregatedMethodInvocation tami = (TRCTimeAggregatedMethodInvocation) o;
			return tami.getMaxTime() ;
		} else if (o instanceof TRCTimeAggregatedThread) {
			TRCTimeAggregatedThread tamt = (TRCTimeAggregatedThread) o;
			return tamt.getBaseTime() ;
		}
		return 0 ;
	}

	/**
	 * Only method invocations carry a count, so a thread or any other object yields 0 calls.
	 */
	public static long getCalls(Object o)
	{
		if (o instanceof TRCTimeAggregatedMethodInvocation) {
			TRCTimeAggregatedMethodInvocation tami = (TRCTimeAggregatedMethodInvocation) o;
			return tami.getCount() ;
		} 
		return 0 ;
	}

	/**
	 * Walks one level down the tree: a process gives its threads, a thread its initial
	 * invocations, and an invocation the invocations it makes. Any other object, including null,
	 * returns null rather than an empty iterator, so callers must check before iterating.
	 */
	public static Iterator getIterator(Object o)
	{
		if (o instanceof TRCTimeAggregatedMethodInvocation) {
			TRCTimeAggregatedMethodInvocation tami = (TRCTimeAggregatedMethodInvocation) o;
			return tami.getInvokes().iterator() ;
		} else if (o instanceof TRCTimeAggregatedThread) {
			TRCTimeAggregatedThread tamt = (TRCTimeAggregatedThread) o;
			return tamt.getInitialInvocations().iterator() ;
		} else if (o instanceof TRCProcess) {
			TRCProcess p = (TRCProcess) o;
			return p.getThreads().iterator() ;
		}
		return null ;
	}
}
