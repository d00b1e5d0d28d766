package com.ibm.rational.pd.prof.ui.views;

import com.ibm.rational.pd.prof.callgraph.core.CallGraph;
import com.ibm.rational.pd.prof.ui.Messages;
import com.ibm.rational.pd.prof.ui.UiPlugin;
import com.ibm.rational.pd.prof.ui.views.adapter.AbstractDirectedGraphViewerPage;
import com.ibm.rational.pd.prof.ui.views.adapter.AbstractNodeGraphViewer;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.hyades.trace.ui.TraceViewerPage;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.part.IPage;

/**
 * The call graph view: the methods of the profiling agent selected, aggregated over their calling
 * contexts, and the calls between them. Its node details open in the method details view.
 */
public class CallGraphViewer extends AbstractNodeGraphViewer
{
	public CallGraphViewer()
	{
		super(Messages.getString("VIEWER.STR_CALL_GRAPH")); //$NON-NLS-1$
		setCG(true);
		setLineScaleKey("CgLineThickness"); //$NON-NLS-1$
		setLineScaleFactor(UiPlugin.getDefault().getPreferenceStore().getInt(getLineScaleKey()));
		setShowNodeDetailsActionStrings("com.ibm.rational.pd.prof.ui.views.MethodDetailViewer", //$NON-NLS-1$
				Messages.getString("VIEWER.STR_ERROR_OPENING_NODE_DETAILS_VIEW")); //$NON-NLS-1$
	}

	/**
	 * @return the page of the agent shown for the object, with its graph built; null if there is
	 *         none or no graph could be built
	 */
	protected TraceViewerPage createPage(EObject object)
	{
		EObject agentProxy = getQualifiedObjectToView(object);
		if (agentProxy == null)
			return null;
		CallGraph graph = new CallGraph(agentProxy);
		// The graph is built before the page makes its layout, which lays the nodes out at once.
		if (graph.buildGraph() == null)
			return null;
		return new CallGraphViewerPage(agentProxy, this, graph);
	}

	/**
	 * The page shown becomes the one the actions act on.
	 */
	public void showPage(IPage page)
	{
		this.page = page instanceof AbstractDirectedGraphViewerPage ? (AbstractDirectedGraphViewerPage) page : null;
		super.showPage(page);
	}

	/**
	 * Also puts the view's actions on its tool bar, when it has a site.
	 */
	public void makeActions()
	{
		super.makeActions();
		if (getViewSite() == null)
			return;
		IToolBarManager manager = getViewSite().getActionBars().getToolBarManager();
		manager.add(getNavigateBackAction());
		manager.add(getNavigateForwardAction());
		manager.add(new Separator());
		manager.add(getRedoLayoutAction());
		manager.add(getToggleOverviewAction());
		manager.add(getGraphColorPreferenceAction());
		manager.add(getOpenSourceAction());
		manager.add(getRefreshViewsAction());
		getViewSite().getActionBars().updateActionBars();
	}
}
