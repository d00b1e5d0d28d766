/*
 * Declares the directed graph package: its name, namespace URI and prefix, and the classifier ids
 * 0 to 10 of ten classes and one enum. For every class it gives the id of each feature and the
 * feature count, along with getters for the EClass, EAttribute, EReference and EEnum objects.
 * Implementations switch on these ids, and subclasses in other packages number their own features
 * from a class's count.
 */
package com.ibm.rational.pd.prof.models.directedgraph;

import com.ibm.rational.pd.prof.models.directedgraph.impl.DirectedGraphPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The directed graph model: nodes, arcs, their tables and view infos. Each class's features are
 * numbered from 0, inherited features first, and the numbers are the ids the implementations
 * switch on.
 */
public interface DirectedGraphPackage extends EPackage
{
    String eNAME = "directedgraph";

    String eNS_URI = "http:///com/ibm/rational/pd/prof/models/directedgraph.ecore";

    String eNS_PREFIX = "com.ibm.rational.pd.prof.models.directedgraph";

    /**
     * Reading eINSTANCE initializes the interface and runs DirectedGraphPackageImpl.init; the int
     * and String constants are compile-time constants and do not trigger it.
     */
    DirectedGraphPackage eINSTANCE = DirectedGraphPackageImpl.init();

    int GRF_OBJECT = 0;

    int GRF_OBJECT__VIEW_INFO = 0;

    int GRF_OBJECT_FEATURE_COUNT = 1;

    int GRF_BASE_NODE = 1;

    /**
     * Derived from the key, never stored.
     */
    int GRF_BASE_NODE__TYPE = 0;

    int GRF_BASE_NODE__KEY = 1;

    int GRF_BASE_NODE_FEATURE_COUNT = 2;

    int GRF_NODE = 2;

    int GRF_NODE__TYPE = 0;

    int GRF_NODE__KEY = 1;

    /**
     * A node takes the base node's type and key at 0 and 1, so the view info it gets from
     * GRFObject moves from id 0 there to 2 here; a feature's id depends on the class it is read
     * through.
     */
    int GRF_NODE__VIEW_INFO = 2;

    int GRF_NODE__IN_ARCS = 3;

    int GRF_NODE__OUT_ARCS = 4;

    /**
     * Five features, so a subclass's own features start at 5, as the call graph node's do.
     */
    int GRF_NODE_FEATURE_COUNT = 5;

    int GRF_ARC = 3;

    int GRF_ARC__VIEW_INFO = 0;

    int GRF_ARC__FROM_NODE = 1;

    int GRF_ARC__TO_NODE = 2;

    /**
     * Three arc features, so a subclass's own features start at 3.
     */
    int GRF_ARC_FEATURE_COUNT = 3;

    int GRF_NODE_TABLE = 4;

    int GRF_NODE_TABLE__NODES = 0;

    int GRF_NODE_TABLE_FEATURE_COUNT = 1;

    int GRF_ARC_TABLE = 5;

    int GRF_ARC_TABLE__ARCS = 0;

    int GRF_ARC_TABLE_FEATURE_COUNT = 1;

    int GRF_VIEW_INFO = 6;

    int GRF_VIEW_INFO__FLAGS = 0;

    int GRF_VIEW_INFO__LABEL = 1;

    int GRF_VIEW_INFO_FEATURE_COUNT = 2;

    int GRF_NODE_VIEW_INFO = 7;

    int GRF_NODE_VIEW_INFO__FLAGS = 0;

    int GRF_NODE_VIEW_INFO__LABEL = 1;

    int GRF_NODE_VIEW_INFO_FEATURE_COUNT = 2;

    int GRF_GRID_NODE_VIEW_INFO = 8;

    int GRF_GRID_NODE_VIEW_INFO__FLAGS = 0;

    int GRF_GRID_NODE_VIEW_INFO__LABEL = 1;

    /**
     * Grid view info keeps flags and label at 0 and 1 from the node view info and adds its own
     * features from 2.
     */
    int GRF_GRID_NODE_VIEW_INFO__COL = 2;

    int GRF_GRID_NODE_VIEW_INFO__ROW = 3;

    int GRF_GRID_NODE_VIEW_INFO__VIRTUAL_COL = 4;

    int GRF_GRID_NODE_VIEW_INFO_FEATURE_COUNT = 5;

    int GRF_ARC_VIEW_INFO = 9;

    int GRF_ARC_VIEW_INFO__FLAGS = 0;

    int GRF_ARC_VIEW_INFO__LABEL = 1;

    int GRF_ARC_VIEW_INFO__THICKNESS = 2;

    int GRF_ARC_VIEW_INFO_FEATURE_COUNT = 3;

    /**
     * The enum follows the ten classes and takes classifier id 10.
     */
    int GRF_NODE_TYPE = 10;

    EClass getGRFObject();

    EReference getGRFObject_ViewInfo();

    EClass getGRFBaseNode();

    EAttribute getGRFBaseNode_Type();

    EAttribute getGRFBaseNode_Key();

    EClass getGRFNode();

    EReference getGRFNode_InArcs();

    EReference getGRFNode_OutArcs();

    EClass getGRFArc();

    EReference getGRFArc_FromNode();

    EReference getGRFArc_ToNode();

    EClass getGRFNodeTable();

    EReference getGRFNodeTable_Nodes();

    EClass getGRFArcTable();

    EReference getGRFArcTable_Arcs();

    EClass getGRFViewInfo();

    EAttribute getGRFViewInfo_Flags();

    EAttribute getGRFViewInfo_Label();

    EClass getGRFNodeViewInfo();

    EClass getGRFGridNodeViewInfo();

    EAttribute getGRFGridNodeViewInfo_Col();

    EAttribute getGRFGridNodeViewInfo_Row();

    EAttribute getGRFGridNodeViewInfo_VirtualCol();

    EClass getGRFArcViewInfo();

    EAttribute getGRFArcViewInfo_Thickness();

    EEnum getGRFNodeType();

    DirectedGraphFactory getDirectedGraphFactory();
}
