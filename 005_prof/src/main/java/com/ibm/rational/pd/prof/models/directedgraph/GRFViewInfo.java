package com.ibm.rational.pd.prof.models.directedgraph;

import org.eclipse.emf.ecore.EObject;

/**
 * How a node or arc is shown: a label and a word of flags. Bits 0x08 to 0x40 of the flags belong
 * to the grid layout (see GRFGridNodeViewInfo); the bits below are kept off them.
 */
public interface GRFViewInfo extends EObject
{
    /**
     * Shown in the graph.
     */
    int VISIBLE = 0x01;

    /**
     * Some of the node's descendants are hidden by a filter or subtree command.
     */
    int WITH_HIDDEN_NODES = 0x02;

    /**
     * Highlight kind k (0 normal, 1 leak, 2 hover) is bit HIGHLIGHT << k.
     */
    int HIGHLIGHT = 0x100;

    /**
     * Attribute a (0 marks a gc root in a reference graph) is bit ATTR << a.
     */
    int ATTR = 0x1000;

    int getFlags();

    void setFlags(int value);

    String getLabel();

    void setLabel(String value);

    boolean isVisible();

    void setVisible();

    void clearVisible();

    /**
     * @return true if any highlight kind is set
     */
    boolean isHighlighted();

    /**
     * @param kind 0 normal, 1 leak, 2 hover
     */
    boolean isHighlighted(int kind);

    void setHighlighted(int kind);

    void clearHighlighted(int kind);

    /**
     * Clears every highlight kind.
     */
    void clearHighlighted();

    boolean isWithHiddenNodes();

    void setWithHiddenNodes();

    void clearWithHiddenNodes();

    boolean isAttr(int attr);

    void setAttr(int attr);

    void clearAttr(int attr);
}
