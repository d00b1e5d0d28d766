/*
 * Loads object references for a profiled heap dump by running an expander in a background job, and
 * tracks each expansion in shared static maps. LoadHeapDump and the action's run path both reach
 * loadHDForAgent, which skips dumps that already have references and otherwise schedules a
 * LoadHeapDumpsJob. The job registers the agent's dumps and clears the previously expanded one. It
 * then builds a format-specific IHeapDump, runs the expander, records the produced file name and
 * starts the reference graph step. HeapDumpInProgressMgr keys each entry by process id and dump
 * id, and its statuses and phases let expandInProcess detect a second expansion in the same
 * process. Failures restore the dumps and show an error dialog.
 */
package com.ibm.rational.pd.leak.ui.internal.actions;

import com.ibm.rational.pd.leak.analysis.LeakAnalysisOptHeapDumpFile;
import com.ibm.rational.pd.leak.analysis.LeakAnalysisUtil;
import com.ibm.rational.pd.leak.analysis.LeakAnalysisValidationException;
import com.ibm.rational.pd.leak.analysis.leakbot.ExpandHeapDumpInvoker;
import com.ibm.rational.pd.leak.analysis.leakbot.HPROFHeapDumps;
import com.ibm.rational.pd.leak.analysis.leakbot.IBMHeapDump;
import com.ibm.rational.pd.leak.analysis.leakbot.IBMSVCHeapDump;
import com.ibm.rational.pd.leak.analysis.leakbot.IHeapDump;
import com.ibm.rational.pd.leak.analysis.leakbot.LeakbotExecutor;
import com.ibm.rational.pd.leak.analysis.leakbot.LeakbotOperationCancelledException;
import com.ibm.rational.pd.leak.analysis.leakbot.LeakbotOperationFailedException;
import com.ibm.rational.pd.leak.analysis.leakbot.OptHeapDumps;
import com.ibm.rational.pd.leak.ui.LeakbotConstants;
import com.ibm.rational.pd.leak.ui.LeakbotUIPlugin;
import com.ibm.rational.pd.leak.ui.Messages;
import com.ibm.rational.pd.leak.ui.wizards.ReportErrorDialog;
import com.ibm.rational.pd.leak.views.actions.internal.LeakTraceUtil;
import com.ibm.rational.pd.leak.views.actions.internal.LeakbotDebugConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.EList;
import org.eclipse.hyades.loaders.util.HierarchyContext;
import org.eclipse.hyades.loaders.util.LoadersUtils;
import org.eclipse.hyades.loaders.util.LookupServiceExtensions;
import org.eclipse.hyades.models.hierarchy.TRCAgent;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.hierarchy.TRCConfiguration;
import org.eclipse.hyades.models.hierarchy.TRCNode;
import org.eclipse.hyades.models.hierarchy.TRCOption;
import org.eclipse.hyades.models.hierarchy.TRCProcessProxy;
import org.eclipse.hyades.models.trace.TRCHeapDump;
import org.eclipse.hyades.models.trace.TRCProcess;
import org.eclipse.hyades.models.trace.impl.TRCHeapDumpImpl;
import org.eclipse.hyades.trace.internal.ui.PDProjectExplorer;
import org.eclipse.hyades.trace.ui.HyadesUtil;
import org.eclipse.hyades.trace.ui.ProfileEvent;
import org.eclipse.hyades.trace.ui.UIPlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public class HeapDumpLoadReferences extends Action implements IObjectActionDelegate {

	
	/**
	 * Every later step reads the agent's heap dumps and configuration options from this agent. It
	 * is set by setAgentSelected or loadHDForAgent before a job is built, and the job reads it
	 * through its references field.
	 */
	private TRCAgentProxy agentSelected;
	private PDProjectExplorer target = null;
	IStructuredSelection fselection = null;

	/**
	 * Filled by preLoad with the agent's current heap dumps and emptied by restoreHeapDumpState.
	 */
	private List	_origHeapDumps = new java.util.ArrayList();
	TRCHeapDump 	_heapDumpToAbbrv = null;  // expanded dump to be cleared before loading
	TRCHeapDump 	_heapDumpToExpand = null; // what to expand
	/**
	 * Stays null until the job's expand step copies the expander's file name here.
	 */
	private String lbFileName = null;   // file name produced by the expand

	
	public String getLbFileName() {
		return lbFileName;
	}
	

	// keep track of a heap dump while expanding it
	// set through the manager class
	public class HeapDumpInProgressItem
	{
		public String 			theKey;
		/**
		 * Severity and code together encode the state. INFO with a code below 999 means expanding,
		 * and INFO 999 means being cleared by checkClearHeapDump. WARNING marks a dump allowed to
		 * expand beside another, and CANCEL or ERROR comes from cancelExpand or performDone.
		 */
		public Status 			theStatus; // most recent status
		/**
		 * Set by setExpandJob; resolveMultipleExpand uses it to cancel a conflicting job, and
		 * resetSelection uses it to find that job's dump.
		 */
		public LoadHeapDumpsJob	theJob; 	// so it can actually be cancelled
		/**
		 * 0 while the job is preparing or expanding, 1 once the expander has finished;
		 * expandInProcess refuses outright when a conflicting job is in phase 1.
		 */
		public int thePhase;
		

	    public HeapDumpInProgressItem(String key) {
	    	theKey = key;
	    }
	    
	    public int getThePhase() {
			return thePhase;
		}

		public void setThePhase(int thePhase) {
			this.thePhase = thePhase;
		}
	    

	 }

	/**
	 * Uses a fixed title and warning text and puts msg in the dialog's detail area; the job's
	 * catch blocks and expandInProcess call it.
	 */
	public static void ReportError(String msg){
		ReportErrorDialog.reportError(Messages.getString("HeapDumpLoadReferences.STR_EXPANDING_HEAP_DUMP") //$NON-NLS-1$
			, Messages.getString("HeapDumpLoadReferences.STR_ANALYZE_WARNING_MSG"), msg); //$NON-NLS-1$
	}
	

	// help api to load a heap dump
	public static String LoadHeapDump(TRCHeapDump hd, String viewToLaunch, boolean expandFromLCV) {
		// A null dump or a dump without a process returns null and creates no tracking entry.
		if (hd == null) return null;
		if (hd.getProcess()==null) {
			System.err.println(Messages.getString("HeapDumpLoadReferences.STR_ERR_PROCESS_FOR_HD_NOTFOUND")); //$NON-NLS-1$
			return null;
		}
		// Model listeners are notified about the dump before any tracking or loading starts.
		ProfileEvent event = UIPlugin.getDefault().getUpdateModelEvent(hd);
		UIPlugin.getDefault().notifyProfileEventListener(event);	
		
		// The INFO entry with code 0 must exist before the job is built, because the job's
		// constructor stores itself into this entry through setExpandJob.
		HeapDumpInProgressMgr.addExpandItem(hd);

		// A fresh instance holds the per-load state (agent, dumps to clear, file name), so
		// separate loads do not share it.
		HeapDumpLoadReferences obj = new HeapDumpLoadReferences();
		obj.loadHDForAgent(
				hd.getProcess().getAgent().getAgentProxy()
				, hd, viewToLaunch, expandFromLCV);
		// Null unless the job has already passed its expand step when doLoad returns.
		return obj.getLbFileName();
	}

	
	////////////////////////////////////
	//  class to track the status of expander jobs
	////////////////////////////////////
	
		
	public static class HeapDumpInProgressMgr {
		
	
		/**
		 * Maps expand keys to HeapDumpInProgressItem for dumps being expanded or with a recorded
		 * outcome; _hdsExpanded maps the same keys to the expander's output file name.
		 */
		protected static Map _hdsInExpansion = 
					Collections.synchronizedMap(new HashMap(12));
	 	protected static Map _hdsExpanded = 
	 		Collections.synchronizedMap(new HashMap(12));
	 		
	 	private static final String ID_SEPARATOR = "@@@";
	 	

	 	/////////////////////////////////////
	 	// private utilties
	 	/////////////////////////////////////
	 	
		private static String makeExpandKey(TRCHeapDump hd) {
			// create a key from the pid and expand id
			Integer iPid = new Integer(hd.getProcess().getPid());
			Integer iId = new Integer(hd.getId()); 
			StringBuffer s = new StringBuffer();
			s.append(iPid.toString());
			s.append(ID_SEPARATOR);
			s.append(iId.toString());
			return s.toString();
		}
		
		
		private static String extractStatusKeyVal(Status s){
	 		String theKey = "";
		 	if (s!= null) {
		 		String substr = s.getMessage();
		 		int pos = substr.indexOf(ID_SEPARATOR);
		 		if (pos>=0) {
		 			theKey = substr.substring(pos+ID_SEPARATOR.length()); //$NON-NLS-1$
		 			
		 		}
		 	}
		 	return theKey;
	 	}
		
		public static int hdFromKey(String key) {
			if (key == null || key == "") return -1;
			String sub = key.substring(key.lastIndexOf(ID_SEPARATOR)+ID_SEPARATOR.length());
			Integer id = new Integer(sub);
			return id.intValue();
		}

		private static String getStringMember(TRCHeapDump hd) {
			Calendar cal = Calendar.getInstance();
			Long theLong = new Long(cal.getTimeInMillis());
			String theKey = makeExpandKey(hd);
			StringBuffer s = new StringBuffer();
			s.append(theLong.toString());
			s.append(ID_SEPARATOR);
			s.append(theKey);
			return s.toString();

		}
		
        
		private static void addExpandedFileName(TRCHeapDump hd, String fileName) {
			String theKey = makeExpandKey(hd);
	        Collections.synchronizedMap(_hdsExpanded).put(theKey, fileName);
		}

		
		/**
		 * Replaces any existing entry for the key, so a previously stored job and phase are
		 * dropped. HeapDumpInProgressItem is an inner class and needs an enclosing instance, hence
		 * the throwaway HeapDumpLoadReferences.
		 */
		private static void addExpandItem(TRCHeapDump hd) {
			String theKey = makeExpandKey(hd);
			HeapDumpLoadReferences obj = new HeapDumpLoadReferences();
			HeapDumpInProgressItem item =  obj.CreateHeapDumpInProgressItem(theKey);
			String name = LeakbotConstants.PLUGIN_ID;
			item.theStatus = new Status(IStatus.INFO,  name, 0, 
					"", null); //$NON-NLS-1$
			
	        
	        Collections.synchronizedMap(_hdsInExpansion).put(theKey, item);

		}
		
		
		// set the status
		public static Status setExpandStatus(TRCHeapDump hd, int sev, int code, Throwable e){
			// A null dump returns null without touching the map; the empty message passed on
			// leaves CANCEL to get a timestamp below.
			if (hd == null) return null;
			return (setExpandStatus(makeExpandKey(hd), "", sev, code, e));
		}

		public static Status setExpandStatus(
				String theKey, String msg, int sev, int code, Throwable e){
			// An existing entry is reused so its job and phase survive the status change; an
			// unknown key gets a new entry, so this call can also add one.
			HeapDumpInProgressItem item = null;
			if (Collections.synchronizedMap(_hdsInExpansion).containsKey(theKey))
			{
		        // look it up
				item = (HeapDumpInProgressItem) 
					Collections.synchronizedMap(_hdsInExpansion).get(theKey);
			}
			else { 
				HeapDumpLoadReferences obj = new HeapDumpLoadReferences();
				item =  obj.CreateHeapDumpInProgressItem(theKey);
			}
	        
		    // A CANCEL without a message gets "millis@@@key", which lets updateStatus measure its
		    // age and find its key.
		    if (msg.equals("") && sev == IStatus.CANCEL) { //$NON-NLS-1$
	        	// need to add cancel string member
				Calendar cal = Calendar.getInstance();
				Long theLong = new Long(cal.getTimeInMillis());
				StringBuffer s = new StringBuffer();
				s.append(theLong.toString());
				s.append(ID_SEPARATOR);
				s.append(theKey);
				msg = s.toString();		        	
			}
			String name = LeakbotConstants.PLUGIN_ID;
			// The status is replaced, not merged, so any earlier code or exception is lost.
			item.theStatus =  new Status(sev,  name, code, msg, e);

			// set the status
	        Collections.synchronizedMap(_hdsInExpansion).put(theKey, item);
	        
	        
	        return item.theStatus;
	
		}
		
		
		/**
		 * Only LoadHeapDump adds the entry before the job is built; on the action's run path there
		 * is no entry, the message below is printed and the job is not stored.
		 */
		public static void setExpandJob(TRCHeapDump hd, LoadHeapDumpsJob job)
		{
			HeapDumpInProgressItem item = null;
			String theKey = makeExpandKey(hd);
			
			if (Collections.synchronizedMap(_hdsInExpansion).containsKey(theKey))
			{
		        // look it up
				item = (HeapDumpInProgressItem) 
				Collections.synchronizedMap(_hdsInExpansion).get(theKey);
				item.theJob = job;
		        
				// reset the map
		        Collections.synchronizedMap(_hdsInExpansion).put(theKey, item);
			}
			else {
				// problem
				System.out.println("Unexpected null return"); //$NON-NLS-1$
			}
		}
		
		
		// remove the heapdump item from the list of ongoing expansions
		private static void removeExpandItem(TRCHeapDump hd) {
			removeExpandItem(makeExpandKey(hd));
		}
		
		/**
		 * Drops the recorded expander file name so findConvertedHeapFileName returns null for this
		 * dump again.
		 */
		public static void removeExpandedFileName(TRCHeapDump hd) {
			removeExpandedFileName(makeExpandKey(hd));
		}
		
		private static void removeExpandedFileName(String theKey) {
	        // remove it
	        Collections.synchronizedMap(_hdsExpanded).remove(theKey);

		}
		
		private static void removeExpandItem(String theKey) {
	        // remove it
	        Collections.synchronizedMap(_hdsInExpansion).remove(theKey);
		}
		
		
		// find out if a particular heap is being expanded
		// thread should sync when calling these
		public static Status findExpandStatus(TRCHeapDump hd) {
			// Null means no entry exists for this pid and dump id.
			String theKey = makeExpandKey(hd); // uses id and pid
			HeapDumpInProgressItem item = null;
			if (Collections.synchronizedMap(_hdsInExpansion).containsKey(theKey)){
		        // look it up
				item = (HeapDumpInProgressItem) 
					Collections.synchronizedMap(_hdsInExpansion).get(theKey);
			}
			if (item != null) return item.theStatus; else return null;
		}
		
		// find out if we already converted this guy
		// thread should sync when calling these
		public static String findConvertedHeapFileName(TRCHeapDump hd) {
			// Null when the expander has not recorded an output file for this pid and dump id.
			String theKey = makeExpandKey(hd); // uses id and pid
			String theFileName = null;
			if (Collections.synchronizedMap(_hdsExpanded).containsKey(theKey)){
		        // look it up
				theFileName = (String) 
					Collections.synchronizedMap(_hdsExpanded).get(theKey);
			}
			return theFileName;
		}
		

		
		
		/**
		 * Trace output only: prints every tracked entry with its severity name and code, then
		 * every recorded file name, when UI tracing is on.
		 */
		public static void dump(TRCHeapDump hd) {
			if (LeakbotDebugConfig.TRACE_UI) {
				if (hd == null) return;
				int pid  = hd.getProcess().getPid();
				Integer iPid = new Integer(pid);
				try {
					Set theKeys = Collections.synchronizedMap(_hdsInExpansion).keySet();
					// Iterating a key set view is guarded by a synchronized block; a
					// ConcurrentModificationException just ends the printout.
					synchronized(theKeys) {
						Iterator i = Collections.synchronizedSet(theKeys).iterator();
						String tmpKey = "";
						HeapDumpInProgressItem item = null;
						while (i.hasNext()) {
							tmpKey = (String) i.next();
							item = (HeapDumpInProgressItem) 
								Collections.synchronizedMap(_hdsInExpansion).get(tmpKey);
							int sev = item.theStatus.getSeverity();

							int code = item.theStatus.getCode();
							String strSev = (sev==IStatus.OK)?"OK":
								(sev==IStatus.CANCEL)?"CANCEL":
									(sev==IStatus.INFO)?"INFO":
										(sev==IStatus.ERROR)?"ERROR":
											(sev==IStatus.WARNING)?"WARNING":
												(sev==-1)?"MY NEW STATUS":"UNKNOWN";
							System.out.println("!!"+tmpKey+" "+strSev+" "+"code ("+code+")" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
						}
						
					}
					Set ks = Collections.synchronizedMap(_hdsExpanded).keySet();
					synchronized(ks){
						Iterator i2 = Collections.synchronizedSet(ks).iterator();
						String key2 = "";
						String name2 = null;
						while (i2.hasNext()) {
							key2 = (String) i2.next();
				        	name2 = (String) Collections.synchronizedMap(_hdsExpanded).get(key2);
							System.out.println("!!"+key2+" "+name2); //$NON-NLS-1$ //$NON-NLS-2$
						}
						
					}
				}
				catch (ConcurrentModificationException ex)
				{ // do nothing	
				}
			}
		}
		
		// clear the warning items for this process
		// part of the recovering from an error 
		public static void clearWarningStatusForProcess(TRCHeapDump hd){

			
			// Removes WARNING entries that share this dump's process id, which releases dumps that
			// resolveMultipleExpand let run beside another job.
			if (hd == null) return;
			int pid  = hd.getProcess().getPid();
			Integer iPid = new Integer(pid);

			
			try {
				Set theKys = Collections.synchronizedMap(_hdsInExpansion).keySet();
				String theKey = null;
				HeapDumpInProgressItem item = null;
				// Holding the map's own lock blocks other map calls while the iterator removes
				// entries; i.remove writes through to the map.
				synchronized(_hdsInExpansion){
				Iterator i = Collections.synchronizedSet(theKys).iterator();
					while (i.hasNext()) {
					theKey = (String) i.next();
					
					int pos = theKey.indexOf(ID_SEPARATOR);
					if (pos >= 0) {
						String procKey = theKey.substring(0, pos);
						// compare this to the process and remove it if found
						if (procKey.compareTo(iPid.toString()) == 0) {
							item = (HeapDumpInProgressItem) 
								Collections.synchronizedMap(_hdsInExpansion).get(theKey);
							int sev = item.theStatus.getSeverity();
							int code = item.theStatus.getCode();
							if (sev == IStatus.WARNING) {
								i.remove();
							}
								
						}
					}
					}
				}
			}
			catch (ConcurrentModificationException ex)
			{ // do nothing	
			}
		}

		
		
		// lets the navigator know if any heap dump from this process
		// is being expanded
		// we can tell by looking thru all keys and looking for the pid
		public static boolean expandInProcess(TRCHeapDump hd) {
			// Returns true in three cases: this dump is itself expanding, another dump of the
			// process is past its expand phase, or resolveMultipleExpand says so for a conflicting
			// job. It returns false when nothing else of this process is expanding.
			Status theStat = null;
			boolean ret = false;
			boolean expandingThisOne = false;
			HeapDumpInProgressItem item = null;
			
			
			// this hd may still be in its early in-progress state,
			// so test it first
			
			theStat = findExpandStatus(hd);
			dump(hd);
			// Code 999 marks a dump that checkClearHeapDump is clearing, so such a dump does not
			// count as expanding.
			if (theStat != null && 
					theStat.getSeverity() == IStatus.INFO && theStat.getCode() < 999)
			{
				// this particular guy is expanding
				expandingThisOne = true;
				ret = true;
			}
			
			if (!ret)
			{
				// look through all for this pid
				Integer iPid = new Integer(hd.getProcess().getPid());
				
				Set theKys = Collections.synchronizedMap(_hdsInExpansion).keySet();
				String theKey = null;
				synchronized(_hdsInExpansion) {
				Iterator i = Collections.synchronizedSet(theKys).iterator();
					while (i.hasNext()) {
					theKey = (String) i.next();
					
					int pos = theKey.indexOf(ID_SEPARATOR);
					if (pos >= 0) {
						String procKey = theKey.substring(0, pos);
						// compare this to the process
						if (procKey.compareTo(iPid.toString()) == 0) {
							item = (HeapDumpInProgressItem) 
								Collections.synchronizedMap(_hdsInExpansion).get(theKey);
							int sev = item.theStatus.getSeverity();
							int code = item.theStatus.getCode();
							int thephase = item.getThePhase();
							
							
							// make sure it is not the same guy
							boolean otherDump = (hdFromKey(theKey)!=hd.getId());
							if (sev == IStatus.INFO && otherDump == true)
							{
								// Phase 1 means the other job already finished expanding, so no
								// choice is offered: the error is shown and that job's dump is
								// selected.
								if (thephase == 1)
								{
									// the other job is already past the expand
									HeapDumpLoadReferences.ReportError(Messages.getString("HeapDumpLoadReferences.STR_ERR_EXPAND_IN_PROCESS")); //$NON-NLS-1$
									resetSelection(item);
									return true;

								}
								else
								{
									// another job is in the way
									ret = true;
									break;
								}
							}
						}
					}
					}
				}
			}
			
			// The user is only consulted when the conflict is another dump; item then holds the
			// conflicting entry found by the loop.
			if (ret == true && expandingThisOne == false) {
				ret = resolveMultipleExpand( item, hd);	
			}
			
			return ret;
		}
		
		/**
		 * Runs the MultipleExpandHandler on the UI thread unless this dump is already WARNING. On
		 * SWT.YES it cancels the conflicting job if that job is still expanding, and returns
		 * false. Any other answer marks this dump WARNING, selects the other job's dump and
		 * returns true.
		 */
		private static boolean resolveMultipleExpand(HeapDumpInProgressItem item, TRCHeapDump hd) {
			// we couldn't go ahead with the expand because there's something else going on.
			// ask the user whether to go back to the existing job
			
			// return false if going back to the existing job
			
			boolean ret = true;
			// Stays SWT.IGNORE when the dialog is skipped, so an already-warned dump always takes
			// the non-YES path.
			int selection = SWT.IGNORE;
			
			int conflictingId = -1;
			// Without a conflicting item or a dump there is nothing to resolve, and true is
			// returned without a dialog.
			if (item == null || hd == null) return ret;

			
			// displays dialog to give the user the option to allow it.
			Status theStat = findExpandStatus(hd);
			conflictingId = hdFromKey(item.theKey);
			
			if (theStat != null && theStat.getSeverity() == IStatus.WARNING)
			{
				// already marked, go ahead without asking
			}
			else
			{
				MultipleExpandHandler handler = new MultipleExpandHandler(conflictingId, hd.getId());
				// syncExec blocks this thread until the handler has run on the display thread, so
				// its result is ready below.
				Display.getDefault().syncExec(handler);
				selection = handler.getResult();
								
			}
			
			if (selection == SWT.YES) {

				// item.theJob may be null when the conflicting entry was made without
				// setExpandJob.
				Status preloadStat = (item.theJob!=null)?
						HeapDumpInProgressMgr.findExpandStatus(item.theJob._hd):null;

				if (preloadStat != null &&  preloadStat.getSeverity() == IStatus.INFO
						&& preloadStat.getCode() != 999)
				{
						// need to stop this
						HeapDumpInProgressMgr.clearWarningStatusForProcess(item.theJob._hd);
						item.theJob.cancelExpand();
				}	
				// finally, cancel this guy and go back to old one
				checkClearHeapDump(hd, false);
				ret = false;
			}
			else
			{	// let this expand go ahead
				// Code -1 with WARNING keeps later checks from asking again for this dump until
				// clearWarningStatusForProcess removes it.
				setExpandStatus(hd, IStatus.WARNING, -1, null);    // mark this one with a warning
				resetSelection(item);
			}	
				
			return ret;
		}
	
		
		/**
		 * Selects the conflicting job's dump in the active navigator; nothing happens when there
		 * is no job, no dump, no navigator item or no viewer.
		 */
		private static void resetSelection(HeapDumpInProgressItem item)
		{
			if (item.theJob == null) return;
			if (item.theJob._hd == null) return;
			
			HeapDumpNavigatorItem navItem = HeapDumpNavigatorExtension.findNavItem(item.theJob._hd);
			if (navItem != null)
			{
				IStructuredSelection fSelection = new StructuredSelection(navItem);
				// select the heap dump of that job in the navigator
				if((HyadesUtil.getActiveNavigator() != null)
						&& (HyadesUtil.getActiveNavigator().getViewer() != null)) {
					HyadesUtil.getActiveNavigator().getViewer().setSelection(fSelection);
				}
			}

		}
	

		public static Status updateStatus(Status s) {
			if (s != null)
			{
				if (s.getSeverity() == IStatus.ERROR ||
						s.getSeverity() == IStatus.CANCEL)
					{
					String theKey = "";

					String substr = s.getMessage();
					theKey = extractStatusKeyVal(s);
					// extract the long and convert the value to a long
					// check elapsed time
					String longKey = "";
					int sev = s.getSeverity();
					int code = s.getCode();
					code++;
	
					if (substr != "")
					{
						// peek at the time
			
						int pos = substr.indexOf(ID_SEPARATOR);
						Long then = null;
						if (pos >= 0) {
							longKey = substr.substring(0, pos);
							// set the time 
							then = new Long(longKey);
							Calendar cal = Calendar.getInstance();
							Long now = new Long(cal.getTimeInMillis());
							if ((sev == IStatus.CANCEL && code> 2) ||
									(now.longValue()-then.longValue() > 30000))
							{
								// give up on it, reset the status
								sev = IStatus.OK;
								code = 0;
							}
							// The entry is removed first, so the re-created one has no job and
							// phase 0. Its new timestamp restarts the 30000 ms measurement on
							// every call.
							removeExpandItem(theKey);
							substr = substr.substring(pos+ID_SEPARATOR.length());
							s = setExpandStatus(substr,
									now.toString()+ID_SEPARATOR+substr, sev, code, null);
						}
					}
				}
			}
			return s;
		}
		
		
		
		/**
		 * Does nothing when the dump has no entry, as on the action's run path.
		 */
		public static void setExpandPhase(TRCHeapDump hd, int phase)
		{
			HeapDumpInProgressItem item = null;
			String theKey = makeExpandKey(hd);
			
			if (Collections.synchronizedMap(_hdsInExpansion).containsKey(theKey))
			{
		        // look it up
				item = (HeapDumpInProgressItem) 
				Collections.synchronizedMap(_hdsInExpansion).get(theKey);
				if (item != null) {
					item.setThePhase(phase);
				}
			}

		}
		
	}

	//////////////////////////////////////////
	// LoadHeapDumpsJob
	//////////////////////////////////////////


	public static class LoadHeapDumpsJob extends LeakActionJob {

    	/**
    	 * The dump this job expands, always the first element of hdList.
    	 */
    	TRCHeapDump _hd = null;
    	ArrayList hdList = null;
    	HierarchyContext context = null;  // working hierarchy
        /**
         * False while the previously expanded dump is being cleared; performDone clears it again
         * on cancel when the flag is still false.
         */
        boolean isTraceClean = false; 	 // set once the trace has been cleared
        private String viewToLaunch = null;
        private boolean _expandFromLCV = false;
        /**
         * Holds whichever monitor is active, the RAC transfer one or the expand one, so
         * cancelExpand can stop the running operation.
         */
        private LeakAnalysisProgressMonitor _mon = null; // so it can be cancelled
		private Thread _consumerThread = null;
		private final HeapDumpLoadReferences references;

        
    	/**
    	 * hdList2 must hold at least one dump. The constructor registers the job in the manager so
    	 * resolveMultipleExpand can cancel it later.
    	 */
    	LoadHeapDumpsJob(HeapDumpLoadReferences references, String name, String view, ArrayList hdList2, boolean expandFromLCV) {
            super(name, "EXPAND");
            this.references = references;
            _hd = (TRCHeapDump) hdList2.get(0);  // always fed with at least 1 heap dump
            hdList = hdList2;
            _expandFromLCV = expandFromLCV;
    		viewToLaunch = view;
    		HeapDumpInProgressMgr.setExpandJob(_hd, this);
    	}
    	
    	// the agent this job works on
        public Object getAgent() {
        	// Returns the creating instance's agent, shared with that instance.
        	return references.agentSelected;
        }
        
        /**
         * Cancels the job, stops the current leak analysis operation and records CANCEL with code
         * -1; setExpandStatus timestamps that status for updateStatus.
         */
        public void cancelExpand()	{
           	super.cancel();
           	if (_mon != null) _mon.cancelOperation();
           	HeapDumpInProgressMgr.setExpandStatus(_hd, IStatus.CANCEL, -1, null);
       	
        }
        		
    	/**
    	 * Storing the monitor before the transfer lets cancelExpand interrupt a RAC copy in
    	 * progress.
    	 */
    	private void doRACTransfer(TRCHeapDump hd, IProgressMonitor monitor) throws LeakAnalysisValidationException {
    		
    		LeakAnalysisOptHeapDumpFile o = new LeakAnalysisOptHeapDumpFile(hd);
    		LeakAnalysisProgressMonitor lapm = new LeakAnalysisProgressMonitor(monitor, null, "EXPAND");
    		_mon = lapm;
    		o.doRACTransfer(lapm);
    	}  
   
       
        
    	/**
    	 * For RAC sources the last dump of the list is copied locally first; with one dump that is
    	 * the dump being expanded.
    	 */
    	private void preLoad(IProgressMonitor monitor) throws Exception {
    		
    		
    		// heapdump objects get deleted sometimes, so get the list each time
    		if (references.isHeapFromRAC())
    	 		doRACTransfer((TRCHeapDump)hdList.get(hdList.size()-1), monitor);
    		// Dumps are fetched fresh because model objects can be replaced between runs.
    		references._origHeapDumps = references.getHeapDumps(references.agentSelected);
    		references._heapDumpToExpand = (TRCHeapDump)hdList.get(0);

			context = LoadersUtils.locateHierarchyContext(references.agentSelected.getAgent());

			HierarchyContext theCtx = null;
			// Every dump with references or GC roots becomes the dump to clear, so the last such
			// dump wins. Every dump is also registered with the lookup service under the agent's
			// hierarchy context.
			for (Iterator i = references._origHeapDumps.iterator(); i.hasNext();) {
				theCtx = context;
				TRCHeapDump origDump = (TRCHeapDump)i.next();

				if (!getIsAbbreviatedHeapDump(origDump))
					references._heapDumpToAbbrv = origDump;

				// register all the heap dumps in the lookup service
				LookupServiceExtensions.getInstance().register(theCtx,origDump);
			}
    		// clear the expanded heap dump
    				clearHeapDump(references._heapDumpToAbbrv);
    			
		
    	}
    	
    	/**
    	 * do one big clean out now
    	 */
    	private void clearHeapDump(TRCHeapDump hd) {
	  		// The flag is false during the clear so a cancel in the middle still triggers another
	  		// clear in performDone.
	  		isTraceClean = false;
	  		checkClearHeapDump(hd, true);
			isTraceClean = true;	
			references._heapDumpToAbbrv = null;
    	}
    	

    	/**
    	 * A dump counts as abbreviated when it has neither references nor GC roots; a null dump is
    	 * not abbreviated.
    	 */
    	private boolean getIsAbbreviatedHeapDump(TRCHeapDump hd) {
    		boolean ret = false;
    		if (hd != null) {
				ret = (hd.getReferences().size()==0 &&  
							hd.getGcRoots().size()==0);

    		}
		    return ret;  
    	}
        
    	
    	/////////////////////
    	// RUN
    	/////////////////////

        
		
        public IStatus run(IProgressMonitor monitor) {
        	
			// progress monitor
        	String jobName = Messages.format("HeapDumpLoadReferences.STR_EXPANDING_HEAP_DUMP_ID" //$NON-NLS-1$
						, new Object[] { new Integer(_hd.getId()) });
        	LeakTraceUtil.trace(jobName); //$NON-NLS-1$
        	long startTime = 0;
        	startTime = Calendar.getInstance().getTimeInMillis();

			// The listener is created on first run and started on its own thread.
			if (_listener == null) {
				_listener = new LeakActionJobListener(this);
			}
			if (_listener != null) {
	       		new Thread(_listener).start();
			}
			// Phase 0 lets expandInProcess offer the user a choice while this job has not finished
			// expanding.
			HeapDumpInProgressMgr.setExpandPhase(_hd, 0);
        	// Each dump is worth 100 work units, so a one-dump list reports 100 units.
        	monitor.beginTask(jobName, 100*hdList.size());
 
        	ExpandHeapDumpInvoker handler = null; 
    		IStatus jobStatus = Status.OK_STATUS;
    		try {
    			// Cancellation is checked before and after preLoad so a cancel during the RAC copy
    			// or registration stops before the expander starts.
    			if (monitor.isCanceled()) throw new OperationCanceledException();
        		preLoad(monitor);
    			if (monitor.isCanceled()) throw new OperationCanceledException();

				String leakbotJar = LeakAnalysisUtil.determineLeakAnalysisJarLocation();
				// Comes from the HEAP_FILE_TYPE option, such as "hprof", turned into the "-hprof"
				// argument.
				String theType = references.getHeapDumpType();
	    		String theTypeArg = "-"+theType; //$NON-NLS-1$
				IPath logLocation = LeakAnalysisUtil.getLogFileLocation(_hd);
				LeakAnalysisProgressMonitor eMonitor = new LeakAnalysisProgressMonitor(monitor, logLocation, "EXPAND");
				// Replaces the transfer monitor so a later cancelExpand stops the expander
				// instead.
				_mon = eMonitor;
	    		LeakbotExecutor executor = new LeakbotExecutor(leakbotJar, eMonitor);
	    		executor.setDebug(LeakAnalysisUtil.isDebugFlagSet("C+")); //$NON-NLS-1$
	    		
				//  create an IHeapDump object and 
				// call expand directly
				
				IHeapDump dump = references.getHeapDumpObject(
						this._hd, executor);
				
	        	String theTempDir = LeakAnalysisUtil.createTempDir(_hd).toString();
	     		int pid = references.agentSelected.getProcessProxy().getPid();
				String targetId = "";
				// The task name shows the original dump file when the dump object knows it,
				// otherwise the dump's name.
				if (dump.getOriginalHeapDumpFile()!=null)
					targetId = dump.getOriginalHeapDumpFile().toString(); //$NON-NLS-1$
				else
					targetId = dump.getName();
				
				monitor.setTaskName(targetId);  
	    		int expandFlags = 0;
	    		
	    		
	    		// node
    			TRCAgentProxy agentproxy = _hd.getProcess().getAgent().getAgentProxy();
				TRCNode			node 	  = agentproxy.getProcessProxy().getNode();
				String nodeName = node.getName();
				String nodeAddress = node.getIpAddress();
				String nodeRunTimeId = node.getRuntimeId();
				// process
				String procName = agentproxy.getProcessProxy().getName();
				String procRunTimeId = agentproxy.getProcessProxy().getRuntimeId();
				String agentRunTimeId = agentproxy.getRuntimeId();
				
				
				handler = new ExpandHeapDumpInvoker(executor, dump, theTypeArg, false, pid, expandFlags, theTempDir
						, nodeName, nodeAddress, nodeRunTimeId, procName, procRunTimeId, agentRunTimeId);
				
				handler.doExpandHeapDump();
				
				// The file name is copied to the creating instance, where LoadHeapDump returns it,
				// and recorded in the manager.
				references.lbFileName = handler.getLbFileName();
				
				HeapDumpInProgressMgr.addExpandedFileName(((TRCHeapDump) hdList.get(0)), references.lbFileName);
				// Phase 1 makes a second expand in this process fail at once instead of asking the
				// user.
				HeapDumpInProgressMgr.setExpandPhase(_hd, 1);
				boolean slow = false;
	        	Calendar cal = Calendar.getInstance();
	        	long endTime =  cal.getTimeInMillis();
	        	// An expand taking over 20000 ms counts as slow; that flag goes to the reference
	        	// graph step started next.
	        	if ((endTime - startTime) > 20000 ) {
	        		slow = true;
	        	}
			
				// launch the next phase, ref graph 
				new RefGraphExpandAction(((TRCHeapDump) hdList.get(0)), monitor, slow).run();
			} catch (LeakAnalysisValidationException e) {
				
				// A validation failure is reported but the dumps are not restored, unlike the
				// other failures below.
				_exceptCode = e;
				HeapDumpLoadReferences.ReportError(Messages.getString("HeapDumpLoadReferences.STR_ERROR_EXPAND_HEAP_DUMP_VALIDATION")); //$NON-NLS-1$
				
				
			} catch (LeakbotOperationFailedException e) {
				references.restoreHeapDumpState();
			_exceptCode = e;
				HeapDumpLoadReferences.ReportError(Messages.format("HeapDumpLoadReferences.STR_ERROR_EXPAND_HD_OPERATION_FAILED", new Object[] { new String(LeakAnalysisProgressMonitor.getTaskMessage(e.getLeakbotOperation()))}));			//$NON-NLS-1$

			} catch (OperationCanceledException e) {
				// Both cancel kinds end with CANCEL_STATUS, which performDone compares by identity
				// to decide on extra cleanup.
				references.restoreHeapDumpState();
				_exceptCode = e;
				jobStatus = Status.CANCEL_STATUS;
			} catch (LeakbotOperationCancelledException e) {
				references.restoreHeapDumpState();				
				_exceptCode = e;
				jobStatus = Status.CANCEL_STATUS;
			} catch (Throwable e) {
				references.restoreHeapDumpState();
				_exceptCode = e;
				// Some exceptions have no message, so toString keeps the dialog from showing an
				// empty text.
				String msg = e.getLocalizedMessage();
				if (msg == null) msg = e.toString();
				HeapDumpLoadReferences.ReportError(msg); //$NON-NLS-1$
				
			}
			finally {
            	// handler is null when the failure came before it was built, and then there is
            	// nothing to clean up.
            	if (handler != null) {
            		handler.cleanup();
            	}
				monitor.done();
			}
			/////////
			// refresh the trace viewer
			if (_exceptCode == null ||
					_exceptCode instanceof LeakbotOperationCancelledException ||
					_exceptCode instanceof OperationCanceledException)
			{
				// Success and cancellation both refresh the trace viewer on the UI thread, and
				// only while the trace perspective is active.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						IWorkbenchPage activePage = UIPlugin.getActiveWorkbenchWindow().getActivePage();
						// only in the trace perspective
						if (activePage != null  &&
								activePage.getPerspective().getId()
								.equals("org.eclipse.hyades.trace.internal.ui.tracePerspective")){
							UIPlugin.getDefault().getViewer().refresh();
						}
					}
				});
			}
			

			// Must run before the view launch so the manager's entry is removed or marked first.
			performDone(jobStatus);
						
			
			// special 
			if (viewToLaunch != null && _exceptCode == null) {
				// The view launch uses a second, looser threshold of 2 × 20000 = 40000 ms to
				// decide whether the run was slow.
				boolean slow = false;
	        	Calendar cal = Calendar.getInstance();
	        	long endTime =  cal.getTimeInMillis();
	        	if ((endTime - startTime) >= (2*20000) ) {
	        		slow = true;
	        	}

				// if all okay, pop up the selected view at this point
				LeakTraceUtil.launchRefGraphRefresh( ((TRCHeapDump) hdList.get(0))
							, viewToLaunch, _expandFromLCV, slow);
			}
			return jobStatus;
		}

        public HierarchyContext getContext() {
            return context;
        }
		
    	
        
       /**
        * On cancel, the dump being cleared is cleared again if preLoad had not finished, and then
        * this job's dump. Those clears leave OK or WARNING, and the CANCEL set below then
        * overrides it. Warning entries of the process are always dropped.
        */
       protected void performDone(IStatus jobStatus){
        
            super.performDone();
        	 if (jobStatus == Status.CANCEL_STATUS) {
             		// if we couldn't clean out earlier, clean out now
    	      		if (!isTraceClean) {
    	      			checkClearHeapDump(references._heapDumpToAbbrv, true);
    	      		}
    	      		
    	      		// cleanup heapdump and go
    	      		checkClearHeapDump(_hd, true);
    	      		isTraceClean = true;
            }
        	
        	 // a job started while another one hung is put in warning mode;
        	 // clear those items for this process now
        	 HeapDumpInProgressMgr.clearWarningStatusForProcess(((TRCHeapDump) hdList.get(0)));
        	
        	 // A failure records ERROR, or CANCEL for either cancel kind, with code -1 and the
        	 // exception; success removes the entry entirely.
        	 if (_exceptCode != null)
        	 {
        		int sev = IStatus.ERROR;
        			if (_exceptCode instanceof LeakbotOperationCancelledException ||
        					_exceptCode instanceof OperationCanceledException)
        			{
        				sev = IStatus.CANCEL;
        			}
    			HeapDumpInProgressMgr.setExpandStatus(((TRCHeapDump) hdList.get(0)), sev, -1, (Throwable) _exceptCode);
        	 }
      		else
      		{
	      			HeapDumpInProgressMgr.removeExpandItem(((TRCHeapDump) hdList.get(0)));
      		}
    		HeapDumpInProgressMgr.dump(((TRCHeapDump) hdList.get(0)));

		

        }
        
        
     }
	
    
	// IObjectActionDelegate
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// Only a PDProjectExplorer part is kept; other parts leave the previous target unchanged.
		if(targetPart instanceof PDProjectExplorer) {
			target = (PDProjectExplorer) targetPart;
		}
	}
	
	
	/**
	 * Static code has no enclosing instance, so it creates the inner item through this method on a
	 * new instance.
	 */
	public HeapDumpInProgressItem CreateHeapDumpInProgressItem(String key) {
		return new HeapDumpInProgressItem(key);
	}

	/**
	 * Returns null for a null proxy and an empty list for agents whose type is not "Profiler".
	 * Only TRCHeapDumpImpl elements of the process's heap dumps are returned.
	 */
	private	ArrayList getHeapDumps(TRCAgentProxy agentProxy){
		if (agentProxy == null)
			return null;
		ArrayList ret = new java.util.ArrayList();
		
		if (agentProxy.getType().equals("Profiler")) { //$NON-NLS-1$
			TRCAgent agent = agentProxy==null?null:agentProxy.getAgent();
			TRCProcess process = agent==null?null:(TRCProcess)agent.getProcess();
			
			EList dumps = process==null?null:process.getHeapDumps();
			if (dumps != null) {
				int size = dumps.size();
				for (int i=0; i<size; i++) {
					Object obj = dumps.get(i);
					if (obj instanceof TRCHeapDumpImpl) {
						ret.add(obj);
					}
				}
				return ret;
			}
		}
		return ret;
	}
	
	// called from a variety of places to set the local variable for resolving to the 
	// agent.
	boolean setAgentSelected(Object theObj)
	{
		// Cleared first so a false return never leaves an agent from an earlier selection behind.
		agentSelected = null;
		if (theObj instanceof TRCAgentProxy){
			agentSelected = (TRCAgentProxy)theObj;
		}
		else if (theObj instanceof TRCProcessProxy){
			List agentProxies = ((TRCProcessProxy)theObj).getAgentProxies();
			if (agentProxies.size() == 0)
			return false;
			// A process proxy resolves to its first agent proxy; one without agents is rejected.
			agentSelected = (TRCAgentProxy) agentProxies.get(0);
		}
		else if (theObj instanceof HeapDumpNavigatorItem){
			TRCHeapDump hd = (TRCHeapDump)((HeapDumpNavigatorItem)theObj).getData();
			agentSelected = hd.getProcess().getAgent().getAgentProxy();
		}
		else
		{
			return false;
		}
		return true;
		
	}	
	
	
	/**
	 * Creates the heap dump object matching the configured heap dump type,
	 * or null for an unknown type.
	 */
	IHeapDump  getHeapDumpObject(TRCHeapDump hd
    		, LeakbotExecutor executor) throws LeakAnalysisValidationException  {
		
		// "hprof" and "optHeap" files are opened and the dump with the matching id is taken from
		// them. "ibm", "svc" and "ibm390" take the id directly, the last two through the same
		// class. Any other type, including a missing option, returns null.
		String theType = getHeapDumpType();
		String theTypeArg = "-"+theType; //$NON-NLS-1$
		IHeapDump ret = null;
		
		String theTempDir = null;
		String theTempFile = null;
		
		
		theTempDir = LeakAnalysisUtil.createTempDir(hd).toString();

		theTempFile = makeFileName(hd);
		if (theTypeArg.equals("-hprof")) {
			
			HPROFHeapDumps heapDumps = new HPROFHeapDumps(executor, theTempFile, theTempDir);
			int id = hd.getId();  // id needs to match
			ret=heapDumps.getHeapDump(id);

		}
		else if (theTypeArg.equals("-ibm")) { //$NON-NLS-1$
    		
			IBMHeapDump IBMheapDump = new IBMHeapDump(executor, theTempFile, theTempDir, hd.getId() );	
			ret = IBMheapDump;
		}
		else if (theTypeArg.equals("-optHeap")) {

			OptHeapDumps optHeapDumps = new OptHeapDumps(executor, new String[] {theTempFile}, theTempDir);
			int id = hd.getId();
			
			ret = optHeapDumps.getHeapDump(id);
		}
		else if (theTypeArg.equals("-svc")) {
			IBMSVCHeapDump IBM390Dump = new  IBMSVCHeapDump(executor, theTempFile, theTempDir, hd.getId() );
			ret = IBM390Dump;
		}
		else if (theTypeArg.equals("-ibm390")) {
			IBMSVCHeapDump IBM390Dump = new  IBMSVCHeapDump(executor, theTempFile, theTempDir, hd.getId() );
			ret = IBM390Dump;
		}
		
		return ret;
	}

	

    
	private boolean loadHDForAgent(TRCAgentProxy agentProxy, TRCHeapDump hd
			, String viewToLaunch, boolean expandFromLCV) {
    	
		// A dump that already has references counts as expanded: true is returned and no job
		// starts.
		agentSelected = agentProxy;

		
		
		// CHECK REFERENCES
		
		if (hd.getReferences().size() > 0)
		{
			// this heap dump has already been expanded
			return true;
		}
		    
		    ArrayList alHeapDumps = new ArrayList();
		    	alHeapDumps.add((TRCHeapDumpImpl)hd);
	    		// doLoad always returns true, so this method returns true in every case.
	    		if (doLoad(alHeapDumps, viewToLaunch, expandFromLCV) == false) return false;
	
		return true;
    }
    

    
    /**
     * Blanks the node and process identification strings in the hierarchy context, filling in a
     * missing node or process proxy from the agent first; RAC heaps are left alone.
     */
    private void setProcessIdentificationStrings(HierarchyContext ctx) throws Exception{
    	
    	// nothing to do for heaps from RAC
    	if (isHeapFromRAC() == true) return;
    	
    	try{
        	if (ctx.getNode()==null)
    			ctx.setNode(ctx.getAgent().getAgentProxy().getProcessProxy().getNode());
        	if (ctx.getProcessProxy() == null) 
        		ctx.setProcessProxy(ctx.getAgent().getAgentProxy().getProcessProxy());
        	
    		ctx.getNode().setName("");
    		ctx.getNode().setIpAddress("");
    		ctx.getNode().setRuntimeId("");
    		ctx.getProcessProxy().setName("");
    	} catch (Exception e) {
    		throw e;
		}
		
		
    }
    
    /////////////////////////
    // SET THE PROCESS STRINGS BACK TO THE IMPORT ONES
    /////////////////////////

    private void resetProcessIdentificationStrings(HierarchyContext ctx){
    	
    	
    	
    	// Restores the import placeholder names for host, address, process and node id; RAC heaps
    	// are skipped as in setProcessIdentificationStrings.
    	if (isHeapFromRAC() == true) return;

    	ctx.getNode().setName(Messages.getString("LeakbotConverter.STR_HD_IMPORT_HOST_NAME"));
		ctx.getNode().setIpAddress(Messages.getString("LeakbotConverter.STR_HD_IMPORT_IP_ADDRESS"));
		ctx.getProcessProxy().setName(Messages.getString("LeakbotConverter.STR_HD_IMPORT_PROCESS_NAME"));
		ctx.getNode().setRuntimeId(Messages.getString("LeakbotConverter.STR_HD_IMPORT_NODE_ID"));
    }
    
    
    /**
     * Acts only on a selection of at most one element. An agent or process proxy only sets
     * agentSelected; a navigator heap dump item also starts the load with no view to launch.
     */
    public void run() {
    	
    	Iterator it = fselection.iterator();
    	if (fselection.size() > 1) return;
  
    	
        while (it.hasNext()) {
        	Object o = it.next();
        	if (setAgentSelected(o) != true)

        	continue;
        	if (o instanceof HeapDumpNavigatorItem)
        	{
	        	loadHDForAgent(agentSelected, 
	        			(TRCHeapDump)((HeapDumpNavigatorItem)o).getData(), null, false);
	        	
        	}
        }
    }
    
    
    
    
    /**
     * A RAC dump without references maps to the same base name in the local RAC copy directory, so
     * "/remote/dir/heap.phd" becomes that directory plus "heap.phd". Any other dump uses its name
     * as stored.
     */
    private String makeFileName(TRCHeapDump hd) throws LeakAnalysisValidationException {
    	String theTempFile = null;
		String fileName = null;
  
        File f = new File(hd.getName()); 
			
			if (isHeapFromRAC() == true
					&& hd.getReferences().size() == 0)
			{
				// use the local copy of the RAC heap dump file
				String theName = f.getName();
				theTempFile = LeakAnalysisUtil.getLocalRACHeapDumpFileDir(hd)
							.append(theName).toOSString();
				fileName = theTempFile;

			}
			else
			{
				fileName = hd.getName();
			}
    	
		return fileName;
    	
    }
    
 //-------------------------------------------------------------------
    private boolean isHeapFromRAC() {
		// The first HEAP_FILE_SOURCE option found across the agent's configurations decides: "RAC"
		// gives true, any other value false. No such option gives false.
		boolean foundConfig = false;
		boolean foundOption = false;
    	
    	for (Iterator i=agentSelected.getConfigurations().iterator();
				i.hasNext() && !foundConfig;) {
			TRCConfiguration config = (TRCConfiguration)i.next();
			EList options = config.getOptions();
			if (options != null) {
				for (Iterator j=options.iterator();
							j.hasNext() && !foundOption;) {
					TRCOption option = (TRCOption) j.next();
					if (option.getKey().equals("HEAP_FILE_SOURCE")) { //$NON-NLS-1$
						if (option.getValue().equals("RAC")) { //$NON-NLS-1$
							return true;
						}
						else
						{
							return false;
						}
					}
				}
			}
		}
		return false;
    	
    }
    
    /**
     * Later checks override earlier ones: "hprof" and "tcmxml" give true, and every other type,
     * known or not, gives false because Boolean.valueOf("") is false.
     */
    boolean multipleHeapsInFile() {
	      String theTypeArg = "-"+getHeapDumpType(); //$NON-NLS-1$

	      String ret = "";
	      ret = (theTypeArg.equals("-svc"))?"false":""; //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
	      ret = (theTypeArg.equals("-ibm"))?"false":ret; //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
	      ret = (theTypeArg.equals("-hprof"))?"true":ret; //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
	      ret = (theTypeArg.equals("-optHeap"))?"false":ret; //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
	      ret = (theTypeArg.equals("-ibm390"))?"false":ret; //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
	      ret = (theTypeArg.equals("-tcmxml"))?"true":ret; //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
	      
	      return Boolean.valueOf(ret).booleanValue();
    }
    
    public void run(IAction action) {
    	run();
    }
    
    /**
     * Reads HEAP_FILE_TYPE from the configuration named __JVMPI__. If none has that name, config
     * is left at the last configuration iterated and its options are read instead. Null means no
     * configurations or no such option.
     */
    private String getHeapDumpType() {
    	TRCConfiguration config = null;
    	String ret = null;
    	for (Iterator i = agentSelected.getConfigurations().iterator(); i.hasNext();) {
    		config = (TRCConfiguration) i.next();
    		if ("__JVMPI__".equals(config.getName())) { //$NON-NLS-1$
    			break;
    		}
    	}
    	if (config != null) {
    		for (Iterator j = config.getOptions().iterator(); j.hasNext();) {
    			TRCOption option = (TRCOption) j.next();
    			if (option.getKey().equals("HEAP_FILE_TYPE")) { //$NON-NLS-1$
    				ret = option.getValue();
    				break;
    			}
    		}
    	}
    	return ret;
    }
    

//////////////////////////////////
// Put a heap dump that has been corrupted by a cancel back to its original state				
//////////////////////////////////

    private void restoreHeapDumpState() {

			// For RAC sources every dump name loses its path before both dumps are cleared with
			// status updates and the original dump list is emptied.
			boolean racFederated = isHeapFromRAC();
			//  go thru and strip the paths from the file names
			for (Iterator i = ((TRCProcess)agentSelected.getAgent().getProcess()).getHeapDumps().iterator();
						i.hasNext();) {
				TRCHeapDump hd = (TRCHeapDump)i.next();
				if (racFederated == true)
					hd.setName(getHeapDumpName(hd));
			}
			
			// put back the heap dumps
			checkClearHeapDump(this._heapDumpToAbbrv, true);
			checkClearHeapDump(this._heapDumpToExpand, true);
			_origHeapDumps.clear();
	}

	
    
    
	
	/**
	 * Trims the name and keeps only its last path element, so " /a/b/heap.hprof " becomes
	 * "heap.hprof"; a null dump gives null.
	 */
	private String getHeapDumpName(TRCHeapDump hd){ 
		String ret = null;
		
		if (hd == null) return ret;

		ret = hd.getName();
		File theNewFile = null;
		ret = ret.trim();
		theNewFile = new File(ret);
		ret = theNewFile.getName();
		return ret;
	}
	
	
	// selectionChanged required by IObjectActionDelegate interface
    public void selectionChanged(IAction action, ISelection selection) {
        // A null action or selection leaves both the enabled state and the stored selection
        // unchanged.
        if(action==null||selection==null) return;

        if(selection instanceof IStructuredSelection) 
        {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection; 
	        action.setEnabled(getEnableStateForSelection(structuredSelection));
	        setSelection(structuredSelection);
        }
        else {
            // A non-structured selection disables the action and stores an empty selection, so run
            // finds nothing to load.
            action.setEnabled(false);
            setSelection(StructuredSelection.EMPTY);
        }
    }
    
    
    /**
     * An element that is none of the three types reuses the agent from the previous element. Any
     * element without an agent, with no dumps, or whose dumps all have references disables the
     * action. An empty selection enables it.
     */
    public boolean getEnableStateForSelection(IStructuredSelection selection)
    {
    	Iterator it = selection.iterator();
    	TRCAgentProxy proxy = null;
        while (it.hasNext()) {
        	Object obj = it.next();
    		if (obj instanceof TRCAgentProxy){
    			proxy = (TRCAgentProxy)obj;
    		}
    		
    		if (obj instanceof TRCProcessProxy){
    			List agentProxies = ((TRCProcessProxy)obj).getAgentProxies();
    			if (agentProxies.size() == 0)
    			return false;
    			proxy = (TRCAgentProxy) agentProxies.get(0);
    		}
    		if (obj instanceof HeapDumpNavigatorItem)
    		{
    			proxy = ((TRCHeapDump)((HeapDumpNavigatorItem)obj).getData()).getProcess().getAgent().getAgentProxy();
    		}
    		if (proxy == null) return false;
    		
    		ArrayList dumps = getHeapDumps(proxy);
    		if (dumps.size() == 0) return false;
    		
    		// enabled if there is at least 1 hd without refs
    		int countRefed = 0;
    		for (Iterator i=dumps.iterator(); i.hasNext();) {
    			TRCHeapDump theDump = (TRCHeapDump)i.next();
    			if (theDump.getReferences().size() > 0)
    				countRefed = countRefed + 1;
    		}
    		if (countRefed == dumps.size())
    			return false;
        	
        }
        
        return true;
    	
    	
    }
    

 	public void setSelection(IStructuredSelection selection) {
    	fselection = selection;
  	}
     
    /**
     * The action shows no label text of its own.
     */
    public String getText() {
    	return "";
    }
    
    /**
     * Every instance registers the help context, including the helper instances built inside the
     * manager.
     */
    public HeapDumpLoadReferences() {
    	LeakbotUIPlugin.setHelp(this, LeakbotUIPlugin.makeHelpString("load_object_references")); //$NON-NLS-1$
    }
    
    
    /**
     * The job runs under a scheduling rule built from the dump's process. getResult does not wait
     * for the job, its value is ignored, and true is always returned.
     */
    private boolean doLoad(ArrayList hdList, String viewToLaunch, boolean expandFromLCV){    

			String jobname = Messages.getString("HeapDumpLoadReferences.STR_EXPANDING_HEAP_DUMP"); //$NON-NLS-1$
			LoadHeapDumpsJob loadHeapDumpsJob = new LoadHeapDumpsJob(this, jobname, viewToLaunch, hdList, expandFromLCV);


			// start listener
			loadHeapDumpsJob.startListener();
			
	    		final TRCProcess proc = ((TRCHeapDump)hdList.get(0)).getProcess();
	            LeakActionRule rule = new LeakActionRule(proc);
	            loadHeapDumpsJob.setRule(rule);
				loadHeapDumpsJob.schedule(0);

				loadHeapDumpsJob.getResult();

					return true;

		}   	   
    

    //  called by LoadHeapDumps, LoadHeapDump to clean out, though does not cancel 
    
	public static void checkClearHeapDump(TRCHeapDump dump, boolean bPruneWithCancel) {
		// A null dump returns at once. Otherwise the loop spins, yielding, until
		// HeapDumpClearTrace is unlocked, tracing every 1000 passes.
		if (dump == null) return;
		int waitPasses = 0;
		Display.getDefault();
		
		// wait until the trace is no longer locked
		while (HeapDumpClearTrace.isLocked()){
			Thread.yield();
			waitPasses ++;
			if (waitPasses%1000==0) {
				StringBuffer theBuff = new StringBuffer();
				theBuff.append("waiting ");
				theBuff.append(waitPasses);
				LeakTraceUtil.trace(theBuff.toString());
			}
			Thread.yield();
		}
		// While the clear runs the entry is INFO with code 999, which expandInProcess does not
		// count as expanding and resolveMultipleExpand will not cancel.
		if (bPruneWithCancel){
			Status priorStat = HeapDumpLoadReferences.HeapDumpInProgressMgr.findExpandStatus(dump);
			boolean wasWarning = (priorStat != null && priorStat.getSeverity() == IStatus.WARNING);
			HeapDumpLoadReferences.HeapDumpInProgressMgr.setExpandStatus(dump, IStatus.INFO
					, 999, null);
			HeapDumpClearTrace.clearHeapDump(dump);
			
			// Afterwards the code goes to 0. A WARNING set by resolveMultipleExpand survives the
			// clear, and every other severity becomes OK. The severity is read before the
			// clear marks the entry INFO.
			HeapDumpLoadReferences.HeapDumpInProgressMgr.setExpandStatus(dump
					, 
					(wasWarning?IStatus.WARNING:IStatus.OK), 0, null);
		}
	}

}
