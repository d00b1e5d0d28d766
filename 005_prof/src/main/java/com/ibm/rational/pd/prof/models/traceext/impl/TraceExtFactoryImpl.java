/*
 * Creates aggregated invocation and thread objects, either through the typed methods or
 * generically through create. The generic path chooses by classifier ID and throws
 * IllegalArgumentException with the class name for any other ID.
 */
package com.ibm.rational.pd.prof.models.traceext.impl;

import com.ibm.rational.pd.prof.models.traceext.TRCTimeAggregatedMethodInvocation;
import com.ibm.rational.pd.prof.models.traceext.TRCTimeAggregatedThread;
import com.ibm.rational.pd.prof.models.traceext.TraceExtFactory;
import com.ibm.rational.pd.prof.models.traceext.TraceExtPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * Creates the aggregated trace objects.
 */
public class TraceExtFactoryImpl extends EFactoryImpl implements TraceExtFactory
{
    public TraceExtFactoryImpl()
    {
        super();
    }

    public EObject create(EClass eClass)
    {
        // Only the classifier number is compared, so these cases must stay in step with the
        // constants in TraceExtPackage.
        switch (eClass.getClassifierID()) {
            case TraceExtPackage.TRC_TIME_AGGREGATED_METHOD_INVOCATION: return createTRCTimeAggregatedMethodInvocation();
            case TraceExtPackage.TRC_TIME_AGGREGATED_THREAD: return createTRCTimeAggregatedThread();
            default:
                throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
        }
    }

    public TRCTimeAggregatedMethodInvocation createTRCTimeAggregatedMethodInvocation()
    {
        // The Impl constructors are protected; this factory can call them because it is in the
        // same package.
        TRCTimeAggregatedMethodInvocationImpl tRCTimeAggregatedMethodInvocation = new TRCTimeAggregatedMethodInvocationImpl();
        return tRCTimeAggregatedMethodInvocation;
    }

    public TRCTimeAggregatedThread createTRCTimeAggregatedThread()
    {
        TRCTimeAggregatedThreadImpl tRCTimeAggregatedThread = new TRCTimeAggregatedThreadImpl();
        return tRCTimeAggregatedThread;
    }

    public TraceExtPackage getTraceExtPackage()
    {
        // The cast holds once TraceExtPackageImpl has been built with this factory as its factory
        // instance.
        return (TraceExtPackage) getEPackage();
    }
}
