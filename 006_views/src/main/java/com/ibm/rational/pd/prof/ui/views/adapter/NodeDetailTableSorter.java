package com.ibm.rational.pd.prof.ui.views.adapter;

import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Base of the column sorters of a NodeDetailTableViewer. Subclasses compare by their column and
 * read order: 1 ascending, -1 descending. Selecting the column again flips the order; the
 * inherited collator compares labels.
 */
public class NodeDetailTableSorter extends ViewerSorter
{
	protected int order;

	public NodeDetailTableSorter(int order)
	{
		super();
		this.order = order;
	}

	public int getOrder()
	{
		return order;
	}

	public void setOrder(int order)
	{
		this.order = order;
	}
}
