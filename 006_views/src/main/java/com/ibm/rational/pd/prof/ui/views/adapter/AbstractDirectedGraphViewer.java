/*
 * Base Eclipse trace view that draws a directed graph for the selected profiling object, in one of
 * two modes chosen by isCG(): a call-graph mode, or a heap-dump reference mode. addViewPage
 * resolves the selection with getQualifiedObjectToView to an agent proxy or heap dump, may start
 * expanding an abbreviated heap dump, and shows a default message page when nothing can be drawn.
 * getPage, setViewTitle, handleProfileEvent and deregister use the same mapping, so pages are
 * found, titled, refreshed and disposed per heap dump. Many lazily built actions (filters, subtree
 * operations, expand/collapse, navigation history, find, detail views, open source) work on the
 * graph of the `page` field. makeActions builds most of these actions up front, and showPage turns
 * several of them off while the default page is shown.
 */
package com.ibm.rational.pd.prof.ui.views.adapter;

import com.ibm.rational.pd.prof.directedgraph.command.COMMAND;
import com.ibm.rational.pd.prof.directedgraph.command.FilterCommand;
import com.ibm.rational.pd.prof.directedgraph.core.DirectedGraph;
import com.ibm.rational.pd.prof.directedgraph.core.NavigationHistory;
import com.ibm.rational.pd.prof.directedgraph.core.NavigationHistoryAction;
import com.ibm.rational.pd.prof.directedgraph.util.Log;
import com.ibm.rational.pd.prof.directedgraph.util.Trace;
import com.ibm.rational.pd.prof.models.callgraph.impl.GRFCallNodeImpl;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;
import com.ibm.rational.pd.prof.ui.Messages;
import com.ibm.rational.pd.prof.ui.UiPlugin;
import com.ibm.rational.pd.prof.ui.views.ReferenceGraphViewer;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.hyades.models.hierarchy.AbstractTRCProcess;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.hierarchy.TRCCollectionMode;
import org.eclipse.hyades.models.hierarchy.TRCMonitor;
import org.eclipse.hyades.models.hierarchy.TRCNode;
import org.eclipse.hyades.models.hierarchy.TRCProcessProxy;
import org.eclipse.hyades.models.trace.TRCHeapDump;
import org.eclipse.hyades.models.trace.TRCProcess;
import org.eclipse.hyades.trace.ui.DefaultPage;
import org.eclipse.hyades.trace.ui.HyadesUtil;
import org.eclipse.hyades.trace.ui.ProfileEvent;
import org.eclipse.hyades.trace.ui.TraceViewer;
import org.eclipse.hyades.trace.ui.TraceViewerPage;
import org.eclipse.hyades.trace.ui.UIPlugin;
import org.eclipse.hyades.trace.views.actions.internal.OpenTraceViewAction;
import org.eclipse.hyades.trace.views.util.internal.OpenSource;
import org.eclipse.hyades.ui.extension.INavigatorItem;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.PageBook;

public abstract class AbstractDirectedGraphViewer extends TraceViewer implements ISelectionProvider {
	
    /** Base title for all views */
    public String title = null;
	
	/**
	 * Graph page that most actions, the history menus and the fallback in getQualifiedObjectToView
	 * work on. This class only reads it. It is not necessarily the page returned by
	 * getCurrentPage().
	 */
	public AbstractDirectedGraphViewerPage page = null;
	protected AbstractDirectedGraphViewer viewer = this;
	/**
	 * Mode switch read through isCG(): true selects call-graph rules, false selects heap-dump
	 * reference rules in validCollectionMode, getQualifiedObjectToView, getPage, setViewTitle and
	 * addViewPage.
	 */
	protected boolean type = true;
	
	public boolean isCG()
	{
		return this.type;
	}
	public void setCG(boolean isCG)
	{
		this.type = isCG;
	}
	
    /**
     * Constructor
     */
	public AbstractDirectedGraphViewer() {
        super();
    }

    /**
     * Constructor
     * @param viewTitle The view title
     */
    public AbstractDirectedGraphViewer(String viewTitle) {
        super();
        this.title = viewTitle;
    }

    /**
     * Decides from the agent's collection-mode value whether it can feed this view. In call-graph
     * mode, values 2, 5 and 6 qualify. In heap mode, values 1 to 3 qualify only if the agent's
     * process already holds at least one heap dump. Every other value gives false.
     */
    public boolean validCollectionMode(TRCAgentProxy ap) {
    	if (isCG()) {
			switch ( ap.getCollectionMode().getValue() ) {
				case 2: case 5:
				case 6: 
					return true;
			} 
    	} else {
			switch ( ap.getCollectionMode().getValue() ) {
				case 1:
				case 2:
				case 3:			
		    		// The process is cast to TRCProcess, so heap mode expects the agent's process
		    		// to be of that type.
		    		if (((TRCProcess)ap.getAgent().getProcess())
		    						.getHeapDumps().size() > 0) return true;
			}
    	}
		return false;
    }

    
    /**
     * Check if the object is valid for viewing in this view
     * @param obj The object
     * @return True if valid
     */
    public boolean isValidObject( Object obj ) {
		if (obj == null) return false;
		if (obj instanceof TRCMonitor) return true;
		if (obj instanceof TRCNode) return true;
		// An agent proxy qualifies only if its type is "Profiler" and it is not in
		// heap-statistics-only mode; after that, validCollectionMode has the final say.
		if (obj instanceof TRCAgentProxy
				&& ((TRCAgentProxy)obj).getType().equals("Profiler")
				&& ((TRCAgentProxy)obj).getCollectionMode() != TRCCollectionMode.HEAP_STATISTICS_ONLY_LITERAL) 
			return validCollectionMode((TRCAgentProxy) obj);

		// For a process proxy, the first agent that is loaded (not an EMF proxy), of type
		// "Profiler" and not heap-statistics-only decides the result. Later agents are never
		// looked at, and a process with no such agent is rejected.
		if (obj instanceof TRCProcessProxy) {
			TRCProcessProxy pp = (TRCProcessProxy) obj;
			EList agentProxies = pp.getAgentProxies();
			for (int i = 0; i < agentProxies.size(); i++) {
				TRCAgentProxy ap = (TRCAgentProxy) agentProxies.get(i);
				if (ap!= null && ap.eIsProxy() ) continue;
				if (ap == null || !ap.getType().equals("Profiler")) continue;
				if (ap
					.getCollectionMode() == TRCCollectionMode.HEAP_STATISTICS_ONLY_LITERAL) continue;
				return validCollectionMode(ap);
			}
			return false;
		}
    	
		return false;
	}
    
  	/**
  	 * Message page shown when no graph can be drawn; it is created and stored by
  	 * createDefaultPage.
  	 */
  	IPage defaultPage = null;

    /**
     * Add the view page for the selected object
     * 
     * The selected object can be a MOF object or
     * an object implementing INavigatorItem
     * 
     * Selection may be replaced by qualified selection
     * @param selection The selected object
     */
    public void addViewPage(EObject selection) {
		// The qualified object is used only for the choices below. The page itself is still added
		// for the original selection.
		EObject selNew = getQualifiedObjectToView(selection);    
	    
		// check status of abbreviated heap values
    	boolean expand = true;
    	// -1 means no heap dump is being expanded; any id of 0 or more is inserted into the
    	// default page message.
    	short expandingId = -1;
		if (!isCG() && selNew != null && selNew instanceof TRCHeapDump) {
			TRCHeapDump heap = (TRCHeapDump) selNew;
			if (Trace.isAbbreviated(heap)) {
				int severity = Status.OK;
				Status heapStat = Trace .checkHeapStatus(heap);
				if (heapStat != null) severity = heapStat.getSeverity();
				// An error with a non-negative code lets the user choose between going on anyway
				// (YES turns the error into OK) and stopping (the error stays, so nothing is
				// expanded).
				if (severity == Status.ERROR && heapStat.getCode() >= 0) {
					MessageBox mb = new MessageBox(getViewSite().getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
					mb.setMessage(Messages
							.getString("VIEWER.STR_ERROR_EXPANDING")); //$NON-NLS-1$
					if (mb.open() == SWT.YES) {
						severity = Status.OK; // ignore error
					}						
				} else if (severity == Status.INFO && heapStat.getCode() >= 999) { 
					// An INFO status whose code is 999 or higher counts as OK, so expansion goes
					// ahead; a lower INFO code stops expansion but still records the dump id
					// below.
					severity = Status.OK;
				}
				// Expansion runs only when the final severity is OK or WARNING, never for ERROR,
				// INFO or CANCEL.
				expand =    severity != Status.ERROR && severity != Status.INFO
					&& severity != Status.CANCEL;
				if (expand) {	
					// The view id passed to Trace.expandHeap depends on whether this instance is a
					// ReferenceGraphViewer.
					String view = (this instanceof ReferenceGraphViewer)
						? "com.ibm.rational.pd.prof.ui.views.ReferenceGraphViewer"
						: "com.ibm.rational.pd.prof.ui.views.ObjectDetailViewer"; 
					Trace.expandHeap(heap, view);
					// The status is checked again after expansion starts. If there is no status or
					// it is not WARNING, the selected dump's id is shown. On WARNING, the id comes
					// from the heap dump currently selected in the active navigator, if there is
					// one.
					heapStat = Trace.checkHeapStatus(heap);
					if (heapStat == null || heapStat.getSeverity() != Status.WARNING) {
						expandingId = heap.getId();
					} else {
						StructuredSelection sel = null;
						if (HyadesUtil.getActiveNavigator() != null
							&& HyadesUtil.getActiveNavigator().getViewer() != null) {
							sel = (StructuredSelection) 
							HyadesUtil.getActiveNavigator().getViewer().getSelection();
						}
						if ( sel != null && sel.getFirstElement() instanceof INavigatorItem
							&& ((INavigatorItem)sel.getFirstElement()).getData() instanceof TRCHeapDump) {
							expandingId = ((TRCHeapDump)((INavigatorItem)sel.getFirstElement()).getData()).getId();
						}
					}
					// No page for the heap dump while it is being expanded
					selNew = null;
				} else if (severity == Status.INFO) {
					// Not expanded because of an INFO status: the default page still says that
					// this dump's expansion is in progress.
					expandingId = heap.getId();
				}
			}
		}
		
		// Java reads this as (default page exists and nothing qualified) OR (expansion refused).
		// So refusing expansion shows the default page even when a qualified object exists.
		if (getDefaultPage() != null && selNew == null || !expand) {
	    	// Add the Default Page
	    	setTitle(this.getViewTitle());
	    	String message = Messages.getString( isCG() 
					 ? "VIEWER.STR_NO_DATA_CAll_GRAPH"
					 :"VIEWER.STR_NO_DATA_REF_GRAPH" );
			// Example: expandingId 7 formats VIEWER.STR_NO_DATA_EXPAND_IN_PROGRESS with 7,
			// replacing the plain no-data text.
			if (expandingId >= 0) 
				message = Messages.format("VIEWER.STR_NO_DATA_EXPAND_IN_PROGRESS", new Object[] {new Integer(expandingId)});

			// In verbose logging the message also names the raw selection and the qualified
			// object, which helps trace why no graph appeared.
			if (Trace.getLogFlags() == Log.LOG_VERBOSE) {
				message += "\n\nDefault Page : selection = " + (selection!=null ? selection.toString() : "null selection") + " qualified object = " + (selNew!=null ? selNew.toString() : "null qualified object");
	    	}
	    	((DefaultPage) getDefaultPage()).setMessage( message );
	    	showPage(getDefaultPage());
	    } else {
			// Hands the original selection, not selNew, to the base class, which then calls the
			// overridden getPage and setViewTitle.
			super.addViewPage(selection);	
	    }
    }

	public IPage getDefaultPage() {
		return this.defaultPage;
	}
	
	/**
	 * Handle the UI view refresh
	 * @param event The profile event
	 */
	public void handleProfileEvent(ProfileEvent event) {
		// Only event types 64 and 32 get extra handling here; all other types go straight to the
		// base class.
		int eventType = event.getType();
		if (eventType == 64 || eventType == 32) {
			EObject sel = (EObject) event.getSource();
			EObject objToView = getObjectToView(sel);
						
			// Returns early without calling super.handleProfileEvent, so the base class never sees
			// events whose object cannot be resolved.
			if (objToView == null) {
				Log.info("Got a profile event to refresh; but object to view is null - " + event.getSource());  //$NON-NLS-1$
				return;
			}
			
			// A type 32 event from a heap dump removes the pages of all other heap dumps of the
			// same process, keeps the source dump's page, and returns without forwarding the
			// event.
			if ( eventType == 32 && event.getSource() != null && event.getSource() instanceof TRCHeapDump) {
				// remove the pages of the other heap dumps of the process
				TRCProcess proc = ((TRCHeapDump)event.getSource()).getProcess();
				for (int i=0; i<proc.getHeapDumps().size(); i++) {
					TRCHeapDump otherHeap = (TRCHeapDump) proc.getHeapDumps().get(i);
					if (otherHeap != event.getSource()) removePage(otherHeap);
				}
				return;
			}
			
			// For other handled events, the graph page is marked to reload its data from the
			// event; the base class is then notified.
			TraceViewerPage tvp = getPage(objToView);
			if (tvp != null && tvp instanceof AbstractDirectedGraphViewerPage) {
				((AbstractDirectedGraphViewerPage) tvp).setRefreshGraphData(event);
			}
		}
		super.handleProfileEvent(event);
	}
  	
  	/**
  	 * Also records the page in defaultPage, which addViewPage and showPage compare against. The
  	 * initial message depends on the mode.
  	 */
  	protected IPage createDefaultPage( PageBook book ) {
        DefaultPage page = new DefaultPage();
        this.defaultPage = page;
        page.createControl(book);
        page.setMessage( Messages
                .getString( isCG() 
                			 ? "VIEWER.STR_NO_DATA_CAll_GRAPH"
                			 :"VIEWER.STR_NO_DATA_REF_GRAPH" ) );
        return page;
	}
	
    /**
     * Same as getQualifiedObjectToView, but falls back to the object itself when nothing
     * qualifies, so the result is null only for a null input.
     */
    public EObject getObjectToView(EObject sel) {
		EObject objToView;
    	objToView = getQualifiedObjectToView(sel);
    	if (objToView != null) return objToView;
    	
		return sel;
    }

    /**
     * Maps a selection to the object a graph is built from; null means nothing can be shown.
     * Process proxies are first replaced by their last loaded "Profiler" agent proxy.
     */
    public EObject getQualifiedObjectToView(EObject objToView) {

    	if (objToView==null) return objToView;

    	if (objToView instanceof TRCProcessProxy) {
    		int profilerProxyCount = 0;
    		TRCAgentProxy proxy = null;
    		EList agentProxies = ((TRCProcessProxy) objToView).getAgentProxies();
    		for (int i = 0; i < agentProxies.size(); i++) {			
    			TRCAgentProxy ap = (TRCAgentProxy) agentProxies.get(i);
				if (ap != null && !ap.eIsProxy() && ap.getType().equals("Profiler")) { //$NON-NLS-1$
    				profilerProxyCount++;
    				proxy = ap;
    			}
    		}
    		if (proxy != null) {
    			objToView = proxy;
    		}
    	}

    	// Was a specific heap dump directly selected ?
    	TRCProcess process = null;
    	TRCAgentProxy proxy = null;
    	// Call-graph mode accepts only agent proxies whose collection mode passes
    	// validCollectionMode, and returns them unchanged.
    	if (isCG()) {
    		if (!(objToView instanceof TRCAgentProxy)) return null;
			proxy = (TRCAgentProxy) objToView;
			if (!validCollectionMode(proxy)) 
				return null;
			return objToView;
    	} else if (objToView instanceof TRCHeapDump) {
    		return objToView;
    	} else if (objToView instanceof INavigatorItem) {
    		// A navigator item stands for its data; it qualifies only when that data is a heap
    		// dump.
    		EObject parent = (EObject) ((INavigatorItem)objToView).getData();
    		if (parent instanceof TRCHeapDump) {
    			return parent;
    		}
    	}
    	// For an agent proxy, the latest usable heap dump of its process is searched. If the
    	// process is not a TRCProcess, the object already shown on the `page` field is returned
    	// instead, when that page exists.
    	if (objToView instanceof TRCAgentProxy) {
    		AbstractTRCProcess p = ((TRCAgentProxy) objToView).getAgent().getProcess();
    		if (p instanceof TRCProcess) {
    			process = (TRCProcess) p;
    		} else if (page != null) {
    			return page.getMOFObject();
    		}
    	}
    	TRCHeapDump heap = null;
    	// find latest heap dump for that process
    	if (process == null || process.getHeapDumps().size() == 0) {
    		// No process, or a process without heap dumps, gives null, which makes addViewPage
    		// show the default page.
    		return null;
    	}
    	// Walks from the newest dump backwards. Example: dumps [A full, B abbreviated, C
    	// abbreviated] checks C, then B, and returns A.
    	int j = process.getHeapDumps().size()-1;
    	// search for most recent non-abbreviated heap dump
    	while (j >= 0 && heap == null) {
    		TRCHeapDump hpd = (TRCHeapDump) process.getHeapDumps().get(j--);
    		if (hpd != null && !Trace.isAbbreviated(hpd)) heap = hpd;
    	}	
    	// If no full dump was found, the newest dump is taken; since it is abbreviated (or null),
    	// the check below returns null.
    	if (heap == null) heap = (TRCHeapDump) process.getHeapDumps()
    								.get(process.getHeapDumps().size()-1);
    	if (heap != null && heap instanceof TRCHeapDump) {
      		if (Trace.isAbbreviated(heap)) 
    			return null;
      		else
    			return heap;
    	} else 
    		return null;
    }
    
  	/**
  	 * In heap mode, lookups are redirected so that an agent proxy and its newest heap dump share
  	 * one page; call-graph mode and any other object go straight to the base lookup.
  	 */
  	public TraceViewerPage getPage(EObject mofObject) {
		TRCHeapDump heap = null;
		TRCProcess p = null;
		EObject parent = null;
		if (mofObject!=null && !isCG()) {
			// A navigator item's parent is its agent proxy and its data is a heap dump. Only when
			// that dump is the newest of its process is the page registered for the agent proxy
			// reused.
			if (mofObject instanceof INavigatorItem) {
				parent = (EObject)((INavigatorItem)mofObject).getParent();
				heap = (TRCHeapDump)((INavigatorItem)mofObject).getData();
				p = heap.getProcess();
				// Is This the last existing dump for that process ?
				if (p.getHeapDumps().get(p.getHeapDumps().size()-1) == heap) {
					TraceViewerPage pg = super.getPage(parent);
					if (pg != null) return pg;	
				}
			} else if (mofObject instanceof TRCAgentProxy) {
				// An agent proxy maps to the page of its process's newest heap dump. If the
				// process cannot be found, the proxy's own page is used; if there are no dumps,
				// the result is null.
				p = Trace.getProcess(mofObject);
				if (p == null) {
					return super.getPage(mofObject);
				} else if (p != null && p.getHeapDumps().size() > 0) {
					heap = (TRCHeapDump) p.getHeapDumps().get(p.getHeapDumps()
								.size()-1);
					TraceViewerPage page = super.getPage(heap);
					if (page != null) return page;
				} else {
					return null;
				}
			}
		}
		
		// Reached when the redirections above find no page, or in call-graph mode.
		return super.getPage(mofObject);
    }
    
    /**
     * Get the title for the view
     * @return The title
     */
    public String getViewTitle() {
        return title;
    }

    /**
     * Set the view title for the given object
     * @param obj The object
     */
  	public void setViewTitle(Object obj) {
  		// In heap mode the title is base title + heap info + process name; call-graph mode and
  		// unknown objects keep the base class title.
  		if (obj == null || isCG()) {
  			super.setViewTitle(obj);
  		} else { 
	  		if (obj instanceof TRCAgentProxy) {
	  			TRCAgentProxy agent = (TRCAgentProxy) obj;
	  			TRCProcess p = Trace.getProcess(obj);
	  			String heapInfo = ""; //$NON-NLS-1$
	  			// Heap info is added only for more than one dump. Example: 3 dumps formats
	  			// VIEWER.STR_HEAP_TITLE_SIZE with "3"; a single dump adds nothing.
	  			if (p != null && p.getHeapDumps().size() > 1)
	  				heapInfo = Messages.getString("VIEWER.STR_HEAP_TITLE_SIZE",
	  								String.valueOf(p.getHeapDumps().size())); //$NON-NLS-1$
	  			setTitle(this.getViewTitle()+heapInfo+HyadesUtil.getProcessName(agent.getProcessProxy()));
	  		} else if (obj instanceof INavigatorItem) {
	  			// A navigator item carries the heap dump as data and the agent proxy as parent;
	  			// the title names the dump by its id.
	  			TRCHeapDump heap = (TRCHeapDump) ((INavigatorItem) obj).getData();
	  			TRCAgentProxy agent = (TRCAgentProxy) ((INavigatorItem) obj).getParent();
	  			String heapInfo = Messages.getString("VIEWER.STR_HEAP_TITLE_FROM_ID",
	  								String.valueOf(heap.getId())); //$NON-NLS-1$
	  			setTitle(this.getViewTitle()+heapInfo+HyadesUtil.getProcessName(agent.getProcessProxy()));
	  		} else if (obj instanceof TRCHeapDump) {
	  			TRCHeapDump heap = (TRCHeapDump) obj;
	  			// For a bare heap dump, the agent proxy is reached through the dump's process and
	  			// agent.
	  			TRCAgentProxy agent = ((TRCHeapDump) obj).getProcess().getAgent().getAgentProxy();
	  			String heapInfo = Messages.getString("VIEWER.STR_HEAP_TITLE_FROM_ID",
	  								String.valueOf(heap.getId())); //$NON-NLS-1$
	  			setTitle(this.getViewTitle()+heapInfo+HyadesUtil.getProcessName(agent.getProcessProxy()));
	  		} else {	
	  			super.setViewTitle(obj);
	  		}
  		}
	}
	
	/**
	 * Before deregistering the object, dispose the graph
	 */
  	public void deregister(Object part) {
		// The part is cast to EObject and mapped the same way addViewPage maps selections, so the
		// graph of the matching page is disposed before the base class deregisters the part.
		EObject mofObject = getObjectToView( (EObject) part);
        if (mofObject != null) {
			TraceViewerPage page = getPage( mofObject );
			if (page != null && page instanceof AbstractDirectedGraphViewerPage) {
				((AbstractDirectedGraphViewerPage) page).graph.dispose();
			}
        }
  		super.deregister(part);
  	}
  	
    /** Refresh the current page. */
    public void refresh() {
    	// Acts on the page currently shown, not on the `page` field.
    	AbstractDirectedGraphViewerPage page = (AbstractDirectedGraphViewerPage) getCurrentPage();
        if (page != null) page.refresh();
    }

    /**
     * Sets the focus to the Directed Graph View
     */
    public void setFocus() {
    	AbstractDirectedGraphViewerPage page = (AbstractDirectedGraphViewerPage) getCurrentPage();
    	if (page != null) page.setFocus();
    }

	/**
	 * Lazily created Back action; its drop-down menu is filled from the graph's backward history.
	 */
	protected NavigationHistoryAction _actionBackHistory = null;
	public Action getNavigateBackAction() {
		if (_actionBackHistory == null ) {
			_actionBackHistory = new NavigationHistoryAction() {
		  			public void run() {
		  				// Runs against the `page` field's graph, while isEnabled below checks the
		  				// currently shown page.
		  				if (page != null && page.graph != null) {
		  					//ASSERT: _uiGraphBackHistory.isEnabled()==true
		  					//otherwise, run should be disabled
		  					NavigationHistory navigationHistory = page.graph.getNavigationHistory();
		  					navigationHistory.goBack();
		  				}
			  		}

	  				protected void fillMenu(Menu menu) {
	  					fillNavigationHistory(menu, false);
	  				}

	  				public boolean isEnabled() {
	  					// Enabled only when the current page has a graph whose history can go
	  					// back; any missing link gives false.
	  					AbstractDirectedGraphViewerPage currentPage = (AbstractDirectedGraphViewerPage)getCurrentPage();
	  					if (currentPage != null) {
		  					DirectedGraph graph = currentPage.graph;
		  					if (graph != null) {
		  						NavigationHistory navigationHistory = graph.getNavigationHistory();
		  						if (navigationHistory != null)
		  							return navigationHistory.canGoBack();
		  					}
		  				}
	  					//nothing to go back to
	  					return false;
	  				}
    		};
    		_actionBackHistory.setText(Messages.getString("VIEWER.STR_MENU_BACKHISTORY")); //$NON-NLS-1$
    		_actionBackHistory.setToolTipText(Messages.getString("VIEWER.STR_TIP_BACKHISTORY")); //$NON-NLS-1$
    		// The action is its own menu creator, so its drop-down calls fillMenu, which lists
    		// backward entries through fillNavigationHistory.
    		_actionBackHistory.setMenuCreator(_actionBackHistory);

			// Icons are loaded from the plugin's icon path; setIcon and setDisabledIcon fall back
			// to a shared workbench image if the URL is malformed.
			setIcon(_actionBackHistory, "icons/elcl16/back_nav.gif"); //$NON-NLS-1$
			setDisabledIcon(_actionBackHistory,
							"icons/dlcl16/back_nav.gif"); //$NON-NLS-1$
    	}
		return _actionBackHistory;
	}
	
	protected NavigationHistoryAction _actionForwardHistory= null;
	public Action getNavigateForwardAction() {
		if (_actionForwardHistory == null) {
			// Same as Back, but the run and the enablement both use the current page, and the
			// forward history.
			_actionForwardHistory = new NavigationHistoryAction() {
		  			public void run() {
		  				AbstractDirectedGraphViewerPage currentPage = (AbstractDirectedGraphViewerPage)getCurrentPage();
		  				if (currentPage != null) {
		  					DirectedGraph	graph = currentPage.graph;
		  					if (graph != null){
		  						//ASSERT: _actionForwardHistory.isEnabled()==true
		  						//otherwise, run should be disabled
		  						NavigationHistory navigationHistory = graph.getNavigationHistory();
		  						navigationHistory.goForward();
		  					}
		  				}
			  		}

	  				protected void fillMenu(Menu menu) {
	  					fillNavigationHistory(menu, true);
	  				}

	  				public boolean isEnabled() {
	  					AbstractDirectedGraphViewerPage currentPage = (AbstractDirectedGraphViewerPage)getCurrentPage();
	  					if (currentPage != null) {
		  					DirectedGraph	graph = currentPage.graph;
		  					if (graph != null) {
		  						NavigationHistory navigationHistory = graph.getNavigationHistory();
		  						if (navigationHistory != null)
		  							return navigationHistory.canGoForward();
		  					}
		  				}
	  					//nothing to go forward to
	  					return false;
	  				}
			};   // END InnerClass

			_actionForwardHistory.setText(Messages.getString("VIEWER.STR_MENU_FORWARDHISTORY")); //$NON-NLS-1$
			_actionForwardHistory.setToolTipText(Messages.getString("VIEWER.STR_TIP_FORWARDHISTORY")); //$NON-NLS-1$
			_actionForwardHistory.setMenuCreator(_actionForwardHistory);
			// Starts disabled; showPage and updateNavigationHistory change it later.
			_actionForwardHistory.setEnabled(false); // Disabled by default
			
			setIcon(_actionForwardHistory, "icons/elcl16/forward_nav.gif"); //$NON-NLS-1$
			setDisabledIcon(_actionForwardHistory, "icons/dlcl16/forward_nav.gif"); //$NON-NLS-1$
		}	
		return _actionForwardHistory;
	}
		
	private Action actFilterHideNode = null;
	
	/**
	 * Like the other command getters below, creates one AbstractDirectedGraphAction for its
	 * COMMAND on first call and returns that same instance afterwards.
	 */
	public Action getFilterHideNodeAction() {
 		if (actFilterHideNode == null) {
 			actFilterHideNode = new AbstractDirectedGraphAction(this,
					COMMAND.FILTER_HIDE_LITERAL);
 			actFilterHideNode.setText(Messages
					.getString("VIEWER.STR_MENU_HIDE_NODE"));
 		}
		return actFilterHideNode;
	}

	private Action actFilterHideClass = null;
	
	public Action getFilterHideClassAction() {
 		if (actFilterHideClass == null) {
 			actFilterHideClass = new AbstractDirectedGraphAction(this,
					COMMAND.FILTER_HIDE_CLASS_LITERAL);
 			actFilterHideClass.setText(Messages
					.getString("VIEWER.STR_MENU_HIDE_CLASS"));
 		}
		
		return actFilterHideClass;
	}
	
	private Action actFilterDeleteMethod = null;
	
	public Action getFilterDeleteNodeAction() {
 		if (actFilterDeleteMethod == null) {
 			actFilterDeleteMethod = new AbstractDirectedGraphAction(this,
					COMMAND.FILTER_DELETE_NODE_LITERAL);
 			actFilterDeleteMethod.setText(Messages
					.getString("VIEWER.STR_MENU_DELETE_NODE"));
 		}
		return actFilterDeleteMethod;
	}
	
	private Action actFilterDeleteClass = null;
	
	public Action getFilterDeleteClassAction() {
 		if (actFilterDeleteClass == null) {
 			actFilterDeleteClass = new AbstractDirectedGraphAction(this,
					COMMAND.FILTER_DELETE_CLASS_LITERAL);
 			actFilterDeleteClass.setText(Messages
					.getString("VIEWER.STR_MENU_DELETE_CLASS"));
 		}
		return actFilterDeleteClass;
	}
	
	private Action actFilterHidePackage = null;
	
	public Action getFilterHidePackageAction() {
 		if (actFilterHidePackage == null) {
 			actFilterHidePackage = new AbstractDirectedGraphAction(this,
					COMMAND.FILTER_HIDE_PACKAGE_LITERAL);
 			actFilterHidePackage.setText(Messages
					.getString("VIEWER.STR_MENU_HIDE_PACKAGE"));
 		}
		return actFilterHidePackage;
	}

	private Action actFilterDeletePackage = null;
	
	public Action getFilterDeletePackageAction() {
 		if (actFilterDeletePackage == null) {
 			actFilterDeletePackage = new AbstractDirectedGraphAction(this,
					COMMAND.FILTER_DELETE_PACKAGE_LITERAL);
 			actFilterDeletePackage.setText(Messages
					.getString("VIEWER.STR_MENU_DELETE_PACKAGE"));
 		}
		return actFilterDeletePackage;
	}
			
	/**
	 * These six helpers give menu labels that name the current node, class or package when
	 * possible, and otherwise the generic label.
	 */
	protected String getFilterHideNodeMenuText() {
		return getFilterMenuText('N', "VIEWER.STR_MENU_HIDE_NODE_NAME",
				"VIEWER.STR_MENU_HIDE_NODE");
	}

	protected String getFilterDeleteNodeMenuText() {
		return getFilterMenuText('N', "VIEWER.STR_MENU_DELETE_NODE_NAME",
				"VIEWER.STR_MENU_DELETE_NODE");
	}
	
	protected String getFilterHideClassMenuText() {
		return getFilterMenuText('C', "VIEWER.STR_MENU_HIDE_CLASS_NAME",
				"VIEWER.STR_MENU_HIDE_CLASS");
	}

	protected String getFilterDeleteClassMenuText() {
		return getFilterMenuText('C', "VIEWER.STR_MENU_DELETE_CLASS_NAME",
				"VIEWER.STR_MENU_DELETE_CLASS");
	}
	
	protected String getFilterHidePackageMenuText() {
		return getFilterMenuText('P', "VIEWER.STR_MENU_HIDE_PACKAGE_NAME",
				"VIEWER.STR_MENU_HIDE_PACKAGE");
	}

	protected String getFilterDeletePackageMenuText() {
		return getFilterMenuText('P', "VIEWER.STR_MENU_DELETE_PACKAGE_NAME",
				"VIEWER.STR_MENU_DELETE_PACKAGE");
	}
	
	/**
	 * 'N' uses the graph's node label, 'C' the class label and 'P' the package label; any other
	 * character leaves the name null. Example: 'C' with class label "Foo" returns
	 * VIEWER.STR_MENU_HIDE_CLASS_NAME formatted with "Foo".
	 */
	protected String getFilterMenuText(char nodeproperty, String extended, String normal) {
		String s = null;
		if (page != null && page.graph != null) {
			DirectedGraph graph = page.graph;
			GRFNode node = graph.getCurrentNode();
			if (node != null) {
				String name = null;
				if (nodeproperty == 'N')
					name = graph.getNodeLabel(node);
				else if (nodeproperty == 'C') {
					name = node.getClassLabel();
				}
				if (nodeproperty == 'P') {
					name = node.getPackageLabel();
				}
				if (name != null
						&& name.length() > 0)
					s = Messages.getString(extended, name);
			}
		}
		// No page, no graph, no current node or an empty name all lead to the plain label.
		if (s == null) {
			s = Messages.getString(normal);
		}
		return s;
	}
	
	private Action actFilterGroupNode = null;
	
	public Action getFilterGroupNodeAction() {
 		if (actFilterGroupNode == null) {
 			actFilterGroupNode = new AbstractDirectedGraphAction(this,
					COMMAND.FILTER_GROUP_NODE_LITERAL);
 			actFilterGroupNode.setText(Messages
					.getString("VIEWER.STR_MENU_GROUP_NODES"));
 		}
		return actFilterGroupNode;
	}

	private Action actFilterUngroupNode = null;
	
	public Action getFilterUngroupNodeAction() {
 		if (actFilterUngroupNode == null) {
 			actFilterUngroupNode = new AbstractDirectedGraphAction(this,
					COMMAND.FILTER_UNGROUP_NODE_LITERAL);
 			actFilterUngroupNode.setText(Messages
					.getString("VIEWER.STR_MENU_UNGROUP_NODES"));
 		}
		return actFilterUngroupNode;
	}
	
	private Action actFilterUndo = null;

	public Action getFilterUndoAction() {
 		if (actFilterUndo == null) {
 			actFilterUndo = new AbstractDirectedGraphAction(this,
					COMMAND.FILTER_UNDO_LITERAL);
 			actFilterUndo.setText(Messages
					.getString("VIEWER.STR_MENU_UNDO_LAST_FILTER_OP"));
 		}
		return actFilterUndo;
	}
	
	private Action actFilterReset = null;
	
	public Action getFilterResetAction() {
		if (actFilterReset == null) {
			// Reset is a plain Action, not an AbstractDirectedGraphAction. It sends a
			// reset-to-default filter command to the `page` field's graph.
			actFilterReset = new Action() {
				public void run() {
					DirectedGraph graph = page.graph;
					Log.verbose("Run Reset to Default Action");
					graph.execFilterCommand(new FilterCommand(graph,
							COMMAND.FILTER_RESET_TO_DEFAULT_LITERAL, null),
							false);
				}
			};
			actFilterReset.setText(Messages
					.getString("VIEWER.STR_MENU_RESET_TO_DEFAULT"));
		}
		return actFilterReset;
	}

	private Action actSubTreeFocus = null;
	
	public Action getSubTreeFocusAction() {
 		if (actSubTreeFocus == null) {
 			actSubTreeFocus = new AbstractDirectedGraphAction(this,
					COMMAND.SUBTREE_FOCUS_LITERAL);
 			actSubTreeFocus.setText(Messages
					.getString("VIEWER.STR_MENU_FOCUS_ON_SUBTREE"));
 		}
		return actSubTreeFocus;
	}
	
	private Action actSubTreeHide = null;
	
	public Action getSubTreeHideAction() {
 		if (actSubTreeHide == null) {
 			actSubTreeHide = new AbstractDirectedGraphAction(this,
					COMMAND.SUBTREE_HIDE_LITERAL);
 			actSubTreeHide.setText(Messages
					.getString("VIEWER.STR_MENU_HIDE_SUBTREE"));
 		} 		
		return actSubTreeHide;
	}
	
	private Action actSubTreeDelete = null;
	
	public Action getSubTreeDeleteAction() {
 		if (actSubTreeDelete == null) {
 			actSubTreeDelete = new AbstractDirectedGraphAction(this,
					COMMAND.SUBTREE_DELETE_LITERAL);
 			actSubTreeDelete.setText(Messages
					.getString("VIEWER.STR_MENU_DELETE_SUBTREE"));
 		}		
		return actSubTreeDelete;
	}
	
	private Action actSubTreeUndo = null;
	
	public Action getSubTreeUndoAction() {
 		if (actSubTreeUndo == null) {
 			actSubTreeUndo = new AbstractDirectedGraphAction(this,
					COMMAND.SUBTREE_UNDO_LITERAL);
 			actSubTreeUndo.setText(Messages
					.getString("VIEWER.STR_MENU_UNDO_LAST_SUBTREE_OP"));
 		} 		
		return actSubTreeUndo;
	}
	
	private Action actSubTreeReset = null;
	
	public Action getSubTreeResetAction() {
		if (actSubTreeReset == null) {
			// Sends a subtree reset command to the `page` field's graph through
			// execSubtreeCommand.
			actSubTreeReset = new Action() {
				public void run() {
					DirectedGraph graph = page.graph;
					Log.verbose("Run SubTree Reset Action");
					graph.execSubtreeCommand(new FilterCommand(graph,
							COMMAND.FILTER_RESET_SUBTREE_CMDS_LITERAL, null),
							false);
				}

				// Enabled only when the subtree command stack holds at least one command, so there
				// is something to reset.
				public boolean isEnabled() {
					boolean b = false;
					if (page != null && page.graph != null)
						b = page.graph.getSubtreeCommandStack()
								.getMostRecentCommand() != null;
					return b;
				}
			};
			actSubTreeReset.setText(Messages
					.getString("VIEWER.STR_MENU_RESET_TO_ROOT"));
		} 	
		return actSubTreeReset;
	}

	private Action actExpandImmediate = null;

	public Action getExpandImmediateAction() {
 		if (actExpandImmediate == null) {
 			actExpandImmediate = new AbstractDirectedGraphAction(this,
					COMMAND.EXPAND_IMMEDIATE_LITERAL);
 			actExpandImmediate.setText(Messages
					.getString("VIEWER.STR_MENU_EXPAND_IMMEDIATE_DESC"));
 		}
		return actExpandImmediate;
	}

	private Action actExpandAll = null;

	public Action getExpandAllAction() {
 		if (actExpandAll== null) {
 			actExpandAll = new AbstractDirectedGraphAction(this,
					COMMAND.EXPAND_ALL_LITERAL);
 			actExpandAll.setText(Messages
					.getString("VIEWER.STR_MENU_EXPAND_ALL_DESC"));
 		}
		return actExpandAll;
	}

	private Action actCollapseAll = null;
	
	public Action getCollapseAllAction() {
 		if (actCollapseAll== null) {
 			actCollapseAll = new AbstractDirectedGraphAction(this,
					COMMAND.COLLAPSE_ALL_LITERAL);
 			actCollapseAll.setText(Messages
					.getString("VIEWER.STR_MENU_COLLAPSE_ALL_DESC"));
 		}
		return actCollapseAll;
	}
	
	/**
	 * Returns a value if the node for the given Node has next arcs or descendants
	 * 
	 * @param node the node, or null for the current node of the graph
	 * @return true if the node has outgoing arcs
	 */
	public boolean hasDescendants(GRFNode node) {
		boolean result = false;
		if (node == null) {
			if (page != null && page.graph != null)
				node = page.graph.getCurrentNode();
		}
		if (node != null) {
			EList outArcs = node.getOutArcs();
			if (outArcs != null && outArcs.size() > 0) {
				result = true;
			}
		}
		return result;
	}

	private Action actShowAllNodes = null;

	public Action getShowAllNodesAction() {
 		if (actShowAllNodes== null) {
 			actShowAllNodes = new AbstractDirectedGraphAction(this,
					COMMAND.SHOW_ALL_NODES_LITERAL);
 			actShowAllNodes.setText(Messages
						.getString("VIEWER.STR_MENU_SHOW_ALL_NODES"));
 		}
		return actShowAllNodes;
	}
	
	private Action actExpandUndo = null;

	public Action getExpandUndoAction() {
 		if (actExpandUndo == null) {
 			actExpandUndo = new AbstractDirectedGraphAction(this,
					COMMAND.UNDO_EXPAND_LITERAL);
 			actExpandUndo.setText(Messages
					.getString("VIEWER.STR_MENU_UNDO_LAST_EXPAND"));
 		}
		return actExpandUndo;
	}

//	Dialog fields for actFind
	private Action actFind = null;
	/**
	 * Title for the find dialog, loaded from messages at construction and replaceable through
	 * setFindDialogStrings.
	 */
	String findDialogTitle = Messages
			.getString("VIEWER.STR_FIND_DIALOG_TITLE");
	
	public void setFindDialogStrings(String title) {
		findDialogTitle = title;
	}
	
	/**
	 * Built once, with both a menu label and a tooltip.
	 */
	public Action getFindAction() {
		if (actFind != null) return actFind;
			actFind = new AbstractDirectedGraphAction(this,
				COMMAND.FIND_LITERAL);
			actFind.setText(Messages.getString("VIEWER.STR_MENU_FIND_NODE"));	
			actFind.setToolTipText(Messages
				.getString("VIEWER.STR_MENU_FIND_NODE_IN_GRAPH"));
		return actFind;
	}

	private Action actNodeName = null;
	
	public Action getNodeNameAction() {
 		if (actNodeName == null) {
 			actNodeName = new AbstractDirectedGraphAction(this,
					COMMAND.NODE_NAME_LITERAL);
 			actNodeName.setText(Messages
					.getString("VIEWER.STR_MENU_NODE_NAME"));
 		}
		return actNodeName;
	}
	
//	Dialog fields for actShowNodeDetails
	private Action actShowNodeDetails = null;
	/**
	 * View id and error text used by the node-details action; setShowNodeDetailsActionStrings
	 * replaces both.
	 */
	String nodeDetailsView = "com.ibm.rational.pd.prof.ui.views.NodeDetailViewer"; 
	String nodeDetailsError = Messages.getString("VIEWER.STR_ERROR_OPENING_NODE_DETAILS_VIEW");

	public void setShowNodeDetailsActionStrings(String viewID, String message) {
		nodeDetailsView = viewID;
		nodeDetailsError = message;
	}

	public Action getShowNodeDetailsAction() {
		if (actShowNodeDetails != null)
			return actShowNodeDetails;
		// Opens the configured view in the active workbench page and adds a page there for the
		// given object.
		actShowNodeDetails = new OpenTraceViewAction(Messages.getString("VIEWER.STR_SHOW_NODE_DETAILS")) {
				public void run(EObject object) {
					IWorkbenchWindow window = (UiPlugin.getDefault().getWorkbench()).getActiveWorkbenchWindow();
					try {
						IViewPart viewPart = UiPlugin.getActiveWorkbenchWindow().getActivePage().showView(nodeDetailsView);
						if (viewPart!=null) {
							((TraceViewer)viewPart).addViewPage(object);
						}
					} catch (Exception e) {
						// Any failure while opening the view is shown as an error dialog with a
						// WARNING status carrying the configured message.
						Status myStatus = new Status(Status.WARNING, "org.eclipse.core.resources", 566, nodeDetailsError, null);
						ErrorDialog.openError(window.getShell(), nodeDetailsError, e.toString(), myStatus);
					}
				}
	
				public void run() {
					run(getMofObject());
				}
				// With no event data, the object shown on the `page` field is used. Data that is
				// still null, or not an EObject, is logged and ignored.
				public void runWithEvent(Event event) {
					if (event.data == null && page != null) {
						event.data = page.getMOFObject();
					}
					if (event.data == null || !(event.data instanceof EObject)) {
						Log.error("Got null or invalid event data : " + event.toString());
					} else {
						run((EObject) event.data);
					}
				}
	
				public void run(IAction action) {
					run();
				}
			};
		return actShowNodeDetails;
	}

	
//	Dialog fields for actShowNodeGraph
	private Action actShowNodeGraph = null;
	/**
	 * Both stay null until setShowNodeGraphActionStrings supplies the target view id and error
	 * message.
	 */
	String nodeGraphView = null; 
	String nodeGraphError = null;
	
	public void setShowNodeGraphActionStrings(String viewID, String message) {
		nodeGraphView = viewID;
		nodeGraphError = message;			
	}	
	
	/**
	 * Builds the icon URL from the plugin's icon path. A malformed URL gives the workbench's
	 * shared info-task image instead of no image.
	 */
	public void setDisabledIcon(Action action, String iconFileName) {
	    try {
	        String iconPath = UiPlugin.getIconPath(iconFileName);
	        action.setDisabledImageDescriptor(ImageDescriptor.createFromURL(new URL(iconPath)));
	    } catch (MalformedURLException e) {
	    	action.setDisabledImageDescriptor(PlatformUI.getWorkbench()
				.getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJS_INFO_TSK));
	    }
	}

	public void setIcon(Action action, String iconFileName) {
		//set image for action
		try {
			String iconPath = UiPlugin.getIconPath(iconFileName);
			action.setImageDescriptor(ImageDescriptor.createFromURL(new URL(iconPath)));
		    } catch (MalformedURLException e) {
			    action.setImageDescriptor(PlatformUI.getWorkbench()
							.getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJS_INFO_TSK));
		    }
	}
	
	public Action getShowNodeGraphAction() {
		if (actShowNodeGraph != null)
			return actShowNodeGraph;
		// Same flow as the node-details action, but it opens the view set through
		// setShowNodeGraphActionStrings.
		actShowNodeGraph = new OpenTraceViewAction(Messages.getString("VIEWER.STR_SHOW_NODE_GRAPH")) {
		
				private void run(EObject mofObj) {
					IWorkbenchWindow window = (UiPlugin.getDefault().getWorkbench()).getActiveWorkbenchWindow();
					try {
						IViewPart viewPart = UiPlugin.getActiveWorkbenchWindow()
									.getActivePage().showView(nodeGraphView);
						if (viewPart != null)
							((TraceViewer)viewPart).addViewPage(mofObj);
					} catch (Exception e) {
						Status myStatus = new Status(Status.WARNING, "org.eclipse.core.resources", 566, nodeGraphError, null);
						ErrorDialog.openError(window.getShell(), nodeGraphError, e.toString(), myStatus);
					}
				}
		
				public void run() {
					run(getMofObject());
				}
		
				public void run(IAction action) {
					run();
				}
		
				public void runWithEvent(Event event) {
					if (event.data == null && page != null) {
						event.data = page.getMOFObject();
					}
					if (event.data == null || !(event.data instanceof EObject)) {
						Log.error("Got null or invalid data : " + event.toString());
					} else {
						run((EObject) event.data);
					}
				}
		};
		return actShowNodeGraph;
	}
	
	private Action actOpenSource = null;
	
	public Action getOpenSourceAction() {
		if ( this.actOpenSource == null )
		{
			// Opens source only for the current node of the `page` field's graph, and only when
			// that node is a GRFCallNodeImpl with a non-null key; otherwise it does nothing.
			actOpenSource = new Action()
			{
		        public void run( )
		        {
					Log.verbose("Run Open Source Action");
					DirectedGraph g = page.graph;
					GRFNode graphNode = g.getCurrentNode();
					if (graphNode == null) 
						return;
					if (graphNode instanceof GRFCallNodeImpl ) {
						Object key = ((GRFCallNodeImpl)graphNode).getKey();
						if (key != null) {
							OpenSource.openSource(key);
						}
					}
		        }
			};
			this.actOpenSource.setText(Messages.getString("VIEWER.STR_MENU_OPEN_SOURCE")); //$NON-NLS-1$
			this.setIcon(this.actOpenSource, "icons/elcl16/opensource_co.gif"); //$NON-NLS-1$
			this.setDisabledIcon(this.actOpenSource, "icons/dlcl16/opensource_co.gif"); //$NON-NLS-1$
		}
		return this.actOpenSource;
	}
	
	/** Refresh all the views */
	private Action actRefreshViews = null;
	
	public Action getRefreshViewsAction() {
		if ( this.actRefreshViews == null )
		{
			// Reuses the plugin's shared ProfileEvent, pointing it at the object shown on the
			// `page` field with type 32, and notifies the listeners. In this class's
			// handleProfileEvent, such an event for a heap dump drops the pages of the process's
			// other dumps.
			this.actRefreshViews = new Action()
			{
		        public void run( )
		        {
		            ProfileEvent profileEvent = UIPlugin.getDefault().getProfileEvent();
		            profileEvent.setSource(page.getMOFObject());
		            profileEvent.setType(32);
		            UIPlugin.getDefault().notifyProfileEventListener(profileEvent);
		        }
			};
			this.setIcon(this.actRefreshViews, "icons/elcl16/updateviews_co.gif");
			this.setDisabledIcon(this.actRefreshViews, "icons/dlcl16/updateviews_co.gif");
			this.actRefreshViews.setText(Messages.getString("VIEWER.STR_MENU_REFRESH_VIEWS"));
		}
		return this.actRefreshViews;
	}
	
	// create the actions of this viewer
	public void makeActions() {
		// Builds the actions up front after the base actions. The two navigation actions must
		// exist before updateNavigationHistory runs; the package filter actions are not built here
		// and are created on their first getter call.
		super.makeActions();
		
		this.getFilterHideNodeAction();
		this.getFilterHideClassAction();
		this.getFilterDeleteNodeAction();
		this.getFilterDeleteClassAction();
		this.getFilterGroupNodeAction();
		this.getFilterUngroupNodeAction();
		this.getFilterUndoAction();
		this.getFilterResetAction();
		
		this.getSubTreeFocusAction();
		this.getSubTreeHideAction();
		this.getSubTreeDeleteAction();
		this.getSubTreeUndoAction();
		this.getSubTreeResetAction();
		
		this.getExpandImmediateAction();
		this.getExpandAllAction();
		this.getCollapseAllAction();
		this.getShowAllNodesAction();
		this.getExpandUndoAction();

		//- navigation history
		this.getNavigateBackAction();
		this.getNavigateForwardAction();
		
		this.getFindAction();
		this.getNodeNameAction();

		this.getShowNodeDetailsAction();
		this.getShowNodeGraphAction();
		this.getOpenSourceAction();
		this.getRefreshViewsAction();
	}
	
	
	/**
	 * Reads enablement from the two history actions, which compute it from the current page's
	 * history. Toolbar items are updated directly when a subclass gives their positions; otherwise
	 * the actions themselves are enabled or disabled.
	 */
	public void updateNavigationHistory() {
		
		boolean _bBackEnabled = _actionBackHistory.isEnabled();
		boolean _bBackEnabledSet= false;
		boolean _bForwardEnabled = _actionForwardHistory.isEnabled();
		boolean _bForwardEnabledSet= false;

		ToolBarManager manager = (ToolBarManager)getViewSite().getActionBars().getToolBarManager();
		if (manager != null) {
			ToolBar toolBar = manager.getControl();
			if (toolBar != null) {
				// With the default index of -1 no toolbar item is touched, so the fallback below
				// sets the action's enablement.
				int index = getBackButtonIndex();
				if (index >= 0) {
					ToolItem item = toolBar.getItem(index);
					if (item != null) {
						item.setEnabled(_bBackEnabled);
						_bBackEnabledSet= true;
					}
				}
				
				index= getForwardButtonIndex();
				if (index >= 0) {
					ToolItem item = toolBar.getItem(index);
					if (item != null) {
						item.setEnabled(_bForwardEnabled);
						_bForwardEnabledSet= true;
					}
				}
			}
		}
		
		/* If we couldn't set the toolbar item enablement,
		 * just enable/disable the actions.
		 */
		if (!_bBackEnabledSet) {
			_actionBackHistory.setEnabled(_bBackEnabled);
		}
		if (!_bForwardEnabledSet) {
			_actionForwardHistory.setEnabled(_bForwardEnabled);
		}
	}
	
	/**
	 * Subclasses override these two methods to return toolbar positions for the Back and Forward
	 * buttons; -1 means unknown.
	 */
	protected int getBackButtonIndex() {
		return -1;
	}
	
	protected int getForwardButtonIndex() {
		return -1;
	}
	
	/**
	 * Fills a history drop-down from the `page` field's graph; with no page or graph the menu
	 * stays empty.
	 */
	final void fillNavigationHistory(Menu _menu, boolean _bIsForward) {
		if (page == null || page.graph == null) {
			return;
		}
		NavigationHistory navigationHistory = page.graph.getNavigationHistory();
		GRFNode[] items= null;
		if (_bIsForward) {
			items = navigationHistory.getForwardEntries();
		} else {
			items= navigationHistory.getBackwardEntries();
		}
		int length= items.length;
		// Shows at most 10 entries. Example: 14 backward entries show the first 10, with indexes 0
		// to 9.
		if (length > 10) length= 10;
		for (int i= 0; i < length; i++) {
			MenuItem mi = new MenuItem(_menu, SWT.PUSH);
			mi.setText(page.graph.getNodeLabel(items[i]));
			// The item's index is stored as its data and passed to jump together with the
			// direction, so the listener needs no other state.
			mi.setData(new Integer(i));
			if (_bIsForward) {
				mi.addListener(SWT.Selection, new Listener() {
						public void handleEvent(Event e) {
							Integer ii = (Integer) ((MenuItem) e.widget).getData();
							if (page != null && page.graph != null) {
								NavigationHistory navigationHistory = page.graph.getNavigationHistory();
								navigationHistory.jump(ii, true);
							}
						}
				});
			} else {
				mi.addListener(SWT.Selection, new Listener() {
						public void handleEvent(Event e) {
							Integer ii = (Integer) ((MenuItem) e.widget).getData();
							if (page != null && page.graph != null) {
								NavigationHistory navigationHistory = page.graph.getNavigationHistory();
								navigationHistory.jump(ii, false);
							}
						}
				});
			}
		}
	}

	/** COMMAND -> the AbstractDirectedGraphAction made for it, filled by that action */
	HashMap commandActions = new HashMap();

	/**
	 * Enables or disables the action of a command; a command without an action (SHOW_NEXT,
	 * SHOW_PREVIOUS) is ignored.
	 */
	public void setActionUpdate(COMMAND command, boolean enabled) {
		Action action = (Action) commandActions.get(command);
		if (action != null) action.setEnabled(enabled);
	}

	/**
	 * The selection-provider methods do nothing: listeners are dropped and getSelection reports no
	 * selection.
	 */
	public void addSelectionChangedListener( ISelectionChangedListener listener )
	{
	}

	public ISelection getSelection()
	{
		return null;
	}
	
	public void removeSelectionChangedListener( ISelectionChangedListener listener )
	{
	}
	
	public void setSelection( ISelection selection )
	{
	}
	
	/** {@inheritDoc} */
	public void showPage( IPage page )
	{
		// After the base class shows the page, a graph in state 2 is told to set itself up
		// (notifyListeners(2)) and moved to state 4, so showing the page again does not repeat
		// this.
		super.showPage(page);
		if ( page instanceof AbstractDirectedGraphViewerPage ) {
			DirectedGraph graph = ((AbstractDirectedGraphViewerPage) page).getGraph();
			if (graph != null) {
				switch(graph.getState()) {
				case 2:
					// initialize the graph and mark it as built
					graph.notifyListeners(2);
					graph.setState(4);
				}
			}
		}
        // Actions that need a graph are disabled while the default page is showing and enabled for
        // any other page.
        boolean defaultPageSelected = (page == this.defaultPage);
		getNodeNameAction().setEnabled( ! defaultPageSelected );
		getFindAction().setEnabled( ! defaultPageSelected );
		getShowNodeDetailsAction().setEnabled( ! defaultPageSelected );
		getShowNodeGraphAction().setEnabled( ! defaultPageSelected );
		getNavigateBackAction().setEnabled( ! defaultPageSelected );
		getNavigateForwardAction().setEnabled( ! defaultPageSelected );		
	}	
}
