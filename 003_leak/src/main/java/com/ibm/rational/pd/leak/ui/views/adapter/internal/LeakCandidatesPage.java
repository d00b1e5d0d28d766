/*
 * Shows leak candidates for an EMF trace model object inside a trace viewer and works out which
 * agent proxy backs that object. createControl builds a LeakCandidates view, hooks its table's
 * context menu and then has the viewer make its actions; most later calls (refresh, focus, update,
 * selection) go to that view. The static lookups walk a node, monitor, navigator item, heap dump
 * or process proxy down to an agent proxy. isEmpty uses those lookups to decide whether the chosen
 * agent has any leak candidates. Actions and the typed viewer come from casting the inherited
 * viewer to LeakCandidatesViewer.
 */
package com.ibm.rational.pd.leak.ui.views.adapter.internal;

import com.ibm.rational.pd.leak.ui.LeakbotUIPlugin;
import com.ibm.rational.pd.leak.ui.internal.actions.HeapDumpNavigatorItem;
import com.ibm.rational.pd.leak.ui.views.internal.LeakCandidates;
import com.ibm.rational.pd.leak.views.actions.internal.LeakTraceUtil;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.hierarchy.TRCMonitor;
import org.eclipse.hyades.models.hierarchy.TRCNode;
import org.eclipse.hyades.models.hierarchy.TRCProcessProxy;
import org.eclipse.hyades.models.hierarchy.impl.TRCAgentProxyImpl;
import org.eclipse.hyades.models.hierarchy.impl.TRCMonitorImpl;
import org.eclipse.hyades.models.hierarchy.impl.TRCNodeImpl;
import org.eclipse.hyades.models.trace.TRCHeapDump;
import org.eclipse.hyades.models.trace.impl.TRCHeapDumpImpl;
import org.eclipse.hyades.models.trace.impl.TRCProcessImpl;
import org.eclipse.hyades.trace.ui.TraceViewer;
import org.eclipse.hyades.trace.ui.TraceViewerPage;
import org.eclipse.hyades.ui.extension.INavigatorItem;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class LeakCandidatesPage extends TraceViewerPage {
	
	protected LeakCandidates _view;
	/**
	 * Set true on every createControl; outside code reads and clears it through isResetColumns and
	 * setResetColumns.
	 */
	private boolean bResetColumns;

	public LeakCandidatesPage(EObject mofObject, TraceViewer viewer) {
		super(mofObject, viewer);
	}

	public void createControl(Composite parent) {

		bResetColumns = true;
		// The context menu is hooked only when the view, its table and its table viewer all exist;
		// makeActions runs either way.
		_view = new LeakCandidates(parent, this);
		if (_view != null)
			if (_view.getTable() != null)
				if (_view.getTableViewer() != null)
					setContextMenu(_view.getTable(), _view.getTableViewer());
		makeActions();
	}
	public void dispose() {
		// The superclass dispose runs only while the view and its control exist; afterwards both
		// the view and the model object are cleared.
		if (_view !=null)
			if (_view.getControl() != null)
				super.dispose();
		
		if (_view != null)
			_view.dispose();	
		
		_mofObject = null;
		_view = null;

	}
	/**
	 * Needs createControl to have run and dispose not yet called, since the view field is
	 * dereferenced without a check.
	 */
	public Control getControl() {
		return _view.getControl();
	}
	public LeakCandidates getView() {
		return _view;
	}
	public void makeActions() {
		_viewer.makeActions();
	}

	public Action getAnalyzeAction() {

		return ((LeakCandidatesViewer) _viewer).getAnalyzeAction();
	}
	public Action openObjReference() {

		return ((LeakCandidatesViewer) _viewer)
				.getObjectReferencesAction();
	}

	public void refreshPage() {
		
		getView().refresh();
	}
	public void selectionChanged() {
		
		getView().selectionChanged();
	}
	
	public void setFocus() {
		_view.getControl().setFocus();
		_view.showNewSelection();
	}

	/**
	 * A false argument does nothing; true rebuilds the view's UI from its own current column data.
	 */
	public void update(boolean bResetAll) {
		
		if (bResetAll) {
			_view.updateUI(_view.getColumnDataList());
		}
		
	} // update
	public void fillContextMenu(IMenuManager menu) {
        if (_view != null)
        	_view.menuAboutToShow(menu);
	}

	public boolean isResetColumns() {
		return bResetColumns;
	}

	public void setResetColumns(boolean bResetColumns) {
		this.bResetColumns = bResetColumns;
	}

	public LeakCandidatesViewer getViewer() {
		return (LeakCandidatesViewer) _viewer;
	}

	/**
	 * -1 until processSocketInformation has run; then 1 if the page's agent is attached and
	 * active, so that a heap dump can be asked of it through the agent controller, else 0.
	 */
	private int socketInfoStatus = -1;

	/**
	 * Reads again whether the agent of the page's object can be reached.
	 */
	public void processSocketInformation() {
		TRCAgentProxyImpl agent = findAgentObject(getMOFObject());
		socketInfoStatus = (agent != null && agent.isAttached() && agent.isActive()) ? 1 : 0;
	}

	public int getSocketInfoStatus() {
		return socketInfoStatus;
	}
	
	/**
	 * @return the current selection for this page, which could be null, or any MOF object instance
	 */
	public Object getCurrentSelection() {
		return ( _view == null? null: _view.getCurrentSelection());
	}
	public boolean isEmpty(){
		EObject object = getMOFObject();
		boolean bHasLeakCandidatesTrace = false;
		// The heap dump lookup wins over the plain lookup only when it yields an agent proxy
		// implementation.
		TRCAgentProxyImpl agentProxy = findAgentObject(object);
		EObject passedInForHeapDump = findAgentObjectForHeapDump(object);
		if (passedInForHeapDump != null)
			if (passedInForHeapDump instanceof TRCAgentProxyImpl)
				agentProxy = (TRCAgentProxyImpl)passedInForHeapDump;
		
		if (agentProxy != null){
			LeakbotUIPlugin.getStatusMap().getTrackerFromMap(agentProxy);
			// An agent with no leak information whose type is not "LeakCandidates" counts as
			// having none; for example, a "Profiler" agent without leak data makes isEmpty return
			// true without checking for candidates.
			bHasLeakCandidatesTrace = (!LeakTraceUtil.agentHasLeakInformation(agentProxy) && !agentProxy.getType().equals("LeakCandidates"))
					?false
					:LeakTraceUtil.hasLeakCandidates(agentProxy);
		}
		return !bHasLeakCandidatesTrace;
	}

	/**
	 * The checks run one after another on a single variable, so each step can hand a new object to
	 * the later ones; an object that never reaches an agent proxy implementation gives null.
	 */
	public static TRCAgentProxyImpl findAgentObject(Object mofObject) {
		TRCAgentProxyImpl returnProxy = null;
		// A node becomes the first agent found among its resolved process proxies; if none is
		// found, it stays a node and the result is null.
		if (mofObject instanceof TRCNodeImpl) {
			EList processList = ((TRCNodeImpl) mofObject).getProcessProxies();
			EObject test = agentFromProcessProxyList(processList);
			if (test != null)
				mofObject = test;
		}
		if (mofObject instanceof TRCMonitor) {
			EList nodeList = ((TRCMonitorImpl) mofObject).getNodes();
			int i = 0;
			EObject test = null;
			// The scan stops at the first node whose processes give an agent; unresolved node
			// proxies are skipped.
			while (i < nodeList.size() && test == null) {
				TRCNode node = (TRCNode) nodeList.get(i);
				if (!node.eIsProxy()) {
					EList processList = node.getProcessProxies();
					test = agentFromProcessProxyList(processList);
				}
				i++;
			} // while still searching for agents and they exist
			if (test != null)
				mofObject = test;
		}
		// A heap dump navigator item is replaced by its owner process and any other item by its
		// parent; either then goes through the heap dump and process checks below.
		if (mofObject instanceof INavigatorItem) {
			if (mofObject instanceof HeapDumpNavigatorItem)
				mofObject = ((HeapDumpNavigatorItem) mofObject)
						.getOwnerProcess();
			else
				mofObject = ((INavigatorItem) mofObject).getParent();
		}
		if (mofObject instanceof TRCHeapDump || mofObject instanceof TRCHeapDumpImpl) {

			// Goes from the heap dump to its process, that process's agent and then its agent
			// proxy; the process must be a TRCProcessImpl for the cast to hold.
			mofObject = ((TRCProcessImpl) ((TRCHeapDump) mofObject).getProcess())
					.getAgent().getAgentProxy();
		}
		if (mofObject instanceof TRCProcessProxy)
			mofObject = getAgentFromProcess((TRCProcessProxy) mofObject);
		
		if (mofObject instanceof TRCAgentProxyImpl){
			returnProxy = (TRCAgentProxyImpl)mofObject;
		}
		return returnProxy;
	}
	/**
	 * specific method for finding an agent which has leak information for a heap dump.
	 * 1.  may need to select profile agent or leak agent from the process
	 * 2.  and the object could be a heap dump or it could be a node navigator item
	 */
	public static EObject findAgentObjectForHeapDump(Object mofObject) {
		EObject foundAgent = null;
		// For navigator items other than heap dump items, the search starts from the item's
		// parent.
		if (mofObject instanceof INavigatorItem 
				&& !(mofObject instanceof HeapDumpNavigatorItem)) {  // not heap dump
			INavigatorItem navItem = (INavigatorItem)mofObject;
			foundAgent = findAgentObject(navItem.getParent());
		}
		else if (mofObject instanceof HeapDumpNavigatorItem ||
				(mofObject instanceof TRCHeapDumpImpl)) {
			foundAgent = findAgentObject(mofObject);

		}
		// Null for any object that is neither a navigator item nor a heap dump.
		return foundAgent;
	}
	
	
	/**
	 * Returns the agent of the first resolved process that has one, or null for an empty list or
	 * when no process yields an agent.
	 */
	private static EObject agentFromProcessProxyList(EList processList) {
		EObject test = null;
		for (int j = 0; j < processList.size(); j++) {
			TRCProcessProxy process = (TRCProcessProxy) processList.get(j);
			if (process instanceof TRCProcessProxy && !process.eIsProxy()) {
				test = getAgentFromProcess(process);
				if (test != null)
					return test;
			}
		}
		return test;
	}

	// Prefers the profiler agent over the leak candidates agent
	private static EObject getAgentFromProcess(TRCProcessProxy process) {
		EObject test = null;
		TRCAgentProxy profilerAgent=null;
		TRCAgentProxy leakCandidatesAgent=null;
		EList agentList = process.getAgentProxies();
		// Unresolved agent proxies are ignored; when several agents share a type, the last one in
		// the list is kept.
		for (int k = 0; k < agentList.size(); k++) {
			TRCAgentProxy tempAgent = (TRCAgentProxy)agentList.get(k); 
			if (!tempAgent.eIsProxy()){
				if (tempAgent.getType().equals("LeakCandidates")){
					leakCandidatesAgent = tempAgent;
				}else if (tempAgent.getType().equals("Profiler")){
					profilerAgent = tempAgent;
				}
			}
		}
		if (profilerAgent != null)	
			test = profilerAgent;
		else test = leakCandidatesAgent;
	
		return test;
	}

}
