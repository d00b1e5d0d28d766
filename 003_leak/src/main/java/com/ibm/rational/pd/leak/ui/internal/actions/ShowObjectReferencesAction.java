package com.ibm.rational.pd.leak.ui.internal.actions;

import com.ibm.rational.pd.leak.ui.LeakbotUIPlugin;
import com.ibm.rational.pd.leak.ui.views.adapter.internal.LeakCandidatesPage;
import com.ibm.rational.pd.leak.ui.views.adapter.internal.LeakCandidatesViewer;
import com.ibm.rational.pd.leak.views.actions.internal.LeakTraceUtil;
import com.ibm.rational.pd.prof.directedgraph.util.Trace;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.hyades.models.hierarchy.AbstractTRCProcess;
import org.eclipse.hyades.models.hierarchy.impl.TRCAgentProxyImpl;
import org.eclipse.hyades.models.trace.TRCHeapDump;
import org.eclipse.hyades.models.trace.TRCProcess;
import org.eclipse.hyades.trace.ui.TraceViewer;
import org.eclipse.hyades.trace.ui.UIPlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.IPage;

/**
 * The "object references" action of the leak candidates view: shows the leak candidate selected
 * in the table in the object reference graph. The graph is drawn from the second heap dump of the
 * analysis; when that dump is not expanded yet, it is expanded first and the graph opens when
 * the expansion is done.
 */
public class ShowObjectReferencesAction extends Action {

	private static final String REFERENCE_GRAPH_VIEW_ID = "com.ibm.rational.pd.prof.ui.views.ReferenceGraphViewer"; //$NON-NLS-1$

	public ShowObjectReferencesAction() {
		super();
	}

	/**
	 * @return the object selected in the table of the leak candidates view; null when the view
	 *         is closed, shows no candidates, or nothing is selected
	 */
	public Object getCurrentTableObject() {
		LeakCandidatesPage page = getCandidatesPage();
		return page != null ? page.getCurrentSelection() : null;
	}

	/**
	 * Opens (or brings forward) the view viewId and, if it is a trace viewer, shows obj in it.
	 * 
	 * @param obj the object to show; null only brings the view forward
	 */
	public void showObjectRefView(String viewId, EObject obj) {
		IWorkbenchPage page = UIPlugin.getActivePage();
		if (page == null || viewId == null) {
			return;
		}
		try {
			IViewPart view = page.showView(viewId);
			if (view instanceof TraceViewer && obj != null) {
				((TraceViewer) view).addViewPage(obj);
			}
		} catch (PartInitException e) {
			LeakTraceUtil.trace("cannot open view " + viewId + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public void run() {
		Object selected = getCurrentTableObject();
		if (!(selected instanceof EObject)) {
			return;
		}
		TRCHeapDump hd = findAnalyzedHeapDump();
		if (hd != null && Trace.isAbbreviated(hd)) {
			// The graph needs the dump expanded: expand it, unless an expansion of this process
			// goes on; the graph then opens on the selected object when it is done.
			if (!HeapDumpLoadReferences.HeapDumpInProgressMgr.expandInProcess(hd)) {
				HeapDumpLoadReferences.LoadHeapDump(hd, REFERENCE_GRAPH_VIEW_ID, true);
				return;
			}
		}
		showObjectRefView(REFERENCE_GRAPH_VIEW_ID, (EObject) selected);
	}

	private static LeakCandidatesPage getCandidatesPage() {
		LeakCandidatesViewer viewer = LeakbotUIPlugin.getViewer();
		if (viewer == null) {
			return null;
		}
		IPage page = viewer.getCurrentPage();
		return page instanceof LeakCandidatesPage ? (LeakCandidatesPage) page : null;
	}

	/**
	 * @return the heap dump of the traced process that the analysis shown compared last (its
	 *         second dump); null if there is none
	 */
	private static TRCHeapDump findAnalyzedHeapDump() {
		LeakCandidatesPage page = getCandidatesPage();
		if (page == null) {
			return null;
		}
		TRCAgentProxyImpl agent = LeakCandidatesPage.findAgentObject(page.getMOFObject());
		if (agent == null) {
			return null;
		}
		int[] ids = LeakTraceUtil.getHeapDumpIdsFromAnalysis(agent);
		if (ids == null || agent.getAgent() == null) {
			return null;
		}
		AbstractTRCProcess process = agent.getAgent().getProcess();
		if (!(process instanceof TRCProcess)) {
			return null;
		}
		EList dumps = ((TRCProcess) process).getHeapDumps();
		for (int i = 0; i < dumps.size(); i++) {
			Object dump = dumps.get(i);
			if (dump instanceof TRCHeapDump && ((TRCHeapDump) dump).getId() == ids[1]) {
				return (TRCHeapDump) dump;
			}
		}
		return null;
	}
}
