package com.ibm.rational.pd.prof.refgraph.command;

import com.ibm.rational.pd.prof.directedgraph.command.AbstractViewCommand;
import com.ibm.rational.pd.prof.directedgraph.command.COMMAND;
import com.ibm.rational.pd.prof.directedgraph.core.DirectedGraph;
import com.ibm.rational.pd.prof.models.directedgraph.GRFArc;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;
import com.ibm.rational.pd.prof.refgraph.core.RefGraph;

import java.util.Iterator;

/**
 * Resets a reference graph's view to its root and the nodes holding gc roots; every other node is
 * hidden. When no such node is shown (a focused graph), the root's immediate descendants are shown
 * instead.
 */
public class ResetToRootsCommand extends AbstractViewCommand
{
    public ResetToRootsCommand(DirectedGraph g, GRFNode node, COMMAND cmd)
    {
        super(g, node, cmd);
    }

    protected boolean prepare()
    {
        return dg.getRoot() != null;
    }

    public void execute()
    {
        saveVisibility();
        GRFNode root = dg.getRoot();
        hideAll();
        setVisible(root, true);
        boolean shown = false;
        for (Iterator it = ((RefGraph) dg).getRoots().iterator(); it.hasNext();)
        {
            GRFNode n = (GRFNode) it.next();
            if (n != root)
            {
                setVisible(n, true);
                shown = true;
            }
        }
        if (!shown)
        {
            for (Iterator it = root.getOutArcs().iterator(); it.hasNext();)
                setVisible(((GRFArc) it.next()).getToNode(), true);
        }
    }
}
