package com.ibm.rational.pd.prof.models.directedgraph;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * The arcs of a graph, in the order they were built.
 */
public interface GRFArcTable extends EObject
{
    /**
     * @return containment list of GRFArc
     */
    EList getArcs();
}
