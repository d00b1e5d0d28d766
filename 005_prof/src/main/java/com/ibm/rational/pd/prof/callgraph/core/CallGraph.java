/*
 * Builds a call graph from a profiled process. The raw trace is first turned into aggregated call
 * chains. A filtered walk then gives each trace node a status. A propagation pass turns the kept
 * invocations into one node per method, thread or process, with one arc per caller and callee pair
 * carrying call counts and times. buildGraph runs processRawData, clearData and then
 * applyFilterAndBuildTables, which calls compileFilters, buildTables and propagateData in that
 * order because each one reads maps the previous one fills; traceNodeStatusMap, nodeMap, root and
 * trcRoot are the state they share. After building, view commands set up top-N, highlighting and
 * line thickness, and the remaining methods supply labels, tooltips and a tab-separated text
 * export.
 */
package com.ibm.rational.pd.prof.callgraph.core;

import com.ibm.rational.pd.prof.Messages;
import com.ibm.rational.pd.prof.callgraph.command.CGCOMMAND;
import com.ibm.rational.pd.prof.callgraph.command.HighlightMethodsCommand;
import com.ibm.rational.pd.prof.callgraph.command.LineThicknessCommand;
import com.ibm.rational.pd.prof.directedgraph.command.AbstractDataCommand;
import com.ibm.rational.pd.prof.directedgraph.command.COMMAND;
import com.ibm.rational.pd.prof.directedgraph.command.HighlightCommand;
import com.ibm.rational.pd.prof.directedgraph.command.ResetToTopNCommand;
import com.ibm.rational.pd.prof.directedgraph.command.TopNHighlightCommand;
import com.ibm.rational.pd.prof.directedgraph.core.DirectedGraph;
import com.ibm.rational.pd.prof.directedgraph.core.Filter;
import com.ibm.rational.pd.prof.directedgraph.util.Log;
import com.ibm.rational.pd.prof.directedgraph.util.Trace;
import com.ibm.rational.pd.prof.loaders.traceext.CallChainBuilder;
import com.ibm.rational.pd.prof.loaders.traceext.TraceLoaderUtils;
import com.ibm.rational.pd.prof.models.callgraph.CallgraphFactory;
import com.ibm.rational.pd.prof.models.callgraph.CallgraphPackage;
import com.ibm.rational.pd.prof.models.callgraph.GRFCallArc;
import com.ibm.rational.pd.prof.models.callgraph.GRFCallNode;
import com.ibm.rational.pd.prof.models.callgraph.GRFCallTraceNode;
import com.ibm.rational.pd.prof.models.directedgraph.GRFArc;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNodeType;
import com.ibm.rational.pd.prof.models.directedgraph.GRFTraceNode;
import com.ibm.rational.pd.prof.models.traceext.TRCTimeAggregatedMethodInvocation;
import com.ibm.rational.pd.prof.models.traceext.TRCTimeAggregatedThread;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.hyades.models.trace.TRCClass;
import org.eclipse.hyades.models.trace.TRCMethod;
import org.eclipse.hyades.models.trace.TRCMethodInvocation;
import org.eclipse.hyades.models.trace.TRCPackage;
import org.eclipse.hyades.models.trace.TRCProcess;
import org.eclipse.hyades.models.trace.TRCThread;
import org.eclipse.hyades.models.trace.impl.TRCProcessImpl;

/**
 * Node keys in this graph are methods, threads and processes, so every invocation of one method
 * folds into a single node.
 */
public class CallGraph extends DirectedGraph
{
	///////////////////////////////////////////////////////////////////////////////
	// private data
	///////////////////////////////////////////////////////////////////////////////
	// specially cooked trace
    private CallChainBuilder _cc = null;
    // trace node status map (trace node -> status code)
    protected HashMap           traceNodeStatusMap  = null;
	// local data
	public TRCProcessImpl uccProcess = null;
    /**
     * Trace object whose children propagateData walks; buildTables sets it to the call chain
     * process and replaces it with the focus node when a focus on subtree reaches its last level.
     */
    public EObject   trcRoot = null;
	private CallgraphPackage _pkg = null;
	private CallgraphFactory _factory = null;
	// time units we're using for node time data
	public static final int TIME_UNITS_SECONDS = 1;
	/**
	 * Value of prefsCountUnits that makes formatValue(double) scale by 1e3 and getUnitsLiteral
	 * pick the milliseconds text; main builds its export with it.
	 */
	public static final int TIME_UNITS_MILLISECONDS = 2;
	/**
	 * Value of prefsCountUnits that makes formatValue(double) scale by 1e6 and getUnitsLiteral
	 * pick the microseconds text.
	 */
	public static final int TIME_UNITS_MICROSECONDS = 3;
	
	///////////////////////////////////////////////////////////////////////////////
	// class initialization
	///////////////////////////////////////////////////////////////////////////////
	
    public CallGraph(EObject object)
    {
        // Only the factory and call chain builder are prepared here; no trace is read until
        // buildGraph.
        super(object);
        type = 1;
		_pkg = CallgraphPackage.eINSTANCE;
		_factory = _pkg.getCallgraphFactory();
       
		// create the call chain builder which walks the raw trace, attaching calling context info
        _cc = new CallChainBuilder();
    }
	
	/**
	 * Unloading the call chain resource and clearing uccProcess means a later processRawData
	 * builds the chains again from the trace.
	 */
	public void dispose()
	{
		super.dispose();
		if (rawRes != null)
		{
			rawRes.unload();
			rawRes = null;
			uccProcess = null;
		}
	}
	
	/**
	 * A node is valid only when it is a method, thread or process node whose key is present in
	 * nodeMap; null and any other node type give false.
	 */
	public boolean isValidNode(GRFNode node)
	{
	    boolean result = false;
	    
	    if (node != null)
	    {
	        // Any other type is never valid.
	        switch (node.getType().getValue())
	        {
	            case GRFNodeType.GRF_METHOD:
	                TRCMethod method = (TRCMethod)node.getKey();
	                result = nodeMap.containsKey(method);
	                break;
	    
	            case GRFNodeType.GRF_THREAD:
	                TRCThread thread = (TRCThread)node.getKey();
	                result = nodeMap.containsKey(thread);
	                break;
	    
	            case GRFNodeType.GRF_PROCESS:
	                TRCProcess proc = (TRCProcess)node.getKey();
	                result = nodeMap.containsKey(proc);
	                break;
	        }
	    }

	    return result;
	}

	///////////////////////////////////////////////////////////////////////////////
	// GRFNode management
	///////////////////////////////////////////////////////////////////////////////
	
	public Object nodeKey(Object object)
	{
		// Invocations are keyed by their method, so all invocations of one method share a node;
		// threads and processes are their own key, and any other object has a null key.
		Object key = null;
        
        if( object instanceof TRCMethodInvocation )
        {
            key = ((TRCMethodInvocation) object).getMethod();
        }
        else if( object instanceof TRCThread ||
                 object instanceof TRCProcess )
        {
            key = object;
        }
		
		return key;
	}
	
	public Object getKey(GRFNode node)
	{
	    if (node == null)
	        return null;
	    else
		    return node.getKey();
	}
	
	public boolean isUngrouped(Object obj)
	{
		// No object is treated as ungrouped by this graph.
		return false;
	}

	public GRFCallNode buildOneNode(EObject object)
	{
	    // Lookup is by nodeKey, so invocations of the same method from different callers return
	    // the same node and propagateSubtree accumulates their data into it; a new node is
	    // registered in nodeMap and the node list and counted in numNodes.
	    GRFCallNode result = null;
		GRFCallNode node = null;
		Object key = null;
		// First reduce the object to what we need for a key
		
		key = nodeKey(object);
		
		// If we found the node in our table, we're all done
		if ((node = (GRFCallNode)nodeMap.get(key)) == null)
		{
			// New node: create and initialize
			node = _factory.createGRFCallNode();
			node.setKey(key);
			nodeMap.put(key, node);
			node.setMinTime(Double.MAX_VALUE);	// so first subtree will beat this
			nodes.getNodes().add(node);
			numNodes++;
			// make sure we create view info for newly created node
			node.setViewInfo(createNodeViewInfo());
		}
		
		result = node;
		return result;
	}
	
    /**
     * Reuses the arc already leading from dom to rng, so repeated calls between the same two
     * methods accumulate on one arc; a new arc gets its two ends, joins the arc list, is counted
     * in numArcs and receives view info.
     */
    public GRFCallArc buildOneArc(GRFNode dom, GRFNode rng)
    {
        GRFCallArc newArc = null;
		GRFCallArc arc = null;
		if ((arc = findArc(dom, rng)) == null)
		{
			newArc = _factory.createGRFCallArc();
			newArc.setFromNode(dom);
			newArc.setToNode(rng);
			arcs.getArcs().add(newArc);
			numArcs++;
			// make sure we create view info for newly created arc
			newArc.setViewInfo(createArcViewInfo());
		}
		else
			return arc;
		
		return newArc;
    }
    
    /**
     * Builds the indentation for dumpCG; zero or a negative count gives an empty string.
     */
    public String space(int i)
    {
        String result = "";
        for (int loop = 0; loop < i; loop++)
            result += " ";
        return result;
    }
    
    public void dumpCG(GRFNode node, int level)
    {
        // Prints the graph below node to standard output, one label per line, indented by depth.
        dumpCG(node, level, new HashMap());
    }
    
    private void dumpCG(GRFNode node, int level, HashMap visited)
    {
        System.out.println(space(level) + node.getLabel());
        // A node is printed each time it is reached, but its out arcs are expanded only the first
        // time, so recursive calls and shared callees cannot loop forever.
        if (visited.put(node, node) != null)
            return;
        
        for (Iterator it = node.getOutArcs().iterator(); it.hasNext();)
        {
            GRFCallArc arc = (GRFCallArc)it.next();
            dumpCG((GRFCallNode)arc.getToNode(), level + 1, visited);
        }
    }
    
    private void dumpNodeData()
    {
        // Logs every node's label with its in-arc and out-arc counts; applyFilterAndBuildTables
        // calls it only when info logging is enabled.
        for (Iterator it = nodes.getNodes().iterator(); it.hasNext();)
        {
            GRFCallNode node = (GRFCallNode)it.next();
            Log.verbose("Node: " + node.getLabel() +
                    " inArcs=" + node.getInArcs().size() +
                    " outArcs=" + node.getOutArcs().size()
                    );
        }
    }

	/*
	 * Find a node that represents an object
	 * 
	 * @param TRCMethod, TRCThread or TRCMethodInvocation to locate
	 * @return GRFNode if found or null if not
	 */
	public GRFNode find(Object obj)
	{
	    Object key = null;
		GRFNode gn = null;

		// Unlike nodeKey, a process is not accepted here, so any object other than a method,
		// thread or invocation returns null.
		if (obj instanceof TRCMethod || obj instanceof TRCThread)
			key = obj;
		else if (obj instanceof TRCMethodInvocation)
			key = ((TRCMethodInvocation)obj).getMethod();

		if (key != null)
			gn = (GRFNode)nodeMap.get(key);
		
		return gn;
	}
	
	/*
	 * Get  node that represents an aggregated method
	 * 
	 * @param TRCTimeAggregatedMethodInvocation
	 * @return GRFCallNode if successful or null if not
	 */
	public GRFCallNode findMethod(TRCTimeAggregatedMethodInvocation tri)
	{
	    // Looks the node up by the aggregated invocation's method, the same key buildOneNode uses.
	    if (nodeMap.containsKey(tri.getMethod()))
	        return (GRFCallNode)nodeMap.get(tri.getMethod());	
	    else
	        return null;
	}

	/*
	 * Get  node that represents an aggregated thread
	 * 
	 * @param TRCTimeAggregatedThread
	 * @return GRFCallNode if successful or null if not
	 */
	public GRFCallNode findThread(TRCTimeAggregatedThread tr)
	{
	    // The aggregated thread object itself is the key, as nodeKey uses threads directly.
	    if (nodeMap.containsKey(tr))
	        return (GRFCallNode)nodeMap.get(tr);
	    else
	        return null;
	}

	/*
	 * Find an arc linking two nodes
	 * 
	 * @param GRFNode that represents the method calling another
	 * @param GRFNode that represents the method called by another
	 * @return GRFArc if found or null if not
	 */
	public GRFCallArc findArc(GRFNode dom, GRFNode rng)
	{
		// Linear scan of dom's out arcs comparing the target node by identity; the first match is
		// returned.
		for (Iterator it = dom.getOutArcs().iterator(); it.hasNext();)
		{
			GRFArc arc = (GRFArc)it.next();
			if (arc.getToNode() == rng)
				return (GRFCallArc)arc;
		}
		return null;
	}
	
	///////////////////////////////////////////////////////////////////////////////
	// Data propagation
	///////////////////////////////////////////////////////////////////////////////
	
	private double propagateSubtree(GRFNode parent, EObject startNode)
	{
	    // Returns the time this trace subtree gives to its caller: the base times of all
	    // invocations in it whose status is 1, 3 or 5. Statuses come from buildTablesWalkStack: 1
	    // kept, 3 and 5 hidden with time kept, 4 hidden with time dropped, 6 deleted. A trace node
	    // with no entry counts as kept.
	    double parentTotalTime = 0;
	    double startTime = 0;

	    double ret = 0;
	    GRFCallNode node = null;
		Integer ii = null;
	    double totalDescendantTime = 0;
		GRFCallArc arc = null;
		int status;
		
	    if ((ii = (Integer)traceNodeStatusMap.get(startNode)) == null)
			status = 1;
		else
			status = ii.intValue();
	    
		Log.verbose("propagateSubTree: " + parent.getLabel() + " --> " + GRFTraceNode.getLabel(startNode));
		
		switch (status)
		{
		    // A kept invocation maps to its method's node; startTime holds the cumulative time
		    // already gathered from earlier invocations of that method, so this invocation adds to
		    // it.
		    case 1:
				node = buildOneNode(startNode);
				startTime = node.getCumulativeTime();
				break;
	
			case 3:
			case 4:
			case 5:
			{
				// indicate to user that graph is an incomplete view
				parent.getViewInfo().setWithHiddenNodes();
				// time of these nodes goes to the parent
				startTime = ((GRFCallNode)parent).getCumulativeTime();
				break;
			}
			case 6:
			{
				// Deleted subtrees add no node and no time, and their children are not walked.
				return 0;
			}
			default:
			    break;
		}
		
		parentTotalTime = 0;
		arc = null;
		
		if (node != null)
		{
			// Link the parent to the node
			arc = buildOneArc(parent, node);
			
			// Keep the arc's previous propagated time so this subtree's time adds to it
			parentTotalTime = arc.getPropagatedTime();

			node.getInArcs().add(arc);
			parent.getOutArcs().add(arc);
		}

		// Whether we create a node, or pass through to descendants, we need to 
		// walk children of the current invocation
		for (Iterator it = GRFCallTraceNode.getIterator(startNode); it.hasNext();)
			totalDescendantTime += propagateSubtree(node != null ? node : parent, (EObject)it.next());
	
		switch (status)
		{
		    case 1:
				// invocation call counts are calls from parent
				node.setCalls(node.getCalls() + GRFCallTraceNode.getCalls(startNode));
				// local time is accumulated for this node, regardless of the invoking parent
				node.setBaseTime(node.getBaseTime() + GRFCallTraceNode.getBaseTime(startNode));
				// Arc calls count only invocations from this caller, while the node's calls sum
				// over every caller.
				arc.setCalls(arc.getCalls() + GRFCallTraceNode.getCalls(startNode));

			    // fall-through

			case 3:
			case 5:
				// base time counts toward the descendant total
				totalDescendantTime += GRFCallTraceNode.getBaseTime(startNode);
				break;

			case 4:
				break;	// no change to totalDescendantTime

		    default:
			    throw new UnsupportedOperationException();
		}

		if (node != null)
		{
			// For example, a kept invocation with base time 2 whose only child is a kept leaf with
			// base time 3 gets 3 back from the loop and adds its own 2. Its node's cumulative time
			// becomes the earlier value plus 5, and 5 is added to the arc's propagated time.
			node.setCumulativeTime(startTime + totalDescendantTime);
			arc.setPropagatedTime(parentTotalTime + totalDescendantTime);
		
			// track the extreme min and max times over all invocations of the node
			if (GRFCallTraceNode.getMinTime(startNode) < node.getMinTime())
				node.setMinTime(GRFCallTraceNode.getMinTime(startNode));
			if (GRFCallTraceNode.getMaxTime(startNode) > node.getMaxTime())
				node.setMaxTime(GRFCallTraceNode.getMaxTime(startNode));
		}
		else
			((GRFCallNode)parent).setCumulativeTime(startTime + totalDescendantTime);

	    // When this invocation was hidden, the parent's cumulative time was just set to its value
	    // on entry plus this subtree's time, so hidden time shows on the nearest kept ancestor.
	    ret = totalDescendantTime;
		
	    return ret;
	}
	
	// Propagates the times from the trace root down through its subtree
	private void propagateData()
	{
	    // Root cumulative time is the root's base time plus what propagateSubtree returns for each
	    // child; its max is set to its base time and its min to 0. This must run after
	    // buildTables, which sets root, trcRoot and the statuses.
	    GRFCallNode root = (GRFCallNode)this.root;
	    double totalTime = 0;
	    double rootBaseTime = GRFCallTraceNode.getBaseTime(trcRoot);
	    
	    // The root min time starts at 0
	    root.setMinTime(0);
	    
	    for (Iterator it = GRFCallTraceNode.getIterator(trcRoot); it.hasNext();)
	        totalTime += propagateSubtree(this.root, (EObject)it.next());
	    
	    root.setBaseTime(rootBaseTime);
	    root.setMaxTime(rootBaseTime);
	    root.setCalls(GRFCallTraceNode.getCalls(trcRoot));
	    root.setCumulativeTime(rootBaseTime + totalTime);
	}    

	public void processRawData()
	{
		trcProcess = null;
		
		// Without a process, uccProcess stays as it was, and buildGraph returns null if it is
		// still null.
		trcProcess = Trace.getProcess(mofObject);
		if (trcProcess == null)
		    return;

		// The call chains are built only while uccProcess is null; applyDataFilter reuses them,
		// and refresh or dispose clear them so the next build makes them again.
		if (uccProcess == null)
		{
			// The first time through, build the ucc file to start with
		    rawRes = TraceLoaderUtils.New();
		    uccProcess = _cc.buildCallChains((TRCProcessImpl)trcProcess, rawRes);
		}
	}


	///////////////////////////////////////////////////////////////////////////////
	// Filter handling
	///////////////////////////////////////////////////////////////////////////////

	private void compileFilters()
	{
	    // the node keys in the filter list may be TRCMethod or TRCThread objects
	    // so it's ok to put them in filteredNodeMap to flag whether to show/hide

	    for (Iterator it = filter.getFilterNodes().iterator(); it.hasNext();)
	    {
	        // Each filter node is stored under its own object, so traceNodeFilter can look it up
	        // by a trace node's key.
	        Filter.FilterOp op = ((Filter.FilterOp)it.next());
	        filteredNodeMap.put(op.node, op);
	    }

	    // Class and package filters need a process, and only entries whose node is a method are
	    // used, through the method's defining class.
	    if (Trace.getProcess(mofObject) != null)
		{
			if (!filter.getFilterClasses().isEmpty() || !filter.getFilterPackages().isEmpty())
			{
				for (Iterator it = filter.getFilterClasses().iterator(); it.hasNext();)
				{
					Filter.FilterOp op = ((Filter.FilterOp)it.next());
					if (op.node instanceof TRCMethod)
					{
						TRCClass cls = ((TRCMethod)op.node).getDefiningClass();
						filteredClassMap.put(cls, op);
					}
				}

				// A package filter becomes one filteredClassMap entry per class of the method's
				// package, so traceNodeFilter finds it through the class lookup; a later entry for
				// the same class replaces an earlier one.
				for (Iterator it = filter.getFilterPackages().iterator(); it.hasNext();)
				{
					Filter.FilterOp op = ((Filter.FilterOp)it.next());
					if (op.node instanceof TRCMethod)
					{
						TRCPackage pkg = ((TRCMethod)op.node).getDefiningClass().getPackage();
						for (Iterator pkgIt = pkg.getClasses().iterator(); pkgIt.hasNext();)
						{
							TRCClass cls = (TRCClass)pkgIt.next();
							filteredClassMap.put(cls, op);
						}
					}
				}
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////////
	// Trace node walk
	//
	// Depth first walk of the trace that records a status for each trace node,
	// applying subtree hides, focus on subtree and the node filters
	///////////////////////////////////////////////////////////////////////////////

	private Filter.SubtreeOpHide findMatchingSubtree(EObject trcNode, Filter.SubtreeOps ops)
	{
		// Active hides form a linked list; a trace node matches when its key is the very object
		// the hide names, compared by identity.
		for (Filter.SubtreeOpHide hide = ops.activeHide; hide != null; hide = hide.next)
		{
			Filter.FilterOp op = hide.op;
		    if (nodeKey(trcNode) == op.node)
				return hide;
		}
		return null;
	}

	private boolean matchesFocusOnSubtree(EObject trcNode, Filter.SubtreeOps ops)
	{
		// Callers check that pendingFocus is non-null before calling; the comparison is by
		// identity on the node key.
		Filter.FilterOp op = ops.pendingFocus.op;
		return nodeKey(trcNode) == op.node;
	}
	
	private int traceNodeFilter(EObject trcNode)
	{
		filter.getFilterClasses();
		filter.getFilterNodes();

		// Returns 1 to keep the node, 3 to hide it but keep its time, 4 to hide it and drop its
		// time, and 7 for a class or package match that keeps time, which buildTablesWalkStack
		// stores as 3. When no filter is specified, every node is kept.
		int nodeFilter = 1;

		if (!filter.isFilterSpecified())
		    return 1;
		
		Object key = nodeKey(trcNode);
		if (key != null)
		{
			// A node is filtered by its method, or by its defining class or package
			Filter.FilterOp op = (Filter.FilterOp)filteredNodeMap.get(key);
			// An exact node match is checked first, then the defining class, then the package, so
			// the most specific filter decides; only aggregated method invocations reach the class
			// and package checks.
			if (op != null)
			{
				if (op.dropCounts)
			    	nodeFilter = 4;
			    else
		    		nodeFilter = 3;
			}
			else if (trcNode instanceof TRCTimeAggregatedMethodInvocation)
			{
				op = (Filter.FilterOp)filteredClassMap.get(((TRCTimeAggregatedMethodInvocation)trcNode).getMethod().getDefiningClass());
				if (op != null)
				{
					if (op.dropCounts)
				    	nodeFilter = 4;
				    else
			    		nodeFilter = 7;
				}
				else
				{
					op = (Filter.FilterOp)filteredPackageMap.get(((TRCTimeAggregatedMethodInvocation)trcNode).getMethod().getDefiningClass().getPackage());
					if (op != null)
					{
						if (op.dropCounts)
					    	nodeFilter = 4;
					    else
				    		nodeFilter = 7;
					}
				}
			}
		}
		else
		{	
			// A node with no key is kept and only logged.
			Log.warn("traceNodeFilter: nodeKey() returns NULL for " + trcNode.toString());
		}
		return nodeFilter;
	}

	private void buildTablesHideSubtree(EObject trcBegin)
	{
		// Marks the node and every descendant with status 5 without checking filters, so
		// propagateSubtree passes the whole subtree's time up to the nearest kept ancestor.
		traceNodeStatusMap.put(trcBegin, new Integer(5));
		
		// Mark the whole subtree
		for (Iterator it = GRFCallTraceNode.getIterator(trcBegin); it.hasNext();)
			buildTablesHideSubtree((EObject)it.next());
	}

	/**
	 * Records a status for each sibling from it in traceNodeStatusMap and recurses into that
	 * sibling's children. Every child must be an aggregated method invocation or an aggregated
	 * thread, since anything else fails the thread cast.
	 */
	private void buildTablesWalkStack(EObject parent, Iterator it, Filter.SubtreeOps ops, boolean underDrop)
	{
	    TRCTimeAggregatedMethodInvocation inv = null;
		TRCTimeAggregatedThread thread = null;
		EObject current;
		boolean childUnderDrop;
		int nodeStatus = 1;
		// One SubtreeOps is reused for all siblings. It is reloaded from ops at the top of each
		// iteration, so a focus step taken for one sibling does not carry into the next, and reuse
		// works because each recursive call ends before the next overwrite.
		Filter.SubtreeOps initOps = filter.new SubtreeOps();

		while (it.hasNext())
		{
		    current = (EObject)it.next();

			if (current instanceof TRCTimeAggregatedMethodInvocation)
			{
				inv = (TRCTimeAggregatedMethodInvocation)current;
				thread = null;
			}
		    else
		    {
				inv = null;
				thread = (TRCTimeAggregatedThread)current;
		    }

			initOps.pendingFocus = ops.pendingFocus;
			initOps.activeHide = ops.activeHide;

			// First check to see if an active subtree hide applies to this node
			Filter.SubtreeOpHide opHide = findMatchingSubtree(current, ops);
			// A matching hide overrides both the filters and the focus search: hide keeps the
			// subtree's time, delete drops it.
			if (opHide != null)
			{
				// Prune this node's subtree
				switch (opHide.op.cmd)
				{
					case COMMAND.SUBTREE_HIDE:
						nodeStatus = 5;
						break;
					case COMMAND.SUBTREE_DELETE:
						nodeStatus = 6;
						break;
				}
			}
			else
			{
				// No active hide: apply the node filters, or look for the pending focus node
				if (ops.pendingFocus == null)
					nodeStatus = traceNodeFilter(current);
				else
				{
					// Focus works level by level. A node matching the pending level moves the
					// search to the next level and turns on the hides tied to that level. Nodes
					// off the focus path get status 4, so their time is dropped while their
					// children are still searched.
					if (matchesFocusOnSubtree(current, ops))
					{
						// Advance to the next focus level
						initOps.pendingFocus = ops.pendingFocus.next;
						initOps.activeHide = ops.pendingFocus.nextHide;
						
						if (initOps.pendingFocus == null)
						{
							// This is the focus node, so it becomes the root
							nodeStatus = 1;
							// If several nodes match the last focus level, the last one walked
							// becomes trcRoot.
							trcRoot = current;
						}
						else
							nodeStatus = 4;
					}
					else
						nodeStatus = 4;
				}
			}
			
			// A node kept with status 1 clears the under-drop flag for its children, status 7 is
			// stored as 3 and sets the flag, and every other status passes the flag on unchanged.
			switch (nodeStatus)
			{
				case 1:
					childUnderDrop = false;
					break;
				case 7:
					nodeStatus = 3;
					childUnderDrop = true;
					break;
				default:
					childUnderDrop = underDrop;
					break;
			}

			traceNodeStatusMap.put(current, new Integer(nodeStatus));

			switch (nodeStatus)
			{
				case 1:
					// The node is included, so it becomes the parent of its children
					if (inv != null)
						buildTablesWalkStack(inv, inv.getInvokes().iterator(), initOps, childUnderDrop);
					else	// thread
						buildTablesWalkStack(thread, thread.getInitialInvocations().iterator(), initOps, childUnderDrop);
					break;
				case 5:
					buildTablesHideSubtree(current);
					break;
				case 6:
					// The node and its subtree are dropped
					break;
				default:
					// The children are walked with the same parent
					if (inv != null)
						buildTablesWalkStack(parent, inv.getInvokes().iterator(), initOps, childUnderDrop);
					else	// thread
						buildTablesWalkStack(parent, thread.getInitialInvocations().iterator(), initOps, childUnderDrop);
					break;
			}
		}
	}
	
	private void buildTables()
	{
	    // Subtree hides and focus levels are compiled from the filter into the linked structures
	    // the walk consumes.
	    Filter.SubtreeOps subtreeOps = filter.compileFilterSubtrees();

		// The whole process is the trace root unless the walk reaches a focus node, which then
		// becomes trcRoot.
		trcRoot = uccProcess;
	    
	    // The threads of the call chain process are the top level of the walk.
	    buildTablesWalkStack(uccProcess, uccProcess.getThreads().iterator(), subtreeOps, false);
	    
	    // root is created from trcRoot after the walk, so a focus node found during it becomes the
	    // graph root.
	    root = buildOneNode(trcRoot);
		Log.verbose("buildTables: root = " + root.getLabel());
	}

	///////////////////////////////////////////////////////////////////////////////
	// Data Building - Called from DirectedGraph
	///////////////////////////////////////////////////////////////////////////////

	public void clearData()
	{
		super.clearData();
		
	    // The status map is recreated on every rebuild, so statuses from a previous filter never
	    // carry over; propagateSubtree treats a missing entry as kept.
	    traceNodeStatusMap  = new HashMap();
	}
	
	/**
	 * An initialHighlight of 0 (from buildGraph) resets the view to the top 20 nodes; a non-zero
	 * value (2 from applyDataFilter) is sent to listeners instead.
	 */
	private void applyFilterAndBuildTables(int initialHighlight)
	{
        // compile the request into handy filter data structures in hash tables
        compileFilters();
        
        // now apply the filters
        buildTables();
        
        // now propagate the data
        propagateData();

        // dump stuff out to the console when the log level is set that way
        if (Log.isOK(Log.LOG_INFO))
            dumpNodeData();

        // apply the desired initial view settings
        GRFNode rootNode = getRoot();
        // Without a root, the view setup is skipped.
        if (rootNode == null)
            return;
        rootNode.getViewInfo().setVisible();
        
        // set focus as required.
        // if not set we'll use the root
        GRFNode currentNode = getCurrentNode();
        if (currentNode == null)
        {
        	currentNode = getRoot();
        	setCurrentNode(currentNode);
        }

        if (initialHighlight != 0)
        	notifyListeners(initialHighlight);
        else
        {
        	// Sorter criterion 2 is the one onHighlight uses for cumulative time; the reset may
        	// change the current node, so it is read again afterwards.
        	execViewCommand(new ResetToTopNCommand(this, currentNode, COMMAND.RESET_TO_TOP_20_LITERAL, 20, new CallgraphNodeSorter(2)), false);
        	currentNode = getCurrentNode();
        }

        // apply any highlight methods that have persisted
        COMMAND hightlightCommand = getHighlightCommand();
        if (hightlightCommand != null)
            Log.info("Applying highlight: " + hightlightCommand.getName());
        else
            Log.info("Applying highlight: " + COMMAND.HIGHLIGHT_MAXPATH_LITERAL.getName());
        // Without a persisted highlight, the maximum path from the current node is highlighted.
        onHighlight(hightlightCommand != null ? hightlightCommand : COMMAND.HIGHLIGHT_MAXPATH_LITERAL, getCurrentNode());
        
        // apply the line scale if needed    
        onLineScale(false);

		// set the viewport focus
		setViewFocusNode(currentNode);
		getNavigationHistory().markLocation(currentNode);		
	}
	
	public void applyDataFilter()
	{
		Log.start("applyDataFilter");
	    // Rebuilds from the existing call chains without reading the trace again; listeners get 1
	    // before the clear and 2 through applyFilterAndBuildTables.
	    notifyListeners(1);
	    clearData();
	    applyFilterAndBuildTables(2);
        Log.finish("applyDataFilter");
	}

	public void refresh()
	{
		// Drop the current call chain data so buildGraph rebuilds it

		if (rawRes != null)
		{
			rawRes.unload();
			rawRes = null;
			uccProcess = null;
		}
		// uccProcess is now null, so buildGraph builds the call chains again.
		buildGraph();
	}


	public GRFNode buildGraph()
	{
	    // State goes from 0 to 1 while building and to 2 when done; it stays at 1 when
	    // processRawData yields no call chains and null is returned.
	    setState(0);
	    
	    if (mofObject == null)
	    	return null;
		
	    setState(1);
	    clearData();
		
		processRawData();
		if (uccProcess == null)
			return null;

	    applyFilterAndBuildTables(0);

	    setState(2);
	    
	    return root;
	}


	///////////////////////////////////////////////////////////////////////////////
	// View Management
	///////////////////////////////////////////////////////////////////////////////
	
	
	public boolean onLineScale(boolean notify)
	{
		boolean ret = false;
		LineThicknessCommand cmd = null;

		// Only the none and linear line scales produce a command; any other value leaves the view
		// unchanged and returns false. Listeners hear 32 only after a command ran.
		int ls = getLineScale();
		switch (ls)
		{
			case COMMAND.LINETHICKNESS_NONE:
			    cmd = new LineThicknessCommand(this, null, COMMAND.LINETHICKNESS_NONE_LITERAL);
				break;
				
			case COMMAND.LINETHICKNESS_LINEAR:
			    cmd = new LineThicknessCommand(this, null, COMMAND.LINETHICKNESS_LINEAR_LITERAL);
				break;
		}
		
		if (cmd != null)
		{
		    execViewCommand(cmd, false);
			ret = true;
			
			if (notify)
				notifyListeners(32);
		}
		
		return ret;
	}
	

	///////////////////////////////////////////////////////////////////////////////
	public Object saveAddlViewInfoForCommand(AbstractDataCommand cmd)
	{
	    return null;
	}

	///////////////////////////////////////////////////////////////////////////////
	public boolean onLineScale()
	{
		// The no-argument form always notifies listeners.
		return onLineScale(true);
	}

	///////////////////////////////////////////////////////////////////////////////
	// Application of state change commands
	///////////////////////////////////////////////////////////////////////////////

    public boolean onHighlight(COMMAND cmd, GRFNode node)
    {
        HighlightCommand hlcmd = null;
        CallgraphNodeSorter comparator = null;
        boolean fFound = true;
        
        // Commands the base graph handles stop here; only the rest reach the call graph cases.
        if (super.onHighlight(cmd, node))
            return true;

        // The top-10 commands only pick a sorter criterion, which becomes a TopNHighlightCommand
        // of 10 below; max path and method highlights build their command directly.
        switch (cmd.getCode())
        {
            case COMMAND.HIGHLIGHT_MAXPATH:
                hlcmd = new HighlightCommand(this, node, cmd);
                break;
            case CGCOMMAND.HIGHLIGHT_TOP10_CALLS:
                comparator = new CallgraphNodeSorter(3);
                break;
            case CGCOMMAND.HIGHLIGHT_TOP10_BASE_TIME:
                comparator = new CallgraphNodeSorter(1);
                break;
            case CGCOMMAND.HIGHLIGHT_TOP10_CUMULATIVE_TIME:
                comparator = new CallgraphNodeSorter(2);
                break;
            case CGCOMMAND.HIGHLIGHT_TOP10_MIN_TIME:
                comparator = new CallgraphNodeSorter(4);
                break;
            case CGCOMMAND.HIGHLIGHT_TOP10_MAX_TIME:
                comparator = new CallgraphNodeSorter(5);
                break;
            case CGCOMMAND.HIGHLIGHT_TOP10_AVG_TIME:
                comparator = new CallgraphNodeSorter(6);
                break;
            case CGCOMMAND.HIGHLIGHT_METHODS_WITH_SOURCE:
            case CGCOMMAND.HIGHLIGHT_METHODS_WITH_HIDDEN_METHODS:
                comparator = null;
                hlcmd = new HighlightMethodsCommand(this, node, cmd);
                break;
            default:
                fFound = false;
                break;
        }
        
        // Unknown commands are logged and reported as not handled.
        if (!fFound)
        {
            Log.warn("CallGraph::onHighlight - Unknown highlight command : " + cmd.getName());
            return fFound;
        }
        
        // top N highlights use the sorter
        if (comparator != null)
            hlcmd = new TopNHighlightCommand(this, node, cmd, comparator, 10);
        
        // execute the command
        if (hlcmd != null)
            execViewCommand(hlcmd, false);
                
        return fFound;
    }

	///////////////////////////////////////////////////////////////////////////////
	// Node formatting values
	///////////////////////////////////////////////////////////////////////////////

	/* Format for integral values (like count) */
	public String formatValue(int i)
	{
	    return super.formatValue(i);
	}        
    
    public String formatValue(long lg)
    {
        return super.formatValue(lg);
    }

	/* Format for double values (like time) */
	public String formatValue(double d)
	{
	    // Stored times are treated as seconds and scaled to the preferred unit; for example,
	    // 0.0025 becomes 2.5 for milliseconds or 2500 for microseconds. Any other unit value
	    // leaves the number unscaled.
	    double toTime = d;
	    switch (prefsCountUnits)
	    {
	        case TIME_UNITS_MILLISECONDS:
	            toTime = d * 1e3;
	            break;
	        case TIME_UNITS_MICROSECONDS:
	            toTime = d * 1e6;
	            break;
	    }
		return super.formatValue(toTime);
	}        
	
	public String getNodeLabel(GRFNode node)
	{	
	    String label = null;
	    
	    // A node without a key gets the localized unknown label instead of a trace label.
	    if (node.getKey() == null)
	        label = Messages.getString("NODELABEL.STR_UNKNOWN"); //$NON-NLS-1$
	    else
	        label = GRFTraceNode.getLabel(this, node.getKey(), prefsShowPackage, prefsShowClass, prefsShowArgs, 2048);
		return label;					 	
	}

	public String getUnitsLiteral()
	{
	    String unitsLiteral = null;
	    // TIME_UNITS_SECONDS and any unknown unit fall to the seconds text, matching formatValue,
	    // which leaves those values unscaled.
	    switch (this.prefsCountUnits)
	    {
	        case CallGraph.TIME_UNITS_MILLISECONDS:
	            unitsLiteral = Messages.getString("CallGraph.ToolTip.Milliseconds");
	            break;
	        case CallGraph.TIME_UNITS_MICROSECONDS:
	            unitsLiteral = Messages.getString("CallGraph.ToolTip.Microseconds");
	            break;
	        default:
	            unitsLiteral = Messages.getString("CallGraph.ToolTip.Seconds");
	    }
	    
	    return unitsLiteral;
	}
	
	public String getNodeToolTip(GRFNode node)
	{
	    GRFCallNode callNode = (GRFCallNode)node;

	    // Every time field is formatted with formatValue(double) and followed by the same unit
	    // text, so numbers and units stay in step.
	    String methodInfo = Messages.getString("CallGraph.ToolTip.Method", getNodeLabel(callNode));
	    String numCalls = Messages.getString("CallGraph.ToolTip.Calls", formatValue(callNode.getCalls()));
	   
	    String units = getUnitsLiteral();
	    
	    String baseTime = Messages.format("CallGraph.ToolTip.BaseTime", new Object[] { formatValue(callNode.getBaseTime()), units });
	    String cumulativeTime = Messages.format("CallGraph.ToolTip.TotalTime", new Object[] { formatValue(callNode.getCumulativeTime()), units });
	    String minTime = Messages.format("CallGraph.ToolTip.MinTime", new Object[] { formatValue(callNode.getMinTime()), units });
	    String maxTime = Messages.format("CallGraph.ToolTip.MaxTime", new Object[] { formatValue(callNode.getMaxTime()), units });
		String avgTime = Messages.format("CallGraph.ToolTip.AvgTime", new Object[] { formatValue(callNode.getAvgTime()), units });
	    
	    String locationInfo = getSourceLocation(callNode);
	    // Nodes with no source location show the localized none text.
	    if (locationInfo == null)
	        locationInfo = Messages.getString("ToolTip.Source.None");
	    String sourceInfo = Messages.getString("ToolTip.Source.File", locationInfo); 
		
	    String tip = Messages.format("CallGraph.ToolTip.Node", 
		                             new Object[] { methodInfo, numCalls, 
		                 					        baseTime, cumulativeTime, 
                                                    avgTime,
		                 					        minTime, maxTime, 
		                 					        sourceInfo });
		
	    
		return tip;
	}

	public String getArcLabel(GRFArc arc)
	{
		// All arcs share one localized unknown label; their details are in the tooltip.
		return Messages.getString("ARCLABEL.STR_UNKNOWN"); //$NON-NLS-1$
	}
	
	public String getArcToolTip(GRFArc arc)
	{
		GRFCallArc cArc = (GRFCallArc)arc;

		String caller = Messages.getString("CallGraph.ToolTip.Caller", getNodeLabel(cArc.getFromNode()));
		String descendant = Messages.getString("CallGraph.ToolTip.Descendant", getNodeLabel(cArc.getToNode()));
		String numCalls = Messages.getString("CallGraph.ToolTip.CallsArc", formatValue(cArc.getCalls()));
		
	    String units = getUnitsLiteral();
		String propagatedTime = Messages.format("CallGraph.ToolTip.PropagatedTime", new Object[] { formatValue(cArc.getPropagatedTime()), units });
		
		String tip = Messages.format("CallGraph.ToolTip.Arc", new Object[] { caller, descendant, numCalls, propagatedTime });
		
		return tip;
	}
	 
	public void saveAsText(PrintStream os)
	{
		// Writes a comment header, then a function keyword line and one row per node, then a
		// caller keyword line and one row per arc; methodInfo and callInfo must keep their fields
		// in the column order listed here.
		super.saveAsTextComments(os, 	
									"Callgraph data file\r\n" +
									"Lines are either empty or begin with a keyword\r\n" +
									"Keywords are followed by data to the end of the line\r\n" +
									"Data fields are separated by tabs.\r\n");
		
		super.saveAsTextKeywords(os, 	"function\t" +
										"Method\t" +
										"Calls\t" +
										"Method time\t" +
										"M+D time\t" +
										"M time (% of Focus)\t" +
										"M+D time (% of Focus)\t" +
										"Avg M time\t" +
										"Min M time\t" +
										"Max M time\t" +
										"Class\t" +
										"Measurement\t" + 
										"Hidden methods");
         
		
		EList functionList = nodes.getNodes();
		for (int ii = 0; ii < functionList.size();ii++)
			super.saveAsTextKeyValue(os, "function", methodInfo((GRFCallNode)functionList.get(ii)));
		
		super.saveAsTextKeywords(os, 	"caller\t" +
										"Calling node\t" +
										"Called node\t" +
										"Calls\t" +
										"Propagated time\t" +
										"Time(% of caller)\t" + 
										"Time (% of descendant)");
		
		EList callerList = arcs.getArcs();
		for (int ii = 0; ii < callerList.size();ii++)
			super.saveAsTextKeyValue(os, "caller", callInfo((GRFCallArc)callerList.get(ii)));
		
		// The stream is closed here, so callers must not write to it afterwards.
		os.close();
	}
	
	public void saveAsHtml(PrintStream os)
	{
	    // The HTML export writes nothing and only closes the stream.
	    os.close();
	}


	private String methodInfo(GRFCallNode node)
	{
		String retVal = "";
		
		// Fields follow the function header: label, calls, base time, cumulative time, base and
		// cumulative percent of root, average, min, max, class, a fixed measurement text and the
		// hidden flag.
		retVal += node.getLabel(this, true, true, true, 2048) + "\t";
		retVal += node.getCalls() + "\t";
		retVal += node.getBaseTime() + "\t";
		retVal += node.getCumulativeTime() + "\t";
		retVal += node.getBasePercentOfRoot((GRFCallNode)getRoot()) + "\t";
		retVal += node.getCumulativePercentOfRoot((GRFCallNode)getRoot()) + "\t";
		retVal += node.getAvgTime() + "\t";
		retVal += node.getMinTime() + "\t";
		retVal += node.getMaxTime() + "\t";
		retVal += node.getClassLabel() + "\t";
		retVal += "Timed" + "\t";
		// The conditional binds before +=, so yes or no is appended; it is yes when
		// propagateSubtree folded hidden invocations into this node.
		retVal += node.getViewInfo().isWithHiddenNodes() ? "yes" : "no";

		return retVal;
	}
	
	private String callInfo(GRFCallArc arc)
	{
		String retVal = "";
		
		// Rows follow the caller header: caller, callee, calls, propagated time, and that time as
		// a percentage of caller and of callee.
		retVal += arc.getFromNode().getLabel(this, true, true, true, 2048)+"\t";
		retVal += arc.getToNode().getLabel(this, true, true, true, 2048)+"\t";
		retVal += arc.getCalls()+"\t";
		retVal += arc.getPropagatedTime()+"\t"; 
		retVal += arc.getPercentOfCaller()+"\t"; 
		retVal += arc.getPercentOfCallee(); 

		return retVal;
	}
	
    public static void main(String[] args)
    {
        String trcpathname = null;
        String txtpathname = null;
        // Command-line driver: it reads a trace file, builds the graph with milliseconds as the
        // time unit and writes the text export; fewer than two arguments prints the usage text.
        if (args.length < 2)
        {
            System.out.println("Usage: CallGraph <trcaxmi-file> <saveastext-file>");
            return;
        }
        
        Log.clearFlags();
    
        trcpathname = args[0];
        txtpathname = args[1];
        
        Resource resource = TraceLoaderUtils.Load(trcpathname);
        
        // A trace that fails to load ends the run without output.
        if (resource == null || !resource.isLoaded())
            return;
        
        CallGraph callgraph = new CallGraph(TraceLoaderUtils.getAgentProxy(resource));
        
        callgraph.setPreferences(true, true, true, 1024, 0, TIME_UNITS_MILLISECONDS, false);
        
        callgraph.buildGraph();
        
        callgraph.saveAs(SAVE_AS_TEXT, txtpathname);
    }
}
