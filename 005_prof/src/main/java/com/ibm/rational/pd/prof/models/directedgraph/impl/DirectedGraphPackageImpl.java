/*
 * Builds the Ecore metamodel of the directed graph in two passes and registers it under its
 * namespace URI. createPackageContents makes bare classes and features, and the position of each
 * feature in its class's list is what the getX_Y accessors read back. initializePackageContents
 * then names and types them, sets supertypes and adds the enum literals. init runs both passes
 * once, freezes the package and puts it in the global registry; later calls read it back from the
 * registry. Each pass has its own guard flag, so calling it again does nothing.
 */
package com.ibm.rational.pd.prof.models.directedgraph.impl;

import com.ibm.rational.pd.prof.models.directedgraph.DirectedGraphFactory;
import com.ibm.rational.pd.prof.models.directedgraph.DirectedGraphPackage;
import com.ibm.rational.pd.prof.models.directedgraph.GRFArc;
import com.ibm.rational.pd.prof.models.directedgraph.GRFArcTable;
import com.ibm.rational.pd.prof.models.directedgraph.GRFArcViewInfo;
import com.ibm.rational.pd.prof.models.directedgraph.GRFBaseNode;
import com.ibm.rational.pd.prof.models.directedgraph.GRFGridNodeViewInfo;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNodeTable;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNodeType;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNodeViewInfo;
import com.ibm.rational.pd.prof.models.directedgraph.GRFObject;
import com.ibm.rational.pd.prof.models.directedgraph.GRFViewInfo;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * The directed graph EPackage. Features are created in the order of their ids in
 * DirectedGraphPackage. A node's key and derived type, and the view info's indicator and size,
 * are not saved.
 */
public class DirectedGraphPackageImpl extends EPackageImpl implements DirectedGraphPackage
{
    /**
     * These fields are filled by createPackageContents and stay null until then, so a getter
     * called earlier returns null.
     */
    private EClass grfObjectEClass = null;

    private EClass grfBaseNodeEClass = null;

    private EClass grfNodeEClass = null;

    private EClass grfArcEClass = null;

    private EClass grfNodeTableEClass = null;

    private EClass grfArcTableEClass = null;

    private EClass grfViewInfoEClass = null;

    private EClass grfNodeViewInfoEClass = null;

    private EClass grfGridNodeViewInfoEClass = null;

    private EClass grfArcViewInfoEClass = null;

    private EEnum grfNodeTypeEEnum = null;

    /**
     * Private, so instances come only through init.
     */
    private DirectedGraphPackageImpl()
    {
        super(eNS_URI, DirectedGraphFactory.eINSTANCE);
    }

    /**
     * Static, so it is shared by the whole class; once true, init no longer builds a package.
     */
    private static boolean isInited = false;

    /**
     * Creates, registers and returns the package on first use; later calls return the registered
     * one.
     */
    public static DirectedGraphPackage init()
    {
        // Whatever the global registry holds under the URI is returned, so the package built on
        // the first call is the one all later callers share.
        if (isInited)
            return (DirectedGraphPackage) EPackage.Registry.INSTANCE.getEPackage(DirectedGraphPackage.eNS_URI);

        DirectedGraphPackageImpl thePackage = new DirectedGraphPackageImpl();
        // The flag is raised before the contents are built, so a call to init made during building
        // does not construct a second package.
        isInited = true;

        // Order matters: initializePackageContents names and types the classes and features that
        // createPackageContents made, and freeze comes last, once the metadata is complete.
        thePackage.createPackageContents();
        thePackage.initializePackageContents();
        thePackage.freeze();

        // Registration happens after freezing, so the registry only ever holds a fully built
        // package.
        EPackage.Registry.INSTANCE.put(DirectedGraphPackage.eNS_URI, thePackage);
        return thePackage;
    }

    public EClass getGRFObject()
    {
        return grfObjectEClass;
    }

    public EReference getGRFObject_ViewInfo()
    {
        // The index is the position of the create call within the class's own feature list; moving
        // a createEReference or createEAttribute call would make these getters return the wrong
        // feature.
        return (EReference) grfObjectEClass.getEStructuralFeatures().get(0);
    }

    public EClass getGRFBaseNode()
    {
        return grfBaseNodeEClass;
    }

    public EAttribute getGRFBaseNode_Type()
    {
        // type is created first and key second, hence indexes 0 and 1.
        return (EAttribute) grfBaseNodeEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getGRFBaseNode_Key()
    {
        return (EAttribute) grfBaseNodeEClass.getEStructuralFeatures().get(1);
    }

    public EClass getGRFNode()
    {
        return grfNodeEClass;
    }

    public EReference getGRFNode_InArcs()
    {
        // getEStructuralFeatures holds only the features the class declares itself, so inArcs is
        // index 0 here even though GRFNode also inherits viewInfo, type and key.
        return (EReference) grfNodeEClass.getEStructuralFeatures().get(0);
    }

    public EReference getGRFNode_OutArcs()
    {
        return (EReference) grfNodeEClass.getEStructuralFeatures().get(1);
    }

    public EClass getGRFArc()
    {
        return grfArcEClass;
    }

    public EReference getGRFArc_FromNode()
    {
        return (EReference) grfArcEClass.getEStructuralFeatures().get(0);
    }

    public EReference getGRFArc_ToNode()
    {
        return (EReference) grfArcEClass.getEStructuralFeatures().get(1);
    }

    public EClass getGRFNodeTable()
    {
        return grfNodeTableEClass;
    }

    public EReference getGRFNodeTable_Nodes()
    {
        return (EReference) grfNodeTableEClass.getEStructuralFeatures().get(0);
    }

    public EClass getGRFArcTable()
    {
        return grfArcTableEClass;
    }

    public EReference getGRFArcTable_Arcs()
    {
        return (EReference) grfArcTableEClass.getEStructuralFeatures().get(0);
    }

    public EClass getGRFViewInfo()
    {
        return grfViewInfoEClass;
    }

    public EAttribute getGRFViewInfo_Flags()
    {
        return (EAttribute) grfViewInfoEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getGRFViewInfo_Label()
    {
        return (EAttribute) grfViewInfoEClass.getEStructuralFeatures().get(1);
    }

    public EClass getGRFNodeViewInfo()
    {
        return grfNodeViewInfoEClass;
    }

    public EClass getGRFGridNodeViewInfo()
    {
        return grfGridNodeViewInfoEClass;
    }

    public EAttribute getGRFGridNodeViewInfo_Col()
    {
        // col, row and virtualCol are indexes 0 to 2 of the grid class's own list; flags and label
        // reach it through the supertype chain.
        return (EAttribute) grfGridNodeViewInfoEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getGRFGridNodeViewInfo_Row()
    {
        return (EAttribute) grfGridNodeViewInfoEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getGRFGridNodeViewInfo_VirtualCol()
    {
        return (EAttribute) grfGridNodeViewInfoEClass.getEStructuralFeatures().get(2);
    }

    public EClass getGRFArcViewInfo()
    {
        return grfArcViewInfoEClass;
    }

    public EAttribute getGRFArcViewInfo_Thickness()
    {
        return (EAttribute) grfArcViewInfoEClass.getEStructuralFeatures().get(0);
    }

    public EEnum getGRFNodeType()
    {
        return grfNodeTypeEEnum;
    }

    public DirectedGraphFactory getDirectedGraphFactory()
    {
        // Typed view of the factory given to the constructor.
        return (DirectedGraphFactory) getEFactoryInstance();
    }

    /**
     * Guard for createPackageContents, kept separate from the init flag so the pass can also be
     * run directly.
     */
    private boolean isCreated = false;

    /**
     * Creates the classes and their features, without names or types yet.
     */
    public void createPackageContents()
    {
        // A second call returns at once, so features are never created twice.
        if (isCreated)
            return;
        isCreated = true;

        // Each class is created and then given its features in the order the getters above expect;
        // names and types are filled in by the second pass.
        grfObjectEClass = createEClass(GRF_OBJECT);
        createEReference(grfObjectEClass, GRF_OBJECT__VIEW_INFO);

        grfBaseNodeEClass = createEClass(GRF_BASE_NODE);
        createEAttribute(grfBaseNodeEClass, GRF_BASE_NODE__TYPE);
        createEAttribute(grfBaseNodeEClass, GRF_BASE_NODE__KEY);

        grfNodeEClass = createEClass(GRF_NODE);
        createEReference(grfNodeEClass, GRF_NODE__IN_ARCS);
        createEReference(grfNodeEClass, GRF_NODE__OUT_ARCS);

        grfArcEClass = createEClass(GRF_ARC);
        createEReference(grfArcEClass, GRF_ARC__FROM_NODE);
        createEReference(grfArcEClass, GRF_ARC__TO_NODE);

        grfNodeTableEClass = createEClass(GRF_NODE_TABLE);
        createEReference(grfNodeTableEClass, GRF_NODE_TABLE__NODES);

        grfArcTableEClass = createEClass(GRF_ARC_TABLE);
        createEReference(grfArcTableEClass, GRF_ARC_TABLE__ARCS);

        grfViewInfoEClass = createEClass(GRF_VIEW_INFO);
        createEAttribute(grfViewInfoEClass, GRF_VIEW_INFO__FLAGS);
        createEAttribute(grfViewInfoEClass, GRF_VIEW_INFO__LABEL);

        // No features are created for GRFNodeViewInfo, so its own list is empty and it only adds a
        // type between GRFViewInfo and the grid view info.
        grfNodeViewInfoEClass = createEClass(GRF_NODE_VIEW_INFO);

        grfGridNodeViewInfoEClass = createEClass(GRF_GRID_NODE_VIEW_INFO);
        createEAttribute(grfGridNodeViewInfoEClass, GRF_GRID_NODE_VIEW_INFO__COL);
        createEAttribute(grfGridNodeViewInfoEClass, GRF_GRID_NODE_VIEW_INFO__ROW);
        createEAttribute(grfGridNodeViewInfoEClass, GRF_GRID_NODE_VIEW_INFO__VIRTUAL_COL);

        grfArcViewInfoEClass = createEClass(GRF_ARC_VIEW_INFO);
        createEAttribute(grfArcViewInfoEClass, GRF_ARC_VIEW_INFO__THICKNESS);

        // The enum starts empty; its literals are added in the second pass.
        grfNodeTypeEEnum = createEEnum(GRF_NODE_TYPE);
    }

    private boolean isInitialized = false;

    /**
     * Names and types the classes and features, sets the supertypes and links the opposite
     * references.
     */
    public void initializePackageContents()
    {
        // Same one-time guard as in createPackageContents.
        if (isInitialized)
            return;
        isInitialized = true;

        setName(eNAME);
        setNsPrefix(eNS_PREFIX);
        setNsURI(eNS_URI);
        // GRFBaseNode is added before GRFObject, so in GRFNode's full feature list type and key
        // come before viewInfo; swapping these two lines would reorder every inherited feature of
        // a node.
        grfNodeEClass.getESuperTypes().add(getGRFBaseNode());
        grfNodeEClass.getESuperTypes().add(getGRFObject());
        grfArcEClass.getESuperTypes().add(getGRFObject());
        grfNodeViewInfoEClass.getESuperTypes().add(getGRFViewInfo());
        // The grid view info extends the node view info, which extends GRFViewInfo, so it inherits
        // flags and label before its own three features.
        grfGridNodeViewInfoEClass.getESuperTypes().add(getGRFNodeViewInfo());
        grfArcViewInfoEClass.getESuperTypes().add(getGRFViewInfo());

        // GRFObject is abstract and only an interface, so it contributes the viewInfo feature and
        // can never be instantiated.
        initEClass(grfObjectEClass, GRFObject.class, "GRFObject", IS_ABSTRACT, IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // viewInfo is 0..1, non-containment and without an opposite, so a node or arc does not own
        // its view info, and saving it writes only a reference to it.
        initEReference(getGRFObject_ViewInfo(), getGRFViewInfo(), null, "viewInfo", null, 0, 1, GRFObject.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(grfBaseNodeEClass, GRFBaseNode.class, "GRFBaseNode", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // type is transient, volatile, derived and not changeable: it keeps no stored value, is
        // computed when read, cannot be set through eSet and is left out when saving.
        initEAttribute(getGRFBaseNode_Type(), getGRFNodeType(), "type", null, 0, 1, GRFBaseNode.class, IS_TRANSIENT, IS_VOLATILE, !IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, IS_DERIVED, IS_ORDERED);
        // key is typed EJavaObject, so any Java object may serve as a key; unlike type it is held
        // as an ordinary changeable value in memory.
        initEAttribute(getGRFBaseNode_Key(), ecorePackage.getEJavaObject(), "key", null, 0, 1, GRFBaseNode.class, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(grfNodeEClass, GRFNode.class, "GRFNode", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // inArcs and outArcs are unbounded (upper bound -1), non-containment and have no opposite
        // (the null argument), so adding an arc to one of these lists does not set the arc's ends;
        // callers must keep both sides in step.
        initEReference(getGRFNode_InArcs(), getGRFArc(), null, "inArcs", null, 0, -1, GRFNode.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getGRFNode_OutArcs(), getGRFArc(), null, "outArcs", null, 0, -1, GRFNode.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(grfArcEClass, GRFArc.class, "GRFArc", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // Both ends are 0..1, so an arc can exist with either end still null.
        initEReference(getGRFArc_FromNode(), getGRFNode(), null, "fromNode", null, 0, 1, GRFArc.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getGRFArc_ToNode(), getGRFNode(), null, "toNode", null, 0, 1, GRFArc.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(grfNodeTableEClass, GRFNodeTable.class, "GRFNodeTable", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // The two tables hold the only containment references: a node or arc lives in at most one
        // table, and adding it to another table removes it from the first.
        initEReference(getGRFNodeTable_Nodes(), getGRFNode(), null, "nodes", null, 0, -1, GRFNodeTable.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(grfArcTableEClass, GRFArcTable.class, "GRFArcTable", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEReference(getGRFArcTable_Arcs(), getGRFArc(), null, "arcs", null, 0, -1, GRFArcTable.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(grfViewInfoEClass, GRFViewInfo.class, "GRFViewInfo", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // No default literal is given, so flags takes the int default 0 and every flag bit starts
        // clear.
        initEAttribute(getGRFViewInfo_Flags(), ecorePackage.getEInt(), "flags", null, 0, 1, GRFViewInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getGRFViewInfo_Label(), ecorePackage.getEString(), "label", null, 0, 1, GRFViewInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(grfNodeViewInfoEClass, GRFNodeViewInfo.class, "GRFNodeViewInfo", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

        initEClass(grfGridNodeViewInfoEClass, GRFGridNodeViewInfo.class, "GRFGridNodeViewInfo", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getGRFGridNodeViewInfo_Col(), ecorePackage.getEInt(), "col", null, 0, 1, GRFGridNodeViewInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getGRFGridNodeViewInfo_Row(), ecorePackage.getEInt(), "row", null, 0, 1, GRFGridNodeViewInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getGRFGridNodeViewInfo_VirtualCol(), ecorePackage.getEInt(), "virtualCol", null, 0, 1, GRFGridNodeViewInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(grfArcViewInfoEClass, GRFArcViewInfo.class, "GRFArcViewInfo", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // The default literal "1" matches THICKNESS_EDEFAULT in GRFArcViewInfoImpl, so a thickness
        // of 1 counts as unset and is not written when saving.
        initEAttribute(getGRFArcViewInfo_Thickness(), ecorePackage.getEInt(), "thickness", "1", 0, 1, GRFArcViewInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEEnum(grfNodeTypeEEnum, GRFNodeType.class, "GRFNodeType");
        // The shared literal objects of GRFNodeType are added in value order 1 to 4, so the EEnum
        // and GRFNodeType.get hand out the same instances.
        addEEnumLiteral(grfNodeTypeEEnum, GRFNodeType.GRF_METHOD_LITERAL);
        addEEnumLiteral(grfNodeTypeEEnum, GRFNodeType.GRF_THREAD_LITERAL);
        addEEnumLiteral(grfNodeTypeEEnum, GRFNodeType.GRF_PROCESS_LITERAL);
        addEEnumLiteral(grfNodeTypeEEnum, GRFNodeType.GRF_OBJECT_LITERAL);

        // Places the package in a resource whose URI is the namespace URI, so models that refer to
        // these classes can be resolved against it.
        createResource(eNS_URI);
    }
}
