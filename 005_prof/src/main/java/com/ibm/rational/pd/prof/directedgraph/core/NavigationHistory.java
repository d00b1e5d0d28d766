package com.ibm.rational.pd.prof.directedgraph.core;

import com.ibm.rational.pd.prof.directedgraph.command.COMMAND;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;

import java.util.ArrayList;

/**
 * The nodes a graph's user went to, in order, with a position: going back or forward makes the
 * entry at the new position the current node again, without recording it anew. Marking a node
 * while back in the history drops the entries ahead. Entries are matched to the graph's nodes by
 * key, so they survive a rebuild of the graph as long as a node with the same key is built again.
 * Every change is announced to the graph's listeners with code 64.
 */
public class NavigationHistory
{
    /**
     * The oldest entries are dropped beyond this many.
     */
    private static final int MAX_ENTRIES = 50;

    private final DirectedGraph graph;
    private final ArrayList entries = new ArrayList();
    private int position = -1;

    NavigationHistory(DirectedGraph graph)
    {
        this.graph = graph;
    }

    /**
     * Records the node as the newest entry; a node with the same key as the entry at the position
     * only replaces it.
     */
    public void markLocation(GRFNode node)
    {
        if (node == null)
            return;
        if (position >= 0 && sameKey((GRFNode) entries.get(position), node))
        {
            entries.set(position, node);
            return;
        }
        while (entries.size() > position + 1)
            entries.remove(entries.size() - 1);
        entries.add(node);
        while (entries.size() > MAX_ENTRIES)
            entries.remove(0);
        position = entries.size() - 1;
        graph.notifyListeners(64);
    }

    public boolean canGoBack()
    {
        return position > 0;
    }

    public boolean canGoForward()
    {
        return position < entries.size() - 1;
    }

    public void goBack()
    {
        if (canGoBack())
            go(position - 1);
    }

    public void goForward()
    {
        if (canGoForward())
            go(position + 1);
    }

    /**
     * Same as goBack.
     */
    public void backward()
    {
        goBack();
    }

    /**
     * Same as goForward.
     */
    public void forward()
    {
        goForward();
    }

    /**
     * @return the entries behind the position, the nearest first
     */
    public GRFNode[] getBackwardEntries()
    {
        GRFNode[] result = new GRFNode[Math.max(position, 0)];
        for (int i = 0; i < result.length; i++)
            result[i] = (GRFNode) entries.get(position - 1 - i);
        return result;
    }

    /**
     * @return the entries ahead of the position, the nearest first
     */
    public GRFNode[] getForwardEntries()
    {
        GRFNode[] result = new GRFNode[entries.size() - 1 - position];
        for (int i = 0; i < result.length; i++)
            result[i] = (GRFNode) entries.get(position + 1 + i);
        return result;
    }

    /**
     * Goes to an entry of getForwardEntries (forward) or getBackwardEntries, by its index there;
     * an index out of range does nothing.
     */
    public void jump(int index, boolean forward)
    {
        int target = forward ? position + 1 + index : position - 1 - index;
        if (index >= 0 && target >= 0 && target < entries.size())
            go(target);
    }

    /**
     * Makes the entry at target the current node, as selecting it in the view does: the listeners
     * are told (8), the current highlight is applied to it (4) and the view is asked to scroll to
     * it. An entry whose node is gone from the graph only moves the position.
     */
    private void go(int target)
    {
        position = target;
        GRFNode node = graph.resolveNode((GRFNode) entries.get(target));
        if (node != null)
        {
            entries.set(target, node);
            graph.setCurrentNode(node);
            graph.setViewFocusNode(node);
            graph.notifyListeners(8);
            COMMAND highlight = graph.getHighlightCommand();
            if (highlight != null)
            {
                graph.onHighlight(highlight, node);
                graph.notifyListeners(4);
            }
        }
        graph.notifyListeners(64);
    }

    private static boolean sameKey(GRFNode a, GRFNode b)
    {
        if (a == b)
            return true;
        Object ka = a.getKey();
        return ka != null && ka.equals(b.getKey());
    }
}
