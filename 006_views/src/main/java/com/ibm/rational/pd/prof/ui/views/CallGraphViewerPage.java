package com.ibm.rational.pd.prof.ui.views;

import com.ibm.rational.pd.prof.callgraph.command.CGCOMMAND;
import com.ibm.rational.pd.prof.callgraph.command.LineThicknessCommand;
import com.ibm.rational.pd.prof.callgraph.core.CallgraphNodeSorter;
import com.ibm.rational.pd.prof.directedgraph.command.COMMAND;
import com.ibm.rational.pd.prof.directedgraph.core.DirectedGraph;
import com.ibm.rational.pd.prof.ui.IProfilingUIHelpContextIDs;
import com.ibm.rational.pd.prof.ui.Messages;
import com.ibm.rational.pd.prof.ui.UiPlugin;
import com.ibm.rational.pd.prof.ui.views.adapter.AbstractNodeGraphListener;
import com.ibm.rational.pd.prof.ui.views.adapter.AbstractNodeGraphViewer;
import com.ibm.rational.pd.prof.ui.views.adapter.AbstractNodeGraphViewerPage;

import java.util.EventObject;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.hyades.trace.ui.TraceViewer;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;

/**
 * Call graph page. It installs its own graph listener, fills the highlight combo with the call
 * graph highlight commands and draws the arcs as thick as the line scale preference says.
 */
public class CallGraphViewerPage extends AbstractNodeGraphViewerPage
{
// Constructor
	/**
	 * Call Graph View page constructor
	 */
	public CallGraphViewerPage(EObject eobject, TraceViewer viewer,
			DirectedGraph graph)
	{
		super(eobject, viewer, graph);
		// As in the reference graph page: the listener is kept in the inherited field as well as
		// being registered with the graph, so getGraphListener returns the one that receives
		// events.
		listener = new CallGraphListener(this);
		graph.addDirectedGraphListener(listener);
		initAccessible(Messages.getString("Accessible.CallGraph.Name"), //$NON-NLS-1$
				"Accessible.CallGraph.Value", //$NON-NLS-1$
				"Accessible.CallGraph.Status"); //$NON-NLS-1$
	}

// Member functions
	/**
	 * Create the call graph view
	 */
	public void createControl(Composite parent)
	{
		super.createControl(parent);
		// Add highlight options available for combo box; the graph handles every one of them
		addHighlightCommand(COMMAND.HIGHLIGHT_MAXPATH_LITERAL);
		addHighlightCommand(CGCOMMAND.HIGHLIGHT_TOP10_CALLS_LITERAL);
		addHighlightCommand(CGCOMMAND.HIGHLIGHT_TOP10_BASE_TIME_LITERAL);
		addHighlightCommand(CGCOMMAND.HIGHLIGHT_TOP10_CUMULATIVE_TIME_LITERAL);
		addHighlightCommand(CGCOMMAND.HIGHLIGHT_TOP10_AVG_TIME_LITERAL);
		addHighlightCommand(CGCOMMAND.HIGHLIGHT_TOP10_MIN_TIME_LITERAL);
		addHighlightCommand(CGCOMMAND.HIGHLIGHT_TOP10_MAX_TIME_LITERAL);
		addHighlightCommand(COMMAND.HIGHLIGHT_DESCENDANTS_LITERAL);
		addHighlightCommand(COMMAND.HIGHLIGHT_IMMEDIATE_DESCENDANTS_LITERAL);
		addHighlightCommand(COMMAND.HIGHLIGHT_PARENTS_LITERAL);
		addHighlightCommand(COMMAND.HIGHLIGHT_IMMEDIATE_PARENTS_LITERAL);
		addHighlightCommand(CGCOMMAND.HIGHLIGHT_METHODS_WITH_SOURCE_LITERAL);
		addHighlightCommand(CGCOMMAND.HIGHLIGHT_METHODS_WITH_HIDDEN_METHODS_LITERAL);

		// The graph applies the maximum path highlight when it is built
		changeHighlight(m_comboHighlight, COMMAND.HIGHLIGHT_MAXPATH_LITERAL.getName());

		applyLineScale();

		//Set Help Context Id
		UiPlugin.setHelp(getControl(), IProfilingUIHelpContextIDs.CALL_GRAPH_VIEW);
	}

	/**
	 * Sets the instance variables from the preferences file
	 */
	public void loadPreferences()
	{
		super.loadPreferences();

		IPreferenceStore prefs = UiPlugin.getDefault().getPreferenceStore();
		((AbstractNodeGraphViewer)_viewer).setLineScaleFactor(prefs.getInt("CgLineThickness")); //$NON-NLS-1$
	}

	/**
	 * Sets the arcs' thickness from the viewer's line scale factor: every arc alike for
	 * LINETHICKNESS_NONE, by propagated time otherwise.
	 */
	private void applyLineScale()
	{
		int factor = ((AbstractNodeGraphViewer)_viewer).getLineScaleFactor();
		graph.execViewCommand(new LineThicknessCommand(graph, null,
				factor == COMMAND.LINETHICKNESS_NONE ? COMMAND.LINETHICKNESS_NONE_LITERAL
						: COMMAND.LINETHICKNESS_LINEAR_LITERAL), false);
	}

	/**
	 * @see DirectedGraphListener
	 */
	public void onDataSetChangedResetView()
	{
		// nothing to do
	}

	/**
	 * @see DirectedGraphListener
	 */
	public void onDataSetChangedRestoreView()
	{
		// Nodes the view knew nothing about start as the graph does: the 20 with the largest
		// cumulative time.
		graph.restorePrevViewCharacteristics(new CallgraphNodeSorter(2));
	}

	/****************************************************************************/
	private class CallGraphListener extends AbstractNodeGraphListener
	{
		public CallGraphListener(CallGraphViewerPage page)
		{
			super(page);
		}

		public void directedGraphChanged(EventObject e)
		{
			// Base handling runs first.
			super.directedGraphChanged(e);

			if (page.getGraph() == null || getLayout() == null)
				return;

			Integer msg = (Integer)e.getSource();

			page.getGraph().printHint("CallGraphView: ", msg); //$NON-NLS-1$
			switch(msg.intValue())
			{
				// The rebuilt graph has new arcs, drawn as thick as the line scale says
				case 2:
					applyLineScale();
					m_surface.redraw();
					break;
				// Message 16 restores the highlight selection, using the graph's own command when
				// it has one and the maximum path otherwise.
				case 16:
					changeHighlight(m_comboHighlight, COMMAND.HIGHLIGHT_MAXPATH_LITERAL.getName());
					break;
				// The line scale changed
				case 32:
					applyLineScale();
					doLayout(false);
					break;
			}
		}
	}

	public void fillContextMenu(IMenuManager manager)
	{
		CallGraphViewer _cgViewer = (CallGraphViewer) _viewer;

		// When the selected node is the root, the node-specific filter and subtree actions are
		// left out. Undo and reset stay available in both menus.
		boolean disable = graph.isSelectedNodeRoot();

		// Filter menu
		MenuManager filterViewsMenu = new MenuManager(Messages
				.getString("VIEWER.STR_MENU_FILTER")); //$NON-NLS-1$
		if (!disable)
		{
			filterViewsMenu.add(_cgViewer.getFilterHideNodeAction());
			filterViewsMenu.add(_cgViewer.getFilterDeleteNodeAction());
			filterViewsMenu.add(_cgViewer.getFilterHideClassAction());
			filterViewsMenu.add(_cgViewer.getFilterDeleteClassAction());
			filterViewsMenu.add(_cgViewer.getFilterHidePackageAction());
			filterViewsMenu.add(_cgViewer.getFilterDeletePackageAction());
		}
		filterViewsMenu.add(_cgViewer.getFilterUndoAction());
		filterViewsMenu.add(new Separator());
		filterViewsMenu.add(_cgViewer.getFilterResetAction());

		// Subtree menu
		MenuManager subTreeMenu = new MenuManager(Messages
				.getString("VIEWER.STR_MENU_SUBTREE")); //$NON-NLS-1$
		if (!disable)
		{
			subTreeMenu.add(_cgViewer.getSubTreeFocusAction());
			subTreeMenu.add(_cgViewer.getSubTreeHideAction());
			subTreeMenu.add(_cgViewer.getSubTreeDeleteAction());
		}
		subTreeMenu.add(_cgViewer.getSubTreeUndoAction());
		subTreeMenu.add(new Separator());
		subTreeMenu.add(_cgViewer.getSubTreeResetAction());

		// Expand/Collapse/ShowAll menu
		MenuManager expandMenu = new MenuManager(Messages
				.getString("VIEWER.STR_MENU_EXPAND_COLLAPSE")); //$NON-NLS-1$
		expandMenu.add(_cgViewer.getExpandImmediateAction());
		expandMenu.add(_cgViewer.getExpandAllAction());
		expandMenu.add(_cgViewer.getCollapseAllAction());
		expandMenu.add(_cgViewer.getShowAllNodesAction());
		expandMenu.add(_cgViewer.getExpandUndoAction());

		MenuManager viewsMenu = new MenuManager(Messages
				.getString("VIEWER.STR_MENU_NAVIGATE")); //$NON-NLS-1$
		viewsMenu.add(_cgViewer.getNavigateBackAction());
		viewsMenu.add(_cgViewer.getNavigateForwardAction());
		viewsMenu.add(new Separator());
		viewsMenu.add(_cgViewer.getFindAction());
		viewsMenu.add(_cgViewer.getNodeNameAction());

		manager.add(_cgViewer.getRefreshViewsAction());
		manager.add(new Separator());
		manager.add(filterViewsMenu);
		manager.add(subTreeMenu);
		manager.add(new Separator());
		manager.add(expandMenu);
		manager.add(_cgViewer.getLineWeightUnweightedAction());
		manager.add(new Separator());
		manager.add(viewsMenu);

		manager.add(new Separator());
		manager.add(_cgViewer.getShowNodeDetailsAction());
		Action openaction = _cgViewer.getOpenSourceAction();
		// Open Source is always added, but it is enabled only when the graph reports source for
		// the current node.
		openaction.setEnabled(graph.hasSource(graph.getCurrentNode()));
		manager.add(openaction);
		// Dispose tooltip
		toolTip.disposeToolTip();
	}
}
