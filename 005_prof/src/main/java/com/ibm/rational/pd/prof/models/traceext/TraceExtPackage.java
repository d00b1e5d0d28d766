/*
 * Holds the name, namespace URI, classifier IDs and feature IDs of the aggregated trace model, and
 * declares the accessors its implementation serves. Each feature ID is an offset past the
 * inherited feature count of the TracePackage class it extends. As a result, every class's own
 * features are numbered after the trace features it inherits.
 */
package com.ibm.rational.pd.prof.models.traceext;

import com.ibm.rational.pd.prof.models.traceext.impl.TraceExtPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.hyades.models.trace.TracePackage;

/**
 * The aggregated trace model. Its classes extend the trace ones and number their own features
 * after the inherited ones.
 */
public interface TraceExtPackage extends EPackage
{
    String eNAME = "traceext";

    String eNS_URI = "http:///com/ibm/rational/pd/prof/models/traceext.ecore";

    String eNS_PREFIX = "com.ibm.rational.pd.prof.models.traceext";

    /**
     * Reading this constant runs TraceExtPackageImpl.init, which builds and registers the package
     * the first time and returns the registered one after that.
     */
    TraceExtPackage eINSTANCE = TraceExtPackageImpl.init();

    int TRC_TIME_AGGREGATED_METHOD_INVOCATION = 0;

    /**
     * Example: if TRC_METHOD_INVOCATION_FEATURE_COUNT were 4, count would be 4, the five own
     * features 4 to 8, and the class's feature count 9.
     */
    int TRC_TIME_AGGREGATED_METHOD_INVOCATION__COUNT = TracePackage.TRC_METHOD_INVOCATION_FEATURE_COUNT + 0;

    int TRC_TIME_AGGREGATED_METHOD_INVOCATION__BASE_TIME = TracePackage.TRC_METHOD_INVOCATION_FEATURE_COUNT + 1;

    int TRC_TIME_AGGREGATED_METHOD_INVOCATION__CUMULATIVE_TIME = TracePackage.TRC_METHOD_INVOCATION_FEATURE_COUNT + 2;

    int TRC_TIME_AGGREGATED_METHOD_INVOCATION__MIN_TIME = TracePackage.TRC_METHOD_INVOCATION_FEATURE_COUNT + 3;

    int TRC_TIME_AGGREGATED_METHOD_INVOCATION__MAX_TIME = TracePackage.TRC_METHOD_INVOCATION_FEATURE_COUNT + 4;

    int TRC_TIME_AGGREGATED_METHOD_INVOCATION_FEATURE_COUNT = TracePackage.TRC_METHOD_INVOCATION_FEATURE_COUNT + 5;

    /**
     * Classifier IDs 0 and 1 are the values createPackageContents passes to createEClass and the
     * values TraceExtFactoryImpl.create switches on.
     */
    int TRC_TIME_AGGREGATED_THREAD = 1;

    /**
     * The thread's one own feature follows the inherited thread features, so the class's feature
     * count is TRC_THREAD_FEATURE_COUNT plus 1.
     */
    int TRC_TIME_AGGREGATED_THREAD__BASE_TIME = TracePackage.TRC_THREAD_FEATURE_COUNT + 0;

    int TRC_TIME_AGGREGATED_THREAD_FEATURE_COUNT = TracePackage.TRC_THREAD_FEATURE_COUNT + 1;

    EClass getTRCTimeAggregatedMethodInvocation();

    EAttribute getTRCTimeAggregatedMethodInvocation_Count();

    EAttribute getTRCTimeAggregatedMethodInvocation_BaseTime();

    EAttribute getTRCTimeAggregatedMethodInvocation_CumulativeTime();

    EAttribute getTRCTimeAggregatedMethodInvocation_MinTime();

    EAttribute getTRCTimeAggregatedMethodInvocation_MaxTime();

    EClass getTRCTimeAggregatedThread();

    EAttribute getTRCTimeAggregatedThread_BaseTime();

    TraceExtFactory getTraceExtFactory();
}
