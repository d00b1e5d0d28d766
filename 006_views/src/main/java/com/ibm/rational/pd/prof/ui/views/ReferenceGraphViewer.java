package com.ibm.rational.pd.prof.ui.views;

import com.ibm.rational.pd.prof.directedgraph.core.DirectedGraph;
import com.ibm.rational.pd.prof.refgraph.command.RGCOMMAND;
import com.ibm.rational.pd.prof.refgraph.command.ResetToRootsCommand;
import com.ibm.rational.pd.prof.refgraph.core.RefGraph;
import com.ibm.rational.pd.prof.ui.Messages;
import com.ibm.rational.pd.prof.ui.UiPlugin;
import com.ibm.rational.pd.prof.ui.views.adapter.AbstractDirectedGraphViewerPage;
import com.ibm.rational.pd.prof.ui.views.adapter.AbstractNodeGraphViewer;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.hyades.trace.ui.TraceViewerPage;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.part.IPage;

/**
 * The reference graph view: the objects of the newest expanded heap dump of the process selected,
 * grouped by class, and the references between them.
 */
public class ReferenceGraphViewer extends AbstractNodeGraphViewer
{
	public ReferenceGraphViewer()
	{
		super(Messages.getString("VIEWER.STR_REFERENCE_GRAPH")); //$NON-NLS-1$
		setCG(false);
		setLineScaleKey("RgLineThickness"); //$NON-NLS-1$
		setLineScaleFactor(UiPlugin.getDefault().getPreferenceStore().getInt(getLineScaleKey()));
	}

	/**
	 * @return the page of the heap dump shown for the object, with its graph built; null if there
	 *         is none or no graph could be built
	 */
	protected TraceViewerPage createPage(EObject object)
	{
		EObject heapDump = getQualifiedObjectToView(object);
		if (heapDump == null)
			return null;
		RefGraph graph = new RefGraph(heapDump);
		// The graph is built before the page makes its layout, which lays the nodes out at once.
		if (graph.buildGraph() == null)
			return null;
		return new ReferenceGraphViewerPage(heapDump, this, graph);
	}

	/**
	 * The page shown becomes the one the actions act on.
	 */
	public void showPage(IPage page)
	{
		this.page = page instanceof AbstractDirectedGraphViewerPage ? (AbstractDirectedGraphViewerPage) page : null;
		super.showPage(page);
	}

	private Action actResetToRoots = null;

	/**
	 * @return the action showing only the root and the nodes holding gc roots again
	 */
	public Action getResetToRootsAction()
	{
		if (actResetToRoots == null)
		{
			actResetToRoots = new Action()
			{
				public void run()
				{
					if (page == null || page.getGraph() == null)
						return;
					DirectedGraph graph = page.getGraph();
					graph.execViewCommand(new ResetToRootsCommand(graph, null, RGCOMMAND.RESET_TO_ROOTS_LITERAL), true);
				}
			};
			actResetToRoots.setText(RGCOMMAND.RESET_TO_ROOTS_LITERAL.getName());
			actResetToRoots.setToolTipText(RGCOMMAND.RESET_TO_ROOTS_LITERAL.getDescription());
		}
		return actResetToRoots;
	}

	/**
	 * Also puts the view's actions on its tool bar, when it has a site.
	 */
	public void makeActions()
	{
		super.makeActions();
		getResetToRootsAction();
		if (getViewSite() == null)
			return;
		IToolBarManager manager = getViewSite().getActionBars().getToolBarManager();
		manager.add(getNavigateBackAction());
		manager.add(getNavigateForwardAction());
		manager.add(new Separator());
		manager.add(getRedoLayoutAction());
		manager.add(getToggleOverviewAction());
		manager.add(getGraphColorPreferenceAction());
		manager.add(getRefreshViewsAction());
		getViewSite().getActionBars().updateActionBars();
	}
}
