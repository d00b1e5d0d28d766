package com.ibm.rational.pd.prof.models.directedgraph;

import com.ibm.rational.pd.prof.directedgraph.core.DirectedGraph;

import org.eclipse.emf.ecore.EObject;

/**
 * A graph node keyed by the trace or heap object it stands for. The type and all labels are
 * derived from the key.
 */
public interface GRFBaseNode extends EObject
{
    /**
     * Derived from the key: method, thread, process, or object for anything else.
     */
    GRFNodeType getType();

    Object getKey();

    void setKey(Object value);

    /**
     * The short, unqualified label of the key, "" for keys that are no trace object.
     */
    String getLabel();

    /**
     * The label of the key as the graph shows it, qualified as asked and cut to maxLabelWidth
     * characters.
     */
    String getLabel(DirectedGraph graph, boolean showPackage, boolean showClass, boolean showArgs, int maxLabelWidth);

    /**
     * The class name of a method or object key, "" otherwise.
     */
    String getClassLabel();

    /**
     * The package name of a method or object key, "" otherwise.
     */
    String getPackageLabel();
}
