package com.ibm.rational.pd.prof.ui.views.adapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * A table of a node detail page: the rows of the node itself, or its arcs to callers or
 * descendants. Columns are added one by one with their titles; a column with a sorter sorts the
 * rows when its header is selected, and selecting it again reverses the order.
 */
public class NodeDetailTableViewer extends TableViewer
{
	/**
	 * Swatch image of each node that has a slice in the page's pie chart, by node. The label
	 * providers put it beside the node, so the table matches the chart's colours.
	 */
	public HashMap nodeColorMap = new HashMap();

	/**
	 * The column titles as set, by column index; the header shows them after updateColumnTitle.
	 */
	private ArrayList titles = new ArrayList();

	public NodeDetailTableViewer(Composite parent, int style)
	{
		super(parent, style);
		getTable().setLinesVisible(true);
	}

	/**
	 * Adds a column on the right.
	 *
	 * @param title the header text; with null the header stays hidden unless another column has
	 *            a title
	 * @param width in pixels; -1 sizes the column to its content
	 * @param align SWT.LEFT, SWT.RIGHT or SWT.CENTER
	 * @param sorter sorts the rows when the header is selected; null: the column does not sort
	 */
	public void addColumn(String title, int width, int align, final NodeDetailTableSorter sorter)
	{
		final Table table = getTable();
		final TableColumn column = new TableColumn(table, align);
		titles.add(title);
		if (title != null)
		{
			column.setText(title);
			table.setHeaderVisible(true);
		}
		if (width < 0)
			column.pack();
		else
			column.setWidth(width);

		if (sorter != null)
		{
			column.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					// the same column again reverses the order
					if (getSorter() == sorter)
					{
						sorter.setOrder(-sorter.getOrder());
						refresh();
					}
					else
					{
						setSorter(sorter);
					}
					table.setSortColumn(column);
					table.setSortDirection(sorter.getOrder() == 1 ? SWT.UP : SWT.DOWN);
				}
			});
		}
	}

	/**
	 * Makes the table show the given number of fixed rows for any input: the elements are the
	 * row numbers 0 to rows - 1 (Integer), which the label provider turns into a label and a
	 * value of the input node.
	 */
	public void setNodeDetailRows(final int rows)
	{
		setContentProvider(new IStructuredContentProvider()
		{
			public Object[] getElements(Object inputElement)
			{
				if (inputElement == null)
					return new Object[0];
				Object[] elements = new Object[rows];
				for (int i = 0; i < rows; i++)
					elements[i] = Integer.valueOf(i);
				return elements;
			}

			public void dispose()
			{
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
			{
			}
		});
	}

	/**
	 * @return the title of the column as last set, null for a column without one
	 */
	public String getTitle(int column)
	{
		return (String) titles.get(column);
	}

	/**
	 * Sets the title of the column; the header shows it after updateColumnTitle.
	 */
	public void setTitle(int column, String title)
	{
		titles.set(column, title);
	}

	/**
	 * Shows the title of the column as last set in its header.
	 */
	public void updateColumnTitle(int column)
	{
		String title = getTitle(column);
		getTable().getColumn(column).setText(title == null ? "" : title); //$NON-NLS-1$
	}
}
