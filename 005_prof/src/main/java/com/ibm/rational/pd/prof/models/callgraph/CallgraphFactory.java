/*
 * Creates call graph nodes and arcs through one shared factory, eINSTANCE, made when the interface
 * is initialized.
 */
package com.ibm.rational.pd.prof.models.callgraph;

import com.ibm.rational.pd.prof.models.callgraph.impl.CallgraphFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * Creates the objects of the call graph model.
 */
public interface CallgraphFactory extends EFactory
{
    CallgraphFactory eINSTANCE = new CallgraphFactoryImpl();

    GRFCallNode createGRFCallNode();

    GRFCallArc createGRFCallArc();

    CallgraphPackage getCallgraphPackage();
}
