package com.ibm.rational.pd.prof.models.directedgraph;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * The nodes of a graph, in the order they were built.
 */
public interface GRFNodeTable extends EObject
{
    /**
     * @return containment list of GRFNode
     */
    EList getNodes();
}
