package com.ibm.rational.pd.prof.directedgraph.command;

import com.ibm.rational.pd.prof.directedgraph.core.DirectedGraph;
import com.ibm.rational.pd.prof.models.callgraph.GRFCallArc;
import com.ibm.rational.pd.prof.models.directedgraph.GRFArc;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;
import com.ibm.rational.pd.prof.models.directedgraph.GRFObject;
import com.ibm.rational.pd.prof.models.directedgraph.GRFViewInfo;
import com.ibm.rational.pd.prof.models.refgraph.GRFRefArc;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Highlights nodes (and the arcs between them) relative to a node, with the normal highlight
 * kind 0; leak (1) and hover (2) highlights are left alone. The marks are set in prepare(), which
 * first clears the kind-0 highlight of the whole graph, so highlights never pile up; execute()
 * has nothing left to do. Handles HIGHLIGHT_NONE, HIGHLIGHT_MAXPATH, HIGHLIGHT_DESCENDANTS,
 * HIGHLIGHT_IMMEDIATE_DESCENDANTS, HIGHLIGHT_PARENTS and HIGHLIGHT_IMMEDIATE_PARENTS; any other
 * code only clears. Subclasses pick their own nodes in prepare().
 */
public class HighlightCommand extends AbstractViewCommand
{
    /**
     * The highlighted nodes (GRFNode), in the order they were marked.
     */
    protected ArrayList affectedObjects = new ArrayList();

    public HighlightCommand(DirectedGraph g, GRFNode node, COMMAND cmd)
    {
        super(g, node, cmd);
    }

    protected boolean prepare()
    {
        prepareHighlightNone();
        if (node == null)
            return true;
        switch (cmd.getCode())
        {
            case COMMAND.HIGHLIGHT_MAXPATH:
                prepareHighlightMaxPath();
                break;
            case COMMAND.HIGHLIGHT_DESCENDANTS:
                prepareHighlightRelatives(true, false);
                break;
            case COMMAND.HIGHLIGHT_IMMEDIATE_DESCENDANTS:
                prepareHighlightRelatives(true, true);
                break;
            case COMMAND.HIGHLIGHT_PARENTS:
                prepareHighlightRelatives(false, false);
                break;
            case COMMAND.HIGHLIGHT_IMMEDIATE_PARENTS:
                prepareHighlightRelatives(false, true);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The marks were set by prepare().
     */
    public void execute()
    {
    }

    /**
     * @return the highlighted nodes (GRFNode); the list itself, not a copy
     */
    public ArrayList getAffectedObjects()
    {
        return affectedObjects;
    }

    public int getNumHighlightedNodes()
    {
        return affectedObjects.size();
    }

    /**
     * Counted when called, so nodes shown or hidden since the highlight are taken into account.
     */
    public int getNumVisibleHighlightedNodes()
    {
        int count = 0;
        for (Iterator it = affectedObjects.iterator(); it.hasNext();)
        {
            if (isVisible((GRFNode) it.next()))
                count++;
        }
        return count;
    }

    /**
     * Clears the normal highlight of every node and arc of the graph and empties the affected
     * list.
     */
    protected boolean prepareHighlightNone()
    {
        affectedObjects.clear();
        for (Iterator it = dg.getNodeTable().getNodes().iterator(); it.hasNext();)
            mark((GRFObject) it.next(), false);
        for (Iterator it = dg.getArcTable().getArcs().iterator(); it.hasNext();)
            mark((GRFObject) it.next(), false);
        return true;
    }

    /**
     * Highlights every node for which the graph knows a source location.
     */
    protected boolean prepareHighlightNodesWithSource()
    {
        for (Iterator it = dg.getNodeTable().getNodes().iterator(); it.hasNext();)
        {
            GRFNode n = (GRFNode) it.next();
            if (dg.hasSource(n))
                highlight(n);
        }
        return true;
    }

    /**
     * Highlights every node some of whose descendants a filter or subtree command hid.
     */
    protected boolean prepareHighlightNodesWithHiddenNodes()
    {
        for (Iterator it = dg.getNodeTable().getNodes().iterator(); it.hasNext();)
        {
            GRFNode n = (GRFNode) it.next();
            if (n.getViewInfo() != null && n.getViewInfo().isWithHiddenNodes())
                highlight(n);
        }
        return true;
    }

    /**
     * The heaviest path through the node: from the node down, always along the out arc with the
     * largest weight, and from the node up, along the in arc with the largest weight, each node at
     * most once. The node itself is part of the path.
     */
    protected boolean prepareHighlightMaxPath()
    {
        HashSet seen = new HashSet();
        highlight(node);
        seen.add(node);
        for (int dir = 0; dir < 2; dir++)
        {
            boolean down = dir == 0;
            GRFNode current = node;
            while (current != null)
            {
                GRFArc best = null;
                for (Iterator it = (down ? current.getOutArcs() : current.getInArcs()).iterator(); it.hasNext();)
                {
                    GRFArc a = (GRFArc) it.next();
                    GRFNode next = down ? a.getToNode() : a.getFromNode();
                    if (next == null || seen.contains(next))
                        continue;
                    if (best == null || weight(a) > weight(best))
                        best = a;
                }
                if (best == null)
                    break;
                current = down ? best.getToNode() : best.getFromNode();
                seen.add(current);
                mark(best, true);
                highlight(current);
            }
        }
        return true;
    }

    /**
     * Highlights the nodes reachable from the node along out arcs (descendants) or in arcs
     * (parents), and the arcs followed; with immediate only one arc away. The node itself is not
     * highlighted unless it is reached through a cycle.
     */
    protected boolean prepareHighlightRelatives(boolean descendants, boolean immediate)
    {
        HashSet seen = new HashSet();
        ArrayList work = new ArrayList();
        work.add(node);
        seen.add(node);
        while (!work.isEmpty())
        {
            GRFNode current = (GRFNode) work.remove(work.size() - 1);
            for (Iterator it = (descendants ? current.getOutArcs() : current.getInArcs()).iterator(); it.hasNext();)
            {
                GRFArc a = (GRFArc) it.next();
                GRFNode next = descendants ? a.getToNode() : a.getFromNode();
                if (next == null)
                    continue;
                mark(a, true);
                highlight(next);
                if (seen.add(next) && !immediate)
                    work.add(next);
            }
        }
        return true;
    }

    /**
     * Marks the node with the normal highlight and adds it to the affected list once.
     */
    protected void highlight(GRFNode n)
    {
        GRFViewInfo vi = n.getViewInfo();
        if (vi != null && vi.isHighlighted(0))
            return;
        mark(n, true);
        affectedObjects.add(n);
    }

    /**
     * Sets or clears the normal highlight (kind 0) of a node or arc.
     */
    protected static void mark(GRFObject o, boolean on)
    {
        GRFViewInfo vi = o.getViewInfo();
        if (vi == null)
            return;
        if (on)
            vi.setHighlighted(0);
        else
            vi.clearHighlighted(0);
    }

    /**
     * The time (call graph) or memory (reference graph) that flows along the arc; 0 for other
     * arcs.
     */
    private static double weight(GRFArc a)
    {
        if (a instanceof GRFCallArc)
            return ((GRFCallArc) a).getPropagatedTime();
        if (a instanceof GRFRefArc)
            return ((GRFRefArc) a).getPropagatedMemory();
        return 0;
    }
}
