/*
 * Presents leak-candidate data for the profiling object selected in the workbench: one
 * LeakCandidatesPage per viewed object, plus a status page when no leak data can be shown yet.
 * makeActions builds five actions (analyze, capture heap dump, stop tracking, object references,
 * export columns) and places them in the view menu and toolbar. Their enabled states are
 * recomputed by updateLeakCandidateViewActions, which selectionChanged and showPage call with the
 * LeakStatusTracker mapped to the current agent. Trackers come either from the plug-in's status
 * map, keyed by agent, or from the plug-in's current tracker. The actions stay null until
 * makeActions runs, so the update methods check for null first.
 */
package com.ibm.rational.pd.leak.ui.views.adapter.internal;

import com.ibm.rational.pd.leak.ui.LBPluginImages;
import com.ibm.rational.pd.leak.ui.LeakbotUIPlugin;
import com.ibm.rational.pd.leak.ui.Messages;
import com.ibm.rational.pd.leak.ui.internal.actions.LeakAnalyzeAction;
import com.ibm.rational.pd.leak.ui.internal.actions.LeakCaptureHeapDumpAction;
import com.ibm.rational.pd.leak.ui.internal.actions.LeakStopTrackingAction;
import com.ibm.rational.pd.leak.ui.internal.actions.ShowObjectReferencesAction;
import com.ibm.rational.pd.leak.ui.views.internal.LeakInfoPanel;
import com.ibm.rational.pd.leak.ui.views.internal.LeakStatusTracker;
import com.ibm.rational.pd.leak.views.actions.internal.LeakTraceUtil;

import java.util.Enumeration;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.hyades.models.hierarchy.TRCAgent;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.hierarchy.TRCMonitor;
import org.eclipse.hyades.models.hierarchy.TRCNode;
import org.eclipse.hyades.models.hierarchy.TRCProcessProxy;
import org.eclipse.hyades.models.hierarchy.impl.TRCAgentProxyImpl;
import org.eclipse.hyades.trace.ui.DefaultPage;
import org.eclipse.hyades.trace.ui.HyadesUtil;
import org.eclipse.hyades.trace.ui.TraceViewer;
import org.eclipse.hyades.trace.ui.TraceViewerPage;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.PageBook;

/**
 * Relies on the inherited page table _pages, the fPartVisible flag and getCurrentPage. Pages are
 * keyed by the EObject chosen in the workbench.
 */
public class LeakCandidatesViewer extends TraceViewer
{
  /**
   * Created by makeActions and enabled only through updateLeakCandidateViewActions; it is null
   * before makeActions runs and after dispose.
   */
  protected Action _captureAction;
  
  protected Action _openObjReference;
  
  protected Action _analyzeAction;
  
  protected Action _printColumns;
  
  protected Action _stopTrackingAction;
  
  // Viewer title.
  protected static final String _title = Messages.getString("LeakCandidatesViewer.STR_LEAK_CANDIDATES_TITLE"); //$NON-NLS-1$

  // Default page. Only one that has a default page (progress bar).
  
  protected DefaultPage _defaultPage = null;
  

  /**
   * Creates the viewer and registers it with the plug-in.
   */
  public LeakCandidatesViewer()
  {
    super();
    
    // Set this viewer in the plug-in
    
    LeakbotUIPlugin.setViewer(this);
  }
  
  /**
   * Returns the localized title, which is loaded once when the class is initialized.
   */
  public String getViewTitle()
  {
    return _title;
  }
  
  
  /**
   * Each page gets a reference to this viewer so it can call back into it.
   */
  public TraceViewerPage createPage(EObject viewerObject)
  {
    return new LeakCandidatesPage(viewerObject, this);
  }
  
  
  /**
   * Disposes only the LeakCandidatesPage entries in the inherited page table and leaves any other
   * pages to the superclass. It then unregisters the viewer from the plug-in before super.dispose
   * runs, so plug-in code no longer reaches a disposed viewer.
   */
  public void dispose()
  {
    // Cleanup all the pages that we created.
    
    Enumeration allPages = _pages.elements();
    
    while (allPages.hasMoreElements())
    {
      IPage page = (IPage)allPages.nextElement();
      
      if (page instanceof LeakCandidatesPage)
        ((LeakCandidatesPage)page).dispose();
    }
    
    _captureAction      = null;
    _openObjReference   = null;
    _analyzeAction      = null;
    _printColumns       = null;
    
    // Clear the viewer
    
    LeakbotUIPlugin.setViewer(null);

    super.dispose();
  }
  
  /**
   * The initialized-menu flag is set before any item is added, so a second call returns without
   * adding duplicate menu and toolbar entries.
   */
  public void makeActions()
  {
    if (!isInitializedMenu())
    {
      initializedMenu(true);

      // Capture Heap Dump
      
      String captureConnectedMsg = Messages.getString("LeakCandidatesBaseView.STR_CAPTURE_HEAPDUMP_ACTION");	//$NON-NLS-1$	
      // The capture action works out the target process from the Hyades MOF object; an agent or
      // agent proxy is mapped to its process first. It acts only when the current page is a
      // LeakCandidatesPage.
      _captureAction = new Action(captureConnectedMsg)
      {
        public void run()
        {
          BusyIndicator.showWhile(
            Display.getCurrent(), 
            new Runnable()
            {
              public void run()
              {
                // Get the object associated with the page.
                
                TRCProcessProxy process = null;
                
                EObject monitor = HyadesUtil.getMofObject();
                
                if (monitor instanceof TRCProcessProxy)
                  process = (TRCProcessProxy)monitor;
                
                if (process == null)
                {
                  // if the monitor obtained from the page is an agent object,
                  // get the corresponding process of the agent
                  
                  if (monitor instanceof TRCAgent || monitor instanceof TRCAgentProxy)
                    monitor = LeakTraceUtil.findProcessForAgentOrNode(monitor);
                  
                  if (monitor instanceof TRCProcessProxy)
                  {
                    process = (TRCProcessProxy)monitor;
                  }
                }
                
               
                // If this action was performed before we had a chance to process the socket information,
                // we should process the information.
                
                IPage page = getCurrentPage();
                
                if (page instanceof LeakCandidatesPage)
                {
                  LeakCandidatesPage candidatePage = (LeakCandidatesPage)page;
                  
                  // Socket information is processed first, so a capture requested before it
                  // arrived still sees it; a status of 0 afterwards means the capture is skipped
                  // without any message.
                  if (candidatePage != null)
                    candidatePage.processSocketInformation();
                  
                  if (candidatePage != null && candidatePage.getSocketInfoStatus() == 0)
                  { 
                    // Instead of popping up a dialog, just don't do the action for now.
                    
                  }
                  else
                  {                  
                    // If the process is monitored, then retrieve the agent and perform the
                    // action. Otherwise just ignore the action.

                    if (process == null || LeakTraceUtil.isMonitoredProcess(process)) 
                    {
                      // Runs when no process was resolved or the process is monitored. The agent's
                      // tracker is linked to the new action through both setTracker and set_action
                      // before run, which receives this menu action.
                      TRCAgentProxyImpl agentImpl = LeakTraceUtil.findAgent(process);

                      LeakStatusTracker tracker = LeakbotUIPlugin.findLeakStatusTracker(agentImpl);
                      LeakCaptureHeapDumpAction action = new LeakCaptureHeapDumpAction();
                      action.setTracker(tracker);
                      tracker.set_action(action);
                      action.run(_captureAction);
                    }
                  }
                }
              }
            }
          );
        }
      };      
      _captureAction.setText(captureConnectedMsg);
      LBPluginImages.setImageDescriptors(_captureAction, "lcl16", "capthdump_menu.gif"); //$NON-NLS-1$ //$NON-NLS-2$      
      _captureAction.setDescription(captureConnectedMsg);
      _captureAction.setToolTipText(Messages.getString("LeakCandidatesBaseView.STR_CAPTURE_HEAPDUMP_TB_ACTION"));	//$NON-NLS-1$
      // Starts disabled; updateLeakCandidateViewActions later enables it from the tracker's agent.
      _captureAction.setEnabled(false);
      
      // Analyze Heap Dump
            
      String analyzeMsg = Messages.getString("LeakCandidatesBaseView.STR_ANALYZE_ACTION");		           //$NON-NLS-1$
      // Analyze prefers the first element of the workbench selection, mapped by
      // findAgentObjectForHeapDump. Only when that yields nothing does it fall back to the Hyades
      // MOF object, converted from an agent to its process and then to an agent with
      // findAgentObject.
      _analyzeAction = new Action(analyzeMsg)
      {
        public void run()
        {
          BusyIndicator.showWhile(
            Display.getCurrent(), 
            new Runnable()
            {
              public void run()
              {           
                ISelection sel = getSite().getPage().getSelection(); 
                EObject selection = null;
                EObject monitor = null;
                
                if (sel instanceof IStructuredSelection && !sel.isEmpty())
                {
                  Object obj = ((IStructuredSelection)sel).getFirstElement();
                  
                  if (obj instanceof EObject)
                    selection = LeakCandidatesPage.findAgentObjectForHeapDump((EObject)obj);
                }
                
                if (selection == null)
                {
                  // If the monitor obtained from the page is a process or an agent object,
                  // get the corresponding process of the agent
                  
                  monitor = HyadesUtil.getMofObject();
                  
                  if (monitor instanceof TRCAgent || monitor instanceof TRCAgentProxy)
                    monitor = LeakTraceUtil.findProcessForAgentOrNode(monitor);
                  
                  selection = LeakCandidatesPage.findAgentObject(monitor);
                }
                
                // Perform the action only if we have an object with enough heap dumps,
                // or if no agent object was found at all.
                
                boolean openAction = false;
                
                LeakStatusTracker tracker = null;
                
                // Two cases open the analysis: an agent proxy with leak information whose tracker
                // has enough heap dumps, or no agent found at all. An agent without leak
                // information, or one whose tracker has too few dumps, leaves openAction false and
                // nothing happens.
                if (selection != null && 
                  selection instanceof TRCAgentProxyImpl && 
                  LeakTraceUtil.agentHasLeakInformation((TRCAgentProxyImpl)selection))
                {              
                  tracker = LeakbotUIPlugin.findLeakStatusTracker((TRCAgentProxyImpl)selection);
                  
                  if (tracker != null && tracker.haveSufficientHeapDumps())
                  {
                    openAction = true;
                  }
                }
                else
                if (selection == null) 
                {
                  openAction = true;
                }
                
                
                if (openAction == true)
                { 
                  // monitor is set only on the fallback path. If the agent came from the workbench
                  // selection, monitor stays null and this monitored-process check is skipped.
                  if (monitor instanceof TRCProcessProxy &&
                      !LeakTraceUtil.isMonitoredProcess((TRCProcessProxy)monitor))
                    return;
                  
                  // tracker can be null here only when selection was null, because the first
                  // branch sets openAction only with a non-null tracker. That case uses the
                  // plug-in's current tracker.
                  if (tracker == null)
                    tracker = LeakbotUIPlugin.getLeakStatusTracker();
                  
                  LeakAnalyzeAction action = new LeakAnalyzeAction();
                  action.setTracker(tracker);
                  tracker.set_action(action);
                  action.run(_analyzeAction);
                }
              }
            }
          );
        }
      };      
      _analyzeAction.setText(analyzeMsg);
      LBPluginImages.setImageDescriptors(_analyzeAction, "lcl16", "analyze_menu.gif");		//$NON-NLS-1$ //$NON-NLS-2$
      _analyzeAction.setDescription(analyzeMsg);
      _analyzeAction.setToolTipText(Messages.getString("LeakCandidatesBaseView.STR_ANALYZE_TB_ACTION"));	//$NON-NLS-1$
      _analyzeAction.setEnabled(false);
      
      // Export Columns
      
      String exportColumnsMsg = Messages.getString("LeakCandidatesBaseView.STR_EXPORT_COLUMNS_ACTION");	//$NON-NLS-1$
      // Export delegates to the info panel of the current page and does nothing when getInfoPanel
      // returns null.
      _printColumns = new Action(exportColumnsMsg) 
      {
        public void run()
        { 
          BusyIndicator.showWhile(Display.getCurrent(), new Runnable()
            {
              public void run()
              {           
                LeakInfoPanel panel = getInfoPanel();
                
                if (panel != null)
                  panel.exportColumns();
              }
            }
          );
        }
      };      

      _printColumns.setText(exportColumnsMsg);
      LBPluginImages.setImageDescriptors(_printColumns, "lcl16", "exporttohtml_co.gif");	//$NON-NLS-1$ //$NON-NLS-2$
      _printColumns.setDescription(exportColumnsMsg);
      _printColumns.setToolTipText(Messages.getString("LeakCandidatesBaseView.STR_EXPORT_COLUMNS_TB_ACTION"));	//$NON-NLS-1$
      // Unlike the other actions, this one starts with a state computed from the current page's
      // heap-dump column data.
      _printColumns.setEnabled(isPrintColumnsEnabled());
      
      // Open object references 

      String openObjReferenceMsg = Messages.getString("LeakCandidatesBaseView.STR_OPEN_OBJ_REFERENCE_ACTION");	//$NON-NLS-1$
      // Only the label, images and tooltip are configured here; what it runs is defined by
      // ShowObjectReferencesAction.
      _openObjReference = new ShowObjectReferencesAction();
      _openObjReference.setText(openObjReferenceMsg);
      LBPluginImages.setImageDescriptors(_openObjReference, "lcl16", "showobjrefs_co.gif");	//$NON-NLS-1$ //$NON-NLS-2$
      _openObjReference.setDescription(openObjReferenceMsg);
      _openObjReference.setToolTipText(Messages.getString("LeakCandidatesBaseView.STR_OPEN_OBJ_REFERENCE_TB_ACTION"));	//$NON-NLS-1$
      _openObjReference.setEnabled(false);
      
      // Stop tracking 

      String stopTrackingMsg = Messages.getString("LeakCandidatesBaseView.STR_STOP_TRACKING_ACTION");	//$NON-NLS-1$
      // Stop tracking resolves an agent in one of two ways: through the process (converted from an
      // agent object if needed) with findAgent, or directly when the MOF object is itself a
      // TRCAgentProxyImpl.
      _stopTrackingAction = new Action(stopTrackingMsg)
      {
        public void run()
        {
          BusyIndicator.showWhile(
            Display.getCurrent(), 
            new Runnable()
            {
              public void run()
              {           
                TRCProcessProxy process = null;
                TRCAgentProxyImpl agentImpl = null;
                EObject monitor = HyadesUtil.getMofObject();

                // If the monitor obtained from the page is an agent object,
                // get the corresponding process of the agent

                if (monitor instanceof TRCAgent || monitor instanceof TRCAgentProxy)
                  monitor = LeakTraceUtil.findProcessForAgentOrNode(monitor);
                
                if (monitor instanceof TRCProcessProxy)
                {
                  process = (TRCProcessProxy)monitor;
                  
                  agentImpl = LeakTraceUtil.findAgent(process);
                }
                else
                {
                  
                  if (monitor instanceof TRCAgentProxyImpl)
                    agentImpl = (TRCAgentProxyImpl)monitor;
                }
                
                LeakStatusTracker tracker = null;
                
                // The tracker is looked up in the plug-in's status map for this agent, not taken
                // from the plug-in's current tracker, so an agent that was never tracked yields
                // null.
                if (agentImpl != null)
                  tracker = LeakbotUIPlugin.getStatusMap().getTrackerFromMap(agentImpl);

                // Perform the action when there is no agent object or when the agent
                // has a tracker. Otherwise just ignore the action.
                
                if (agentImpl == null || tracker != null)
                {
                  // Only the no-agent case reaches here with a null tracker, and it falls back to
                  // the plug-in's current tracker.
                  if (tracker == null)
                    tracker = LeakbotUIPlugin.getLeakStatusTracker();
                  
                  LeakStopTrackingAction action = new LeakStopTrackingAction();
                  action.setTracker(tracker);
                  action.setEnabled(false);
                  tracker.set_action(action);
                  action.run(_stopTrackingAction);
                }
              }
            }
          );
        }
      };      
      _stopTrackingAction.setText(stopTrackingMsg);
      _stopTrackingAction.setDescription(stopTrackingMsg);
      _stopTrackingAction.setToolTipText(Messages.getString("LeakCandidatesBaseView.STR_STOP_TRACKING_TB_ACTION"));	//$NON-NLS-1$
      // No image descriptor is assigned to this action, unlike the others.
      _stopTrackingAction.setEnabled(false);
      
      // Set the menu

      IMenuManager menuMgr = getViewSite().getActionBars().getMenuManager();
      
      // The menu holds all five actions; the stop-tracking action appears only here, not on the
      // toolbar.
      menuMgr.add(_analyzeAction);
      menuMgr.add(_captureAction);
      menuMgr.add(_stopTrackingAction);
      menuMgr.add(new Separator());
      menuMgr.add(_openObjReference);
      menuMgr.add(new Separator());
      menuMgr.add(_printColumns);
      
      // Get the toolbar from the view.
      
      IToolBarManager toolBarMgr = getViewSite().getActionBars().getToolBarManager();
      
      // Fill the toolbar with the correct actions.
      
      toolBarMgr.removeAll();
      // The toolbar is emptied just before, so it ends up holding only these entries.
      toolBarMgr.add(_analyzeAction);
      toolBarMgr.add(_captureAction);
      toolBarMgr.add(new Separator());
      toolBarMgr.add(_openObjReference);
      toolBarMgr.add(new Separator());
      toolBarMgr.add(_printColumns);
      toolBarMgr.add(new Separator());
      
      // Update the new toolbar items'
      // active/inactive states.
      
      getViewSite().getActionBars().updateActionBars();
    } // if isInitializedMenu
  }
  
  
  public Action getAnalyzeAction()
  {
    return _analyzeAction;
  }
  
  /**
   * Reads the plug-in's current tracker and takes its agent, or, when the tracker has none, the
   * agent of the current page's MOF object. The result is the tracker's heap-dump sufficiency, and
   * only for an agent that has leak information or whose type is "LeakCandidates"; otherwise it is
   * false.
   */
  public boolean isAnalyzeEnabled()
  {
    boolean retVal = false;
    TRCAgentProxy agent = null;
    
    // Get the tracker
    
    LeakStatusTracker tracker = LeakbotUIPlugin.getLeakStatusTracker();
		
    if (tracker != null)
		{
    	// Get view current agent object

			agent = tracker.get_agent();
		
			if (agent == null)
			{
        LeakCandidatesPage page = (LeakCandidatesPage)getCurrentPage();
        
        if (page != null)
          agent = LeakCandidatesPage.findAgentObject(page.getMOFObject());
			}
		
			if (agent != null && 
				   (LeakTraceUtil.agentHasLeakInformation(agent) ||
				    agent.getType().equals("LeakCandidates"))) //$NON-NLS-1$
			{
				// Missing heap dump conditions
				
				retVal = tracker.haveSufficientHeapDumps();
			}
	  }
    
    return retVal;
  }
  
  public Action getCaptureAction()
  {
    return _captureAction;
  }
  
  /**
   * Delegates the decision to a fresh LeakCaptureHeapDumpAction for the current tracker's agent;
   * false when there is no tracker or agent.
   */
  public boolean isCaptureEnabled()
  {
    boolean retVal = false;
    
    // Get the appropriate tracker 
    
    LeakStatusTracker tracker = LeakbotUIPlugin.getLeakStatusTracker();
    
    if (tracker != null && tracker.get_agent() != null)
    {      
      retVal = new LeakCaptureHeapDumpAction().canEnableFor(tracker.get_agent());
    }
    
    return retVal;
  }
  
  /**
   * True only when the current page is a LeakCandidatesPage holding a non-null selection.
   */
  public boolean isObjReferenceEnabled()
  {
    boolean retVal = false;

    IPage current = getCurrentPage();
    LeakCandidatesPage page = current instanceof LeakCandidatesPage ? (LeakCandidatesPage)current : null;

    if (page != null)
    {
        Object obj = page.getCurrentSelection();
        
        if (obj != null)
          retVal = true;
        
    }
    
    return retVal;
  }
  
  public Action getObjectReferencesAction()
  {
    return _openObjReference;
  }
  
  public Action getStopTrackingAction()
  {
    return _stopTrackingAction;
  }
  
  /**
   * Uses the tracker passed in or, if that is null, the plug-in's current tracker. Enabled only
   * when that tracker's agent exists and is attached.
   */
  public boolean isStopTrackingEnabled(LeakStatusTracker passedTracker)
  {
    boolean retVal = false;
    TRCAgentProxyImpl agent = null;
    
    // Get the tracker
    
    LeakStatusTracker tracker = passedTracker;
    
    if (tracker == null)
      tracker = LeakbotUIPlugin.getLeakStatusTracker();
    
    // Get view current agent object

    agent = tracker.get_agent();

    if (agent != null && 
        agent.isAttached())
    {
      retVal = true;
    }
    
    return retVal;
  }
  
  // Set focus on down cast page.
  
  public void setFocus()
  {
    // A LeakCandidatesPage gets focus through its own setFocus; any other page, such as the
    // default page, through IPage.setFocus.
    IPage current = getCurrentPage();
    LeakCandidatesPage page = current instanceof LeakCandidatesPage ? (LeakCandidatesPage)current : null;
    
    if (page != null)
      page.setFocus();
    else if (current != null)
      current.setFocus();
  }
  
  /**
   * Accepts monitors, nodes and agents of type "Profiler". A process counts only if at least one
   * of its agent proxies is non-null, not an unresolved EMF proxy, and of type "Profiler"; a
   * process with only non-profiler agents is rejected.
   */
  public boolean isValidObject(Object obj)
  {
    if (obj == null)
      return false;
    
    if ((obj instanceof TRCMonitor) || (obj instanceof TRCNode))
      return true;
    else if (obj instanceof TRCAgentProxy && ((TRCAgentProxy)obj).getType().equals(
          "Profiler")) //$NON-NLS-1$
    {
      return true;
    }
    
    else if (obj instanceof TRCProcessProxy)
    {
      // A process is not accepted on its own.
      
      EList agentList = ((TRCProcessProxy)obj).getAgentProxies();
      // Returns at the first qualifying profiler agent; an empty agent list falls through to
      // false.
      for (int i = 0; i < agentList.size(); i++)
      {
        TRCAgentProxy agentProxy = (TRCAgentProxy)agentList.get(i);
        if (agentProxy != null 
            && !agentProxy.eIsProxy()
            && agentProxy.getType().equals("Profiler")) //$NON-NLS-1$
        {
          return true;
        }
      }
    }
    return false;
  }
  
  // Will return the object contained in the agent, since this is what we want
  // to set as a viewer input.

  
  public EObject getObjectToView(EObject mofObject)
  {
    // Returns the input unchanged when nothing better is found, including when mofObject is null.
    EObject retVal = mofObject;
    
    if (retVal != null)
    {
      // If a process was passed, then we want the profiler agent
      // of this process, if it has exactly one.

      if (retVal instanceof TRCProcessProxy)
      {
        TRCAgentProxy profAgent = null;

        EList agentList = ((TRCProcessProxy)retVal).getAgentProxies();
        
        int agentCount = 0;
        
        for (int ii = 0; ii < agentList.size(); ii++)
        {
          TRCAgentProxy agentProxy = (TRCAgentProxy)agentList.get(ii);
          
          if (agentProxy != null && !agentProxy.eIsProxy() && 
              agentProxy.getType().equals("Profiler")) //$NON-NLS-1$
          {
            agentCount++;
            profAgent = agentProxy;         // Save the agent
          }
        }
        
        // Only a unique profiler agent replaces the process. For example, a process with two
        // profiler agents gives agentCount 2, so the process itself stays the viewer input.
        if (agentCount == 1)
          retVal = profAgent;
      } // TRCProcessProxy
      else
      {
        // For any other object, the heap-dump agent replaces the input only when
        // getLeakCandidateAgent finds a leak-candidate agent for it.
        TRCAgentProxyImpl objAgent = (TRCAgentProxyImpl)LeakCandidatesPage.findAgentObjectForHeapDump(retVal);
        
        if (objAgent != null && objAgent instanceof TRCAgentProxyImpl)
        {
          if (LeakTraceUtil.getLeakCandidateAgent(objAgent) != null)
            retVal = objAgent;  
        }
      }
    }
    
    return retVal;
  }
  
  /**
   * Ignored while the part is hidden, when no part is given, and when the selection comes from
   * another workbench window.
   */
  public void selectionChanged(IWorkbenchPart part, ISelection s)
  {
    if (!fPartVisible)
      return;

    // Make sure the selection is from our window.
    
    if (part == null)
      return;

    if (part.getSite().getWorkbenchWindow() != getSite().getWorkbenchWindow())
      return;

    // Get the object for the page and if there is an associated tracker
    
    IPage page = getCurrentPage();
    
    // Only a structured selection supplies an element; any other selection yields null.
    Object obj = (s instanceof IStructuredSelection) ? ((IStructuredSelection)s).getFirstElement() : null;
    
    EObject moObj = null;       // Viewer input.
    
    boolean createNewPage      = false;
    
    if (page != null && page instanceof LeakCandidatesPage)
    {
      LeakCandidatesPage prof = (LeakCandidatesPage)page;
      
      moObj = prof.getMOFObject();
      
      // When the current page shows a different object than the new selection, a new page is
      // required. moObj is cleared so the tracker lookup below uses the newly selected object.
      if (moObj != null && obj instanceof EObject && !moObj.equals(obj))
      {
        createNewPage = true;
        moObj = null;
      }
    }

    // The agent comes from the current page's object when it is kept, otherwise from the
    // selection. The tracker is read from the status map for that agent and may be null.
    TRCAgentProxyImpl agent = LeakCandidatesPage.findAgentObject(moObj != null ? moObj : obj); 
    
    LeakStatusTracker tracker = LeakbotUIPlugin.getStatusMap().getTrackerFromMap(agent);
    
    // A page is added only when none is current or the selection changed, and only for EObject
    // selections.
    if ((page == null || createNewPage) && obj instanceof EObject)
      addViewPage((EObject)obj);
    
    // The superclass handles the selection first; action states are refreshed afterwards with the
    // tracker found before that call.
    super.selectionChanged(part, s);
    
    updateLeakCandidateViewActions(tracker);
  }
  
  public void showPage(IPage page)
  {
    // Only default pages get this handling: their message is recomputed and the actions are
    // updated from the tracker of the current MOF object's agent.
    if (page instanceof DefaultPage)
		{
    	// Get test for message to be shown

			String errorMsg = "";		//$NON-NLS-1$
			// getEmptyPageMessage also stores the current agent on the default page.
			String message = getEmptyPageMessage(HyadesUtil.getMofObject());

		  // The message shown now is read only from a DataCollectionDefaultPage;
		  // setEmptyPageMessage runs only when the text differs, which avoids a needless redraw.
		  if (page instanceof DataCollectionDefaultPage)
			  errorMsg = ((DataCollectionDefaultPage)page).getMessage();  

			TRCAgentProxyImpl agent = LeakCandidatesPage.findAgentObject(HyadesUtil.getMofObject());
			LeakStatusTracker tracker = LeakbotUIPlugin.getStatusMap().getTrackerFromMap(agent);
	
			// Update message if it is different from the one in the view
		
			if (message.compareTo(errorMsg) != 0)
				setEmptyPageMessage(message);		
				
			updateLeakCandidateViewActions(tracker);
		}
		
    super.showPage(page);
  }
  
  /**
   * The page's control is created in the book before its message is set. Saving it in _defaultPage
   * is what lets setEmptyPageMessage and the agent accessors work; before this they do nothing.
   */
  protected IPage createDefaultPage(PageBook book)
  {
		IPage defaultPage = new DataCollectionDefaultPage();

		defaultPage.createControl(book);
		
		// Set the appropriate message in the empty page
		
		String message = getEmptyPageMessage(HyadesUtil.getMofObject());
		((DataCollectionDefaultPage)defaultPage ).setMessage(message);
		
		// Save the default page 
		
		_defaultPage = (DefaultPage)defaultPage;
		
    return defaultPage;
  }

  
  /**
   * True when the agent has leak information and a tracker whose phase is at or below
   * LST_PHASE_END; a missing agent or tracker gives false.
   */
  public boolean isDataCollectionDefaultPage(EObject moObj)
  {
    boolean retVal = false;
    
    TRCAgentProxyImpl agent = LeakCandidatesPage.findAgentObject(moObj);
		
    LeakStatusTracker tracker = LeakbotUIPlugin.getStatusMap().getTrackerFromMap(agent);

  
    if (agent != null && LeakTraceUtil.agentHasLeakInformation(agent))
    {
      if (tracker != null)
      {
        if (tracker.get_phase() <= LeakStatusTracker.LST_PHASE_END)
          retVal = true;
      }
    }
    
    return retVal;
  }
  
  /**
   * Message priority: an agent holding leak candidates gives the no-leaks-found text; otherwise a
   * data-collection state gives the tracker's status text for its type and phase; otherwise the
   * generic default text is used.
   */
  public String getEmptyPageMessage(EObject moObj)
  {
    String message = Messages.getString("LeakCandidatesViewer.STR_DEFAULT_PAGE_MSG"); //$NON-NLS-1$
      
    TRCAgentProxyImpl agent = LeakCandidatesPage.findAgentObject(moObj);		
    LeakStatusTracker tracker = LeakbotUIPlugin.getStatusMap().getTrackerFromMap(agent);
	
		// Save agent on default page
		
		setEmptyPageAgent(agent);
		
		// Find the appropriate message

    if (LeakTraceUtil.getLeakCandidateAgent(moObj) != null)
    {
      message = Messages.getString("LeakCandidatesViewer.STR_NO_LEAKS_FOUND_PAGE_MSG"); //$NON-NLS-1$
    }
    else if (isDataCollectionDefaultPage(moObj))
    {
      // isDataCollectionDefaultPage is true only when a tracker is mapped for the agent found from
      // the same object, so tracker is non-null on this branch.
      message = tracker.getStatusText(tracker.get_type(), tracker.get_phase());
    }
      
    return message;
  }
  
  public void setEmptyPageMessage(String message)
  {
		// Before createDefaultPage runs there is no page, and the message is dropped; after
		// setMessage, redraw makes the new text visible.
		if (_defaultPage != null)
		{
  		_defaultPage.setMessage(message);
  		_defaultPage.getControl().redraw();
		}
  }
	
  /**
   * Has no effect until a DataCollectionDefaultPage has been created.
   */
  public void setEmptyPageAgent(TRCAgentProxyImpl agent)
  { 
  	// Save the agent on the default page
  	
  	if (_defaultPage != null && _defaultPage instanceof DataCollectionDefaultPage)
  	  ((DataCollectionDefaultPage)_defaultPage).setAgent(agent);
  }
  
  /**
   * Retrieve the agent  associated with the default page
   * 
   * @return The agent for the default page
   */
  
  public TRCAgentProxyImpl getEmptyPageAgent()
  {
  	// Null when no DataCollectionDefaultPage exists yet.
  	TRCAgentProxyImpl retVal = null;
  	
		if (_defaultPage != null && _defaultPage instanceof DataCollectionDefaultPage)
  		retVal = ((DataCollectionDefaultPage)_defaultPage).getAgent();	

		return retVal;
  }
  
  // Start the capture operation and refresh the current page
  
  public void setStartCapture(final TRCAgentProxy refAgent, final TRCProcessProxy process)
  {	    
    // syncExec runs the update on the UI thread and blocks the caller until it finishes. It sets
    // the agent's tracker to the initial-heap-dump phase, registers the agent listener and
    // refreshes the current page. Any exception is swallowed: for example, an agent with no mapped
    // tracker makes set_phase throw, and the page is then not refreshed.
    Display.getDefault().syncExec(new Runnable()
    {
        public void run()
        { 
          IPage currentPage = getCurrentPage();
          LeakCandidatesPage candidatePage = currentPage instanceof LeakCandidatesPage ? (LeakCandidatesPage)currentPage : null;
          
          try
          {
            LeakStatusTracker tracker = LeakbotUIPlugin.getStatusMap().getTrackerFromMap((TRCAgentProxyImpl)refAgent);
            
            // update tracker to capture mode
            
            tracker.set_phase(LeakStatusTracker.LST_PHASE_IN_INITIAL_HEAPDUMP);
            
            // register agent listener
            
            tracker.setAgentListener(refAgent, process);
            if (candidatePage != null)
              candidatePage.refreshPage();
          }
          catch(Exception e)
          {
            // nothing to do.
          }
        }
    });
  }
  
  /**
   * True only when the current page is non-null and the plug-in's current tracker is in the
   * initial or final heap-dump phase.
   */
  public boolean getInCapture()
  {
    boolean retVal = false;
    
    LeakCandidatesPage page = (LeakCandidatesPage)getCurrentPage();
  
    if (page != null)
    {
      LeakStatusTracker tracker = LeakbotUIPlugin.getLeakStatusTracker();
      
      if (tracker == null)
        return retVal;
      
      int phase = tracker.get_phase();
      
      if (phase == LeakStatusTracker.LST_PHASE_IN_INITIAL_HEAPDUMP ||
          phase == LeakStatusTracker.LST_PHASE_IN_FINAL_HEAPDUMP)
      {
        return true;
      }
    }
  
    return retVal;
  }
  
  /**
   * 
   * Retrieve the leak information panel based on the current view. If there are
   * none the a null value is returned.
   * 
   * @return The panel for viewing leak information.
   */
  
  public LeakInfoPanel getInfoPanel()
  {
    // The panel belongs to the current page's view, so a missing page or view yields null.
    LeakInfoPanel info = null;
    
    LeakCandidatesPage page = (LeakCandidatesPage)getCurrentPage();
    
    if (page != null && (page instanceof LeakCandidatesPage) && page.getView() != null)
      info = page.getView().getInfoControl();
    
    return info;
  }

  
  /**
   * Recomputes the object-references state from the current page selection; skipped before
   * makeActions has created the action.
   */
  public void updateObjectReferencesAction()
  {
    Action action = getObjectReferencesAction();
    
    if (action != null)
      action.setEnabled(isObjReferenceEnabled());
  }
  
  
  private Action getPrintColumnsAction()
  {
    return _printColumns;
  }
  
  /**
   * Enabled only for a LeakCandidatesPage whose info panel returns non-empty heap-dump column
   * data.
   */
  public boolean isPrintColumnsEnabled()
  {
    boolean retVal = false;
    
    IPage page = getCurrentPage();
    
    if (page != null && page instanceof LeakCandidatesPage)
    {
      LeakInfoPanel panel = getInfoPanel();

      if (panel != null)
      {
        String colData = panel.getHeapDumpStrings();
        
        if (colData.compareTo("") != 0)   //$NON-NLS-1$
          retVal = true;
      }
    }
    
    return retVal;
  }
  
  /**
   * Keeps the export action in step with the current page's column data.
   */
  private void updatePrintColumnsAction()
  {
    boolean isEnabled = isPrintColumnsEnabled();
    
    Action action = getPrintColumnsAction();
    
    if (action != null)
      action.setEnabled(isEnabled);
  }
  
  public DefaultPage getDefaultPage()
  {
    return _defaultPage;
  }
  
  /**
   * Does nothing until makeActions has created the capture and analyze actions. With a null
   * tracker, only the two context-sensitive actions are refreshed and capture, analyze and stop
   * tracking keep their states.
   */
  public void updateLeakCandidateViewActions(LeakStatusTracker tracker)
  {
    if (getCaptureAction() != null && getAnalyzeAction() != null)
    { 
      // If tracker is not null enable/disable capture, analyze and stop tracking
      // actions 
      
      if (tracker != null)
      {
        boolean enable = false;      
        
        if (tracker.get_agent() != null)
        {
          // Let the action decide if it should be enabled or not.
          
          LeakCaptureHeapDumpAction captureAction = new LeakCaptureHeapDumpAction();
          // As in isCaptureEnabled, a fresh capture action decides for the tracker's agent;
          // without an agent, capture is disabled.
          enable = captureAction.canEnableFor(tracker.get_agent());
        }
        
        getCaptureAction().setEnabled(enable);
        
        // Enable analyze when there are capture historic heap dumps
        // or when current selection is a process.
          
        boolean enabled = false;
        EObject selection = HyadesUtil.getMofObject();        

        // Use the agent object for the selection when there is one.
        
        EObject agent = LeakCandidatesPage.findAgentObjectForHeapDump(selection);
        
        if (agent != null)
          selection = agent;
        
        // An agent with leak information is enabled when the tracker has enough heap dumps. A
        // process is judged by canEnableActionOnProcess. Any other object, or an agent without
        // leak information, leaves analyze disabled.
        if (selection instanceof TRCAgentProxy && 
          LeakTraceUtil.agentHasLeakInformation((TRCAgentProxy)selection))
        {
          enabled = tracker.haveSufficientHeapDumps();
        }
        else if (selection instanceof TRCProcessProxy)
        {
          TRCProcessProxy process  = (TRCProcessProxy)selection;                            
          enabled = LeakTraceUtil.canEnableActionOnProcess(process);
        }
    
        getAnalyzeAction().setEnabled(enabled);

        // Stop Tracking action
        
        getStopTrackingAction().setEnabled(isStopTrackingEnabled(tracker));
      }

      // Other (context sensitive) actions
      
      updateObjectReferencesAction();
      // Export is refreshed on every call, including when the tracker is null.
      updatePrintColumnsAction();
    }
  }
}
