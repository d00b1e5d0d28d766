/*
 * Turns a trace process's per-thread trees of full method invocations into time-aggregated trees,
 * where calls to the same method id in the same parent list are merged into one node carrying call
 * count, min, max, base and cumulative time. buildCallChains(Resource) finds the process with
 * getProcess, then each thread goes through buildAggregatedThread, which starts the recursive
 * merge in buildUniqueCallChain. The uccProcess field is shared state: buildCallChains sets it
 * before any thread is aggregated, and buildUniqueCallChain reads it for each new node, so that
 * order must hold. The dump methods print the resulting tree to standard output, and main joins
 * loading, building and printing.
 */
package com.ibm.rational.pd.prof.callgraph.core;

import com.ibm.rational.pd.prof.callgraph.util.TraceLoader;
import com.ibm.rational.pd.prof.directedgraph.core.AbstractChains;
import com.ibm.rational.pd.prof.models.traceext.TraceExtFactory;
import com.ibm.rational.pd.prof.models.traceext.TraceExtPackage;
import com.ibm.rational.pd.prof.models.traceext.impl.TRCTimeAggregatedMethodInvocationImpl;
import com.ibm.rational.pd.prof.models.traceext.impl.TRCTimeAggregatedThreadImpl;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.hyades.models.hierarchy.HierarchyFactory;
import org.eclipse.hyades.models.hierarchy.HierarchyPackage;
import org.eclipse.hyades.models.hierarchy.TRCAgent;
import org.eclipse.hyades.models.hierarchy.impl.TRCAgentImpl;
import org.eclipse.hyades.models.trace.TRCProcess;
import org.eclipse.hyades.models.trace.TraceFactory;
import org.eclipse.hyades.models.trace.impl.TRCFullMethodInvocationImpl;
import org.eclipse.hyades.models.trace.impl.TRCProcessImpl;
import org.eclipse.hyades.models.trace.impl.TRCThreadImpl;

public class CallChains extends AbstractChains
{
	/**
	 * Counts calls to the two-argument buildCallChains across all instances; it only numbers the
	 * log line printed there.
	 */
	private static int  _count     = 0;		

	private TraceExtPackage _pkg        = null;
	private TraceExtFactory _factory    = null;

	/**
	 * Process given to each new aggregated node; buildCallChains assigns it, so it must be set
	 * before buildUniqueCallChain runs.
	 */
	public TRCProcessImpl   uccProcess         = null; //unique call chain

	public CallChains()
	{
		_pkg        = TraceExtPackage.eINSTANCE;
		_factory    = _pkg.getTraceExtFactory();
	}

	/**
	 * Prints one aggregated node and then its callees depth-first, each level one nesting step
	 * deeper; every callee is cast to the aggregated type, so the tree must come from
	 * buildUniqueCallChain.
	 */
	private void dumpMethodInvocationChain(TRCTimeAggregatedMethodInvocationImpl mi, int nesting)
	{		
		System.out.println(
			space(nesting) + 
			"Method name=" + mi.getMethod().getName() +
			" calls=" +      mi.getCount() + 
			" baseTime=" +   mi.getBaseTime() +
			" cumulativeTime=" + mi.getCumulativeTime()); 

		//recursive transversal
		for (Iterator iterator = mi.getInvokes().iterator(); 
			 iterator.hasNext();) 
		{
			TRCTimeAggregatedMethodInvocationImpl call = (TRCTimeAggregatedMethodInvocationImpl) iterator.next();
			dumpMethodInvocationChain(call, nesting + 1);
		}	
	}

	private void dumpThread(TRCThreadImpl thread, int nesting)
	{
		System.out.println( space(nesting) + "Thread name=" + thread.getName()); 
		for (Iterator iterator = thread.getInitialInvocations().iterator(); 
			 iterator.hasNext();) 
		{ 
			TRCTimeAggregatedMethodInvocationImpl mi = (TRCTimeAggregatedMethodInvocationImpl) iterator.next();
			dumpMethodInvocationChain(mi, nesting + 1); 		
		}
	}

	/**
	 * A null process prints nothing, which covers main when no process was found, and threads that
	 * are not aggregated are skipped rather than cast.
	 */
	private void dumpProcess(TRCProcess process, int nesting)
	{
		if(process == null)
			return;

		System.out.println(space(nesting) + "Process PID=" + process.getPid());
		for (Iterator iterator = process.getThreads().iterator();
			 iterator.hasNext();)
		{
			TRCThreadImpl th = (TRCThreadImpl) iterator.next();
			if (th instanceof TRCTimeAggregatedThreadImpl)
				dumpThread((TRCTimeAggregatedThreadImpl)th, nesting + 1);
		}
	}

	/**
	 * Merges each invocation of mInvocations into uccInvocations: a node with the same method id
	 * is reused, or one is created and appended, then count and times are added and the callees
	 * are merged recursively into that node's own invokes list. Merging is per list, so two calls
	 * to a method meet only when they sit under the same aggregated parent path.
	 */
	public void buildUniqueCallChain(TRCTimeAggregatedThreadImpl uccThread, 
									 EList mInvocations, 
									 EList uccInvocations)
	{
		for (Iterator iterator = mInvocations.iterator(); iterator.hasNext();)
		{
			TRCFullMethodInvocationImpl  mi      = (TRCFullMethodInvocationImpl) iterator.next();
			TRCTimeAggregatedMethodInvocationImpl uccMi  = null; 
						
			//decide for a (new) uccMi 
			boolean found   = false;
			Iterator iter   = uccInvocations.iterator();
			// The search is linear over the aggregated siblings and compares method ids, not
			// method objects; on a match uccMi keeps the matching node, otherwise it is replaced
			// below.
			int miMethodId = mi.getMethod().getId();

			for (; iter.hasNext(); ) 
			{
				uccMi = (TRCTimeAggregatedMethodInvocationImpl) iter.next();
				if(uccMi.getMethod().getId() == miMethodId)
				{
					found = true;
					break;
				}
			}

			if(!found)
			{
				uccMi = (TRCTimeAggregatedMethodInvocationImpl) _factory.createTRCTimeAggregatedMethodInvocation(); 
				uccMi.setMethod(mi.getMethod());
				uccMi.setThread(uccThread);
				uccMi.setProcess(uccProcess);
				uccInvocations.add(uccMi);
			}

			//update call count
		    uccMi.setCount(uccMi.getCount()+1);

			//update time measurements of that method. 
			//Time method was executed = timespan - (measurement)overhead
			double value = 0;
			// Value is the span minus overhead, left at 0 when exit is not after entry and clamped
			// at 0; for example entry 10, exit 50 and overhead 2 give 38.
			if(mi.getExitTime() > mi.getEntryTime())
			{
				value = mi.getExitTime() - mi.getEntryTime() - mi.getOverhead(); //if value<0 set value=0
				if(value < 0)
					value = 0;
			}

			System.out.println(
				"guccMethod method=" +   mi.getMethod().getName()      + 
				" entry=" +     mi.getEntryTime()    +
				" exit="  +     mi.getExitTime()     +
				" overhead=" +  mi.getOverhead()     +
				" value="    +  value);

			// The base time leaves out the time of the calls this one makes.
			double base = value;
			for (Iterator it = mi.getInvokes().iterator(); it.hasNext(); )
			{
				TRCFullMethodInvocationImpl callee = (TRCFullMethodInvocationImpl) it.next();
				// Continuing the example, a single callee with entry 20, exit 30 and overhead 1
				// takes 9 off, leaving base 29; the clamp below keeps base at 0 when the callees'
				// spans add up to more than the caller's value.
				base -= callee.getExitTime() - callee.getEntryTime() - callee.getOverhead();
			}
			if(base < 0)
				base = 0;

            //first run on that uccMi?

			if(found)
			{
				// Min and max were seeded from the first base time in the else branch, so these
				// comparisons are always against real data.
				if(base < uccMi.getMinTime())	
					uccMi.setMinTime(base);
				if(base > uccMi.getMaxTime())
					uccMi.setMaxTime(base);
				// Base and cumulative times are sums over all merged calls, so two calls with
				// bases 29 and 11 leave base 40, min 11 and max 29.
				uccMi.setBaseTime(uccMi.getBaseTime() + base);
				uccMi.setCumulativeTime(uccMi.getCumulativeTime() + value);
			}
			else 
			{
				uccMi.setMinTime(base);
				uccMi.setMaxTime(base); 
				uccMi.setBaseTime(base);
				uccMi.setCumulativeTime(value);
			}

			//recursive transversal
			EList mIvk   = mi.getInvokes();
			EList uccIvk = uccMi.getInvokes();
			// Recursion pairs the source callees with the matched node's invokes, so repeated
			// calls of a method also merge their callee subtrees.
			buildUniqueCallChain(uccThread, mIvk, uccIvk);
		} 
	}

	/**
	 * Creates one aggregated thread named after the source thread and fills its initial
	 * invocations from the source thread's; the thread is returned without a process, which each
	 * buildCallChains caller then sets.
	 */
	public TRCTimeAggregatedThreadImpl buildAggregatedThread(TRCProcessImpl uccProcess,
															 TRCThreadImpl thread)
	{
		TRCTimeAggregatedThreadImpl uccThread = 
			(TRCTimeAggregatedThreadImpl) _factory.createTRCTimeAggregatedThread();
		uccThread.setName(thread.getName());

		System.out.println("guccThread=" + uccThread.getName());

		EList mInvokes = thread.getInitialInvocations();
		EList uccInvokes = uccThread.getInitialInvocations();
		buildUniqueCallChain(uccThread, mInvokes, uccInvokes);		
		
		return(uccThread);
	}

	/**
	 * Returns a process only when the resource's first object is an agent whose first contained
	 * object is a process; a process placed after some other child of the agent is not found and
	 * null is returned.
	 */
	public TRCProcessImpl getProcess(Resource resource)
	{
		//only the first content object and its first child are examined
		Iterator i = resource.getContents().iterator();
		if (i.hasNext())
		{
			EObject obj = (EObject) i.next();
			if (obj instanceof TRCAgentImpl) 
			{
				Iterator i0 = obj.eContents().iterator();
				if (i0.hasNext())
				{
					obj = (EObject) i0.next();
					if (obj instanceof TRCProcessImpl)	
						return((TRCProcessImpl) obj);
				}
			}
		}
		
		return(null); //process not found.
	}

	/**
	 * Aggregates into the source process itself: uccProcess becomes that process, so new nodes and
	 * threads are attached to it and the returned value is the argument. Threads are all built in
	 * the first loop and given their process in the second.
	 */
	public TRCProcessImpl buildCallChains(TRCProcessImpl process)
	{	
		uccProcess = process;
		Vector uccThreads = new Vector();

		//aggregating thread call trees
		for (Iterator iterator = process.getThreads().iterator(); iterator.hasNext();)
		{ 	
			TRCThreadImpl thread = (TRCThreadImpl) iterator.next();
			TRCTimeAggregatedThreadImpl uccThread = buildAggregatedThread(uccProcess, thread); 
			uccThreads.add(uccThread);
		}

		//add threads to process
		for (Iterator i = uccThreads.iterator(); i.hasNext();)
		{
			TRCTimeAggregatedThreadImpl uccThread = (TRCTimeAggregatedThreadImpl) i.next();
			uccThread.setProcess(uccProcess);
		}

		return(uccProcess);
	}
	
	/**
	 * Builds into a fresh process that copies only pid and name, with a new agent added to
	 * uccResource; every new node and thread refers to this process, and the result is printed
	 * before it is returned.
	 */
	public TRCProcessImpl buildCallChains(TRCProcessImpl process, Resource resource)
	{
		// The post-increment makes the first logged call number 0.
		System.out.println("CallChains: [" + (_count++) + "] generateUniqueCallChains for PID=" +  process.getPid());

		//create an empty uccProcess and copy general attributes 
		uccProcess = (TRCProcessImpl) TraceFactory.eINSTANCE.createTRCProcess();
		uccProcess.setPid(process.getPid());
		uccProcess.setName(process.getName());
		//create TRCAgent
		TRCAgent uccAgent = HierarchyFactory.eINSTANCE.createTRCAgent();
		resource.getContents().add(uccAgent);
		uccProcess.setAgent(uccAgent);

		//loop through thread(s) and aggregate thread call trees
		for (Iterator iterator = process.getThreads().iterator(); iterator.hasNext();)
		{
			TRCThreadImpl thread = (TRCThreadImpl) iterator.next();

			buildAggregatedThread(process, thread).setProcess(uccProcess);
		}

		dumpProcess(uccProcess, 0);

		return(uccProcess);
	}
	
	/**
	 * Returns null without building anything when getProcess finds no process.
	 */
	public TRCProcessImpl buildCallChains(Resource resource)
	{
		TRCProcessImpl process = getProcess(resource);

		if(process != null)			
			return(buildCallChains(process));

		return(null);
	}
	
	/**
	 * Same lookup as above, but the result is built into a new process whose agent goes into
	 * uccResource.
	 */
	public TRCProcessImpl buildCallChains(Resource resource, Resource uccResource)
	{
		TRCProcessImpl process = getProcess(resource);

		if(process != null)			
			return(buildCallChains(process, uccResource));

		return(null);
	}
	/**
	 * Loads a trace file given on the command line or a default path, aggregates it in place
	 * through buildCallChains(Resource) and prints the result.
	 */
	public static void main(String[] args)
	{
		//test args
		String fName = "../../files/case1.trace";
		String fOValue = "-calltree";

		// One argument is taken as the file name; with two or more the first goes to fOValue and
		// the second is the file name, extra ones are ignored, and with none both defaults stay.
		if (args.length == 1)
		{	
			fName = args[0];
		}	
		else if (args.length >= 2)
		{	
			fOValue = args[0];
			fName = args[1];
		}	

		//create class instance
		CallChains cChains = new CallChains();
		Resource resource = TraceLoader.Load(fName, true);		
		// When loading yields no resource or one that is not loaded, the method returns right
		// after the save, so no call chains are built.
		if (resource == null || !resource.isLoaded())	
		{					
			//generate a usefully resource  
			HierarchyPackage.eINSTANCE.getHierarchyFactory().createTRCAgentProxy();
			TraceLoader.Save(resource, fName);	
			return;
		}	

		TRCProcessImpl uccProcess =  cChains.buildCallChains(resource);

		// dumpProcess returns at once on null, so a resource without an agent-first process prints
		// nothing.
		cChains.dumpProcess(uccProcess, 0);
	}
}
