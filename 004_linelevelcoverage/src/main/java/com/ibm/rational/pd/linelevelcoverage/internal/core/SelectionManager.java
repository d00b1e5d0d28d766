/*
 * Keeps one shared record of the profiling hierarchy node and trace selection that the line-level
 * coverage views show. The singleton registers with TraceUIManager for workbench selections, view
 * selection changes and profile events. Every input goes through setCurrentSelection, which either
 * switches the hierarchy node or stores the selected trace elements. Switching the node rebuilds
 * the package map, keyed by package name, and emits sig_NewHierachySelection; storing trace
 * elements emits sig_UpdateTraceSelection. A profile event on the current node rebuilds the map
 * through changeTraceContents and emits sig_UpdateTraceContents, and views read the shared state
 * back through the getters.
 */
package com.ibm.rational.pd.linelevelcoverage.internal.core;

import com.ibm.rational.jscrib.signals.Signal;
import com.ibm.rational.pd.linelevelcoverage.LineLevelCoveragePlugin;
import com.ibm.rational.pd.linelevelcoverage.internal.model.LLCData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.hierarchy.TRCProcessProxy;
import org.eclipse.hyades.models.trace.TRCPackage;
import org.eclipse.hyades.trace.internal.ui.PDProjectExplorer;
import org.eclipse.hyades.trace.internal.ui.TraceUIManager;
import org.eclipse.hyades.trace.ui.HyadesUtil;
import org.eclipse.hyades.trace.ui.IProfileEventListener;
import org.eclipse.hyades.trace.ui.ITraceSelection;
import org.eclipse.hyades.trace.ui.IViewSelectionChangedListener;
import org.eclipse.hyades.trace.ui.ProfileEvent;
import org.eclipse.hyades.trace.ui.UIPlugin;
import org.eclipse.hyades.trace.ui.ViewSelectionChangedEvent;
import org.eclipse.hyades.trace.views.util.internal.PerftraceUtil;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;

public final class SelectionManager
	implements IViewSelectionChangedListener,
			   ISelectionListener,
			   IProfileEventListener
{
	/**
	 * Map from a package name to a List of TRCPackage objects with that name; the constructors
	 * only pass through to HashMap and record the owning manager.
	 */
	public static class PackageMap extends HashMap
	{
		private final SelectionManager selectionManager;

		public PackageMap(SelectionManager sm, int initialCapacity, float loadFactor)
		{
			super(initialCapacity, loadFactor);
			selectionManager = sm;
		}

		public PackageMap(SelectionManager sm, int initialCapacity)
		{
			super(initialCapacity);
			selectionManager = sm;
		}

		public PackageMap(SelectionManager sm)
		{
			super();
			selectionManager = sm;
		}

		public PackageMap(SelectionManager sm, Map t)
		{
			super(t);
			selectionManager = sm;
		}

		/* (non-Javadoc)
		 * @see java.util.Map#put(java.lang.Object, java.lang.Object)
		 */
		public Object put(Object key, Object value)
		{
			// A TRCPackage value is appended to the list already stored under the key, skipping
			// duplicates, so put("a/b", p1) then put("a/b", p2) gives "a/b" -> [p1, p2], and a
			// second p1 changes nothing; a List value replaces the entry outright.
			List packages;
			if (value instanceof TRCPackage)
			{
				packages = (List) get(key);
				if (packages == null)
					packages = new ArrayList();
				if (!packages.contains(value))
				{
					packages.add(value);
				}
				return super.put(key, packages);
			}
			else if (value instanceof List)
			{
				return super.put(key, value);
			}

			// Values of any other type are not stored, and the previous entry is left as it was.
			return null;
		}

	}

	/**
	 * Current hierarchy node; it is assigned only after LLCData.isHierarchyNode has accepted the
	 * object.
	 */
	private EObject fhierarchyselection = null;
	/**
	 * Null when nothing is selected; otherwise cleared in place on every setCurrentSelection, so a
	 * list returned earlier by getCurrentSelection changes under its holder.
	 */
	private List    ftraceselection = null;
	private PackageMap packagemap = null;
	private List unvalidagents = null;
	/**
	 * Eager singleton, so the three listener registrations in the constructor happen as soon as
	 * the class is initialized.
	 */
	private static SelectionManager theSelectionManager = new SelectionManager();

	private SelectionManager()
	{
		super();
		packagemap = new PackageMap(this);

		// Java runs the field initializers, including the three Signal fields, before this body,
		// so the signals already exist when events start arriving.
		TraceUIManager traceUIManager = TraceUIManager.getTraceUIManager();
		traceUIManager.addSelectionListener(this);
		traceUIManager.addProfileEventListener(this);
		traceUIManager.addViewSelectionChangedListener(this);
	}

	/**
	 * Emitted with the new hierarchy node, with the current trace list or null, and with the trace
	 * list after a contents refresh, respectively.
	 */
	public Signal sig_NewHierachySelection   = new Signal("newSelection(org.eclipse.emf.ecore.EObject)");
	public Signal sig_UpdateTraceSelection   = new Signal("updateSelection(java.util.List)");
	public Signal sig_UpdateTraceContents    = new Signal("updateContents(java.util.List)");

	public static SelectionManager manager()
	{
		return theSelectionManager;
	}

	// Returns the array of trcpackages with name = file 
	public Object [] getPackages(String file)
	{
		// The name must be a key of the current map, which holds only packages of the last
		// selected node that passed filtering.
		return ((List)packagemap.get(file)).toArray();
	}
	
	public Collection getAllPackages()
	{
		// Each element of the returned collection is a List of packages, not a single TRCPackage.
		return packagemap.values();
	}

	public EObject getHierarchyNode()
	{
		return fhierarchyselection;
	}

	private void setHierarchyNode(Object source, EObject mofobject)
	{
		// Objects that are not hierarchy nodes leave all state unchanged and emit nothing.
		if (!LLCData.isHierarchyNode(mofobject))
			return;

		LineLevelCoveragePlugin.debugMsg("setHierarchyNode(" + mofobject + ")");

		// Set Hierarchy Node
		fhierarchyselection = mofobject;
		// Emptied first so that packages of the previously selected node do not survive the
		// rebuild.
		packagemap.clear();

		// Obtain any perftrace data for this node
		Object [] pkgs = PerftraceUtil.getAllPackages(mofobject);
		LineLevelCoveragePlugin.debugMsg("Number of Packages:" + pkgs.length);
		if (pkgs != null && pkgs.length > 0)
		{
			for (int i = 0; i < pkgs.length; i++)
			{
				Object obj = pkgs[i];
				if (obj instanceof TRCPackage)
				{
					// Filtered packages are skipped, and packages sharing a name are gathered into
					// one list by PackageMap.put.
					if (!LLCData.isFiltered((TRCPackage)obj))
						packagemap.put(((TRCPackage)obj).getName(), obj);
				}
			}
		}

		/* Remove invalid packages */
		unvalidagents = LLCData.filterRun(packagemap);

		// Exit
		sig_NewHierachySelection.emit(mofobject);
	}

	/**
	 * Rebuilds the package map exactly as setHierarchyNode does, but signals a contents update
	 * carrying the unchanged trace selection instead of a new node.
	 */
	private void changeTraceContents(Object source, EObject mofobject)
	{
		if (!LLCData.isHierarchyNode(mofobject))
			return;

		LineLevelCoveragePlugin.debugMsg("changeTraceContents(" + mofobject + ")");

		// Set Hierarchy Node
		fhierarchyselection = mofobject;
		packagemap.clear();

		// Obtain any perftrace data for this node
		Object [] pkgs = PerftraceUtil.getAllPackages(mofobject);
		LineLevelCoveragePlugin.debugMsg("Number of Packages:" + pkgs.length);
		if (pkgs != null && pkgs.length > 0)
		{
			for (int i = 0; i < pkgs.length; i++)
			{
				Object obj = pkgs[i];
				if (obj instanceof TRCPackage)
				{
					if (!LLCData.isFiltered((TRCPackage)obj))
						packagemap.put(((TRCPackage)obj).getName(), obj);
				}
			}
		}

		/* Remove invalid packages */
		unvalidagents = LLCData.filterRun(packagemap);

		// Exit
		sig_UpdateTraceContents.emit(ftraceselection);
	}

	public List getCurrentSelection()
	{
		return ftraceselection;
	}

	public void setCurrentSelection(List tracesources)
	{
		setCurrentSelection(this, tracesources);
	}

	public void setCurrentSelection(Object source, List tracesources)
	{
		LineLevelCoveragePlugin.debugMsg("setCurrentSelection(" + source + ", " + tracesources + ")");
		if (ftraceselection != null)
		{
			// When the caller passes back the list this manager holds, a copy is taken first,
			// because the clear() below would otherwise also empty the argument.
			if (tracesources == ftraceselection)
				tracesources = new ArrayList(tracesources);
			ftraceselection.clear();
		}

		// A null or empty request drops the selection and tells listeners with a null list.
		if ((tracesources == null) || (tracesources.size() == 0))
		{
			ftraceselection = null;
			sig_UpdateTraceSelection.emit((List) null);
			return;
		}

		// Only the first element decides the case, and it must be an EObject; for a hierarchy node
		// the trace selection stays as the emptied list and no selection signal is sent.
		if (LLCData.isHierarchyNode((EObject) tracesources.get(0)))
		{
			// Only the first selected hierarchy node is considered; requests
			// coming from this manager itself are ignored.
			if (source != this)
				setHierarchyNode(source, (EObject) tracesources.get(0));
			return;
		}

		if (ftraceselection == null)
			ftraceselection = new ArrayList();

		ftraceselection.addAll(tracesources);
		sig_UpdateTraceSelection.emit(ftraceselection);
	}

	public void handleViewSelectionChangedEvent(ViewSelectionChangedEvent ev)
	{
		LineLevelCoveragePlugin.debugMsg("handleViewSelectionChangedEvent("+ev.getSource()+")");
		// While the selection signal is blocked, view selection events are ignored entirely.
		if (!sig_UpdateTraceSelection.isBlocked())
		{
			// NOTE:: Make sure we have a trc source first
			if (fhierarchyselection== null) 
				return;

			// Only the first element of the trace UI selection model for the current node is
			// forwarded.
			ITraceSelection traceselection = UIPlugin.getDefault().getSelectionModel(fhierarchyselection);
			List list = new ArrayList();
			list.add(traceselection.getFirstElement());
			setCurrentSelection(ev.getSource(), list);
		}
	}

	public void selectionChanged(IWorkbenchPart part, ISelection selection)
	{
		// Only selections from the linked project explorer are considered.
		LineLevelCoveragePlugin.debugMsg("selectionChanged(" + part + ", " + selection +")");

		// Workbench selections from any other part, or from the explorer with linking off, are
		// ignored.
		if (!(part instanceof PDProjectExplorer))
			return;

		if (!((PDProjectExplorer) part).isLinkingEnabled())
			return;

		// Logic:
		//  Empty, clear any sources
		//  !empty, put the first element if it is not already set
		if (selection == null || !(selection instanceof IStructuredSelection))
		{
			setCurrentSelection(part, (List) null);
			return;
		}

		Object item = ((IStructuredSelection) selection).getFirstElement();

		if (item == null || !(item instanceof EObject))
		{
			setCurrentSelection(part, (List) null);
			return;
		}

		// The resolved object is compared by identity with the current node, so reselecting the
		// same node does nothing.
		EObject modulenode = getObjectToView((EObject)item);
		if (modulenode != fhierarchyselection)
		{
			List list = new ArrayList();
			list.add(modulenode);
			setCurrentSelection(part, list);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.hyades.trace.ui.IProfileEventListener#handleProfileEvent(org.eclipse.hyades.trace.ui.ProfileEvent)
	 */
	public void handleProfileEvent(ProfileEvent ev)
	{
		LineLevelCoveragePlugin.debugMsg("handleProfileEvent(" + Integer.toHexString(ev.getType()) + ", "+ev.getSource()+")");
		if (!(ev.getSource() instanceof EObject))
			return;

		// Only react to the event types in mask 0x460
		if ((ev.getType() & 0x00000460) == 0)
			return;

        // When the event's model object is already the current node, only its contents are
        // refreshed; otherwise that object becomes the new selection.
        if (fhierarchyselection == HyadesUtil.getMofObject())
		{
			changeTraceContents(ev.getSource(), fhierarchyselection);
		}
        else
		{
			List list = new ArrayList();
			list.add(HyadesUtil.getMofObject());
			setCurrentSelection(ev.getSource(), list);
		}
	}

	protected EObject getObjectToView(EObject item)
	{
		if (item == null)
			return item;

		// A process proxy resolves to its agent only when exactly one loaded agent of type
		// "Profiler" exists; with none or with two such agents, count is 0 or 2 and the process
		// itself is returned.
		if (item instanceof TRCProcessProxy)
		{
			int count = 0;
			TRCAgentProxy theProfiler = null;
			EList agentProxies = ((TRCProcessProxy) item).getAgentProxies();
			for (int i = 0; i < agentProxies.size(); ++i)
			{
				TRCAgentProxy proxy = (TRCAgentProxy) agentProxies.get(i);
				if (proxy == null || proxy.eIsProxy())
					continue;

				if ("Profiler".equals(proxy.getType()))
				{
					count++;
					theProfiler = proxy;
				}
			}
			if ( count==1)
				return theProfiler;
		}
		return item;
	}

} // SelectionManager
