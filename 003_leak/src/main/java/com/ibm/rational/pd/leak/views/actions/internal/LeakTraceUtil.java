package com.ibm.rational.pd.leak.views.actions.internal;

import com.ibm.rational.pd.leak.models.leak.LeakHeapDump;
import com.ibm.rational.pd.leak.models.leak.TRCLeakCandidateProcess;
import com.ibm.rational.pd.leak.models.leak.TRCLeakCandidateRun;
import com.ibm.rational.pd.leak.models.leak.TRCLeakGroupRegion;
import com.ibm.rational.pd.leak.models.leak.TRCLeakLeafRegion;
import com.ibm.rational.pd.leak.ui.Messages;
import com.ibm.rational.pd.leak.ui.internal.actions.HeapDumpNavigatorExtension;
import com.ibm.rational.pd.leak.ui.internal.actions.LeakActionJobListener;
import com.ibm.rational.pd.leak.ui.internal.actions.LeakActionRule;
import com.ibm.rational.pd.leak.ui.views.adapter.internal.LeakCandidatesPage;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.hyades.models.hierarchy.AbstractTRCProcess;
import org.eclipse.hyades.models.hierarchy.TRCAgent;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.hierarchy.TRCCollectionMode;
import org.eclipse.hyades.models.hierarchy.TRCConfiguration;
import org.eclipse.hyades.models.hierarchy.TRCNode;
import org.eclipse.hyades.models.hierarchy.TRCOption;
import org.eclipse.hyades.models.hierarchy.TRCProcessProxy;
import org.eclipse.hyades.models.hierarchy.impl.TRCAgentProxyImpl;
import org.eclipse.hyades.models.hierarchy.impl.TRCProcessProxyImpl;
import org.eclipse.hyades.models.trace.TRCHeapDump;
import org.eclipse.hyades.models.trace.TRCProcess;

/**
 * Static helpers around the LeakCandidates agent of a process. The candidate list and the key it
 * was built for are cached in static fields shared by all callers, so calls are expected on one
 * thread.
 */
public class LeakTraceUtil
{
    /**
     * Working list filled by getLeakCandidates. It is appended to, so it is cleared before each
     * refill; leakers is the array copied from it and handed to callers.
     */
    static private ArrayList  tmpList         = new ArrayList ();

    static private Object   []  leakers         = null;

    /**
     * Cache key of the current leakers: the resource URI plus the analysis ID. Both are reset to
     * empty when no candidates are found, so any non-empty URI compares different on the next
     * call.
     */
    private static String       _resourceID        = new String("");
    private static String       _currentAnalysisID = new String("");
   
    private static LeakActionRule  _rule         = null;
    
    private static LeakActionJobListener _jobListener = null;
    /**
     * Joins the parts of analysis IDs and heap dump item IDs, e.g. "3_@_7_@_50".
     */
    public static final String ITEM_ID_SEPARATOR = "_@_";
	
	/**
	 * Returns the cached candidates unless currentIsDirty reports a change, in which case they are
	 * rebuilt. Only the first non-proxy LeakCandidates agent in the process counts. When there are
	 * none, this returns an empty array and clears the cache.
	 */
	static public Object [] getAllLeakCandidates( EObject mofObj)
	{
	    boolean processProxyChanged = false;
	    boolean haveCandidates      = false;

		if( (mofObj != null) && (mofObj instanceof TRCAgentProxy)){
			TRCAgentProxy mofAgentProxy = (TRCAgentProxy) mofObj;
			EList aggents = mofAgentProxy.getProcessProxy().getAgentProxies();

			for( int i=0;i<aggents.size();i++ ){
				TRCAgentProxy agg = (TRCAgentProxy) aggents.get(i);
				if (agg.eIsProxy())
					continue;
				
				String agtype = agg.getType();
				if(agtype.equals("LeakCandidates")){

				    haveCandidates = true;
				    // Compares the resource of mofObj, and the heap dump ids and threshold of
				    // agg's run, against the cached key.
				    processProxyChanged = currentIsDirty(mofObj, agg);
				    if(processProxyChanged == true){
				        
					tmpList.clear();
					
					// The cache must be cleared before the refill because getLeakCandidates only
					// appends. On failure the reset below runs.
					if(!getLeakCandidates(agg, true)) {
					    haveCandidates = false;
					    break;
					}

					leakers = new Object[tmpList.size()];
					tmpList.toArray(leakers);
					
					// With no resource, the previous _resourceID is kept.
					if (mofObj.eResource() != null) {
						_resourceID = mofObj.eResource().getURI().toString();
					}

					// let the heap dump navigator extension know the current agent
					HeapDumpNavigatorExtension.setContributors(agg);
				    }// end of if processProxyChanged == true
				    // Stop at the first LeakCandidates agent whether or not the cache was rebuilt.
				    break;
				}// end of if  agent type is LeakCandidates
			}// end of for 
		}// end of if mofObj is proxyAgent

		// Reached when mofObj is not an agent proxy, has no LeakCandidates agent, or that agent
		// yields no top-level candidate.
		if(!haveCandidates){
		    tmpList.clear();
		    leakers = null;
		    leakers = new Object [0];
		    _resourceID        = new String("");
		    _currentAnalysisID = new String("");
		}

		return leakers;
		
	}

	/*
	 * Make a string out of current heap dump id combination and threshold value
	 * Compare that string with a cached value
	 * Return true if the two values are different
	 * 
	 */
	private static boolean currentIsDirty(EObject mofObj, TRCAgentProxy agentProxy)
	{
	    // Defaults to dirty. A missing resource or missing heap dump ids therefore always forces a
	    // rebuild.
	    boolean isDirty = true;
	    
	    Resource leakRes = mofObj.eResource(); 
	    if(leakRes != null){
		String currentResourceID = leakRes.getURI().toString();
		// it the resources are diferent mark the current as dirty
		if(_resourceID.compareTo(currentResourceID) != 0){
		    isDirty = true;
		    return isDirty;
		}

		int [] ret = getHeapDumpIdsFromAnalysis(agentProxy);
		if(ret != null){
		    Integer currentHdp1 = new Integer(ret[0]);
		    Integer currentHdp2 = new Integer(ret[1]);
		
		    Integer currentThreshold  = new Integer(getThresholdValFromAnalysis(agentProxy));
		
		    // Built the same way as in getLeakCandidates (threshold times 100, truncated) so equal
		    // analyses give equal strings. For ids 3 and 7 and threshold 0.5 the result is
		    // "3_@_7_@_50".
		    String currAnalysisIDStr = formatAnalysisID( currentHdp1.toString(),  currentHdp2.toString(), currentThreshold.toString());
		    if(_currentAnalysisID.compareTo(currAnalysisIDStr) != 0){
			isDirty = true;
		    }
		    else{
			isDirty = false;
		    }
		}
	    }// end of if leakres != null

	    return isDirty;
	}
	
	/*
	 * Get the top level leak candidates into tmpList when needCandidates is set
	 * Return false if there are none
	 */
	static private boolean getLeakCandidates(TRCAgentProxy mofAgentProxy, boolean needCandidates)
	{

		// Only the first run is examined. A top-level candidate is a leaf region with no enclosing
		// region and a positive offline rank, or a group region with a positive offline rank.
		if( mofAgentProxy.getType().equals("LeakCandidates") && (mofAgentProxy.getAgent().getProcess() != null)){
		    AbstractTRCProcess mofProc = mofAgentProxy.getAgent().getProcess();
			if(mofProc !=null)
				if ( mofProc instanceof TRCLeakCandidateProcess )
				{
					TRCLeakCandidateProcess mofAgentProc = (TRCLeakCandidateProcess) mofProc;
					EList runs = mofAgentProc.getRun();
					if (runs.isEmpty()) {
						return false;
					}
					
					TRCLeakCandidateRun mofRun = getFirstRun(runs);
					EList leaks2 = mofRun.getLeakEntry();
					
					if( leaks2.isEmpty()){
					    return false;
					}
					// Let's first test if we can find at least one top level candidate
					Iterator iter2 = leaks2.iterator();
					// First pass: stop at the first top-level candidate, so that an empty result
					// is reported without copying anything.
					int gotTopLevelCandidate = 0;
					while( iter2.hasNext() && gotTopLevelCandidate == 0)
					{
					   
					    Object ob = null;
					    ob = iter2.next();
					    
					    if( ob instanceof com.ibm.rational.pd.leak.models.leak.TRCLeakLeafRegion)
					    {
						if( ((TRCLeakLeafRegion)ob).getEnclosingRegion() == null )
						{
						    if(((com.ibm.rational.pd.leak.models.leak.TRCLeakLeafRegion)ob).getOfflineRank() > 0.0)
						    {
							gotTopLevelCandidate = 1;
						    }
						}
							    
					    }
					    else if(ob instanceof com.ibm.rational.pd.leak.models.leak.TRCLeakGroupRegion)
					    {
						if(((com.ibm.rational.pd.leak.models.leak.TRCLeakGroupRegion)ob).getOfflineRank() > 0.0)
						{
						    gotTopLevelCandidate = 1;
						}
					    }
					}

					// If we didn't find any top level candidates
					if(gotTopLevelCandidate == 0)
					{
					    return false;
					}

					// With needCandidates false, tmpList and _currentAnalysisID are left untouched
					// and only the check runs.
					if(needCandidates) {

					    // Second pass filters the copy in place. Entries that are neither leaf nor
					    // group regions are kept.
					    tmpList.addAll(leaks2);
		
					    Iterator iter = tmpList.iterator();
					    Object ob = null;
					    
					    while(iter.hasNext())
					    {
						ob = iter.next();
					    
						boolean shouldRemove  = false;
					
						if( ob instanceof com.ibm.rational.pd.leak.models.leak.TRCLeakLeafRegion)
						{
						    if (((TRCLeakLeafRegion) ob).getEnclosingRegion() == null) {
							if(((com.ibm.rational.pd.leak.models.leak.TRCLeakLeafRegion)ob).getOfflineRank() <= 0.0)
							{
							    shouldRemove = true;
							}
						    }
							else {
								// not a top level candidate ... delete
								shouldRemove = true;
							}
					    
						} else if(ob instanceof com.ibm.rational.pd.leak.models.leak.TRCLeakGroupRegion){
						    shouldRemove = ((com.ibm.rational.pd.leak.models.leak.TRCLeakGroupRegion)ob).getOfflineRank() <= 0.0;
						}
							    
						if(shouldRemove){
						    // Removal goes through the iterator because the list is modified while
						    // it is traversed.
						    iter.remove();
						}
					    }
					    

						// The analysis ID is only updated when both heap dumps exist; otherwise
						// the previous value stays.
						LeakHeapDump lhd1 = mofRun.getHeapDump1();
						if (lhd1 != null)
						{
							Integer currentHdp1 = new Integer(lhd1.getId());
							LeakHeapDump lhd2 = mofRun.getHeapDump2();
							if (lhd2 != null) {
								Integer currentHdp2 = new Integer(lhd2.getId());
								// The threshold fraction is scaled and truncated, e.g. 0.255
								// becomes 25.
								int threshold = (int) (mofRun.getThreshold() * 100.0);
								Integer currentThreshold = new Integer(
										threshold);
								_currentAnalysisID = formatAnalysisID(
										currentHdp1.toString(), currentHdp2
												.toString(), currentThreshold
												.toString());
							}
						}

					}
					
					return true;
					
				}else // if mofProc is not a leak candidate process
				{
				return false;
				}
			else // if mofProc != null
				return false;
		}// end of if mofAgentProxy is LeakCandidates
			
		return false;
	}
	
	private static TRCLeakCandidateRun getFirstRun(EList runs)
	{
	
	    // Returns null for a null or empty list.
	    if(runs != null) {
		if(runs.size() > 0 ){
		    Object ob = runs.get(0);
		    return ((TRCLeakCandidateRun)ob);
		}
	    }
		
	    return null;
	}
	
	
	/*
	 * return array of heap dumps ids or null if an error
	 */
	public static int [] getHeapDumpIdsFromAnalysis(TRCAgentProxy mofAgentProxy)
	{
		
	    // -1 marks a missing id. The result is null unless both ids are non-negative.
	    int hp1 = -1;
	    int hp2 = -1;
	    
		TRCLeakCandidateRun mofRun = getLeakCandidateRun(mofAgentProxy);
		LeakHeapDump lhd1 = null;
		if(mofRun != null)
			lhd1 = mofRun.getHeapDump1();
		if (lhd1 != null){
		    hp1 = lhd1.getId();
			LeakHeapDump lhd2 = mofRun.getHeapDump2();
			if (lhd2 != null)
			    hp2 =lhd2.getId();
		}
		 if( (hp1 >=0) && (hp2 >= 0))
			 return new int[]{hp1, hp2};
		 else
			return null;
	}
	
	public static int getThresholdValFromAnalysis(TRCAgentProxy mofAgentProxy)
	{
		// Same scaling as the analysis ID, e.g. 0.05 becomes 5. Returns -1 when there is no run.
		TRCLeakCandidateRun mofRun = getLeakCandidateRun(mofAgentProxy);
		if(mofRun != null)
		    return (int) (mofRun.getThreshold() * 100.0);
		else
		    return -1;
	}
	
	private static TRCLeakCandidateRun getLeakCandidateRun(TRCAgentProxy mofAgentProxy)
	{

		// Goes from any agent of the process to its LeakCandidates agent, then to the first run of
		// that agent's process.
		TRCAgentProxy mofCandidatesAgentProxy_ = getLeakCandidateAgent(
				(EObject) mofAgentProxy);
		
		if(mofCandidatesAgentProxy_ == null) return null;
		
		AbstractTRCProcess mofProc = mofCandidatesAgentProxy_.getAgent().getProcess();

		if( (mofProc != null) && (mofProc instanceof TRCLeakCandidateProcess) ){
			EList runs = ((TRCLeakCandidateProcess) mofProc).getRun();
			
			return getFirstRun(runs);
		}

		return null;
	}
	
	/*
	 * Ask the agent for the leak candidates 
	 * check if we can get them
	 */
	static public boolean hasLeakCandidates( EObject mofObj)
	{		
		// Check only: passing false leaves the cached candidates and key unchanged. Only the first
		// non-proxy LeakCandidates agent is checked.
		if( (mofObj != null) && (mofObj instanceof TRCAgentProxy)){
			TRCAgentProxy mofAgentProxy = (TRCAgentProxy) mofObj;
			EList aggents = mofAgentProxy.getProcessProxy().getAgentProxies();

			for( int i=0;i<aggents.size();i++ ){
				TRCAgentProxy agg = (TRCAgentProxy) aggents.get(i);
				if (agg.eIsProxy())
					continue;
				
				String agtype = agg.getType();
				if(agtype.equals("LeakCandidates")){
					return getLeakCandidates(agg, false);
				}

			}// end of for
		}// if mfOBJ != null
		
		return false;
	}
	

	
	static public int getNumHeapDumps(TRCAgentProxyImpl mofAgentProxy)
	{

		EList agentProcList;
		TRCProcessProxyImpl mofProcPr;
		
		// The container must be a TRCProcessProxyImpl, or the cast throws. The count comes from
		// the first sibling whose non-proxy TRCProcess belongs back to the given agent proxy; 0 if
		// none matches.
		mofProcPr = (TRCProcessProxyImpl) (mofAgentProxy.eContainer()); 
		agentProcList = mofProcPr.getAgentProxies();
		
		AbstractTRCProcess mofProc =null;
		EList heapDumps = null;

		// loop throuth the list of procs and look for the one from input mofAgentProxy
		Iterator iter = agentProcList.iterator();
		
		while( iter.hasNext()){
			TRCAgentProxy mfAgProx = (TRCAgentProxy)iter.next();
			if(mfAgProx.getAgent() == null) continue;
			mofProc = mfAgProx.getAgent().getProcess();
			if( !(mofProc instanceof TRCProcess)) continue;
				if(mofProc.eIsProxy())
					continue;
			
			Object loopProxy = mofProc.getAgent().getAgentProxy();
			
			if( loopProxy.equals(mofAgentProxy)){ // lets cat the heap dumps
				heapDumps = ((TRCProcess) mofProc).getHeapDumps();
				if(heapDumps != null) return heapDumps.size();
				else return 0;
			}
		}
	
		return 0;
	}
	
	
	/**
	 * Check if the process proxy has exactly one agent with at least 2 heap dumps associated
	 * @param proxyPr
	 * @return true if exactly one agent has at least 2 heap dumps,
	 * false otherwise
	 */
	 
	static public boolean canEnableActionOnProcess(TRCProcessProxy proxyPr)
	{
		
		EList agentProxy = proxyPr.getAgentProxies();
		int numOk = 0;
		int numDumps = 0;
		for( int i=0;i<agentProxy.size();i++ ){
			TRCAgentProxy arg = (TRCAgentProxy) agentProxy.get(i);
			numDumps = getNumHeapDumps((TRCAgentProxyImpl) arg);
			if(numDumps >= 2)
			    numOk++;
			// A second agent with two or more dumps makes the answer false, so there is no need to
			// scan further.
			if(numOk > 1)
			    return false;
		}
		
		return numOk == 1;
	}
		
	static public void getHeapDumpsForAgent(TRCAgentProxy agProx, ArrayList dumps)
	{

		EList agentProcList;
		TRCProcessProxyImpl mofProcPr;

		// The caller's list is cleared first. Unlike getNumHeapDumps, every matching sibling's
		// dumps are appended, not just the first.
		dumps.clear();
		mofProcPr = (TRCProcessProxyImpl) (agProx.eContainer()); 
		agentProcList = mofProcPr.getAgentProxies();
		
		TRCProcess mofProc =null;
		EList heapDumps = null;

		// loop threw the list of procs and look for the one from input mofAgentProxy
		Iterator iter = agentProcList.iterator();
		
		int i = 0;
		while( iter.hasNext()){
			TRCAgentProxy mfAgProx = (TRCAgentProxy)iter.next();
			if(mfAgProx.getAgent() == null) continue;
			AbstractTRCProcess prc = mfAgProx.getAgent().getProcess();
			if( !(prc instanceof TRCProcess)) continue;
			mofProc = (TRCProcess)prc;
				if(mofProc.eIsProxy())
					continue;
			Object loopProxy = mofProc.getAgent().getAgentProxy();
			
			if( loopProxy.equals(agProx)){
				heapDumps = mofProc.getHeapDumps();
				if(heapDumps != null){
					dumps.addAll(heapDumps);
				}		
					
			}
		}
	
	}
	
	/*
	 * Build the analysis run id out of the heap dump ids and the threshold
	 */
	static public String formatAnalysisID(String hpid1, String hpid2, String threshold)
	{
	    // E.g. ("3", "7", "50") gives "3_@_7_@_50". The result is also traced.
	    StringBuffer strBuf = new StringBuffer();
	    
	    strBuf.append( hpid1 ).append(ITEM_ID_SEPARATOR).append(hpid2).append(ITEM_ID_SEPARATOR).append(threshold);

	    String analysisIDStr = strBuf.toString();

	    trace("analysisIDStr ->" + analysisIDStr);
	    return analysisIDStr;
	}
	
	
	public static String makeHDString(TRCHeapDump hd)
	{
	    return Messages.format("LeakTraceUtil.STR_NAV_ITEM_TEXT", new Object[]{new Integer(hd.getId()), hd.getName() } );	  
	}
	
	public static String makeHDString(LeakHeapDump hd)
	{
	    return Messages.format("LeakTraceUtil.STR_NAV_ITEM_TEXT", new Object[]{new Integer(hd.getId()), hd.getName() } );	  
	}
	
	
	public static String createHeapDumpItemId(int pid, String agentRuntimeId, int heapDumpId )
	{
	    // E.g. (2, "agent", 5) gives "2_@_agent_@_5".
	    return new StringBuffer().append(new Integer(pid).toString()). append(LeakTraceUtil.ITEM_ID_SEPARATOR).
		append(agentRuntimeId).         append(LeakTraceUtil.ITEM_ID_SEPARATOR).
		append(new Integer(heapDumpId).toString() ).toString();
	}

	public static TRCAgentProxy getLeakCandidateAgent(EObject leakObject) {

		
		// Returns null if no agent is found for leakObject, if it has no process proxy, or if no
		// non-proxy LeakCandidates agent exists. Otherwise the first one is returned.
		TRCAgentProxy mofAgentProxy = LeakCandidatesPage
				.findAgentObject(leakObject);
		if (mofAgentProxy == null)
			return null;
		TRCProcessProxy pProxy = mofAgentProxy.getProcessProxy();
		if (pProxy == null)
			return null;

		EList aggents = pProxy.getAgentProxies();

		for (int i = 0; i < aggents.size(); i++) {
			TRCAgentProxy agg = (TRCAgentProxy) aggents.get(i);
			if (agg.eIsProxy())
				continue;

			if (agg.getType().equals("LeakCandidates"))
				return agg;
		}

		return null;

	}
	/*
	* Given a mofObj which can be an agenProxy or a process proxy return 
	* profile agent which was used as the data source.
	* The methos expects the process to have either an leak candidates analyze or a profiler agent with leak candites
	* The agent to be active
	*/	
	public static TRCAgentProxy getActiveAgent(Object mofObj){

		TRCAgentProxy mofAgentProxy = null;
		TRCProcessProxy mofProcess = null;
		
		// get the process proxy from the input obj 
		if (mofObj instanceof TRCAgentProxy) {
			TRCAgentProxy inputAgentProxy = (TRCAgentProxy) mofObj;
                
           // get the process which owns the agent     
			if (inputAgentProxy.getType().equals("LeakCandidates")) {
				mofProcess = inputAgentProxy
						.getProcessProxy();
			}
			// A Profiler agent passed in directly is returned if it has leak information, without
			// checking isActive.
			if (inputAgentProxy.getType().equals("Profiler")){
				if(agentHasLeakInformation(inputAgentProxy))
					mofAgentProxy = inputAgentProxy;
			}
		} else if (mofObj instanceof TRCProcessProxy) {
			mofProcess = (TRCProcessProxy) mofObj;
		}

		// For a LeakCandidates agent or a process proxy, the first active Profiler sibling with
		// leak information is returned. Other inputs give null.
		if (mofProcess != null && mofAgentProxy == null) {

			// look for an agent of type profiler which has the right heap
			// information
			EList aggents = mofProcess.getAgentProxies();

			for (int i = 0; i < aggents.size(); i++) {
				TRCAgentProxy tmpMofAgentProxy = (TRCAgentProxy) aggents
						.get(i);

				if (tmpMofAgentProxy == null
						|| tmpMofAgentProxy.eIsProxy())
					continue;

				if (tmpMofAgentProxy.getType().equals("Profiler")) {
					if(agentHasLeakInformation(tmpMofAgentProxy)){
						if(tmpMofAgentProxy.isActive()){
							mofAgentProxy = tmpMofAgentProxy;
							break;
						}
					}
				}
			}

		}
		return mofAgentProxy;
	}
	
	/**
	 * The process proxy an agent, agent proxy or node belongs to: for a node, its first resolved
	 * process proxy that is monitored, else its first resolved one; a process proxy is returned
	 * as it is. Null for anything else, or when there is none.
	 */
	public static EObject findProcessForAgentOrNode(EObject mofObj)
	{
		if (mofObj instanceof TRCAgent)
			mofObj = ((TRCAgent) mofObj).getAgentProxy();
		if (mofObj instanceof TRCAgentProxy)
			return ((TRCAgentProxy) mofObj).getProcessProxy();
		if (mofObj instanceof TRCProcessProxy)
			return mofObj;
		if (mofObj instanceof TRCNode) {
			TRCProcessProxy first = null;
			Iterator iter = ((TRCNode) mofObj).getProcessProxies().iterator();
			while (iter.hasNext()) {
				TRCProcessProxy process = (TRCProcessProxy) iter.next();
				if (process == null || process.eIsProxy())
					continue;
				if (isMonitoredProcess(process))
					return process;
				if (first == null)
					first = process;
			}
			return first;
		}
		return null;
	}
	
	/**
	 * The profiler agent of the process, the one that captures its heap dumps: the first
	 * resolved "Profiler" agent proxy that is monitored, else the first resolved one. Null for a
	 * null process or one without a profiler agent.
	 */
	public static TRCAgentProxyImpl findAgent(TRCProcessProxy process)
	{
		if (process == null)
			return null;
		TRCAgentProxyImpl first = null;
		Iterator iter = process.getAgentProxies().iterator();
		while (iter.hasNext()) {
			TRCAgentProxy agentProxy = (TRCAgentProxy) iter.next();
			if (!(agentProxy instanceof TRCAgentProxyImpl) || agentProxy.eIsProxy()
					|| !"Profiler".equals(agentProxy.getType()))
				continue;
			if (agentProxy.isMonitored())
				return (TRCAgentProxyImpl) agentProxy;
			if (first == null)
				first = (TRCAgentProxyImpl) agentProxy;
		}
		return first;
	}
	
	/**
	 * A process is monitored while one of its resolved agents is, that is while its data is being
	 * collected, so heap dumps can be asked for.
	 */
	public static boolean isMonitoredProcess(TRCProcessProxy process)
	{
		if (process == null)
			return false;
		Iterator iter = process.getAgentProxies().iterator();
		while (iter.hasNext()) {
			TRCAgentProxy agentProxy = (TRCAgentProxy) iter.next();
			if (agentProxy != null && !agentProxy.eIsProxy() && agentProxy.isMonitored())
				return true;
		}
		return false;
	}

	public static void trace ( String msg )
	{
	    
	    if ( LeakbotDebugConfig.TRACE_UI ) {
		Calendar current = Calendar.getInstance();
		String currTime = DateFormat.getTimeInstance().format( current.getTime() );
		currTime = " (" + currTime + ")";
		// Printed as "** (time)msg" only when TRACE_UI is set.
		System.out.println( "** " + currTime + msg);
	    }
	}
	
	public static TRCAgent getTraceAgent(Object mofObj)
	{
		TRCProcessProxy proc = null;
		
		if( mofObj instanceof TRCAgentProxy){
			proc = ((TRCAgentProxy) mofObj).getProcessProxy();
		}else if( mofObj instanceof TRCProcessProxy){
			proc = (TRCProcessProxy) mofObj;
		}
		
		if(proc == null) return null;
		
		// Matched by agent name, not type. The first match wins.
		Iterator iter = proc.getAgentProxies().iterator();
		TRCAgentProxy trcAgent = null;
		
		while(iter.hasNext()){
			trcAgent = (TRCAgentProxy) iter.next();
			if( "Java Profiling Agent".compareTo(trcAgent.getName()) == 0)
				return trcAgent.getAgent();
				
		}
		
		return null;
	}
	
	public static ArrayList getHeapDumps(Object selectedObj)
	{
		TRCAgentProxy agentproxy = null;
		TRCProcessProxy proxy = null;
		int numDumps = 0;
		ArrayList ret =null;
		
		// For a process proxy the result comes from the first non-proxy Profiler agent with leak
		// information and at least two dumps. It is null if there is none or the input is neither
		// kind of proxy.
		if (selectedObj instanceof TRCProcessProxy){
			proxy = (TRCProcessProxy) selectedObj;
			if (!proxy.eIsProxy()){
				EList agentProxy = proxy.getAgentProxies();
				for( int i=0;i<agentProxy.size();i++ ){
					TRCAgentProxy arg = (TRCAgentProxy) agentProxy.get(i);
					if (!arg.eIsProxy() && arg.getType().equals("Profiler")){
						if(!agentHasLeakInformation(arg))
							continue;
						numDumps = getNumHeapDumps((TRCAgentProxyImpl) arg);
						if(numDumps >= 2) {
							ret = new ArrayList(numDumps);
							LeakTraceUtil.getHeapDumpsForAgent(arg, ret);
							break;
						}
					}
				}
			}
		}// end of if selectedObj is processProxy
		
		
		if(selectedObj instanceof TRCAgentProxy){
			agentproxy = (TRCAgentProxy) selectedObj;

			// For an agent proxy a fresh list is always returned, possibly empty.
			ret = new ArrayList();
			LeakTraceUtil.getHeapDumpsForAgent(agentproxy, ret);
		}

		return ret;
	}

	/*
	 * An agent has leak information if it collected the full heap or
	 * if its first configuration traces in heap mode
	 */
	public static boolean agentHasLeakInformation(TRCAgentProxy agent)
	{
		if(agent == null) return false;

		// Full heap collection is enough. Otherwise only the first configuration is read, and its
		// first TRACE_MODE option decides.
		if(agent.getCollectionMode() == TRCCollectionMode.HEAP_FULL_LITERAL) return true;
		
		Iterator iter = agent.getConfigurations().iterator();
		if(iter.hasNext()){
			EList opts = ((TRCConfiguration)iter.next()).getOptions();
			if(opts != null){
				Iterator iterOpt = opts.iterator();
				while(iterOpt.hasNext()){
					TRCOption opt = (TRCOption) iterOpt.next();
					if (opt.getKey().equals("TRACE_MODE")){
						return opt.getValue().equals("optHeap");
					}
				}
				return false;
			}
		}
		
		return false;
				
	}

	/**
	 * Method to lauch refreshing the heap dump views.
	 * If finalBlockingView is not null that view is shown afterwards.
	 * @param hDump - heap dump entry in the navigator which we clicked on
	 * @param finalBlockingView - id of the view to be shown after the refresh
	 * @param largeHDFile - flag we use to introduce a larger delay for really large heap dumps
	 * @param getLeakCandidateObject flag to get the leak candidate object
	 */
	static public void launchRefGraphRefresh(TRCHeapDump hDump, String finalBlockingView, boolean getLeakCandidateObject, boolean largeHDFile){
					
			// Delay in milliseconds before the job runs: 3000 for large heap dumps, 50 otherwise.
			// Note that the signature takes getLeakCandidateObject before largeHDFile.
			final int largeDumpDelay = 3000;
			final int normalDelay = 50;
			int timeDelay = normalDelay;
			
			if(largeHDFile)
				timeDelay = largeDumpDelay;
			
			Job refJob = new RefGraphRefreshJob("ORG_Refresh", hDump, finalBlockingView, getLeakCandidateObject);
			// A system job is not shown in the progress UI.
			refJob.setSystem(true);
			refJob.schedule(timeDelay);
                               
        }
}
