/*
 * Builds heap dump entries for the navigator tree under profiler agent proxies and attaches two
 * context menu actions to them. getChildren passes an agent proxy to getNavHeapDumps, which makes
 * one HeapDumpNavigatorItem per TRCHeapDumpImpl of the agent's process, or reuses one, keyed by an
 * id built from pid, agent runtime id and heap dump id. Items live in a static synchronized map
 * shared by every instance, so repeated expansions return the same objects. setContributors marks
 * which items belong to the current analysis result set. A static delete listener, added on
 * construction and removed on dispose, clears those marks when a "LeakCandidates" agent proxy is
 * deregistered.
 */
package com.ibm.rational.pd.leak.ui.internal.actions;

import com.ibm.rational.pd.leak.ui.views.adapter.internal.LeakCandidatesPage;
import com.ibm.rational.pd.leak.views.actions.internal.LeakTraceUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.hyades.models.hierarchy.TRCAgent;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.hierarchy.TRCProcessProxy;
import org.eclipse.hyades.models.hierarchy.impl.TRCAgentProxyImpl;
import org.eclipse.hyades.models.trace.TRCHeapDump;
import org.eclipse.hyades.models.trace.TRCProcess;
import org.eclipse.hyades.models.trace.impl.TRCHeapDumpImpl;
import org.eclipse.hyades.trace.ui.IDeleteListener;
import org.eclipse.hyades.trace.ui.UIPlugin;
import org.eclipse.hyades.ui.extension.INavigatorContribution;
import org.eclipse.hyades.ui.extension.INavigatorItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;

public class HeapDumpNavigatorExtension implements INavigatorContribution {
	/**
	 * Both actions are created once per extension and pointed at the current selection each time
	 * the context menu is filled.
	 */
	HeapDumpNavigatorAction _action = new HeapDumpNavigatorAction();
	HeapDumpCaptureAction _captureAction = new HeapDumpCaptureAction();
	
	// map of all the heap dump navigator items
	protected static Map heapDumpItems = Collections
			.synchronizedMap(new HashMap(12));
	/**
	 * A single listener is shared by all instances; null means none is registered, which
	 * addDeleteListener checks so that it registers at most one listener.
	 */
	protected static IDeleteListener _deleteListener = null;

	/**
	 * hasChildren
	 * 
	 * @param element
	 * @return
	 */
	public boolean hasChildren(Object element) {
		// Navigator items are leaves; any other EObject reports children so the navigator asks
		// getChildren, which may still return an empty list.
		if (element instanceof INavigatorItem) {
			return false;
		} else if (element instanceof EObject) {
			return true;
		}
		return false;
	}

	public HeapDumpNavigatorExtension() {
		super();
		// A second instance finds the static listener already set and adds nothing.
		addDeleteListener();
	}

	public Collection getModifiedItems() {
		return new ArrayList();
	}

	public void dispose() {
		// Removes the shared listener and nulls it, so the next construction registers a new one.
		removeDeleteListener();
	}

	public void fillContextMenu(IMenuManager menu, IStructuredSelection selection) {
		// display the action if the selection has a HeapDumpNavigatorItem
		Object[] selections = selection.toArray();
		// The enabled state is computed after setObject, so it reflects this selection.
		if (validateSelectionsForAction(selections)) {
			_action.setObject(selection);
			menu.add(_action);
			_action.setEnabled(_action.isEnabledFor());
			
			_captureAction.setObject(selection);
			menu.add(_captureAction);
			_captureAction.setEnabled(_captureAction.isEnabledFor());
		}
	}

	private boolean validateSelectionsForAction(Object[] selections) {
		// A null or empty selection adds no actions.
		if (selections == null || selections.length == 0)
			return false;
		// rule for filtering - all the selection items
		// must be instances of HeapDumpNavigatorItems
		for (int i = 0; i < selections.length; i++) {
			if (!(selections[i] instanceof HeapDumpNavigatorItem))
				return false;
		}
		return true;
	}

	/**
	 * 
	 * @param element
	 * @return
	 */
	public List getChildren(Object element) {
		List contributors = new ArrayList();
		// Only agent proxy implementations get heap dump children; any other element gets an empty
		// list.
		if (element instanceof EObject
				&& element instanceof TRCAgentProxyImpl) {
			// get it from the parent agent
			TRCAgent agent = ((TRCAgentProxy) element).getAgent();
			// The proxy's process proxy is handed down so each new item records its owning
			// process.
			contributors = getNavHeapDumps(agent, ((TRCAgentProxyImpl)element).getProcessProxy());
		}
		return contributors;
	}

	private List getNavHeapDumps(TRCAgent agent, TRCProcessProxy procProxy) {
		List contributors = new ArrayList();
		boolean isModified = false;
	
		// Only agents of type "Profiler" are searched for heap dumps.
		if ((agent != null) && agent.getType().equals("Profiler")) {
			// Make sure leak information is available
			if (!LeakTraceUtil.agentHasLeakInformation(agent.getAgentProxy()))
				return contributors;

			TRCProcess process = (TRCProcess) agent.getProcess();
			// Nothing is shown when the process is missing or is an unresolved EMF proxy.
			if (process == null || process.eIsProxy()) {
				return contributors;
			}
			
			EList list = process.getHeapDumps();
			String id = "";
			
			if (list != null) {
				int size = list.size();
				for (int i = 0; i < size; i++) {
					Object element = list.get(i);
					if (element instanceof TRCHeapDumpImpl) {
						// setContributors later takes the heap dump id from the text after the
						// last "_@_" in this id, so ids must end that way.
						id = LeakTraceUtil.createHeapDumpItemId(process.getPid(), agent.getRuntimeId(), ((TRCHeapDumpImpl)element).getId());
						// Reusing the cached item keeps its result-set flag and image across
						// repeated expansions.
						HeapDumpNavigatorItem newItem = findHeapDumpNavigatorItem(id);
						if (newItem == null) {
							newItem = new HeapDumpNavigatorItem(id, element, procProxy);
							// set the hash map
							setHeapDumpNavigatorItem(newItem);
							isModified = true;
						}
						contributors.add(newItem);
					}
				}
			}
			// Flags are recomputed only when at least one item was newly created; if every item
			// came from the cache, existing flags stand.
			if (isModified) {
				// update the result set indicators for the process
				setContributors(process);
			}
		}
		return contributors;
	}

	/**
	 * find heap dumps for this process (using the agent proxy)
	 * 
	 * @param agentProxy
	 *            the agent proxy
	 * @return the list
	 */
	private static List getNavHeapDumps(
			TRCAgentProxyImpl agentProxy) {
		
		// Static variant used by setContributors and clearContributors; unlike the other variant,
		// it skips the leak information check and never calls setContributors, which itself calls
		// this method.
		List contributors = new ArrayList();
		if (agentProxy == null)
			return contributors;
		
		TRCAgentProxyImpl agentObject = agentProxy;
		// A non-profiler proxy is swapped for the agent that LeakCandidatesPage finds for its
		// process; if none is found, the original fails the "Profiler" test below and the list
		// stays empty.
		if (!agentObject.getType().equals("Profiler")) {
			TRCAgentProxyImpl headLBObjectOfAgentProxy = LeakCandidatesPage
					.findAgentObject(agentProxy.getProcessProxy());
			if (headLBObjectOfAgentProxy != null) {
				agentObject = headLBObjectOfAgentProxy;
			}
		}
		if (agentObject != null) {
			if (agentObject.getType().equals("Profiler")) {
				TRCProcessProxy procProxy = agentObject.getProcessProxy();
				TRCProcess process = (TRCProcess) agentObject.getAgent().getProcess();
				if (process == null || process.eIsProxy()) {
					return contributors;
				}
				EList list = process.getHeapDumps();
				String id = "";
				if (list != null) {
					int size = list.size();
					for (int i = 0; i < size; i++) {
						Object element = list.get(i);
						if (element instanceof TRCHeapDumpImpl) {
							id = LeakTraceUtil.createHeapDumpItemId(process.getPid(), agentObject.getRuntimeId(), ((TRCHeapDumpImpl)element).getId());
							HeapDumpNavigatorItem newItem = findHeapDumpNavigatorItem(id);
							if (newItem == null) {
								newItem = new HeapDumpNavigatorItem(id,
										element, procProxy);
								// set the hash map
								setHeapDumpNavigatorItem(newItem);
							}
							contributors.add(newItem);
						}
					}
				}
			}
		}
		return contributors;
	}

	/**
	 * sets the heap dump in the map
	 * 
	 * @param navHeapDumpItem
	 */
	private static void setHeapDumpNavigatorItem(HeapDumpNavigatorItem navHeapDumpItem) {
		// put replaces any item already stored under the same id.
		Collections.synchronizedMap(heapDumpItems).
			put(navHeapDumpItem.getId(), navHeapDumpItem);
	}

	/**
	 * Look up valid heap dump navigator item. Returns HeapDumpNavigatorItem, if
	 * found. Else, returns null.
	 * 
	 * @param id
	 * @return
	 */
	private static HeapDumpNavigatorItem findHeapDumpNavigatorItem(String id) {
		HeapDumpNavigatorItem navigatorItem = null;
		// An unknown id gives null, and callers then create and store a new item.
		if (Collections.synchronizedMap(heapDumpItems).containsKey(id)) {
			navigatorItem = (HeapDumpNavigatorItem) (Collections.synchronizedMap(heapDumpItems).get(id));
		}
		return navigatorItem;
	}

	/**
	 * Gets the heap dump ids from the analysis of the agent found for the model and flags each
	 * heap dump item whose id suffix matches one of them. Example: for an item id ending "_@_7",
	 * hdId is "7"; ids {3, 7} set the flag true, {3} sets it false, and null ids leave every item
	 * false.
	 */
	public static void setContributors(EObject model) {
		TRCAgentProxyImpl newAgentProxy = LeakCandidatesPage.findAgentObject(model);
		int[] heapdumpIds = LeakTraceUtil.getHeapDumpIdsFromAnalysis(newAgentProxy);

		// When no agent is found for the model, no flag changes.
		if (newAgentProxy != null) { // if EOBject is a LC agent proxy
			List heapDumps = getNavHeapDumps(newAgentProxy);

			for (int j = 0; j < heapDumps.size(); j++) {
				HeapDumpNavigatorItem navItem = (HeapDumpNavigatorItem) heapDumps
						.get(j);
				
				int idIndx = navItem.getId().lastIndexOf("_@_");
				String hdId = navItem.getId().substring(idIndx+"_@_".length());
				
				boolean isUsedForResultSet = false;
				
				for (int k = 0; (heapdumpIds != null) && (k < heapdumpIds.length); k++) {
					Integer intObj = new Integer(heapdumpIds[k]);
					
					// The match is on decimal strings, so 7 matches "7" but not "07".
					if (intObj.toString().compareTo(hdId)==0) {
						isUsedForResultSet = true;
						break;
					}
				}
				navItem.set_isUsedForResultSet(isUsedForResultSet);				
			}
			return;
		}
	}

	/**
	 * Resets the result-set flag on every heap dump item of the agent found for the proxy's
	 * process; proxies with no such agent change nothing.
	 */
	protected static void clearContributors(TRCAgentProxy agentProxy) {
		TRCProcessProxy procProxy = agentProxy.getProcessProxy();
		
		TRCAgentProxyImpl impl = LeakCandidatesPage.findAgentObject(procProxy);
		if (impl != null) { // if proxy is a LC agent proxy
			List heapDumps = getNavHeapDumps(impl);
			for (int j = 0; j < heapDumps.size(); j++) {
				HeapDumpNavigatorItem navItem = (HeapDumpNavigatorItem) heapDumps
						.get(j);
				navItem.set_isUsedForResultSet(false);
			}
			return;
		}
	}
	
	/**
	 * Any exception while building the id, such as a null process or agent or a heap dump that is
	 * not a TRCHeapDumpImpl, gives null.
	 */
	public static HeapDumpNavigatorItem findNavItem(TRCHeapDump heapdump) {
		try {
		    return findHeapDumpNavigatorItem(
				    LeakTraceUtil.createHeapDumpItemId(heapdump.getProcess().getPid(),
						    						   heapdump.getProcess().getAgent().getRuntimeId(),
						    						   ((TRCHeapDumpImpl)heapdump).getId()));
		}
		catch (Exception e) {
			return null;
		}
	}

	public static void addDeleteListener() {
		if (_deleteListener != null)
			return;
		_deleteListener = new IDeleteListener() {

			public void deregister(Object obj) {
				if (obj instanceof TRCAgentProxy) {
					TRCAgentProxy agentProxy = (TRCAgentProxy) obj;
					// Deregistration of any other agent proxy type is ignored.
					if (!agentProxy.getType().equals("LeakCandidates"))
						return;
					clearContributors(agentProxy);
				}
			}

		};
		UIPlugin.getDefault().addDeleteListener(_deleteListener);
	}

	public static void removeDeleteListener() {
		// Nulling after removal lets addDeleteListener register a fresh listener later.
		UIPlugin.getDefault().removeDeleteListener(_deleteListener);
		_deleteListener = null;
	}

}
