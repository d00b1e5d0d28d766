package com.ibm.rational.pd.prof.directedgraph.command;

import com.ibm.rational.pd.prof.directedgraph.core.DirectedGraph;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Highlights the n first nodes of the whole graph in the sorter's order (a CallgraphNodeSorter or
 * RefgraphNodeSorter puts the largest first), hidden nodes included. The graph's root, which
 * stands for the whole thread or process, is not ranked.
 */
public class TopNHighlightCommand extends HighlightCommand
{
    protected Comparator sorter;
    protected int n;

    public TopNHighlightCommand(DirectedGraph g, GRFNode node, COMMAND cmd, Comparator sorter, int n)
    {
        super(g, node, cmd);
        this.sorter = sorter;
        this.n = n;
    }

    protected boolean prepare()
    {
        prepareHighlightNone();
        ArrayList ranked = new ArrayList(dg.getNodeTable().getNodes());
        ranked.remove(dg.getRoot());
        Collections.sort(ranked, sorter);
        for (int i = 0; i < n && i < ranked.size(); i++)
            highlight((GRFNode) ranked.get(i));
        return true;
    }
}
