package com.ibm.rational.pd.prof.directedgraph.command;

import com.ibm.rational.pd.prof.directedgraph.core.DirectedGraph;
import com.ibm.rational.pd.prof.models.directedgraph.GRFArc;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Hides the node's descendants; the node and the graph's root stay. COLLAPSE hides only the
 * descendants that are shown through this node alone: one that the root still reaches along shown
 * nodes without passing through this node stays. COLLAPSE_ALL hides every descendant. Undo shows
 * again what was shown before.
 */
public class CollapseCommand extends AbstractViewCommand
{
    public CollapseCommand(DirectedGraph g, GRFNode node, COMMAND cmd)
    {
        super(g, node, cmd);
    }

    protected boolean prepare()
    {
        return node != null;
    }

    public void execute()
    {
        saveVisibility();
        HashSet keep = new HashSet();
        if (cmd.getCode() != COMMAND.COLLAPSE_ALL && dg.getRoot() != null)
            keep = reach(dg.getRoot(), true, node);
        keep.add(node);
        keep.add(dg.getRoot());

        for (Iterator it = reach(node, false, null).iterator(); it.hasNext();)
        {
            GRFNode n = (GRFNode) it.next();
            if (!keep.contains(n))
                setVisible(n, false);
        }
    }

    /**
     * @return the nodes reached from start along out arcs, start included; with shownOnly only
     *         along shown nodes; stop is reached but not gone through
     */
    private static HashSet reach(GRFNode start, boolean shownOnly, GRFNode stop)
    {
        HashSet seen = new HashSet();
        ArrayList work = new ArrayList();
        seen.add(start);
        work.add(start);
        while (!work.isEmpty())
        {
            GRFNode current = (GRFNode) work.remove(work.size() - 1);
            if (current == stop)
                continue;
            for (Iterator it = current.getOutArcs().iterator(); it.hasNext();)
            {
                GRFNode next = ((GRFArc) it.next()).getToNode();
                if (next == null || (shownOnly && !isVisible(next)))
                    continue;
                if (seen.add(next))
                    work.add(next);
            }
        }
        return seen;
    }
}
