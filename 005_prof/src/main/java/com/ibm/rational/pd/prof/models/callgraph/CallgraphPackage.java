/*
 * Declares the call graph model's name, namespace, two class ids, feature ids and counts, and
 * accessors for their metamodel objects; eINSTANCE comes from CallgraphPackageImpl.init() when the
 * interface is first used.
 */
package com.ibm.rational.pd.prof.models.callgraph;

import com.ibm.rational.pd.prof.models.callgraph.impl.CallgraphPackageImpl;
import com.ibm.rational.pd.prof.models.directedgraph.DirectedGraphPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

/**
 * The call graph model. Its classes extend the directed graph ones and number their own features
 * after the inherited ones.
 */
public interface CallgraphPackage extends EPackage
{
    String eNAME = "callgraph";

    String eNS_URI = "http:///com/ibm/rational/pd/prof/models/callgraph.ecore";

    String eNS_PREFIX = "com.ibm.rational.pd.prof.models.callgraph";

    CallgraphPackage eINSTANCE = CallgraphPackageImpl.init();

    int GRF_CALL_NODE = 0;

    /**
     * With N inherited node features, calls is N, base time N+1, cumulative N+2, min N+3, max N+4,
     * and the count below is N+5.
     */
    int GRF_CALL_NODE__CALLS = DirectedGraphPackage.GRF_NODE_FEATURE_COUNT + 0;

    int GRF_CALL_NODE__BASE_TIME = DirectedGraphPackage.GRF_NODE_FEATURE_COUNT + 1;

    int GRF_CALL_NODE__CUMULATIVE_TIME = DirectedGraphPackage.GRF_NODE_FEATURE_COUNT + 2;

    int GRF_CALL_NODE__MIN_TIME = DirectedGraphPackage.GRF_NODE_FEATURE_COUNT + 3;

    int GRF_CALL_NODE__MAX_TIME = DirectedGraphPackage.GRF_NODE_FEATURE_COUNT + 4;

    int GRF_CALL_NODE_FEATURE_COUNT = DirectedGraphPackage.GRF_NODE_FEATURE_COUNT + 5;

    /**
     * Class ids count within this package only, node 0 and arc 1, apart from the feature ids.
     */
    int GRF_CALL_ARC = 1;

    int GRF_CALL_ARC__CALLS = DirectedGraphPackage.GRF_ARC_FEATURE_COUNT + 0;

    int GRF_CALL_ARC__PROPAGATED_TIME = DirectedGraphPackage.GRF_ARC_FEATURE_COUNT + 1;

    /**
     * A new arc feature would take offset 2 and raise this count to +3.
     */
    int GRF_CALL_ARC_FEATURE_COUNT = DirectedGraphPackage.GRF_ARC_FEATURE_COUNT + 2;

    EClass getGRFCallNode();

    EAttribute getGRFCallNode_Calls();

    EAttribute getGRFCallNode_BaseTime();

    EAttribute getGRFCallNode_CumulativeTime();

    EAttribute getGRFCallNode_MinTime();

    EAttribute getGRFCallNode_MaxTime();

    EClass getGRFCallArc();

    EAttribute getGRFCallArc_Calls();

    EAttribute getGRFCallArc_PropagatedTime();

    CallgraphFactory getCallgraphFactory();
}
