/*
 * Declares the reference-graph model's names, classifier IDs and feature IDs, and hands out its
 * metadata and factory through eINSTANCE.
 */
package com.ibm.rational.pd.prof.models.refgraph;

import com.ibm.rational.pd.prof.models.directedgraph.DirectedGraphPackage;
import com.ibm.rational.pd.prof.models.refgraph.impl.RefgraphPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

/**
 * The reference graph model. Its classes extend the directed graph ones and number their own
 * features after the inherited ones.
 */
public interface RefgraphPackage extends EPackage
{
    String eNAME = "refgraph";

    String eNS_URI = "http:///com/ibm/rational/pd/prof/models/refgraph.ecore";

    String eNS_PREFIX = "com.ibm.rational.pd.prof.models.refgraph";

    /**
     * Built by RefgraphPackageImpl.init when the interface is first initialized; the eStaticClass
     * methods of both implementation classes read their EClass from it.
     */
    RefgraphPackage eINSTANCE = RefgraphPackageImpl.init();

    int GRF_REF_NODE = 0;

    /**
     * Own features start at the inherited feature count, so the inherited IDs keep their numbers:
     * with N node features, COUNT is N, REFERERS is N + 3, and a reference node has N + 4
     * features.
     */
    int GRF_REF_NODE__COUNT = DirectedGraphPackage.GRF_NODE_FEATURE_COUNT + 0;

    int GRF_REF_NODE__SIZE = DirectedGraphPackage.GRF_NODE_FEATURE_COUNT + 1;

    int GRF_REF_NODE__REFERENCES = DirectedGraphPackage.GRF_NODE_FEATURE_COUNT + 2;

    int GRF_REF_NODE__REFERERS = DirectedGraphPackage.GRF_NODE_FEATURE_COUNT + 3;

    int GRF_REF_NODE_FEATURE_COUNT = DirectedGraphPackage.GRF_NODE_FEATURE_COUNT + 4;

    int GRF_REF_ARC = 1;

    /**
     * Same scheme for arcs, offset by the directed-graph arc feature count.
     */
    int GRF_REF_ARC__REFERENCES = DirectedGraphPackage.GRF_ARC_FEATURE_COUNT + 0;

    int GRF_REF_ARC__PROPAGATED_MEMORY = DirectedGraphPackage.GRF_ARC_FEATURE_COUNT + 1;

    int GRF_REF_ARC_FEATURE_COUNT = DirectedGraphPackage.GRF_ARC_FEATURE_COUNT + 2;

    EClass getGRFRefNode();

    EAttribute getGRFRefNode_Count();

    EAttribute getGRFRefNode_Size();

    EAttribute getGRFRefNode_References();

    EAttribute getGRFRefNode_Referers();

    EClass getGRFRefArc();

    EAttribute getGRFRefArc_References();

    EAttribute getGRFRefArc_PropagatedMemory();

    RefgraphFactory getRefgraphFactory();
}
