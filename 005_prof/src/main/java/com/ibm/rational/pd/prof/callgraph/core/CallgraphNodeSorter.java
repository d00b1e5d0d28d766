package com.ibm.rational.pd.prof.callgraph.core;

import com.ibm.rational.pd.prof.models.callgraph.GRFCallNode;

import java.util.Comparator;

/**
 * Orders call graph nodes (GRFCallNode) largest first by one measure: 1 base time, 2 cumulative
 * time, 3 calls, 4 minimum time, 5 maximum time, 6 average time. Equal nodes are ordered by label.
 */
public class CallgraphNodeSorter implements Comparator
{
    private final int criterion;

    public CallgraphNodeSorter(int criterion)
    {
        this.criterion = criterion;
    }

    public int compare(Object o1, Object o2)
    {
        GRFCallNode n1 = (GRFCallNode) o1;
        GRFCallNode n2 = (GRFCallNode) o2;
        int result = Double.compare(value(n2), value(n1));
        if (result == 0)
            result = String.valueOf(n1.getLabel()).compareTo(String.valueOf(n2.getLabel()));
        return result;
    }

    private double value(GRFCallNode node)
    {
        switch (criterion)
        {
            case 1:
                return node.getBaseTime();
            case 2:
                return node.getCumulativeTime();
            case 3:
                return node.getCalls();
            case 4:
                return node.getMinTime();
            case 5:
                return node.getMaxTime();
            case 6:
                return node.getAvgTime();
            default:
                return 0;
        }
    }
}
