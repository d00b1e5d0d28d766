package com.ibm.rational.pd.leak.ui.internal.actions;

import com.ibm.rational.pd.leak.analysis.LeakAnalysis;
import com.ibm.rational.pd.leak.analysis.LeakAnalysisUtil;
import com.ibm.rational.pd.leak.analysis.LeakAnalysisValidationException;
import com.ibm.rational.pd.leak.analysis.leakbot.LeakbotOperationCancelledException;
import com.ibm.rational.pd.leak.analysis.leakbot.LeakbotOperationFailedException;
import com.ibm.rational.pd.leak.ui.LeakbotUIPlugin;
import com.ibm.rational.pd.leak.ui.Messages;
import com.ibm.rational.pd.leak.ui.views.adapter.internal.LeakCandidatesPage;
import com.ibm.rational.pd.leak.ui.views.internal.LeakStatusTracker;
import com.ibm.rational.pd.leak.ui.wizards.ReportErrorDialog;
import com.ibm.rational.pd.leak.views.actions.internal.LeakTraceUtil;
import com.ibm.rational.pd.leak.views.actions.internal.OpenLeakCandidatesViewAction;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.hierarchy.TRCProcessProxy;
import org.eclipse.hyades.models.hierarchy.impl.TRCAgentProxyImpl;
import org.eclipse.hyades.models.trace.TRCHeapDump;
import org.eclipse.hyades.models.trace.TRCProcess;
import org.eclipse.hyades.models.trace.impl.TRCHeapDumpImpl;
import org.eclipse.hyades.models.trace.impl.TRCProcessImpl;
import org.eclipse.hyades.trace.internal.ui.PDProjectExplorer;
import org.eclipse.hyades.trace.ui.HyadesUtil;
import org.eclipse.hyades.trace.ui.ProfileEvent;
import org.eclipse.hyades.trace.ui.UIPlugin;
import org.eclipse.hyades.ui.extension.INavigatorItem;
import org.eclipse.hyades.ui.internal.navigator.INavigator;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;

public class LeakAnalyzeActionDelegate extends LeakAbstractListenerActionDelegate {
	
	protected LeakAnalysisJob leakAnalysisJob = null;
	/**
	 * Set by doAction and read by postAnalysisProcessing, which clears it only when openView is
	 * true.
	 */
	protected TRCAgentProxy   theAgent        = null;
	
	/**
	 * Holds the IDs of analyses currently running and is shared by every instance of the delegate.
	 */
	protected static List analysisItems = Collections.synchronizedList(new ArrayList(12));

/******************************************************************************
* 
* Support for prepareForRun method
* 
******************************************************************************/		
	/*============================================================================
	 * 
	 * @param errorMessage message to post in error dialog
	 * 
	 * Request error dialog be displayed with the specified error message.
	 * 
	============================================================================*/
	
	private void ReportError(String errorMessage)
	{
		String dialogTitle   = Messages.getString("LeakAnalyzeActionDelegate.STR_ANALYZE_ERROR_DLG_TITLE");
		String warningHeader = Messages.getString("LeakAnalyzeActionDelegate.STR_ANALYZE_WARNING_MSG");
		
		ReportErrorDialog.reportError(dialogTitle,warningHeader,errorMessage);
	}
	
	/*============================================================================
	 * 
	 * @param action action selected from popup menu.
	 * 
	 * Called when user selects 'Analyze...' from popup menu.
	 * 
	============================================================================*/

	public void run(IAction action)
	{
		final IStructuredSelection structuredSelection = getSelection();
		final int selSize = structuredSelection.size();
		final Iterator iterator = structuredSelection.iterator();
		LeakbotUIPlugin.getDefault();
		// Each selected item is handled in turn, and an exception prints its stack trace and is
		// reported in an error dialog without stopping the loop.
		BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
			public void run(){
				while(iterator.hasNext()){
					Object selectedObj = iterator.next();
					/*This section is to check the # of selected heapdumps and open HeapDump Navigator if more than
					 * one is selected*/
					if(selectedObj instanceof HeapDumpNavigatorItem && selSize > 1){
						HeapDumpNavigatorAction hnAction = new HeapDumpNavigatorAction();
						hnAction.setObject(structuredSelection);
						hnAction.run();
						break;
					}
					else{
						try {
							doAction(selectedObj);
						} catch (Exception e) {
							e.printStackTrace();
							ReportError(e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString());
						}
					}
				}
			}
		});
	}
	
	
	
	/**
	 * Returns null for an unresolved proxy; otherwise heap dumps come from the first non-proxy
	 * agent with at least two of them.
	 */
	public ArrayList prepareForRun (TRCProcessProxy traceObject)
	{
	    ArrayList hdList = null;

	    // if the TRCProcessProxy is an "actual" TRCProcessProxy (not a Proxy)
	    //		to which the user has done a 'selection'...
	    if (traceObject.eIsProxy() == false)
	    {
			//	find the TRCAgentProxy that has at least two TRCHeapDump objects
			EList tap_list = traceObject.getAgentProxies();
			hdList = new ArrayList();
			for (int tap_i = 0 ; tap_i < tap_list.size() ; tap_i++)
			{
				TRCAgentProxy agentProxy = (TRCAgentProxy)tap_list.get(tap_i);
				
				// if the TRCAgentProxy  is not a Proxy...
				if (agentProxy.eIsProxy() == false)
				{
				    int numHeapDumpsLoaded = LeakTraceUtil.getNumHeapDumps((TRCAgentProxyImpl)agentProxy);
				    if ((numHeapDumpsLoaded >= 2))
				    {
						LeakTraceUtil.getHeapDumpsForAgent(agentProxy,hdList);
						
						// only the first matching agent is used
						break;
				    }
				}
			}
	    // When no agent qualified, hdList is empty here and validateHeapDumps reports the
	    // no-heap-dump error.
	    return validateHeapDumps(hdList);
	    }
		return hdList;
		
		
	}

	private ArrayList prepareForRun (TRCAgentProxy traceObject)
	{
	    ArrayList hdList = new ArrayList();
		LeakTraceUtil.getHeapDumpsForAgent(traceObject,hdList);
		      
   		return validateHeapDumps(hdList);		
	}
	
	private ArrayList prepareForRun (ArrayList heapDumpList)
	{	
		ArrayList hd = new ArrayList();
		// collect all heap dumps of the process owning the first specified heap dump
		if (heapDumpList != null)
		{
			// A non-null heapDumpList must not be empty.
			Object firstItem = heapDumpList.get(0);
			if (firstItem instanceof TRCHeapDump)
			{
				TRCHeapDump heapDumpPartial = (TRCHeapDump)firstItem;
				TRCProcess process = heapDumpPartial.getProcess();
				EList heapDumpProcessParentList = process == null ? null : process.getHeapDumps();
				if (heapDumpProcessParentList != null)
				{
					int heapDumpListSize = heapDumpProcessParentList.size();
					// Only TRCHeapDumpImpl entries of the owning process are offered, so dumps of
					// other types never appear in the dialog.
					for (int ildx = 0 ; ildx < heapDumpListSize ; ildx++)
					{
						Object tryptr = heapDumpProcessParentList.get(ildx);
						if (tryptr instanceof TRCHeapDumpImpl)
						{
							hd.add(tryptr);	
						}
					}
				}
				
				//Collect the indices of the heap dumps that were passed in
				ArrayList indexlist = new ArrayList();
				
				// The indices point into hd, the process's full list, not into heapDumpList, so
				// the dialog can preselect the dumps that were passed in.
				for(int i = 0; i < hd.size();i++)
				{
					TRCHeapDump prop = (TRCHeapDump)hd.get(i);
					for(int z = 0; z < heapDumpList.size();z++)
					{
						if(heapDumpList.get(z) instanceof TRCHeapDump && 
						   heapDumpList.get(z).equals(prop))
						{						
							indexlist.add(new Integer(i));
						}				
					}				
				}	
					
				hd = selectHeapDumpFromList(hd,indexlist); 			
			}
		}	
		return hd;	
	}
	
	/**
	 * Sets theAgent to the profiler agent of the given process that has leak information.
	 **/ 
	private void setTheAgent(TRCProcessProxy process){
		if(process == null)
			return;
		
		EList tap_list1 = process.getAgentProxies();
		// for each TRCAgentProxy owned by this TRCProcess.
		for (int tap_i1 = 0 ; tap_i1 < tap_list1.size() ; tap_i1++)
		{
			// if the TRCAgentProxy  is not a Proxy...
			TRCAgentProxy agentProxy = (TRCAgentProxy)tap_list1.get(tap_i1);
			if(!agentProxy.eIsProxy() && agentProxy.getType().equals("Profiler"))
			{
				if(LeakTraceUtil.agentHasLeakInformation(agentProxy))
					theAgent = agentProxy;
			}
		}		
	}
	
	/**
	 * With two or more heap dumps the user picks from a dialog, and cancelling yields null; with
	 * fewer, an error is shown and null is returned.
	 */
	private ArrayList validateHeapDumps(ArrayList localHdList){
		
		ArrayList hdList = localHdList;
		int numHD = hdList.size();
		
		//Are there at least 2 Heap dumps available for the selected process, agent
		if (numHD >= 2)
		{
			hdList = selectHeapDumpFromList(hdList,null);
		}
		else if (numHD != 2)
		{
			// build the error message from the number of heap dumps found...
			String errorMessage  = Messages.getString("LeakAnalyzeActionDelegate.STR_ERROR_NEED_TWO_HEAPDUMPS"); //$NON-NLS-1$
			       errorMessage += (numHD == 0)
		           ? Messages.getString("LeakAnalyzeActionDelegate.STR_ERROR_NO_HEAPDUMPS_FOUND")  //$NON-NLS-1$
		           : Messages.getString("LeakAnalyzeActionDelegate.STR_ERROR_ONE_HEAPDUMP_FOUND"); //$NON-NLS-1$

			// generate error message             
		    ReportError(errorMessage);
		    hdList = null;
		} 		
		return hdList;		
	}
	
	/*============================================================================
	 * used to display a dialog with the names of all of the heapdumps contained within the
	 * hdList ArrayList. This dialog is used by the user to select the two heapdumps
     * that are to be used for the Leak Analysis report generation
	 * 
	============================================================================*/
	private ArrayList selectHeapDumpFromList(ArrayList hdList, ArrayList previousSelected)	
	{			
		String title = Messages.getString("LeakAnalyzeActionDelegate.STR_SELECT_HEAPDUMPS_DLG_TITLE");
		ArrayList selectedHeapDumps = null;
		// hdList must not be empty, because the agent shown in the dialog comes from its first
		// entry.
		Object firstHeapDump = hdList.get(0);
		LaunchLeakAnaylsisDialog dlg = new LaunchLeakAnaylsisDialog(LeakbotUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), title, hdList,previousSelected, LeakCandidatesPage.findAgentObject(firstHeapDump));

		// if user has hit the 'cancel' button, the 'selectedHeapDumps' will remain null
		if (dlg != null && dlg.open() == Window.OK)
			selectedHeapDumps = dlg.getData();
	
		return selectedHeapDumps;		
	}

	/*============================================================================
	 * 
	 * Tells whether an analysis of the given heap dumps with the given
	 * threshold is currently running.
	 * 
	============================================================================*/
	public static boolean isAnalysisInProgress(TRCHeapDump hd1, TRCHeapDump hd2, int thresholdValue) {
		// The ID combines both heap dumps and the threshold, so the same pair analyzed at a
		// different threshold counts as a separate analysis.
		String id = LeakTraceUtil.formatAnalysisID( LeakTraceUtil.makeHDString(hd1),
                  					  LeakTraceUtil.makeHDString(hd2),
                  					  Integer.valueOf(thresholdValue).toString());
		List al = Collections.synchronizedList(analysisItems);
		if(al.contains(id))
			return true;
		else
			return false;		
	}
	
	public static void addAnalyzeItem(TRCHeapDump hd1, TRCHeapDump hd2, int thresholdValue)
	{
		String id = LeakTraceUtil.formatAnalysisID( LeakTraceUtil.makeHDString(hd1),
						  			  LeakTraceUtil.makeHDString(hd2),
						  			  Integer.valueOf(thresholdValue).toString());
		List al = Collections.synchronizedList(analysisItems);
				
		// Duplicates are kept, so adding the same ID twice needs two removals before
		// isAnalysisInProgress returns false.
		al.add(id);
	}
	
	public static void removeAnalyzeItem(TRCHeapDump hd1, TRCHeapDump hd2, int thresholdValue){
		String id = LeakTraceUtil.formatAnalysisID( LeakTraceUtil.makeHDString(hd1),
						  			  LeakTraceUtil.makeHDString(hd2),
									  Integer.valueOf(thresholdValue).toString());
		List al = Collections.synchronizedList(analysisItems);
		al.remove(id);
	}
	
	final void postAnalysisProcessing(final INavigator view, final IStructuredSelection selection, final LeakStatusTracker tracker, boolean openView)
	{
		// find the navigator to update, falling back to the trace viewer
		Object thisView = view;
		// The view falls back first to the trace perspective's viewer, then to the viewer
		// regardless of perspective.
		if (thisView == null && LeakbotUIPlugin.getActiveWorkbenchWindow() != null)
		{
			IWorkbenchPage activePage = UIPlugin.getActiveWorkbenchWindow().getActivePage();
			if (activePage != null && activePage.getPerspective().getId().equals("org.eclipse.hyades.trace.internal.ui.tracePerspective")
					&& UIPlugin.getDefault().getViewer() != null)
				thisView = UIPlugin.getDefault().getViewer();
		}
		if (thisView == null && UIPlugin.getDefault().getViewer() != null)
			thisView = UIPlugin.getDefault().getViewer();
				
		EObject firstMofObject = HyadesUtil.getMofObject();
		EObject curMofObject = firstMofObject instanceof EObject ? firstMofObject : null;

		if(tracker != null)
			tracker.set_phase(LeakStatusTracker.LST_PHASE_AFTER_ANALYSIS);
		
		// look for a leak candidates agent in the processes owning
		// the selected heap dump navigator items
		if (firstMofObject == null && selection != null)
		{
			Object[] structuredSelectionArray = selection.toArray();
			                             
			for (int selection_i = 0 ;
					selection_i < structuredSelectionArray.length && firstMofObject == null ;
			selection_i++)
			{
				Object structuredSelectionObject = structuredSelectionArray[selection_i];
				
				// is the user-selected object a HeapDumpNavigatorItem ?
				if (structuredSelectionObject instanceof HeapDumpNavigatorItem)
				{
					HeapDumpNavigatorItem navigatorItem = (HeapDumpNavigatorItem)structuredSelectionObject;
					TRCProcessProxy processProxy = navigatorItem.getOwnerProcess();
					
					// if the owning process is known...
					if (processProxy != null)
					{
						EList tap_list1 = processProxy.getAgentProxies();
					
						// for each TRCAgentProxy owned by this TRCProcess.
						for (int tap_i1 = 0 ; tap_i1 < tap_list1.size() && firstMofObject == null ; tap_i1++)
						{
							// if the TRCAgentProxy  is not a Proxy...
							TRCAgentProxy agentProxy = (TRCAgentProxy)tap_list1.get(tap_i1);
							if(!agentProxy.eIsProxy() && agentProxy.getType().equals("LeakCandidates"))
								firstMofObject = agentProxy;
						}
						
						if(firstMofObject!=null & thisView != null & thisView instanceof PDProjectExplorer ){
							((PDProjectExplorer)thisView).selectObject(firstMofObject);
							if(curMofObject == null)curMofObject = (EObject)HyadesUtil.getMofObject();
							}						
						}
				}
				
			}
		}

		// Launch the Leak views, by firing an ActionDelegate for the
		// LeakCandidatesView
		
		/*After the LeakAnalysisJob has finished processing, make sure the LeakCandidatesView has focus*/
		OpenLeakCandidatesViewAction showLCVirw = new OpenLeakCandidatesViewAction();
			showLCVirw.run();

		// we need to update other views...
		if (openView == false)
			return;

		// if user performed leak analysis on specified heap dumps...
		if ((curMofObject) == null)
			curMofObject = theAgent;
		
		// ensure it's not null before firing event
		if (curMofObject != null)
		{
			ProfileEvent event = new ProfileEvent();
		
			event.setSource(curMofObject);
			event.setType(32);
			UIPlugin.getDefault().notifyProfileEventListener(event);
		}
		
		theAgent = null;
		// refresh PD Project Explorer Viewer, now that new data has been
		// generated by analyze
		if (thisView != null && ((INavigator)thisView).getViewer() != null)
			((INavigator)thisView).getViewer().refresh();
	}

    /*============================================================================
     * 
     * Initialize leak analysis on specified heap dumps 
     * in response to user's request.
     * @param list ArrayList of TRCHeapDump objs that used in the Leak Analysis process
     * 
    ============================================================================*/
	public void run(ArrayList list, INavigator view, int thresholdValue)
	{
		
	    // A non-null list must hold at least two entries; only the first two are used, and the
	    // method returns silently unless both are TRCHeapDump.
	    if (list == null)
			return;
		
		TRCHeapDump hd1 = null;
		TRCHeapDump hd2 = null;
		
		Object hd1Item = list.get(0);
		Object hd2Item = list.get(1);
        
		IStructuredSelection selection = null;
		
		if(view != null)
		    selection = view.getStructuredSelection();
		
		if (hd1Item instanceof TRCHeapDump && hd2Item instanceof TRCHeapDump)
		{       
			hd1 = (TRCHeapDump)hd1Item;
			hd2 = (TRCHeapDump)hd2Item;
		}
		else 
			return;
		
		String analyzeString =  Messages.getString("LeakAnalyzeActionDelegate.STR_RUNNING_LEAK_ANALYSIS"); //$NON-NLS-1$
		LeakbotUIPlugin.getViewer();
		final TRCAgentProxyImpl agent = LeakCandidatesPage.findAgentObject(hd1);
		
		LeakStatusTracker thisTracker = null;
		
		if( agent != null) {
			thisTracker = LeakbotUIPlugin.getStatusMap().getTrackerFromMap(agent);
			if(thisTracker != null){
				// Phase 5 marks the analysis as queued; postAnalysisProcessing moves the tracker
				// to phase 6 once the job is done.
				thisTracker.set_phase(LeakStatusTracker.LST_PHASE_IN_ANALYSIS);
				thisTracker.doStatusUpdate();
			}
		}
		// Replacing the reference does not cancel a job that was already scheduled.
		if (leakAnalysisJob != null)
		{
			leakAnalysisJob = null;
		}
		final LeakStatusTracker tracker = thisTracker;
	
		leakAnalysisJob	= new LeakAnalysisJob(
				this,
				analyzeString,
				tracker,
				hd1,
				hd2,
				thresholdValue,
				view,
				selection );		
		
		TRCProcess process = hd1.getProcess();
		
		/*Use the TRCProcess parent of the selected TRCHeapDump to construct a LeakActionRule*/
		LeakActionRule leakRule = new LeakActionRule(process);
		leakAnalysisJob.setRule(leakRule);
		
		// The listener is started before scheduling so that it is active before the job can begin.
		leakAnalysisJob.startListener();
		
		// The job starts after a 500 ms delay.
		leakAnalysisJob.schedule(500);

	}
	
	/*============================================================================
	 * 
	 * @param object Object to test
	 * 
	 * Should this action be enabled on specific object (disabled otherwise).
	 * 
	============================================================================*/

	protected boolean isEnabledFor(Object object)
	{
		if (object == null)
			return false;

		EObject heapdumpObject;
	    
	    heapdumpObject = LeakCandidatesPage.findAgentObjectForHeapDump(object);
	    if (heapdumpObject != null)
	        object = heapdumpObject;
	    
	    if (object instanceof TRCAgentProxy)
	    {
	        TRCAgentProxy trcAgentProxy = (TRCAgentProxy)object;
		    // Heap dump objects were mapped to their agent above, so this also covers them; a
		    // non-Profiler agent stays disabled.
		    if (trcAgentProxy.getType().equals("Profiler")) 
			{
			    int numHeapDumpsLoaded = LeakTraceUtil.getNumHeapDumps((TRCAgentProxyImpl)object);
			    // More than one means at least two heap dumps, the minimum an analysis compares.
			    return numHeapDumpsLoaded > 1;
			}
	    }
	    else if (object instanceof TRCProcessProxy)
	    {
    	    return LeakTraceUtil.canEnableActionOnProcess((TRCProcessProxy)object);
    	}
		
		return false;
	}

	
	/*============================================================================
	 * 
	 * @param args Object to process
	 * 
	 * Process object, selected by user, on which the Leak Report is to be generated
	 * 
	============================================================================*/
	public void doAction(Object args) throws Exception
	{
		if (args == null)
			return;

		INavigator view = (INavigator)this.getView();
		ArrayList list = null;
// HeapDumpNavigatorItem is left as it is so that it reaches its own branch below; other navigator
// items are replaced by their data.
if(args instanceof INavigatorItem){
	if(!(args instanceof HeapDumpNavigatorItem))
		args = ((INavigatorItem) args).getData();
}
		if (args instanceof TRCProcessProxy)
		{
			list= prepareForRun ((TRCProcessProxy)args);
			setTheAgent((TRCProcessProxy)args);
		}
		else if (args instanceof TRCAgentProxy)
		{
		    theAgent = (TRCAgentProxy)args;
			list= prepareForRun ((TRCAgentProxy)args);
		}
		else if (args instanceof ArrayList)
		{
			
			if(!((((ArrayList)args)).isEmpty()))
			{
				TRCHeapDump hd = (TRCHeapDump) ((ArrayList)args).get(0);
				if (hd!=null)
					theAgent = ((TRCProcessImpl)hd.getProcess()).getAgent().getAgentProxy();	
			}
			list = prepareForRun ((ArrayList)args);
		}
		else if (args instanceof HeapDumpNavigatorItem)
		{
			// A heap dump navigator item opens the navigator instead of running an analysis.
			HeapDumpNavigatorAction catchAction = new HeapDumpNavigatorAction();
			catchAction.setObject((HeapDumpNavigatorItem)args);
			TRCProcessProxy proxy = ((HeapDumpNavigatorItem)args).getOwnerProcess();
			if(proxy != null)
				setTheAgent(((HeapDumpNavigatorItem)args).getOwnerProcess());
			catchAction.run();
			return;
		}
		else return;

		// check to see if pre-checks passed ?
		if (list != null)
		{
			// if the user selected two heap dumps before 'activating' the 'Analyze' option...
			
			if (list.size() == 2)
				run(list, view, getThresholdValue());
		}
	}

	public int getThresholdValue() {
		int threshold = LeakbotUIPlugin.getDefault().getPreferenceStore().getInt("com.ibm.rational.pd.leak.ui.analyzeleakdetectthreshold");
		// A stored -1 falls back to a threshold of 20; any other value, including 0, is used as it
		// is.
		if(threshold == -1)
			threshold = 20;
		return threshold;
	}
	/**
	 * Dispose any resources used by this instance
	 */
	public void dispose()
	{	
		super.dispose();	
	}
		
	/**
	 * Job responsible for running the leak analysis process.
	 */
	public static class LeakAnalysisJob extends LeakActionJob
	{
		final LeakAnalyzeActionDelegate delegate;
		TRCHeapDump _hd1,_hd2;
		int _threshold;
		LeakStatusTracker _tracker;
		INavigator _viewer;
		IStructuredSelection _selection;
		String _title;
		
		public LeakAnalysisJob(LeakAnalyzeActionDelegate delegate, 
								String jobTitle, 
								LeakStatusTracker tracker, 
								TRCHeapDump hd1, 
								TRCHeapDump hd2, 
								int threshold, 
								INavigator view,
								IStructuredSelection selection )
		{
			super(jobTitle,"ANALYZE");
			this.delegate = delegate;
			this._title = jobTitle;
			this._tracker = tracker;
			this._hd1 = hd1;
			this._hd2 = hd2;
			this._threshold = threshold;
			_viewer = view;
			_selection = selection;
			
		}
		
	    /*============================================================================
	     * 
	     * Execute Leak Analysis process on _hd1 and _hd2
	     * 
	    ============================================================================*/
		public IStatus run(IProgressMonitor monitor)
		{
			Locale locale = Messages.getCurrentLocale();

			// default the LEAKBOT property to "eclipse" when it is not defined
			if (System.getProperty("LEAKBOT") == null)  //$NON-NLS-1$
				System.setProperty("LEAKBOT", "eclipse"); //$NON-NLS-1$ //$NON-NLS-2$

			double thresh = LeakThresholdControl.computeThresholdValue(_threshold);
			
			LeakAnalysis leakAnalysis = new LeakAnalysis(_hd1, _hd2, thresh,locale);
			LeakAnalysisProgressMonitor leakMonitor = new LeakAnalysisProgressMonitor(monitor, LeakAnalysisUtil.getLogFileLocation(_hd1), "ANALYZE");
			
			String analysisStr = Messages.getString("LeakAnalyzeActionDelegate.STR_LEAK_ANALYSIS_MSG");
			
			leakMonitor.start(analysisStr, -1);
			// The ID is added before the analysis starts and removed at 670 after every catch
			// branch, so it is cleared even when the analysis throws, since Throwable is caught as
			// well.
			addAnalyzeItem(_hd1,_hd2,_threshold);
			try {
				leakAnalysis.analyzeLeak(leakMonitor);
			} 
			catch (LeakAnalysisValidationException e) {
				_exceptCode = e;
				delegate.ReportError(Messages.getString("LeakAnalyzeActionDelegate.STR_ERROR_LEAK_ANALYSIS_VALIDATION"));
			} catch (LeakbotOperationFailedException e) {
				_exceptCode = e;
				String errMsg = Messages.getString("LeakAnalyzeActionDelegate.STR_ERROR_LEAK_ANALYSIS_OPERATION_FAILED") + 
					LeakAnalysisProgressMonitor.getTaskMessage(e.getLeakbotOperation());
				delegate.ReportError(errMsg);
			} catch (LeakbotOperationCancelledException e) {
				_exceptCode = e;
			}
			catch(Throwable t){
				_exceptCode = t;
				delegate.ReportError(t.getLocalizedMessage());				
			}
			if(_exceptCode != null){
				if(_tracker != null)
					_tracker.setErrorStatus(true);
			}
			if (leakMonitor != null)
				leakMonitor.closeLogFile();	
			
			monitor.setTaskName(analysisStr);
			monitor.done();
			removeAnalyzeItem(_hd1,_hd2,_threshold);
			performDone();
			// Failures are reported through the error dialog and the tracker's error status, so
			// the job itself always ends with OK status.
			return Status.OK_STATUS;
		}

		
		public void update(int percent)
		{
			// percent is a whole number, so 45 becomes 0.45, which the percent format shows as "
			// (45%)" in the default locale.
			String num = MessageFormat.format(" ({0,number,percent})", new Double(percent*0.01));
			setName(_title + num);
		}	
		
		protected void performDone()
		{
			super.performDone();
	
			// The follow-up work touches views, so it is posted to the UI thread instead of
			// running on the job thread.
			Display.getDefault().asyncExec(new Runnable() {
				public void run()
				{
					delegate.postAnalysisProcessing(_viewer, _selection, _tracker, true);

				}
			});
			
		}
	}
}
