/*
 * Creates reference-graph nodes and arcs; eINSTANCE is one shared RefgraphFactoryImpl built when
 * the interface is first initialized.
 */
package com.ibm.rational.pd.prof.models.refgraph;

import com.ibm.rational.pd.prof.models.refgraph.impl.RefgraphFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * Creates the objects of the reference graph model.
 */
public interface RefgraphFactory extends EFactory
{
    RefgraphFactory eINSTANCE = new RefgraphFactoryImpl();

    GRFRefNode createGRFRefNode();

    GRFRefArc createGRFRefArc();

    RefgraphPackage getRefgraphPackage();
}
