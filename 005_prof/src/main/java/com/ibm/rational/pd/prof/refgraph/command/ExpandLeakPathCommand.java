package com.ibm.rational.pd.prof.refgraph.command;

import com.ibm.rational.pd.prof.directedgraph.command.AbstractViewCommand;
import com.ibm.rational.pd.prof.directedgraph.command.COMMAND;
import com.ibm.rational.pd.prof.directedgraph.core.DirectedGraph;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;

/**
 * Shows the nodes of a leak path, the first one with a path from the root so that the view stays
 * connected, and asks the view to scroll to the last one. Undo hides again what was hidden
 * before.
 */
public class ExpandLeakPathCommand extends AbstractViewCommand
{
    /**
     * GRFNode of the path, in path order.
     */
    protected Object[] nodes;

    public ExpandLeakPathCommand(DirectedGraph g, Object[] nodes, COMMAND cmd)
    {
        super(g, null, cmd);
        this.nodes = nodes;
    }

    protected boolean prepare()
    {
        return nodes != null && nodes.length > 0;
    }

    public void execute()
    {
        saveVisibility();
        dg.addNode((GRFNode) nodes[0], null);
        for (int i = 1; i < nodes.length; i++)
            setVisible((GRFNode) nodes[i], true);
        dg.setViewFocusNode((GRFNode) nodes[nodes.length - 1]);
    }
}
