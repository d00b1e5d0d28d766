package com.ibm.rational.pd.prof.directedgraph.command;

import com.ibm.rational.pd.prof.directedgraph.core.DirectedGraph;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;

import java.util.HashMap;
import java.util.Iterator;

/**
 * A command that changes the data a graph is built from (filters and subtree operations), run
 * through DirectedGraph.execFilterCommand or execSubtreeCommand. The graph asks prepare() first
 * and runs execute() only when it returns true; undo() takes the change back, redo() makes it
 * again. The key is the node's key, which stays valid while the graph is rebuilt.
 */
public abstract class AbstractDataCommand
{
    protected DirectedGraph dg;
    protected COMMAND cmd;
    /**
     * Key of the node the command applies to, null without a node.
     */
    protected Object key;
    /**
     * Text the filter records for the node: its class label for class filters, its package label
     * for package filters, its graph label otherwise; null without a node.
     */
    protected String name;
    /**
     * True while the graph is rebuilt for an undo, false for an execute or redo. The listeners
     * read it when the graph announces the change.
     */
    public boolean isUndo = false;
    protected String label;
    protected String description;
    /**
     * The graph's nodes by key, as they were when saveNodeMap was called; null before.
     */
    protected HashMap nodeMap = null;

    public AbstractDataCommand(DirectedGraph d, COMMAND c)
    {
        this(d, c, null);
    }

    public AbstractDataCommand(DirectedGraph d, COMMAND c, GRFNode n)
    {
        dg = d;
        cmd = c;
        label = c.getName();
        description = c.getDescription();
        if (n != null)
        {
            key = d.getKey(n);
            switch (c.getCode())
            {
                case COMMAND.FILTER_HIDE_CLASS:
                case COMMAND.FILTER_DELETE_CLASS:
                    name = n.getClassLabel();
                    break;
                case COMMAND.FILTER_HIDE_PACKAGE:
                case COMMAND.FILTER_DELETE_PACKAGE:
                    name = n.getPackageLabel();
                    break;
                default:
                    name = d.getNodeLabel(n);
                    break;
            }
        }
    }

    public COMMAND getCmd()
    {
        return cmd;
    }

    public Object getKey()
    {
        return key;
    }

    /**
     * Records the graph's current nodes by key, the node table as it was before the command.
     */
    public void saveNodeMap()
    {
        nodeMap = new HashMap();
        for (Iterator it = dg.getNodeTable().getNodes().iterator(); it.hasNext();)
        {
            GRFNode node = (GRFNode) it.next();
            nodeMap.put(dg.getKey(node), node);
        }
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * @return false to skip execute; true by default
     */
    protected boolean prepare()
    {
        return true;
    }

    public abstract void execute();

    public abstract void undo();

    public void redo()
    {
        execute();
    }

    public String toString()
    {
        return label;
    }
}
