/*
 * Declares the factory for aggregated invocation and thread objects. eINSTANCE is created when the
 * interface is first loaded, and TraceExtPackageImpl passes it to its superclass.
 */
package com.ibm.rational.pd.prof.models.traceext;

import com.ibm.rational.pd.prof.models.traceext.impl.TraceExtFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * Creates the aggregated trace objects.
 */
public interface TraceExtFactory extends EFactory
{
    TraceExtFactory eINSTANCE = new TraceExtFactoryImpl();

    TRCTimeAggregatedMethodInvocation createTRCTimeAggregatedMethodInvocation();

    TRCTimeAggregatedThread createTRCTimeAggregatedThread();

    TraceExtPackage getTraceExtPackage();
}
