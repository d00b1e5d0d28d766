/*
 * Builds the run-time description of the aggregated trace model. It holds an invocation class with
 * a long count and four double times, and a thread class with a double base time, each extending
 * the matching trace class. init does this once, running createPackageContents,
 * initializePackageContents and freeze in that order, and then registers the package under
 * eNS_URI. The attribute getters index each class's own features in creation order, so
 * createPackageContents, the getters and the initEAttribute calls must change together.
 */
package com.ibm.rational.pd.prof.models.traceext.impl;

import com.ibm.rational.pd.prof.models.traceext.TRCTimeAggregatedMethodInvocation;
import com.ibm.rational.pd.prof.models.traceext.TRCTimeAggregatedThread;
import com.ibm.rational.pd.prof.models.traceext.TraceExtFactory;
import com.ibm.rational.pd.prof.models.traceext.TraceExtPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;
import org.eclipse.hyades.models.trace.TracePackage;

/**
 * The aggregated trace EPackage, which needs the (stand-in) trace one its classes extend.
 */
public class TraceExtPackageImpl extends EPackageImpl implements TraceExtPackage
{
    /**
     * Filled by createPackageContents; before that, the class getters return null and the
     * attribute getters throw NullPointerException.
     */
    private EClass trcTimeAggregatedMethodInvocationEClass = null;

    private EClass trcTimeAggregatedThreadEClass = null;

    /**
     * Private, so init is the only way in; TraceExtFactory.eINSTANCE becomes this package's
     * factory instance.
     */
    private TraceExtPackageImpl()
    {
        super(eNS_URI, TraceExtFactory.eINSTANCE);
    }

    /**
     * Static flag, set right after the single instance is made; later init calls only consult the
     * registry.
     */
    private static boolean isInited = false;

    /**
     * Creates, registers and returns the package on first use; later calls return the registered
     * one.
     */
    public static TraceExtPackage init()
    {
        // Returns the registered package rather than building another one.
        if (isInited)
            return (TraceExtPackage) EPackage.Registry.INSTANCE.getEPackage(TraceExtPackage.eNS_URI);

        TraceExtPackageImpl thePackage = new TraceExtPackageImpl();
        isInited = true;

        // The classes must exist before initializePackageContents names and types them, and freeze
        // runs only after both steps.
        thePackage.createPackageContents();
        thePackage.initializePackageContents();
        thePackage.freeze();

        // Registering under the namespace URI lets later init calls, and lookups by that URI, find
        // this instance.
        EPackage.Registry.INSTANCE.put(TraceExtPackage.eNS_URI, thePackage);
        return thePackage;
    }

    public EClass getTRCTimeAggregatedMethodInvocation()
    {
        return trcTimeAggregatedMethodInvocationEClass;
    }

    public EAttribute getTRCTimeAggregatedMethodInvocation_Count()
    {
        // Index 0 of the class's own features is count, and indices 1 to 4 below are baseTime,
        // cumulativeTime, minTime and maxTime, as added in createPackageContents. These local
        // indices differ from the feature IDs, which start after the inherited features.
        return (EAttribute) trcTimeAggregatedMethodInvocationEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getTRCTimeAggregatedMethodInvocation_BaseTime()
    {
        return (EAttribute) trcTimeAggregatedMethodInvocationEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getTRCTimeAggregatedMethodInvocation_CumulativeTime()
    {
        return (EAttribute) trcTimeAggregatedMethodInvocationEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getTRCTimeAggregatedMethodInvocation_MinTime()
    {
        return (EAttribute) trcTimeAggregatedMethodInvocationEClass.getEStructuralFeatures().get(3);
    }

    public EAttribute getTRCTimeAggregatedMethodInvocation_MaxTime()
    {
        return (EAttribute) trcTimeAggregatedMethodInvocationEClass.getEStructuralFeatures().get(4);
    }

    public EClass getTRCTimeAggregatedThread()
    {
        return trcTimeAggregatedThreadEClass;
    }

    public EAttribute getTRCTimeAggregatedThread_BaseTime()
    {
        // The thread class has a single own feature, so base time is at index 0.
        return (EAttribute) trcTimeAggregatedThreadEClass.getEStructuralFeatures().get(0);
    }

    public TraceExtFactory getTraceExtFactory()
    {
        return (TraceExtFactory) getEFactoryInstance();
    }

    /**
     * Keeps a repeated createPackageContents from adding the classes twice.
     */
    private boolean isCreated = false;

    /**
     * Creates the classes and their features, without names or types yet.
     */
    public void createPackageContents()
    {
        if (isCreated)
            return;
        isCreated = true;

        // The classifier IDs and the offset feature IDs come from TraceExtPackage; names and types
        // follow in initializePackageContents.
        trcTimeAggregatedMethodInvocationEClass = createEClass(TRC_TIME_AGGREGATED_METHOD_INVOCATION);
        createEAttribute(trcTimeAggregatedMethodInvocationEClass, TRC_TIME_AGGREGATED_METHOD_INVOCATION__COUNT);
        createEAttribute(trcTimeAggregatedMethodInvocationEClass, TRC_TIME_AGGREGATED_METHOD_INVOCATION__BASE_TIME);
        createEAttribute(trcTimeAggregatedMethodInvocationEClass, TRC_TIME_AGGREGATED_METHOD_INVOCATION__CUMULATIVE_TIME);
        createEAttribute(trcTimeAggregatedMethodInvocationEClass, TRC_TIME_AGGREGATED_METHOD_INVOCATION__MIN_TIME);
        createEAttribute(trcTimeAggregatedMethodInvocationEClass, TRC_TIME_AGGREGATED_METHOD_INVOCATION__MAX_TIME);

        trcTimeAggregatedThreadEClass = createEClass(TRC_TIME_AGGREGATED_THREAD);
        createEAttribute(trcTimeAggregatedThreadEClass, TRC_TIME_AGGREGATED_THREAD__BASE_TIME);
    }

    /**
     * Keeps a repeated initializePackageContents from adding the supertypes twice.
     */
    private boolean isInitialized = false;

    /**
     * Names and types the classes and features, sets the supertypes and links the opposite
     * references.
     */
    public void initializePackageContents()
    {
        if (isInitialized)
            return;
        isInitialized = true;

        // Reading eINSTANCE loads the trace package, whose method invocation and thread classes
        // become the supertypes below.
        TracePackage theTracePackage = TracePackage.eINSTANCE;

        setName(eNAME);
        setNsPrefix(eNS_PREFIX);
        setNsURI(eNS_URI);
        // With these supertypes the two classes inherit the trace features that the feature IDs in
        // TraceExtPackage are offset past.
        trcTimeAggregatedMethodInvocationEClass.getESuperTypes().add(theTracePackage.getTRCMethodInvocation());
        trcTimeAggregatedThreadEClass.getESuperTypes().add(theTracePackage.getTRCThread());

        initEClass(trcTimeAggregatedMethodInvocationEClass, TRCTimeAggregatedMethodInvocation.class, "TRCTimeAggregatedMethodInvocation", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // count is an ELong and the four times are EDoubles, matching the long and double fields
        // of the Impl classes. Each attribute has a single value (bounds 0 to 1) and no default
        // literal, and is stored and changeable.
        initEAttribute(getTRCTimeAggregatedMethodInvocation_Count(), ecorePackage.getELong(), "count", null, 0, 1, TRCTimeAggregatedMethodInvocation.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getTRCTimeAggregatedMethodInvocation_BaseTime(), ecorePackage.getEDouble(), "baseTime", null, 0, 1, TRCTimeAggregatedMethodInvocation.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getTRCTimeAggregatedMethodInvocation_CumulativeTime(), ecorePackage.getEDouble(), "cumulativeTime", null, 0, 1, TRCTimeAggregatedMethodInvocation.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getTRCTimeAggregatedMethodInvocation_MinTime(), ecorePackage.getEDouble(), "minTime", null, 0, 1, TRCTimeAggregatedMethodInvocation.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getTRCTimeAggregatedMethodInvocation_MaxTime(), ecorePackage.getEDouble(), "maxTime", null, 0, 1, TRCTimeAggregatedMethodInvocation.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(trcTimeAggregatedThreadEClass, TRCTimeAggregatedThread.class, "TRCTimeAggregatedThread", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getTRCTimeAggregatedThread_BaseTime(), ecorePackage.getEDouble(), "baseTime", null, 0, 1, TRCTimeAggregatedThread.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        // Creates a resource for eNS_URI to hold the package.
        createResource(eNS_URI);
    }
}
