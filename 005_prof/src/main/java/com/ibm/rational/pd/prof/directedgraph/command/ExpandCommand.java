package com.ibm.rational.pd.prof.directedgraph.command;

import com.ibm.rational.pd.prof.directedgraph.core.DirectedGraph;
import com.ibm.rational.pd.prof.models.directedgraph.GRFArc;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Shows hidden nodes: EXPAND_IMMEDIATE and EXPAND_ALL_IMMEDIATE_DESCENDANTS show the node's
 * immediate descendants, EXPAND_ALL every node it reaches, SHOW_ALL_NODES every node of the graph.
 * The node itself is shown too. Undo hides again what was hidden before.
 */
public class ExpandCommand extends AbstractViewCommand
{
    public ExpandCommand(DirectedGraph g, GRFNode node, COMMAND cmd)
    {
        super(g, node, cmd);
    }

    /**
     * Refuses a missing node, except for SHOW_ALL_NODES which needs none.
     */
    protected boolean prepare()
    {
        return node != null || cmd.getCode() == COMMAND.SHOW_ALL_NODES;
    }

    public void execute()
    {
        saveVisibility();
        switch (cmd.getCode())
        {
            case COMMAND.SHOW_ALL_NODES:
                for (Iterator it = dg.getNodeTable().getNodes().iterator(); it.hasNext();)
                    setVisible((GRFNode) it.next(), true);
                return;
            case COMMAND.EXPAND_ALL:
                showDescendants(false);
                return;
            case COMMAND.EXPAND_IMMEDIATE:
            case COMMAND.EXPAND_ALL_IMMEDIATE_DESCENDANTS:
                showDescendants(true);
                return;
            default:
                return;
        }
    }

    private void showDescendants(boolean immediate)
    {
        HashSet seen = new HashSet();
        ArrayList work = new ArrayList();
        setVisible(node, true);
        seen.add(node);
        work.add(node);
        while (!work.isEmpty())
        {
            GRFNode current = (GRFNode) work.remove(work.size() - 1);
            for (Iterator it = current.getOutArcs().iterator(); it.hasNext();)
            {
                GRFNode next = ((GRFArc) it.next()).getToNode();
                if (next == null || !seen.add(next))
                    continue;
                setVisible(next, true);
                if (!immediate)
                    work.add(next);
            }
        }
    }
}
