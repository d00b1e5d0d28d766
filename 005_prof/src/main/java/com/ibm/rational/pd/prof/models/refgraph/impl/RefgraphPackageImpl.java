/*
 * Describes the reference graph model at run time: a node class with four int attributes and an
 * arc class with two, each extending its counterpart in the directed graph package. init builds
 * the package once, running createPackageContents, then initializePackageContents, then freeze,
 * and registers the result under eNS_URI. The attribute getters index each class's own feature
 * list in the order createPackageContents adds the attributes. That order, the getters and the
 * initEAttribute calls must therefore change together.
 */
package com.ibm.rational.pd.prof.models.refgraph.impl;

import com.ibm.rational.pd.prof.models.directedgraph.DirectedGraphPackage;
import com.ibm.rational.pd.prof.models.refgraph.GRFRefArc;
import com.ibm.rational.pd.prof.models.refgraph.GRFRefNode;
import com.ibm.rational.pd.prof.models.refgraph.RefgraphFactory;
import com.ibm.rational.pd.prof.models.refgraph.RefgraphPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * The reference graph EPackage, which needs the directed graph one its classes extend.
 */
public class RefgraphPackageImpl extends EPackageImpl implements RefgraphPackage
{
    /**
     * Filled by createPackageContents and null before it, so the getters below depend on init
     * having run.
     */
    private EClass grfRefNodeEClass = null;

    private EClass grfRefArcEClass = null;

    /**
     * Private, so init is the only way to build the package; the factory passed here is what
     * getRefgraphFactory later returns.
     */
    private RefgraphPackageImpl()
    {
        super(eNS_URI, RefgraphFactory.eINSTANCE);
    }

    /**
     * Static flag, set as soon as the single instance exists and before its contents are built;
     * after that, init only looks the package up in the global registry.
     */
    private static boolean isInited = false;

    /**
     * Creates, registers and returns the package on first use; later calls return the registered
     * one.
     */
    public static RefgraphPackage init()
    {
        // A repeated call returns whatever the registry holds for eNS_URI instead of building a
        // second package.
        if (isInited)
            return (RefgraphPackage) EPackage.Registry.INSTANCE.getEPackage(RefgraphPackage.eNS_URI);

        RefgraphPackageImpl thePackage = new RefgraphPackageImpl();
        isInited = true;

        // Order matters: initializePackageContents names and types the classes that
        // createPackageContents made, and freeze runs only after both.
        thePackage.createPackageContents();
        thePackage.initializePackageContents();
        thePackage.freeze();

        EPackage.Registry.INSTANCE.put(RefgraphPackage.eNS_URI, thePackage);
        return thePackage;
    }

    public EClass getGRFRefNode()
    {
        return grfRefNodeEClass;
    }

    public EAttribute getGRFRefNode_Count()
    {
        // Index 0 is the first attribute createPackageContents added to the node class, which is
        // count. Indices 1 to 3 below follow the same order: size, references, referers.
        return (EAttribute) grfRefNodeEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getGRFRefNode_Size()
    {
        return (EAttribute) grfRefNodeEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getGRFRefNode_References()
    {
        return (EAttribute) grfRefNodeEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getGRFRefNode_Referers()
    {
        return (EAttribute) grfRefNodeEClass.getEStructuralFeatures().get(3);
    }

    public EClass getGRFRefArc()
    {
        return grfRefArcEClass;
    }

    public EAttribute getGRFRefArc_References()
    {
        // The arc class's own features likewise sit in creation order: 0 is references and 1 is
        // propagatedMemory.
        return (EAttribute) grfRefArcEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getGRFRefArc_PropagatedMemory()
    {
        return (EAttribute) grfRefArcEClass.getEStructuralFeatures().get(1);
    }

    public RefgraphFactory getRefgraphFactory()
    {
        return (RefgraphFactory) getEFactoryInstance();
    }

    /**
     * Guards createPackageContents so that a repeated call does not add the classes and attributes
     * a second time.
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

        // createEClass and createEAttribute take the IDs defined in RefgraphPackage; the
        // attributes get no name or type until initializePackageContents.
        grfRefNodeEClass = createEClass(GRF_REF_NODE);
        createEAttribute(grfRefNodeEClass, GRF_REF_NODE__COUNT);
        createEAttribute(grfRefNodeEClass, GRF_REF_NODE__SIZE);
        createEAttribute(grfRefNodeEClass, GRF_REF_NODE__REFERENCES);
        createEAttribute(grfRefNodeEClass, GRF_REF_NODE__REFERERS);

        grfRefArcEClass = createEClass(GRF_REF_ARC);
        createEAttribute(grfRefArcEClass, GRF_REF_ARC__REFERENCES);
        createEAttribute(grfRefArcEClass, GRF_REF_ARC__PROPAGATED_MEMORY);
    }

    /**
     * Guards initializePackageContents in the same way, so supertypes are not added twice.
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

        // Reading eINSTANCE loads the directed graph package, whose node and arc classes are added
        // as supertypes just below.
        DirectedGraphPackage theDirectedGraphPackage = DirectedGraphPackage.eINSTANCE;

        setName(eNAME);
        setNsPrefix(eNS_PREFIX);
        setNsURI(eNS_URI);
        grfRefNodeEClass.getESuperTypes().add(theDirectedGraphPackage.getGRFNode());
        grfRefArcEClass.getESuperTypes().add(theDirectedGraphPackage.getGRFArc());

        // The node class is concrete and not an interface. Each of its attributes is an EInt with
        // no default literal and bounds 0 to 1, so it holds a single value, and is stored,
        // changeable and not an ID.
        initEClass(grfRefNodeEClass, GRFRefNode.class, "GRFRefNode", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getGRFRefNode_Count(), ecorePackage.getEInt(), "count", null, 0, 1, GRFRefNode.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getGRFRefNode_Size(), ecorePackage.getEInt(), "size", null, 0, 1, GRFRefNode.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getGRFRefNode_References(), ecorePackage.getEInt(), "references", null, 0, 1, GRFRefNode.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getGRFRefNode_Referers(), ecorePackage.getEInt(), "referers", null, 0, 1, GRFRefNode.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(grfRefArcEClass, GRFRefArc.class, "GRFRefArc", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getGRFRefArc_References(), ecorePackage.getEInt(), "references", null, 0, 1, GRFRefArc.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getGRFRefArc_PropagatedMemory(), ecorePackage.getEInt(), "propagatedMemory", null, 0, 1, GRFRefArc.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        // Creates a resource for the namespace URI to hold the package.
        createResource(eNS_URI);
    }
}
