package com.ibm.rational.pd.prof.ui.views.adapter;

import com.ibm.rational.pd.prof.directedgraph.command.AbstractViewCommand;
import com.ibm.rational.pd.prof.directedgraph.command.COMMAND;
import com.ibm.rational.pd.prof.directedgraph.command.HighlightCommand;
import com.ibm.rational.pd.prof.directedgraph.core.DirectedGraph;
import com.ibm.rational.pd.prof.models.directedgraph.GRFArc;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;
import com.ibm.rational.pd.prof.ui.Messages;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.hyades.trace.ui.TraceViewer;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;

/**
 * Base page for the detail of one node of a directed graph: a table of the node's own values, a
 * table and a pie chart of its parents (the arcs into it), a table and a pie chart of its
 * descendants (the arcs out of it), and a highlight combo with the list of the nodes the
 * highlight marks.
 * <p>
 * The page shows the graph's current node and follows it through the graph events its subclass
 * listens to; choosing a node here (a pie slice, a double-click in a table or in the highlight
 * list) makes it the graph's current node for the other views. Subclasses set up the columns and
 * label providers and fill the tables and charts in loadTableData.
 */
public abstract class AbstractNodeDetailViewerPage extends AbstractDirectedGraphViewerPage
{
	/**
	 * The node shown; the label providers read it while the tables render.
	 */
	public GRFNode currentNode;

	/**
	 * The node's own values: fixed rows, see NodeDetailTableViewer.setNodeDetailRows.
	 */
	public NodeDetailTableViewer nodeTableViewer;
	/**
	 * The arcs into the node.
	 */
	public NodeDetailTableViewer parentTableViewer;
	/**
	 * The arcs out of the node.
	 */
	public NodeDetailTableViewer descTableViewer;
	/**
	 * The table that had the focus last, the node table at the start.
	 */
	protected NodeDetailTableViewer currentViewer;
	protected Table nodeTable;

	protected JScribChart parentChart;
	protected JScribChart descChart;

	protected Combo hlCombo;
	protected HighlightListViewer highlightList;

	/**
	 * Colours of the pie slices that stand for nodes, in order; at most this many nodes get a
	 * slice of their own.
	 */
	protected RGB[] chartColors = {
		new RGB(0, 102, 204), new RGB(255, 153, 0), new RGB(0, 153, 51), new RGB(204, 0, 0),
		new RGB(153, 51, 204), new RGB(0, 204, 204), new RGB(255, 204, 0), new RGB(153, 102, 51),
		new RGB(255, 102, 178), new RGB(102, 153, 0) };
	/**
	 * Colours of the other slices: 0 the node's own share, 1 the nodes too small for a slice.
	 */
	protected RGB[] miscColors = { new RGB(96, 96, 96), new RGB(192, 192, 192) };
	/**
	 * Swatches of chartColors, same order; made in createControl, disposed with the control.
	 */
	protected Image[] chartColorImages;
	/**
	 * Swatches of miscColors, same order.
	 */
	public Image[] miscColorImages;

	public AbstractNodeDetailViewerPage(EObject mofObject, TraceViewer viewer, DirectedGraph graph)
	{
		super(mofObject, viewer, graph);
	}

	/**
	 * Fills the tables and the charts with the node, which becomes currentNode; null only empties
	 * the charts.
	 */
	public abstract void loadTableData(GRFNode node);

	/**
	 * Sets the column titles that depend on the preferences, like units.
	 */
	public abstract void loadTableTitle();

	/**
	 * Builds the page. The tables have no columns yet: subclasses add them after this.
	 */
	public void createControl(Composite parent)
	{
		loadPreferences();
		Display display = parent.getDisplay();
		chartColorImages = createSwatches(display, chartColors);
		miscColorImages = createSwatches(display, miscColors);

		viewContainer = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.verticalSpacing = 2;
		viewContainer.setLayout(layout);
		viewContainer.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				disposeImages(chartColorImages);
				disposeImages(miscColorImages);
			}
		});

		// highlight combo, "None" first as in the graph views
		Composite bar = new Composite(viewContainer, SWT.NONE);
		GridLayout barLayout = new GridLayout();
		barLayout.numColumns = 2;
		barLayout.marginHeight = 0;
		barLayout.marginWidth = 0;
		bar.setLayout(barLayout);
		bar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label label = new Label(bar, SWT.NONE);
		label.setText(Messages.getString("VIEWER.STR_HIGHLIGHT_LABEL")); //$NON-NLS-1$
		hlCombo = new Combo(bar, SWT.DROP_DOWN | SWT.READ_ONLY);
		hlCombo.setToolTipText(Messages.getString("VIEWER.STR_HIGHLIGHT_MODES")); //$NON-NLS-1$
		loadHighlightCommand(COMMAND.HIGHLIGHT_NONE_LITERAL);
		hlCombo.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				int i = hlCombo.getSelectionIndex();
				if (i == -1)
					return;
				COMMAND hl = (COMMAND) hlCombo.getData(hlCombo.getItem(i));
				if (hl == null)
					return;
				graph.setHighlightCommand(hl);
				graph.onHighlightReset(hl);
				// every view shows the new highlight, this one through processHighlight
				graph.notifyListeners(4);
			}
		});

		SashForm rows = new SashForm(viewContainer, SWT.VERTICAL);
		rows.setLayoutData(new GridData(GridData.FILL_BOTH));

		// the node and the highlighted nodes
		SashForm top = new SashForm(rows, SWT.HORIZONTAL);
		nodeTableViewer = createTable(top);
		nodeTable = nodeTableViewer.getTable();
		highlightList = new HighlightListViewer(this, top);
		top.setWeights(new int[] { 60, 40 });

		// parents, table and chart
		SashForm middle = new SashForm(rows, SWT.HORIZONTAL);
		parentTableViewer = createTable(middle);
		parentTableViewer.setContentProvider(new ArcContentProvider(true));
		parentChart = new JScribChart(this, middle, SWT.NONE, Messages.getString("VIEWER.STR_CALLER_TITLE")); //$NON-NLS-1$
		middle.setWeights(new int[] { 60, 40 });

		// descendants, table and chart
		SashForm bottom = new SashForm(rows, SWT.HORIZONTAL);
		descTableViewer = createTable(bottom);
		descTableViewer.setContentProvider(new ArcContentProvider(false));
		descChart = new JScribChart(this, bottom, SWT.NONE, Messages.getString("VIEWER.STR_DESCENDENT_TITLE")); //$NON-NLS-1$
		bottom.setWeights(new int[] { 60, 40 });

		rows.setWeights(new int[] { 30, 35, 35 });
		currentViewer = nodeTableViewer;

		// one context menu for the tables and the charts, filled by fillContextMenu
		MenuManager menuManager = new MenuManager();
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new IMenuListener()
		{
			public void menuAboutToShow(IMenuManager manager)
			{
				fillContextMenu(manager);
			}
		});
		Control[] menuControls = { nodeTable, parentTableViewer.getTable(), descTableViewer.getTable(), parentChart, descChart };
		for (int i = 0; i < menuControls.length; i++)
			menuControls[i].setMenu(menuManager.createContextMenu(menuControls[i]));
	}

	/**
	 * A table that becomes currentViewer when it gets the focus; in the arc tables a double-click
	 * (or Enter) goes to the node at the other end of the arc.
	 */
	private NodeDetailTableViewer createTable(Composite parent)
	{
		final NodeDetailTableViewer viewer = new NodeDetailTableViewer(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.getTable().addFocusListener(new FocusAdapter()
		{
			public void focusGained(FocusEvent e)
			{
				currentViewer = viewer;
			}
		});
		viewer.addDoubleClickListener(new IDoubleClickListener()
		{
			public void doubleClick(DoubleClickEvent event)
			{
				Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
				if (element instanceof GRFArc)
				{
					GRFArc arc = (GRFArc) element;
					handleFocusOnNode(viewer == parentTableViewer ? arc.getFromNode() : arc.getToNode());
				}
			}
		});
		return viewer;
	}

	/**
	 * Adds a highlight command to the combo, found there by its name.
	 */
	public void loadHighlightCommand(COMMAND command)
	{
		hlCombo.add(command.getName());
		hlCombo.setData(command.getName(), command);
	}

	/**
	 * Shows the node (the graph's root if null) in the page; before createControl nothing happens.
	 */
	public void focusOnNode(GRFNode node)
	{
		if (viewContainer == null || viewContainer.isDisposed())
			return;
		if (node == null)
			node = graph.getRoot();
		loadTableData(node);
	}

	/**
	 * Goes to a node chosen in this page: it becomes the graph's current node, shown in every
	 * view of the graph, the highlight follows it and the navigation history records it.
	 */
	public void handleFocusOnNode(GRFNode node)
	{
		if (node == null)
			return;
		// tells the listeners (8), this page's too, which shows the node
		graph.selectNode(node);
		updateModelSelection(node);
		COMMAND hl = graph.getHighlightCommand();
		if (hl != null)
		{
			graph.onHighlight(hl, node);
			graph.notifyListeners(4);
		}
	}

	/**
	 * Shows the graph's highlight: the combo selects its mode and the list shows the nodes it
	 * marks.
	 */
	public void processHighlight()
	{
		if (viewContainer == null || viewContainer.isDisposed())
			return;
		changeHighlight(hlCombo, COMMAND.HIGHLIGHT_NONE_LITERAL.getName());
		AbstractViewCommand hl = graph.getHighlight();
		highlightList.setInput(hl instanceof HighlightCommand ? hl : null);
	}

	/**
	 * Reads the preferences again and shows the current node with them.
	 */
	public void refresh()
	{
		if (viewContainer == null || viewContainer.isDisposed())
			return;
		loadPreferences();
		loadTableTitle();
		focusOnNode(graph.getCurrentNode());
		processHighlight();
	}

	public void setFocus()
	{
		if (nodeTable != null && !nodeTable.isDisposed())
			nodeTable.setFocus();
	}

	public void dispose()
	{
		super.dispose();
		if (listener != null)
			graph.removeDirectedGraphListener(listener);
	}

	private static Image[] createSwatches(Display display, RGB[] colors)
	{
		Image[] images = new Image[colors.length];
		for (int i = 0; i < colors.length; i++)
		{
			images[i] = new Image(display, 12, 12);
			GC gc = new GC(images[i]);
			Color color = new Color(display, colors[i]);
			gc.setBackground(color);
			gc.fillRectangle(0, 0, 12, 12);
			gc.setForeground(display.getSystemColor(SWT.COLOR_DARK_GRAY));
			gc.drawRectangle(0, 0, 11, 11);
			gc.dispose();
			color.dispose();
		}
		return images;
	}

	private static void disposeImages(Image[] images)
	{
		for (int i = 0; images != null && i < images.length; i++)
		{
			if (images[i] != null && !images[i].isDisposed())
				images[i].dispose();
		}
	}

	/**
	 * The arcs into (parents) or out of the input node.
	 */
	private static class ArcContentProvider implements IStructuredContentProvider
	{
		private final boolean parents;

		ArcContentProvider(boolean parents)
		{
			this.parents = parents;
		}

		public Object[] getElements(Object inputElement)
		{
			if (!(inputElement instanceof GRFNode))
				return new Object[0];
			GRFNode node = (GRFNode) inputElement;
			return (parents ? node.getInArcs() : node.getOutArcs()).toArray();
		}

		public void dispose()
		{
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
		}
	}
}
