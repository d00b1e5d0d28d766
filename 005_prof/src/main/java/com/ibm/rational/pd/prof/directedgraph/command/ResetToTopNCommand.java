package com.ibm.rational.pd.prof.directedgraph.command;

import com.ibm.rational.pd.prof.directedgraph.core.DirectedGraph;
import com.ibm.rational.pd.prof.models.directedgraph.GRFArc;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Resets the view to the root and the n first nodes in the sorter's order, each shown with a
 * shortest path from the root so that the view stays connected; every other node is hidden.
 * Nodes the root does not reach are shown alone.
 */
public class ResetToTopNCommand extends AbstractViewCommand
{
    protected int n;
    protected Comparator sorter;

    public ResetToTopNCommand(DirectedGraph g, GRFNode node, COMMAND cmd, int n, Comparator sorter)
    {
        super(g, node, cmd);
        this.n = n;
        this.sorter = sorter;
    }

    protected boolean prepare()
    {
        return dg.getRoot() != null;
    }

    public void execute()
    {
        saveVisibility();
        GRFNode root = dg.getRoot();

        // Breadth-first from the root: the arc each node was first reached by
        HashMap reachedBy = new HashMap();
        ArrayList queue = new ArrayList();
        queue.add(root);
        reachedBy.put(root, null);
        for (int i = 0; i < queue.size(); i++)
        {
            GRFNode current = (GRFNode) queue.get(i);
            for (Iterator it = current.getOutArcs().iterator(); it.hasNext();)
            {
                GRFNode next = ((GRFArc) it.next()).getToNode();
                if (next != null && !reachedBy.containsKey(next))
                {
                    reachedBy.put(next, current);
                    queue.add(next);
                }
            }
        }

        ArrayList ranked = new ArrayList(dg.getNodeTable().getNodes());
        ranked.remove(root);
        Collections.sort(ranked, sorter);

        hideAll();
        setVisible(root, true);
        for (int i = 0; i < n && i < ranked.size(); i++)
        {
            for (GRFNode p = (GRFNode) ranked.get(i); p != null; p = (GRFNode) reachedBy.get(p))
                setVisible(p, true);
        }
    }
}
