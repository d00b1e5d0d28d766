/*
 * Declares the factory of the directed graph model, with one create method for each of eight
 * classes and none for GRFObject or GRFBaseNode.
 */
package com.ibm.rational.pd.prof.models.directedgraph;

import com.ibm.rational.pd.prof.models.directedgraph.impl.DirectedGraphFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * Creates the objects of the directed graph model.
 */
public interface DirectedGraphFactory extends EFactory
{
    /**
     * Built when the interface is initialized.
     */
    DirectedGraphFactory eINSTANCE = new DirectedGraphFactoryImpl();

    GRFNode createGRFNode();

    GRFArc createGRFArc();

    GRFNodeTable createGRFNodeTable();

    GRFArcTable createGRFArcTable();

    GRFViewInfo createGRFViewInfo();

    GRFNodeViewInfo createGRFNodeViewInfo();

    GRFGridNodeViewInfo createGRFGridNodeViewInfo();

    GRFArcViewInfo createGRFArcViewInfo();

    DirectedGraphPackage getDirectedGraphPackage();
}
