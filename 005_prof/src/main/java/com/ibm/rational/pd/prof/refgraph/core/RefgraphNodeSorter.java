package com.ibm.rational.pd.prof.refgraph.core;

import com.ibm.rational.pd.prof.models.refgraph.GRFRefNode;

import java.util.Comparator;

/**
 * Orders reference graph nodes (GRFRefNode) largest first by one measure: 1 object count, 2 size,
 * 3 references, 4 referers, 5 size per object, 6 size with ties broken by count. Equal nodes are
 * ordered by label.
 */
public class RefgraphNodeSorter implements Comparator
{
    private final int criterion;

    public RefgraphNodeSorter(int criterion)
    {
        this.criterion = criterion;
    }

    public int compare(Object o1, Object o2)
    {
        GRFRefNode n1 = (GRFRefNode) o1;
        GRFRefNode n2 = (GRFRefNode) o2;
        int result = Double.compare(value(n2), value(n1));
        if (result == 0 && criterion == 6)
            result = n2.getCount() - n1.getCount();
        if (result == 0)
            result = String.valueOf(n1.getLabel()).compareTo(String.valueOf(n2.getLabel()));
        return result;
    }

    private double value(GRFRefNode node)
    {
        switch (criterion)
        {
            case 1:
                return node.getCount();
            case 2:
            case 6:
                return node.getSize();
            case 3:
                return node.getReferences();
            case 4:
                return node.getReferers();
            case 5:
                return node.getCount() == 0 ? 0 : (double) node.getSize() / node.getCount();
            default:
                return 0;
        }
    }
}
