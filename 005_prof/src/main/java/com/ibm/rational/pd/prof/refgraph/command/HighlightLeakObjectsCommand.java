package com.ibm.rational.pd.prof.refgraph.command;

import com.ibm.rational.pd.prof.directedgraph.command.COMMAND;
import com.ibm.rational.pd.prof.directedgraph.command.HighlightCommand;
import com.ibm.rational.pd.prof.directedgraph.core.DirectedGraph;
import com.ibm.rational.pd.prof.models.directedgraph.GRFObject;
import com.ibm.rational.pd.prof.models.directedgraph.GRFViewInfo;

import java.util.Iterator;

/**
 * Marks the nodes and arcs of a leak path with the leak highlight (kind 1), after clearing the
 * leak highlight of the whole graph. The normal highlight (kind 0) is left alone, so another
 * highlight can be shown on top. Its affected objects are the leak nodes.
 */
public class HighlightLeakObjectsCommand extends HighlightCommand
{
    /**
     * GRFNode of the path, in path order.
     */
    protected Object[] nodes;
    /**
     * GRFArc between them; may be null.
     */
    protected Object[] arcs;
    /**
     * Colours asked for the nodes, may be null; the views draw every leak node in the one leak
     * colour of their preferences.
     */
    protected int[] colors;

    public HighlightLeakObjectsCommand(DirectedGraph g, Object[] nodes, Object[] arcs, int[] colors, COMMAND cmd)
    {
        super(g, null, cmd);
        this.nodes = nodes;
        this.arcs = arcs;
        this.colors = colors;
    }

    protected boolean prepare()
    {
        affectedObjects.clear();
        for (Iterator it = dg.getNodeTable().getNodes().iterator(); it.hasNext();)
            leak((GRFObject) it.next(), false);
        for (Iterator it = dg.getArcTable().getArcs().iterator(); it.hasNext();)
            leak((GRFObject) it.next(), false);
        if (arcs != null)
        {
            for (int i = 0; i < arcs.length; i++)
                leak((GRFObject) arcs[i], true);
        }
        if (nodes != null)
        {
            for (int i = 0; i < nodes.length; i++)
            {
                leak((GRFObject) nodes[i], true);
                if (!affectedObjects.contains(nodes[i]))
                    affectedObjects.add(nodes[i]);
            }
        }
        return true;
    }

    private static void leak(GRFObject o, boolean on)
    {
        GRFViewInfo vi = o.getViewInfo();
        if (vi == null)
            return;
        if (on)
            vi.setHighlighted(1);
        else
            vi.clearHighlighted(1);
    }
}
