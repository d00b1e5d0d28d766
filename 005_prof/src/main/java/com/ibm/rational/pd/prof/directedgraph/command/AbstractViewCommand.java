package com.ibm.rational.pd.prof.directedgraph.command;

import com.ibm.rational.pd.prof.directedgraph.core.DirectedGraph;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;
import com.ibm.rational.pd.prof.models.directedgraph.GRFViewInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A command that changes only how the graph is shown (which nodes are visible, highlights, line
 * widths), never the data it is built from. DirectedGraph.execViewCommand asks prepare() first and
 * runs execute() only when it returns true. Commands that change visibility save it first
 * (saveVisibility), so the default undo() puts it back.
 */
public abstract class AbstractViewCommand
{
    protected DirectedGraph dg;
    /**
     * The node the command starts from; may be null for commands on the whole graph.
     */
    protected GRFNode node;
    protected COMMAND cmd;
    /**
     * Visibility of every node before execute, null until saveVisibility.
     */
    private HashMap visibility = null;

    protected AbstractViewCommand(DirectedGraph g, GRFNode node, COMMAND cmd)
    {
        this.dg = g;
        this.node = node;
        this.cmd = cmd;
    }

    public COMMAND getCmd()
    {
        return cmd;
    }

    /**
     * @return false to skip execute; true by default
     */
    protected boolean prepare()
    {
        return true;
    }

    public abstract void execute();

    /**
     * Puts back the visibility saved by saveVisibility; does nothing if none was saved.
     */
    public void undo()
    {
        if (visibility == null)
            return;
        for (Iterator it = visibility.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry) it.next();
            setVisible((GRFNode) e.getKey(), ((Boolean) e.getValue()).booleanValue());
        }
    }

    public void redo()
    {
        execute();
    }

    /**
     * Remembers the visibility of every node of the graph for undo.
     */
    protected void saveVisibility()
    {
        visibility = new HashMap();
        for (Iterator it = dg.getNodeTable().getNodes().iterator(); it.hasNext();)
        {
            GRFNode n = (GRFNode) it.next();
            GRFViewInfo vi = n.getViewInfo();
            visibility.put(n, Boolean.valueOf(vi != null && vi.isVisible()));
        }
    }

    protected static boolean isVisible(GRFNode n)
    {
        return n.getViewInfo() != null && n.getViewInfo().isVisible();
    }

    protected static void setVisible(GRFNode n, boolean visible)
    {
        GRFViewInfo vi = n.getViewInfo();
        if (vi == null)
            return;
        if (visible)
            vi.setVisible();
        else
            vi.clearVisible();
    }

    /**
     * Hides every node of the graph.
     */
    protected void hideAll()
    {
        for (Iterator it = dg.getNodeTable().getNodes().iterator(); it.hasNext();)
            setVisible((GRFNode) it.next(), false);
    }

    public String toString()
    {
        return cmd.getName();
    }
}
