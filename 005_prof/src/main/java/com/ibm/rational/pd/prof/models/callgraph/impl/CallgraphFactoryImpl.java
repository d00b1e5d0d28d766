/*
 * Builds the call graph nodes and arcs for EMF: create maps a classifier id of the call graph
 * package to the matching typed method, and the typed methods call the protected constructors of
 * GRFCallNodeImpl and GRFCallArcImpl, which are reachable because they share this package.
 */
package com.ibm.rational.pd.prof.models.callgraph.impl;

import com.ibm.rational.pd.prof.models.callgraph.CallgraphFactory;
import com.ibm.rational.pd.prof.models.callgraph.CallgraphPackage;
import com.ibm.rational.pd.prof.models.callgraph.GRFCallArc;
import com.ibm.rational.pd.prof.models.callgraph.GRFCallNode;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * Creates the call graph objects through their protected constructors.
 */
public class CallgraphFactoryImpl extends EFactoryImpl implements CallgraphFactory
{
    public CallgraphFactoryImpl()
    {
        super();
    }

    public EObject create(EClass eClass)
    {
        // Dispatches on the id alone, so the EClass must come from the call graph package; any id
        // other than the two call graph classifiers throws IllegalArgumentException naming the
        // class.
        switch (eClass.getClassifierID()) {
            case CallgraphPackage.GRF_CALL_NODE: return createGRFCallNode();
            case CallgraphPackage.GRF_CALL_ARC: return createGRFCallArc();
            default:
                throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
        }
    }

    public GRFCallNode createGRFCallNode()
    {
        GRFCallNodeImpl gRFCallNode = new GRFCallNodeImpl();
        return gRFCallNode;
    }

    public GRFCallArc createGRFCallArc()
    {
        GRFCallArcImpl gRFCallArc = new GRFCallArcImpl();
        return gRFCallArc;
    }

    public CallgraphPackage getCallgraphPackage()
    {
        return (CallgraphPackage) getEPackage();
    }
}
