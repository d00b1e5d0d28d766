package com.ibm.rational.pd.prof.ui.views;

import com.ibm.rational.pd.prof.callgraph.core.CallGraph;
import com.ibm.rational.pd.prof.ui.Messages;
import com.ibm.rational.pd.prof.ui.UiPlugin;
import com.ibm.rational.pd.prof.ui.views.adapter.AbstractDirectedGraphViewer;
import com.ibm.rational.pd.prof.ui.views.adapter.AbstractDirectedGraphViewerPage;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.hyades.trace.ui.TraceViewer;
import org.eclipse.hyades.trace.ui.TraceViewerPage;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.part.IPage;

/**
 * The method details view: the current method of a call graph with its callers and descendants
 * (MethodDetailViewerPage). It works on the call graph view's graph of the agent when that view
 * shows it, so both views follow the same current method; otherwise it builds its own graph. Its
 * actions are in the page's context menu.
 */
public class MethodDetailViewer extends AbstractDirectedGraphViewer
{
	public MethodDetailViewer()
	{
		super(Messages.getString("VIEWER.STR_METHOD_DETAILS_TITLE")); //$NON-NLS-1$
		setCG(true);
		// the context menu's "show graph" action opens the call graph view
		setShowNodeGraphActionStrings("com.ibm.rational.pd.prof.ui.views.CallGraphViewer", //$NON-NLS-1$
				Messages.getString("VIEWER.STR_ERROR_OPENING_CALL_GRAPH_VIEW")); //$NON-NLS-1$
	}

	/**
	 * @return the page of the agent shown for the object, on the call graph view's graph of the
	 *         agent or else on a graph built here; null if there is no agent or no graph could be
	 *         built
	 */
	protected TraceViewerPage createPage(EObject object)
	{
		EObject agentProxy = getQualifiedObjectToView(object);
		if (agentProxy == null)
			return null;
		CallGraph graph = findCallGraph(agentProxy);
		if (graph == null)
		{
			graph = new CallGraph(agentProxy);
			if (graph.buildGraph() == null)
				return null;
		}
		return new MethodDetailViewerPage(agentProxy, this, graph);
	}

	/**
	 * @return the graph of the call graph view's page of the agent; null without a workbench
	 *         window, such a view or such a page
	 */
	private CallGraph findCallGraph(EObject agentProxy)
	{
		IWorkbenchWindow window = UiPlugin.getActiveWorkbenchWindow();
		if (window == null || window.getActivePage() == null)
			return null;
		IViewPart view = window.getActivePage().findView("com.ibm.rational.pd.prof.ui.views.CallGraphViewer"); //$NON-NLS-1$
		if (!(view instanceof TraceViewer))
			return null;
		TraceViewerPage page = ((TraceViewer) view).getPage(agentProxy);
		if (page instanceof AbstractDirectedGraphViewerPage
				&& ((AbstractDirectedGraphViewerPage) page).getGraph() instanceof CallGraph)
			return (CallGraph) ((AbstractDirectedGraphViewerPage) page).getGraph();
		return null;
	}

	/**
	 * The page shown becomes the one the actions act on.
	 */
	public void showPage(IPage page)
	{
		this.page = page instanceof AbstractDirectedGraphViewerPage ? (AbstractDirectedGraphViewerPage) page : null;
		super.showPage(page);
	}

}
