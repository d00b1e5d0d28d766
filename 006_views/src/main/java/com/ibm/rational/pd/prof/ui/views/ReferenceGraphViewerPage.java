/*
 * Displays a reference graph in a trace viewer page. The constructor attaches an inner listener to
 * the graph. createControl fills the highlight combo with reference-graph and shared commands,
 * then selects the roots highlight. loadPreferences reads a line scale factor and a leak highlight
 * color from the plugin preference store. Graph notifications reach the inner listener, which
 * resets the highlight on message 16 and lays the view out again on 32. fillContextMenu builds
 * nested menus from actions the viewer owns, leaving out node-specific actions when the selected
 * node is a root.
 */
package com.ibm.rational.pd.prof.ui.views;

import com.ibm.rational.pd.prof.directedgraph.command.COMMAND;
import com.ibm.rational.pd.prof.directedgraph.core.DirectedGraph;
import com.ibm.rational.pd.prof.refgraph.command.RGCOMMAND;
import com.ibm.rational.pd.prof.refgraph.core.RefGraph;
import com.ibm.rational.pd.prof.refgraph.core.RefgraphNodeSorter;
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
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;

public class ReferenceGraphViewerPage extends AbstractNodeGraphViewerPage
{
// Constructor
	/**
	 * Ref Graph View page constructor
	 */
	public ReferenceGraphViewerPage(EObject eobject, TraceViewer viewer,
			DirectedGraph graph)
	{
		super(eobject, viewer, graph);
		// The listener is created only after the superclass constructor returns, so the page it
		// wraps is already initialized. It is registered directly on the graph passed in.
		listener = new ReferenceGraphListener(this);
		graph.addDirectedGraphListener(listener);
		initAccessible(Messages.getString("Accessible.ReferenceGraph.Name"), //$NON-NLS-1$
				"Accessible.ReferenceGraph.Value", //$NON-NLS-1$
				"Accessible.ReferenceGraph.Status"); //$NON-NLS-1$
	}

// Member functions
	/**
	 * Create the reference graph view
	 */
	public void createControl(Composite parent)
	{
		// The parent builds the page control first. The commands below, the combo m_comboHighlight
		// and getControl() all rely on that control existing.
		super.createControl(parent);
		// Add highlight options available for combo box
		addHighlightCommand(RGCOMMAND.HIGHLIGHT_TOP10_COUNT_LITERAL);
		addHighlightCommand(RGCOMMAND.HIGHLIGHT_TOP10_SIZE_LITERAL);
		addHighlightCommand(RGCOMMAND.HIGHLIGHT_TOP10_REFERENCES_LITERAL);
		addHighlightCommand(RGCOMMAND.HIGHLIGHT_TOP10_REFEREES_LITERAL);
		addHighlightCommand(COMMAND.HIGHLIGHT_DESCENDANTS_LITERAL);
		addHighlightCommand(COMMAND.HIGHLIGHT_IMMEDIATE_DESCENDANTS_LITERAL);
		addHighlightCommand(COMMAND.HIGHLIGHT_PARENTS_LITERAL);
		addHighlightCommand(COMMAND.HIGHLIGHT_IMMEDIATE_PARENTS_LITERAL);
		// Roots is added to the combo here because changeHighlight below looks up this same name
		// in the combo to pick the default.
		addHighlightCommand(RGCOMMAND.HIGHLIGHT_ROOTS_LITERAL);
		addHighlightCommand(RGCOMMAND.HIGHLIGHT_OBJECTS_WITH_SOURCE_LITERAL);
		addHighlightCommand(RGCOMMAND.HIGHLIGHT_OBJECTS_WITH_HIDDEN_OBJECTS_LITERAL);
		
		//Default to highlighting roots
		changeHighlight(m_comboHighlight, RGCOMMAND.HIGHLIGHT_ROOTS_LITERAL.getName());
		
		//Set Help Context Id
		UiPlugin.setHelp(getControl(), IProfilingUIHelpContextIDs.REFERENCE_GRAPH_VIEW);
	}
	
	/**
	 * Sets the instance variables from the preferences file
	 */
	public void loadPreferences()
	{
		super.loadPreferences();
		
		// This local store shadows the prefs field, so every write below to the page's own
		// settings goes through this.prefs.
		IPreferenceStore prefs = UiPlugin.getDefault().getPreferenceStore();
		
		((AbstractNodeGraphViewer)_viewer).setLineScaleFactor(prefs.getInt("RgLineThickness")); //$NON-NLS-1$
		RGB colorLeakHighlight = PreferenceConverter.getColor(prefs, "RgColorLeakHighlight"); //$NON-NLS-1$
		// The stored RGB is turned into an SWT Color on the page's display each time preferences
		// are loaded.
		this.prefs.colorLeakHighlight = new Color(display, colorLeakHighlight);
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
		// After a data change, the graph restores its previous view using the sorter passed here.
		// The reset variant above leaves the view unchanged.
		graph.restorePrevViewCharacteristics(new RefgraphNodeSorter(6));
	}

	/****************************************************************************/
	private class ReferenceGraphListener extends AbstractNodeGraphListener
	{		
		public ReferenceGraphListener(ReferenceGraphViewerPage page)
		{
			super(page);
		}
		
		/**
		 * The base listener handles the shared messages first. This override then reacts only to
		 * the reference-graph codes.
		 */
		public void directedGraphChanged(EventObject e)
		{
			super.directedGraphChanged(e);
			
			// Check to see if we need to handle this message
			
			RefGraph refGraph = (RefGraph)page.getGraph();
			// With no graph there is nothing to update. The cast above assumes any graph set on
			// this page is a RefGraph.
			if (refGraph == null)
				return;
			
			// The event source holds the numeric message code, not the object that sent it.
			Integer msg = (Integer)e.getSource();
			
			refGraph.printHint("ReferenceGraphView: ", msg); //$NON-NLS-1$
			// Only codes 16 and 32 are acted on here; every other code falls through with no
			// effect.
			switch(msg.intValue())
			{
				case 16:
					changeHighlight(m_comboHighlight, RGCOMMAND.HIGHLIGHT_ROOTS_LITERAL.getName());
					break;
				case 32:
					doLayout(false);
					break;
			}
		}
	}
	
	/**
	 * The action is still added when disabled, so it appears greyed out instead of missing.
	 */
	private void addMenu(MenuManager menu, Action action, boolean disable)
	{
		action.setEnabled(!disable);
		menu.add(action);
	}

	public void fillContextMenu(IMenuManager manager)
	{
		ReferenceGraphViewer _refViewer = (ReferenceGraphViewer) _viewer;
		
		MenuManager filterViewsMenu = null;
		MenuManager subTreeMenu = null;
		MenuManager expandMenu = null;
		MenuManager viewsMenu = null;
		
		// When the selected node is a root, the node-specific filter and subtree actions are left
		// out. Undo and reset stay available so earlier changes can still be reverted.
		boolean disable = graph.isSelectedNodeRoot();
		
		// Filter menu
		filterViewsMenu = new MenuManager(Messages
				.getString("VIEWER.STR.MENU_FILTER")); //$NON-NLS-1$
		
		if (!disable)
		{
			filterViewsMenu.add(_refViewer.getFilterDeleteNodeAction());
			filterViewsMenu.add(_refViewer.getFilterHideNodeAction());
			filterViewsMenu.add(_refViewer.getFilterDeleteClassAction());
			filterViewsMenu.add(_refViewer.getFilterHideClassAction());
			filterViewsMenu.add(_refViewer.getFilterHidePackageAction());
			filterViewsMenu.add(_refViewer.getFilterDeletePackageAction());
			filterViewsMenu.add(_refViewer.getFilterGroupNodeAction());
			filterViewsMenu.add(_refViewer.getFilterUngroupNodeAction());
		}
		filterViewsMenu.add(_refViewer.getFilterUndoAction());
		filterViewsMenu.add(new Separator());
		filterViewsMenu.add(_refViewer.getFilterResetAction());

		// Subtree menu
		subTreeMenu = new MenuManager(Messages
				.getString("VIEWER.STR.MENU_SUBTREE")); //$NON-NLS-1$
		if (!disable)
		{
			subTreeMenu.add(_refViewer.getSubTreeFocusAction());
			subTreeMenu.add(_refViewer.getSubTreeHideAction());
			subTreeMenu.add(_refViewer.getSubTreeDeleteAction());
		}
		subTreeMenu.add(_refViewer.getSubTreeUndoAction());
		subTreeMenu.add(new Separator());
		subTreeMenu.add(_refViewer.getSubTreeResetAction());

		// Expand/Collapse/ShowAll menu
		expandMenu = new MenuManager(Messages
				.getString("VIEWER.STR.MENU_EXPAND_COLLAPSE")); //$NON-NLS-1$
		expandMenu.add(_refViewer.getExpandImmediateAction());
		expandMenu.add(_refViewer.getExpandAllAction());
		expandMenu.add(_refViewer.getCollapseAllAction());
		expandMenu.add(_refViewer.getShowAllNodesAction());
		expandMenu.add(_refViewer.getExpandUndoAction());
		expandMenu.add(new Separator());
		expandMenu.add(_refViewer.getResetToRootsAction());

		viewsMenu = new MenuManager(Messages
				.getString("VIEWER.STR.MENU_NAVIGATE")); //$NON-NLS-1$
		viewsMenu.add(_refViewer.getNavigateBackAction());
		viewsMenu.add(_refViewer.getNavigateForwardAction());


		// The final menu order is: refresh, Filter, Subtree, Expand/Collapse, Navigate, node
		// details and open source. Separators divide these groups.
		manager.add(_refViewer.getRefreshViewsAction());
		manager.add(new Separator());
		// Filter menu
		manager.add(filterViewsMenu);
		// Subtree menu
		manager.add(subTreeMenu);

		manager.add(new Separator());
		// Expand/Collapse/ShowAll menu
		manager.add(expandMenu);

		manager.add(new Separator());
		manager.add(viewsMenu);
		
		manager.add(new Separator());
		manager.add(_refViewer.getShowNodeDetailsAction());
		Action openaction = _refViewer.getOpenSourceAction();
		boolean _bVisibility = false;
		// Open source is enabled only when the current node has source available. Otherwise it is
		// shown but disabled.
		if (null != graph && graph.hasSource(graph.getCurrentNode()))
			_bVisibility = true;
		
		// The viewer returns the same action object on every call, so its enabled state has to be
		// set again each time the menu is built.
		openaction.setEnabled(_bVisibility);
		manager.add(openaction);
		// Dispose tooltip 
		super.toolTip.disposeToolTip();

	}
}
