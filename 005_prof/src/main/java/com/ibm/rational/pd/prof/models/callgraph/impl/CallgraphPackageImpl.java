/*
 * Builds the Ecore metadata of the call graph model once and registers it. init constructs the
 * package, createPackageContents makes the two classes and their attributes, and
 * initializePackageContents names and types them and places them under the directed graph node and
 * arc classes; the package is then frozen and put in the global registry under its namespace URI.
 * The attribute getters find features by their position in each class's own feature list, so they
 * depend on the creation order in createPackageContents. initializePackageContents needs
 * createPackageContents to have run first.
 */
package com.ibm.rational.pd.prof.models.callgraph.impl;

import com.ibm.rational.pd.prof.models.callgraph.CallgraphFactory;
import com.ibm.rational.pd.prof.models.callgraph.CallgraphPackage;
import com.ibm.rational.pd.prof.models.callgraph.GRFCallArc;
import com.ibm.rational.pd.prof.models.callgraph.GRFCallNode;
import com.ibm.rational.pd.prof.models.directedgraph.DirectedGraphPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * The call graph EPackage, which needs the directed graph one its classes extend.
 */
public class CallgraphPackageImpl extends EPackageImpl implements CallgraphPackage
{
    /**
     * Set in createPackageContents; until then getGRFCallNode returns null and the attribute
     * getters throw NullPointerException.
     */
    private EClass grfCallNodeEClass = null;

    private EClass grfCallArcEClass = null;

    /**
     * Private, so init is the only way to build one; it ties the package to its namespace URI and
     * the factory's shared instance.
     */
    private CallgraphPackageImpl()
    {
        super(eNS_URI, CallgraphFactory.eINSTANCE);
    }

    /**
     * Shared by every caller of init; once true, init only looks the package up in the registry.
     */
    private static boolean isInited = false;

    /**
     * Creates, registers and returns the package on first use; later calls return the registered
     * one.
     */
    public static CallgraphPackage init()
    {
        if (isInited)
            return (CallgraphPackage) EPackage.Registry.INSTANCE.getEPackage(CallgraphPackage.eNS_URI);

        CallgraphPackageImpl thePackage = new CallgraphPackageImpl();
        // Set before the contents are built, so a call to init made while building takes the
        // registry branch instead of constructing a second package.
        isInited = true;

        thePackage.createPackageContents();
        thePackage.initializePackageContents();
        // Frozen only after both content steps, and registered after that, so a lookup under
        // eNS_URI through this path gets the finished package.
        thePackage.freeze();

        EPackage.Registry.INSTANCE.put(CallgraphPackage.eNS_URI, thePackage);
        return thePackage;
    }

    public EClass getGRFCallNode()
    {
        return grfCallNodeEClass;
    }

    public EAttribute getGRFCallNode_Calls()
    {
        // Indexes count only the class's own features, not inherited ones: 0 is the first
        // createEAttribute call on grfCallNodeEClass, calls, and 4 is the fifth, maxTime.
        return (EAttribute) grfCallNodeEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getGRFCallNode_BaseTime()
    {
        return (EAttribute) grfCallNodeEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getGRFCallNode_CumulativeTime()
    {
        return (EAttribute) grfCallNodeEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getGRFCallNode_MinTime()
    {
        return (EAttribute) grfCallNodeEClass.getEStructuralFeatures().get(3);
    }

    public EAttribute getGRFCallNode_MaxTime()
    {
        return (EAttribute) grfCallNodeEClass.getEStructuralFeatures().get(4);
    }

    public EClass getGRFCallArc()
    {
        return grfCallArcEClass;
    }

    public EAttribute getGRFCallArc_Calls()
    {
        // Indexes 0 and 1 follow the two createEAttribute calls on grfCallArcEClass; reordering
        // those calls would make these getters return the wrong attribute.
        return (EAttribute) grfCallArcEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getGRFCallArc_PropagatedTime()
    {
        return (EAttribute) grfCallArcEClass.getEStructuralFeatures().get(1);
    }

    public CallgraphFactory getCallgraphFactory()
    {
        return (CallgraphFactory) getEFactoryInstance();
    }

    private boolean isCreated = false;

    /**
     * Creates the classes and their features, without names or types yet.
     */
    public void createPackageContents()
    {
        // Makes repeated calls harmless; a second call returns without creating duplicate classes.
        if (isCreated)
            return;
        isCreated = true;

        grfCallNodeEClass = createEClass(GRF_CALL_NODE);
        createEAttribute(grfCallNodeEClass, GRF_CALL_NODE__CALLS);
        createEAttribute(grfCallNodeEClass, GRF_CALL_NODE__BASE_TIME);
        createEAttribute(grfCallNodeEClass, GRF_CALL_NODE__CUMULATIVE_TIME);
        createEAttribute(grfCallNodeEClass, GRF_CALL_NODE__MIN_TIME);
        createEAttribute(grfCallNodeEClass, GRF_CALL_NODE__MAX_TIME);

        grfCallArcEClass = createEClass(GRF_CALL_ARC);
        createEAttribute(grfCallArcEClass, GRF_CALL_ARC__CALLS);
        createEAttribute(grfCallArcEClass, GRF_CALL_ARC__PROPAGATED_TIME);
    }

    private boolean isInitialized = false;

    /**
     * Names and types the classes and features, sets the supertypes and links the opposite
     * references.
     */
    public void initializePackageContents()
    {
        // Second and later calls return at once, so the supertypes are not added twice.
        if (isInitialized)
            return;
        isInitialized = true;

        // Reading eINSTANCE builds and registers the directed graph package if that has not
        // happened, which the supertype lines below need.
        DirectedGraphPackage theDirectedGraphPackage = DirectedGraphPackage.eINSTANCE;

        setName(eNAME);
        setNsPrefix(eNS_PREFIX);
        setNsURI(eNS_URI);
        // With these supertypes a call node inherits the node's five features and a call arc the
        // arc's three, so their own features are numbered after those.
        grfCallNodeEClass.getESuperTypes().add(theDirectedGraphPackage.getGRFNode());
        grfCallArcEClass.getESuperTypes().add(theDirectedGraphPackage.getGRFArc());

        initEClass(grfCallNodeEClass, GRFCallNode.class, "GRFCallNode", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // Every attribute here is single-valued (bounds 0 and 1), not transient so it is saved,
        // not unsettable, and has no default literal; the call counts are ELong and the times
        // EDouble.
        initEAttribute(getGRFCallNode_Calls(), ecorePackage.getELong(), "calls", null, 0, 1, GRFCallNode.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getGRFCallNode_BaseTime(), ecorePackage.getEDouble(), "baseTime", null, 0, 1, GRFCallNode.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getGRFCallNode_CumulativeTime(), ecorePackage.getEDouble(), "cumulativeTime", null, 0, 1, GRFCallNode.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getGRFCallNode_MinTime(), ecorePackage.getEDouble(), "minTime", null, 0, 1, GRFCallNode.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getGRFCallNode_MaxTime(), ecorePackage.getEDouble(), "maxTime", null, 0, 1, GRFCallNode.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(grfCallArcEClass, GRFCallArc.class, "GRFCallArc", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getGRFCallArc_Calls(), ecorePackage.getELong(), "calls", null, 0, 1, GRFCallArc.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getGRFCallArc_PropagatedTime(), ecorePackage.getEDouble(), "propagatedTime", null, 0, 1, GRFCallArc.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        // Gives the package a resource under its namespace URI so references to its classes can be
        // resolved.
        createResource(eNS_URI);
    }
}
