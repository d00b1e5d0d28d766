/*
 * Builds a reference graph from a heap dump and folds heap objects into one node per class. An
 * object gets its own node instead when its class is ungrouped or it lies on the focus path. A
 * build runs buildGraph, then processRawData to find the process, then applyFilterAndBuildTables,
 * which compiles the filter maps. buildTraceNodeStatus then records a status for each reachable
 * object, and propagateData turns the visible objects into nodes and arcs with counts, sizes and
 * reference totals. Both walks share the refSeen and objSeen bit sets and traceNodeStatusMap,
 * which are rebuilt on each pass, and both keep explicit stacks of saved iterators instead of
 * recursing. Leak paths given as id strings are translated to object indexes and highlighted or
 * expanded through view commands, and the graph can be written out as tab-separated text.
 */
package com.ibm.rational.pd.prof.refgraph.core;

import com.ibm.rational.pd.leak.models.leak.TRCLeakCandidateProcess;
import com.ibm.rational.pd.prof.Messages;
import com.ibm.rational.pd.prof.directedgraph.command.AbstractDataCommand;
import com.ibm.rational.pd.prof.directedgraph.command.COMMAND;
import com.ibm.rational.pd.prof.directedgraph.command.HighlightCommand;
import com.ibm.rational.pd.prof.directedgraph.command.TopNHighlightCommand;
import com.ibm.rational.pd.prof.directedgraph.core.DirectedGraph;
import com.ibm.rational.pd.prof.directedgraph.core.Filter;
import com.ibm.rational.pd.prof.directedgraph.util.Log;
import com.ibm.rational.pd.prof.directedgraph.util.Trace;
import com.ibm.leakbot.heapdump.util.IntIntHashMap;
import com.ibm.rational.pd.prof.loaders.traceext.TraceLoaderUtils;
import com.ibm.rational.pd.prof.models.directedgraph.GRFArc;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;
import com.ibm.rational.pd.prof.models.directedgraph.GRFTraceNode;
import com.ibm.rational.pd.prof.models.heap.ORGClass;
import com.ibm.rational.pd.prof.models.heap.ORGHeapDump;
import com.ibm.rational.pd.prof.models.heap.ORGPackage;
import com.ibm.rational.pd.prof.models.heap.impl.ORGClassImpl;
import com.ibm.rational.pd.prof.models.heap.util.ORGIterator;
import com.ibm.rational.pd.prof.models.heap.util.ORGPathIterator;
import com.ibm.rational.pd.prof.models.heap.util.ORGRefIterator;
import com.ibm.rational.pd.prof.models.refgraph.GRFRefArc;
import com.ibm.rational.pd.prof.models.refgraph.GRFRefNode;
import com.ibm.rational.pd.prof.models.refgraph.GRFRefTraceNode;
import com.ibm.rational.pd.prof.models.refgraph.RefgraphFactory;
import com.ibm.rational.pd.prof.models.refgraph.RefgraphPackage;
import com.ibm.rational.pd.prof.refgraph.command.ExpandLeakPathCommand;
import com.ibm.rational.pd.prof.refgraph.command.HighlightLeakObjectsCommand;
import com.ibm.rational.pd.prof.refgraph.command.HighlightObjectsCommand;
import com.ibm.rational.pd.prof.refgraph.command.LineThicknessCommand;
import com.ibm.rational.pd.prof.refgraph.command.RGCOMMAND;
import com.ibm.rational.pd.prof.refgraph.command.ResetToRootsCommand;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.hyades.models.trace.TRCClass;
import org.eclipse.hyades.models.trace.TRCHeapDump;
import org.eclipse.hyades.models.trace.TRCHeapObject;
import org.eclipse.hyades.models.trace.TRCObject;
import org.eclipse.hyades.models.trace.TRCProcess;

/**
 * Refgraph model class.
 * Builds a reference graph from a heap dump. The getRoots() method
 * returns the nodes of the graph that hold gc roots.
 */
public class RefGraph extends DirectedGraph {

    /**
     * Reference graph package and factory, fetched in the constructor; the factory creates every
     * GRFRefNode and GRFRefArc this class builds.
     */
    private RefgraphPackage _pkg = null;
    private RefgraphFactory _factory = null;
    /**
     * Heap dump being graphed; the constructor either sets it directly or gets it by converting or
     * loading a TRCHeapDump, and dispose() releases it.
     */
    private ORGHeapDump heapDump;
    /**
     * Filter status per object index, written by buildTraceNodeStatus and buildTablesHideSubtree
     * and read by propagateSubtree. An index with no entry counts as status 1, so only the other
     * statuses are stored. clearData recreates it.
     */
    private IntIntHashMap traceNodeStatusMap = null;
    /**
     * Object indexes of the first filter path, filled by compileFilters; nodeKey and isInstance
     * give each of these objects its own node instead of its class node.
     */
    protected IntIntHashMap focusPathNodeMap = null;
    public ORGHeapDump getHeap() {
        return heapDump;
    }
    private HighlightLeakObjectsCommand highlightLeakObjects = null;
    /**
     * Selected heap dump position, checked against the process's heap dump list in
     * setHeapDumpIndex.
     */
    private int heapDumpIndex;
    /**
     * Identity set over gcRoots, so addRoot adds each node at most once while gcRoots keeps the
     * order of insertion.
     */
    private HashMap gcRootMap;
    /**
     * Root nodes in the order their gc root objects come from the root iterator; propagateData
     * clears and refills this same list, and getRoots hands it out.
     */
    private ArrayList gcRoots;
    /**
     * Non-index focus keys already sized by buildOneNode(Object), so each one adds its size only
     * once per build.
     */
    private HashMap traceNodeMap;
    /**
     * Reference indexes, as positions reported by an iterator's getIndex, already walked. It is
     * cleared at the start of each walk, so a reference is followed at most once per walk, which
     * also stops cycles.
     */
    private BitSet refSeen;
    /**
     * Object indexes whose count and size have already been added to their node in the current
     * build.
     */
    private BitSet objSeen;

    public void setHighlightLeakObjects(HighlightLeakObjectsCommand command) {
        highlightLeakObjects = command;
    }

    /**
     * Returns the current selection to be highlighted
     * @return the leak objects highlight command
     */
    public HighlightLeakObjectsCommand getHighlightLeakObjects() {
        return highlightLeakObjects;
    }

    /**
     * Resolves the graph key of type 2 for the given object and finds the matching heap dump. If
     * no key is found it logs and returns before the key, type, factory and root collections are
     * set.
     */
    public RefGraph(EObject obj) {
        super(obj);

        EObject key = Trace.getGraphKey(2, obj);
        if (key == null) {
            Log.error("Invalid heap dump received : " + obj.toString());
            return;
        }
        graphKey = key;
        // An ORGHeapDump is used as is; a TRCHeapDump is first looked up among converted heaps and
        // is loaded only when no converted heap is cached.
        if (key instanceof ORGHeapDump) {
            heapDump = (ORGHeapDump) key;
        } else if (key instanceof TRCHeapDump) {
            heapDump = Trace.getConvertedHeap((TRCHeapDump) key);
            if (heapDump == null) {
                heapDump = Trace.loadHeap((TRCHeapDump) key, null);
            }
        }
        type = 2;
        // A failure to look up the package or factory is logged rather than thrown, which leaves
        // _factory null.
        try {
            _pkg = RefgraphPackage.eINSTANCE;
            _factory = _pkg.getRefgraphFactory();
        } catch (Exception ex) {
            Log.error("Exception: " + ex.toString());
        }
        gcRootMap = new HashMap();
        gcRoots = new ArrayList();
    }

    /**
     * Disposes model object resources, including the heap dump.
     */
    public void dispose() {
        // Besides the base class resources, it releases the heap dump and removes the converted
        // heap registered under the graph key.
        super.dispose();
        if (heapDump != null)
            heapDump.dispose();
        Trace.removeConvertedHeap((TRCHeapDump) getGraphKey());
    }

    public String getUnitsLiteral() {
        return "";
    }

    /**
     * Determines whether a process and a heap dump are available.
     */
    public boolean hasValidData() {

        // The process is resolved from mofObject the first time it is needed; the data counts as
        // valid only when both the process and the heap dump are present.
        if (trcProcess == null) {
            trcProcess = Trace.getProcess(mofObject);
        }
        // Check for valid process and heapdump object.
        if (trcProcess != null && heapDump != null)
            return true;
        else
            return false;
    }

    /**
     * Rebuilds the graph under the current filters. Listeners hear kind 1 before the data is
     * cleared, and the rebuild then notifies kind 2 instead of resetting the view to the roots.
     */
    public void applyDataFilter() {
        notifyListeners(1);
        clearData();
        applyFilterAndBuildTables(2);
    }

    /**
     * Adds the given node to the root set for this refgraph.
     * 
     * @param node
     *            RefGraph node to add to the root set.
     */
    private void addRoot(GRFNode node) {

        // The check goes to the map rather than the list, so a repeated root costs a hash lookup
        // while the list keeps the order in which roots were first seen.
        if (!gcRootMap.containsKey(node)) {
            gcRootMap.put(node, node);
            gcRoots.add(node);
        }
    }

    /**
     * Walks the chain of active hide operations and returns the first one whose node is the very
     * object that nodeKey returns. The comparison is by identity, which suits EObject keys such as
     * classes.
     */
    private Filter.SubtreeOpHide findMatchingSubtree(EObject obj, Filter.SubtreeOps subtreeOps) {
        Filter.SubtreeOpHide hideOp = subtreeOps.activeHide;
        while (hideOp != null) {
            Filter.FilterOp op = hideOp.op;
            if (nodeKey(obj) == op.node)
                return hideOp;
            hideOp = hideOp.next;
        }
        return null;
    }

    /**
     * Same search for an object index, but it compares through matches. nodeKey(int) builds a new
     * Integer on every call, so identity would never equal the Integer stored in the filter
     * operation.
     */
    private Filter.SubtreeOpHide findMatchingSubtree(int obj, Filter.SubtreeOps subtreeOps) {
        Filter.SubtreeOpHide hideOp = subtreeOps.activeHide;
        while (hideOp != null) {
            Filter.FilterOp op = hideOp.op;
            if (matches(nodeKey(obj), op.node))
                return hideOp;
            hideOp = hideOp.next;
        }
        return null;
    }

    /**
     * Integers match by value and ORGClass keys match by identity; mixed or other key kinds never
     * match. Example: two separately created Integer values of 42 match, while an Integer and a
     * class never do.
     */
    private boolean matches(Object key1, Object key2) {
        if ((key1 instanceof Integer) && (key2 instanceof Integer))
            return ((Integer) key1).intValue() == ((Integer) key2).intValue() ? true : false;
        if ((key1 instanceof ORGClass) && (key2 instanceof ORGClass))
            return (key1 == key2);
        return false;
    }

    /**
     * Tests the object's node key against the first pending focus operation only, so callers must
     * first check that pendingFocus is not null.
     */
    private boolean matchesFocusOnSubtree(int objIndex, Filter.SubtreeOps subtreeOps) {
        Filter.FilterOp op = subtreeOps.pendingFocus.op;
        Object node = nodeKey(objIndex);
        return matches(node, op.node);
    }
    
    /**
     * EObject variant, which compares the key by identity.
     */
    private boolean matchesFocusOnSubtree(EObject obj, Filter.SubtreeOps subtreeOps) {
        Filter.FilterOp op = subtreeOps.pendingFocus.op;
        if (nodeKey(obj) == op.node)
            return true;
        return false;
    }

    /**
     * Maps an object index to a status. It returns 1 when no filter applies, 3 or 4 from an
     * explicit node filter, and 7 or 4 from a class or package filter, with 4 chosen whenever the
     * matching operation has dropCounts set. Example: an object keyed by a class that has a class
     * filter without dropCounts gets 7, which buildTraceNodeStatus stores as 3.
     */
    private int traceNodeFilter(int node) {

        filter.getFilterClasses();
        filter.getFilterNodes();

        // If there are no filters, no work
        if (!filter.isFilterSpecified())
            return 1;
        // The key is the class for grouped objects and an Integer for ungrouped or focus path
        // objects; only class keys go on to the class and package maps.
        Object key = nodeKey(node);
        if (key == null) {
            Log.warn("traceNodeFilter: nodeKey() returns NULL for " + node);
            return 1;
        }
        // See if this node is explicitly filtered
        Filter.FilterOp op = (Filter.FilterOp) filteredNodeMap.get(key);
        // An explicit node filter takes precedence over class and package filters.
        if (op != null) {
            return op.dropCounts ? 4 : 3;
        }
        if (key instanceof ORGClassImpl) {
            Filter.FilterOp op2 = (Filter.FilterOp) filteredClassMap.get(key);
            if (op2 != null) {
                return op2.dropCounts ? 4 : 7;
            }
            // The package lookup uses the package of the object's own class.
            Filter.FilterOp op3 = (Filter.FilterOp) filteredPackageMap.get(((ORGClassImpl)key)
                    .getPackage());
            if (op3 != null) {
                return op3.dropCounts ? 4 : 7;
            }
        }
        return 1;
    }

    /**
     * Counterpart for trace model objects, returning the same codes. Class and package come from
     * the heap object's class through getIsA; any other object is checked against explicit node
     * filters only.
     */
    private int traceNodeFilter(EObject obj) {

        filter.getFilterClasses();
        filter.getFilterNodes();

        // If there are no filters, no work
        if (!filter.isFilterSpecified())
            return 1;
        // Intersect the current node(class) against the filter operations
        int len = 0;
        Object key = nodeKey(obj);
        if (key == null) {
            Log.warn("traceNodeFilter: nodeKey() returns NULL for " + obj.toString());
            return 1;
        }
        Filter.FilterOp op = (Filter.FilterOp) filteredNodeMap.get(key);
        if (op != null) {
            return op.dropCounts ? 4 : 3;
        }
        if (obj instanceof TRCHeapObject) {
            Filter.FilterOp op2 = (Filter.FilterOp) filteredClassMap
                    .get(((TRCHeapObject) obj).getIsA());
            if (op2 != null) {
                return op2.dropCounts ? 4 : 7;
            }
            Filter.FilterOp op3 = (Filter.FilterOp) filteredPackageMap.get(((TRCHeapObject) obj)
                    .getIsA().getPackage());
            if (op3 != null) {
                return op3.dropCounts ? 4 : 7;
            }
        }
        return 1;
    }

    /**
     * buildTablesHideSubtree(int) Recursively mark nodes in subtree under the
     * indicated node as hidden. Called by buildTraceNodeStatus when a subtree
     * point is encountered.
     */
    private void buildTablesHideSubtree(int irefIndex) {
        // Marks the object as status 5 before its references, then recurses into each reference
        // not yet in refSeen. refSeen stops cycles and keeps a shared subtree from being marked
        // twice. The recursion goes as deep as the subtree does, and buildTables catches and logs
        // a StackOverflowError.
        traceNodeStatusMap.put(irefIndex, 5);
        ORGIterator irefs = heapDump.getObjectReferences(irefIndex);
        while (irefs.hasNext()) {
            int objIndex = irefs.nextValue();
            if (refSeen.get(irefs.getIndex()))
                continue;
            refSeen.set(irefs.getIndex());
            buildTablesHideSubtree(objIndex);
        }
    }

    /**
     * buildTables()
     * 
     * Marks the filter status of each reachable heap object and then
     * propagates the visible objects into graph nodes and arcs.
     */
    private void buildTables() {
        // Subtree hide and focus operations are compiled first because both the focus list and the
        // status walk depend on them.
        Filter.SubtreeOps subtreeOps = filter.compileFilterSubtrees();
        trcFocusNodes = new ArrayList();
        trcFocusNodeMap = new HashMap();
        // With no pending focus, the process itself is the single starting point, so propagateData
        // walks from the gc roots.
        if (subtreeOps.pendingFocus == null) {
            trcFocusNodes.add(trcProcess);
        }
        // A missing heap or an empty root set leaves the graph without nodes, although the focus
        // list has already been set.
        if (heapDump == null || heapDump.getGcRoots() == null
                || heapDump.getGcRoots().length == 0)
            return;
        // The bit sets are sized by the heap's reference and object counts.
        refSeen = new BitSet(heapDump.getNumRefs());
        objSeen = new BitSet(heapDump.getNumObjects());
        traceNodeMap = new HashMap();
        try {
            Log.start("buildTraceNodeStatus");
            procCount = 0;
            // Status marking must finish before propagateData, which reads traceNodeStatusMap;
            // procCount is reset so each log line reports only its own pass.
            buildTraceNodeStatus(subtreeOps, false);
            Log.finish("buildTraceNodeStatus: [objects=" + heapDump.getNumObjects() + "; processed="
                    + procCount + "]");

            procCount = 0;
            Log.start("propagateData");
            propagateData();
            Log.finish("propagateData: [processed=" + procCount + "]");
        } catch (java.lang.StackOverflowError ex) {
            Log.error("Caught stack overflow exception building refgraph - " + ex.getMessage());
        } catch (Exception ex1) {
            Log.error("Caught exception building refgraph - " + ex1.getMessage());
        }
        return;
    }

    /**
     * 0xffffffff marks a missing parent, which prints as "?".
     */
    private void log(String msg, int parent, int tn) {
        String pname = "?";
        if (parent != 0xffffffff)
            pname = getObjectName(parent, true, true, false, 2048);
        Log.verbose(msg + "parent=" + pname + " node=" + getObjectName(tn, true, true, false, 2048));
    }

    private void log(String msg, EObject parent, int tn) {
        String pname = "?";
        if (parent instanceof GRFNode) {
            pname = ((GRFNode) parent).getLabel();
        }
        Log.verbose(msg + "parent=" + pname + " node="
                + getObjectName(tn, true, true, false, 2048));
    }

    /**
     * The parent may be a heap object, a process or a graph node; the node itself must be a
     * TRCObject.
     */
    private void log(String msg, EObject parent, EObject tn) {
        String pname = "?";
        TRCObject node = (TRCObject) tn;
        if (parent instanceof TRCObject) {
            TRCObject pobj = (TRCObject) parent;
            pname = pobj.getIsA().getName() + "." + pobj.getId();
        } else if (parent instanceof TRCProcess) {
            pname = ((TRCProcess) parent).getName();
        } else if (parent instanceof GRFNode) {
            pname = ((GRFNode) parent).getLabel();
        }
        Log.verbose(msg + "parent=" + pname + " node=" + node.getIsA().getName() + "."
                + node.getId());
    }

    /**
     * buildTreeObject Internal class representing an object to be traversed.
     * Used to maintain the buildTraceNodeStatus recursive call state.
     */
    private class buildTreeObject {

        /**
         * the parent EObject in the tree.
         */
        EObject parent;
        /**
         * the parent id (may be 0xffffffff if root)
         */
        int parentId;
        /**
         * current filter state
         */
        Filter.SubtreeOps subtreeFilter;
        /**
         * flag to avoid including class in path
         */
        boolean hideClass;
        /**
         * iterator to resume
         */
        Iterator it;

        /**
         * Saved frame for buildTraceNodeStatus, built from a parent graph object; parentId gets
         * the 0xffffffff value for "no parent index".
         */
        buildTreeObject(EObject parent, Iterator it, Filter.SubtreeOps filterState, boolean flag) {
            this.parent = parent;
            this.parentId = 0xffffffff;
            subtreeFilter = filterState;
            hideClass = flag;
            this.it = it;
        }

        /**
         * Frame built from a parent object index with parent left null, the only form
         * buildTraceNodeStatus uses. Popping it restores the iterator, parent, filter state and
         * class flag, so the parent's remaining references resume after a child's are done.
         */
        buildTreeObject(int parentId, Iterator it, Filter.SubtreeOps filterState, boolean flag) {
            this.parent = null;
            this.parentId = parentId;
            subtreeFilter = filterState;
            hideClass = flag;
            this.it = it;
        }
    }

    /**
     * procCount Diagnostic counter of the references processed
     */
    private int procCount = 0;

    /**
     * buildTraceNodeStatus(...) Records the filter status of each object
     * reachable from the starting points. The references are walked with an
     * explicit stack instead of recursion.
     */
    private void buildTraceNodeStatus(Filter.SubtreeOps subtreeOps, boolean suppressClass) {
        // Walk state: irefs is the iterator being drained and parentId the object whose references
        // it yields. subtreeOps holds the hide and focus operations in force at this depth, and
        // stk holds the frames to resume.
        ORGIterator irefs;
        int parentId = 0xffffffff;
        int objIndex;
        int focusIdx = 0xffffffff;
        Stack stk = new Stack();
        int fAction;
        Filter.SubtreeOps newsubtreeFilter;

        irefs = null;
        // refSeen is cleared here because the same bits later decide which references
        // propagateData follows.
        refSeen.clear();

        // Choice of starting point. With no pending focus the walk starts at the gc roots, but
        // only when some filter is set; with none, every object keeps the default status 1 and the
        // map can stay empty.
        if (subtreeOps.pendingFocus == null) {
            if (!filter.isFilterSpecified() && !filter.isSubtreeFilterSpecified())
                return;
            // Start with roots.
            focusIdx = 0xffffffff;
            irefs = heapDump.getRootIterator();
        } else if (!filter.getFilterPaths().isEmpty()) {
            int[] path = (int[]) filter.getFilterPaths().get(0);
            irefs = new ORGPathIterator(getHeap(), path);
            focusIdx = 0xffffffff;
        } else {
            Object obj = subtreeOps.pendingFocus.op.node;
            if (obj instanceof Integer) {
                focusIdx = ((Integer) obj).intValue();
                irefs = null;
            } else if (obj instanceof ORGClassImpl) {
                focusIdx = 0xffffffff;
                irefs = ((ORGClassImpl) obj).getObjIterator();
            }
        }
        // The outer loop restarts the inner loop after each descent or resume. The labeled block
        // nextRef handles one reference, and breaking out of it means the current iterator is
        // exhausted.
        while (true) {
            boolean next = false;
            while (true) {
                nextRef: {
                    if (focusIdx != 0xffffffff) {
                        // a single focus object is visited before any iterator
                        objIndex = focusIdx;
                        focusIdx = 0xffffffff;
                    } else {
                        if (irefs == null || !irefs.hasNext())
                            break nextRef; // end-of-iterator
                        objIndex = irefs.nextValue();
                    }
                    // Index 0 is skipped rather than treated as an object.
                    if (objIndex == 0)
                        continue;
                    // Only reference iterators are checked against refSeen; root, class and path
                    // iterators are not.
                    if (irefs instanceof ORGRefIterator) {
                        if (refSeen.get(irefs.getIndex()))
                            continue;
                        refSeen.set(irefs.getIndex());
                    }
                    // The current frame is saved before the child is examined. Whether or not the
                    // walk then descends, popping the frame later resumes this same iterator.
                    stk.push(new buildTreeObject(parentId, irefs, subtreeOps, suppressClass));
                    procCount++;
                    fAction = 1;
                    // The child's filter state starts as a copy of the current one and changes
                    // only when a focus operation is matched.
                    newsubtreeFilter = filter.new SubtreeOps();
                    newsubtreeFilter.pendingFocus = subtreeOps.pendingFocus;
                    newsubtreeFilter.activeHide = subtreeOps.activeHide;
                    // Precedence: a matching subtree hide or delete gives 5 or 6, and any other
                    // matching command leaves 1. Without a match and with no pending focus, the
                    // node, class and package filters decide. A match on the pending focus
                    // advances to the next focus step, and every other object gets 4.
                    Filter.SubtreeOpHide filterOp = findMatchingSubtree(objIndex, subtreeOps);
                    if (filterOp != null) {
                        switch (filterOp.op.cmd) {
                        case COMMAND.SUBTREE_HIDE:
                            fAction = 5;
                            break;
                        case COMMAND.SUBTREE_DELETE:
                            fAction = 6;
                            break;
                        default:
                            break;
                        }
                    }
                    // No pending focus: apply the node, class and package filters
                    else if (subtreeOps.pendingFocus == null) {
                        fAction = traceNodeFilter(objIndex);
                    }
                    // See if the node matches a subtree pending focus
                    else if (matchesFocusOnSubtree(objIndex, subtreeOps)) {
                        // see if this was the last subtree pending focus hit
                        // and add to focusnodes to cause propagation
                        newsubtreeFilter.activeHide = subtreeOps.pendingFocus.nextHide;
                        // The matched step's hide list and next pending focus apply to the child's
                        // subtree. When no focus step is left, the object becomes a focus node
                        // with status 1, and trcFocusNodeMap stops it from being added twice.
                        // Example: a two-step focus of A then B gives A status 4 and descends, and
                        // B becomes the focus node.
                        newsubtreeFilter.pendingFocus = subtreeOps.pendingFocus.next;
                        if (newsubtreeFilter.pendingFocus == null) {
                            fAction = 1;
                            Object tn = nodeKey(objIndex);
                            if (!trcFocusNodeMap.containsKey(tn)) {
                                trcFocusNodeMap.put(tn, tn); // so only in once
                                Log.info("Focus on Subtree : " + tn.toString());
                                trcFocusNodes.add(tn);
                            }
                        } else
                            fAction = 4;
                    } else
                        fAction = 4;
                    // childNodeDisp is the class suppression flag handed to the children. Status 1
                    // clears it, status 7 sets it and is stored as 3, and every other status keeps
                    // the current flag.
                    boolean childNodeDisp = suppressClass;
                    switch (fAction) {
                    case 1:
                        childNodeDisp = false;
                        break;
                    case 7:
                        fAction = 3;
                        childNodeDisp = true;
                        break;
                    default:
                        break;
                    }
                    // Status 1 is never stored, since a missing entry already reads as 1 in
                    // propagateSubtree.
                    if (fAction != 1)
                        traceNodeStatusMap.put(objIndex, fAction);
                    // Statuses 1, 3 and 4 descend into the object's references. Status 5 marks the
                    // whole subtree through buildTablesHideSubtree without descending here, and
                    // status 6 leaves the subtree unvisited by this walk.
                    switch (fAction) {
                    // While a path iterator still has entries it is kept instead of switching to
                    // the object's references. The focus path is therefore followed element by
                    // element, and only the last path object's references are walked.
                    case 1:
                        // Record node key
                        parentId = objIndex;
                        // get reference list
                        if (irefs instanceof ORGPathIterator && irefs.hasNext())
                            ;
                        else
                            irefs = heapDump.getObjectReferences(objIndex);
                        next = true;
                        subtreeOps = newsubtreeFilter;
                        suppressClass = childNodeDisp;
                        break;
                    case 5:
                        buildTablesHideSubtree(objIndex);
                        break;
                    case 6:
                        break;
                    default:
                        if (irefs instanceof ORGPathIterator && irefs.hasNext())
                            ;
                        else
                            irefs = heapDump.getObjectReferences(objIndex);
                        next = true;
                        subtreeOps = newsubtreeFilter;
                        suppressClass = childNodeDisp;
                        break;
                    }
                    // When the walk did not descend, it takes the next reference from the same
                    // iterator.
                    if (!next)
                        continue;
                }
                // After a descent, the inner loop starts again on the child's references.
                if (next)
                    break;
                // An exhausted iterator resumes the most recently saved frame; once no frames are
                // left, the walk is complete.
                if (!stk.isEmpty()) {
                    buildTreeObject parent = (buildTreeObject) stk.pop();
                    parentId = parent.parentId;
                    irefs = (ORGIterator) parent.it;
                    subtreeOps = parent.subtreeFilter;
                    suppressClass = parent.hideClass;
                    break;
                }
                return;
            }
        }
    }

    /**
     * Saved frame for propagateSubtree, holding the graph node that owns the references and the
     * iterator to resume.
     */
    class subTreeObject {

        GRFNode owner;
        Iterator it;

        public subTreeObject(GRFNode node, Iterator next) {
            owner = node;
            it = next;
        }
    }

    /**
     * Turns visible objects into nodes and arcs, reading each referenced object's status from
     * traceNodeStatusMap, where a missing entry means 1. Status 1 builds the object's node and an
     * arc from the owner, and with no owner the new node becomes root. Statuses 3 and 5 keep the
     * owner as current node and flag it as having hidden nodes. Example: A references hidden H,
     * which references C, so the walk gives an arc from A to C and A is flagged.
     */
    private void propagateSubtree(GRFNode owner, ORGIterator it) {
        Stack stack = new Stack();
        while (true) {
            boolean next = false;
            // The inner loop drains the current iterator until it descends; the outer loop then
            // continues with either the child's iterator or a popped frame.
            while (it.hasNext()) {
                int irefIndex = it.nextValue();
                if (irefIndex == 0)
                    continue;
                if (it instanceof ORGRefIterator) {
                    if (refSeen.get(it.getIndex()))
                        continue;
                    refSeen.set(it.getIndex());
                }
                // The frame is pushed before any descent, so popping it resumes this iterator with
                // its owner.
                stack.push(new subTreeObject(owner, it));
                procCount++;
                GRFRefNode child = null;
                int action = traceNodeStatusMap.get(irefIndex, -1);
                if (action == -1)
                    action = 1;
                switch (action) {
                case 1:
                    child = buildOneNode(irefIndex);
                    if (owner == null)
                        root = child;
                    else {
                        GRFRefArc arc = buildOneArc((GRFRefNode) owner, child);
                        // Propagated memory grows by the child object's size for every reference
                        // followed, so unlike the node size it is not limited by objSeen.
                        arc
                                .setPropagatedMemory(arc.getPropagatedMemory()
                                        + heapDump.getObjectSize(irefIndex));
                        child.getInArcs().add(arc);
                        owner.getOutArcs().add(arc);
                    }
                    break;
                case 3:
                case 5:
                    // hidden object: stay on the owner and mark it
                    child = (GRFRefNode) owner;
                    // The owner flag tells the view that hidden objects were folded into this
                    // node.
                    child.getViewInfo().setWithHiddenNodes();
                    break;
                default:
                    break;
                }
                // Descending replaces the iterator with the object's references, except that a
                // path iterator with entries left is kept. Statuses 4 and 6 drop the object
                // together with everything reached only through it.
                switch (action) {
                case 1:
                case 3:
                case 5:
                    owner = child; // step down
                    // get reference list
                    if ((it instanceof ORGPathIterator) && it.hasNext())
                        ;
                    else
                        it = heapDump.getObjectReferences(irefIndex);
                    next = true;
                    break;
                // Status 4 and 6 objects are neither counted nor descended here.
                case 4:
                case 6:
                    break;
                // Status 7 is rewritten to 3 before it is stored, so the stored statuses are 3, 4,
                // 5 and 6, all handled above.
                default:
                    throw new java.lang.UnsupportedOperationException();
                }
                if (next == true)
                    break;
            }
            if (next == true)
                continue;
            if (!stack.isEmpty()) {
                subTreeObject l = (subTreeObject) stack.pop();
                it = (ORGIterator) l.it;
                owner = l.owner;
                continue;
            }
            break;
        }
    }

    /**
     * Builds the graph from each focus node in turn, then rebuilds the root list.
     */
    private void propagateData() {
        refSeen.clear();
        objSeen.clear();
        // Dispatch per focus node. A process walks the gc roots under its own node, and an object
        // index equal to the first path's first element walks the path with no owner, so the first
        // path object becomes root. A class walks all its objects with no owner, and any other
        // object index walks its references under its own node.
        Iterator nodes = trcFocusNodes.iterator();
        while (nodes.hasNext()) {
            Object node = nodes.next();
            root = buildOneNode(node);
            if (node instanceof TRCProcess || node instanceof TRCLeakCandidateProcess)
                propagateSubtree(root, heapDump.getRootIterator());
            else if (!filter.getFilterPaths().isEmpty() && node instanceof Integer
                    && ((int[])filter.getFilterPaths().get(0))[0] == ((Integer)node).intValue()) {
                propagateSubtree(null, new ORGPathIterator(getHeap(), (int[]) filter
                        .getFilterPaths().get(0)));
            }
            else if (node instanceof ORGClassImpl)
                propagateSubtree(null, ((ORGClassImpl)node).getObjIterator());
            else if (node instanceof Integer)
                propagateSubtree(root, heapDump.getObjectReferences(((Integer) node)
                        .intValue()));
        }
        // Root nodes are collected after propagation because only keys that became nodes are in
        // nodeMap. A root object whose key has no node is left out, and each root that is kept
        // gets view attribute 0.
        gcRoots.clear();
        gcRootMap.clear();
        ORGIterator irdi = heapDump.getRootIterator();
        while (irdi.hasNext()) {
            int rootId = irdi.nextValue();
            Object rootKey = nodeKey(rootId);
            GRFNode n = (GRFNode) nodeMap.get(rootKey);
            if (n != null) {
                addRoot(n);
                n.getViewInfo().setAttr(0);
            }
        }
    }

    /**
     * Clears current filters.
     */
    public void resetFilters() {
        filter.reset();
    }

    /**
     * Compiles the set of filter operations implied by the current filter options
     * (classes, nodes, etc.).
     */
    private void compileFilters() {
        // The focus path map is filled first so that nodeKey, used during both walks, gives each
        // path object its own node.
        if (!filter.getFilterPaths().isEmpty()) {
            int[] path = (int[]) filter.getFilterPaths().get(0);
            for (int ndx = 0; ndx < path.length; ndx++) {
                focusPathNodeMap.put(path[ndx], path[ndx]);
            }
        }
        // Explicit node filters are keyed by the same node keys that nodeKey returns.
        Iterator itFilterNodes = filter.getFilterNodes().iterator();
        while (itFilterNodes.hasNext()) {
            Filter.FilterOp op = (Filter.FilterOp) itFilterNodes.next();
            filteredNodeMap.put(op.node, op);
        }
        boolean filtered = false;
        // Class, package and ungroup filters need a process and at least one filter of those
        // kinds.
        if (trcProcess == null)
            return;
        filtered = (filter.getFilterClasses().isEmpty() && filter.getFilterPackages().isEmpty() && filter
                .getFilterUngroups().isEmpty()) ? false : true;
        if (!filtered)
            return;
        int code = 0;
        // A class filter given as a class or as a class index is keyed by ORGClass; a filter with
        // only a pattern adds no entry.
        Iterator itFilterClasses = filter.getFilterClasses().iterator();
        while (itFilterClasses.hasNext()) {
            Filter.FilterOp op = (Filter.FilterOp) itFilterClasses.next();
            if (op.node instanceof ORGClass) {
                filteredClassMap.put(op.node, op);
            }
            else if (op.node instanceof Integer) {
            	ORGClass orgc = heapDump.getClass(((Integer)op.node).intValue());
                filteredClassMap.put(orgc, op);
            }
            else if (op.node == null && op.pattern.length() > 0 ) {
                // pattern filters are not mapped to classes here
            }
        }
        // A package filter is stored under its package and also copied onto every class of that
        // package, so a lookup by class already finds it.
        Iterator filterIter = filter.getFilterPackages().iterator();
        while (filterIter.hasNext()) {
            Filter.FilterOp op = (Filter.FilterOp) filterIter.next();
            ORGPackage orgp = null;
            if (op.node instanceof ORGClass) {
                orgp = ((ORGClass)op.node).getPackage();
            }
            else if (op.node instanceof Integer) {
            	orgp = heapDump.getClass(((Integer)op.node).intValue()).getPackage();
            }
            if (orgp != null) {
            	filteredPackageMap.put(orgp, op);
            	for (Iterator iter = orgp.getClasses().iterator(); iter.hasNext(); ) {
            		ORGClass orgc = (ORGClass)iter.next();
					Log.verbose("Adding " + orgc.getName() + " to filtered class map, matching package " + orgp.getName());
            		filteredClassMap.put(orgc, op);
            	}
            }
        }
        // Only ungroup filters that name an ORGClass are recorded; nodeKey then gives that class's
        // objects their own nodes.
        filterIter = filter.getFilterUngroups().iterator();
        while (filterIter.hasNext()) {
            Filter.FilterOp op = (Filter.FilterOp) filterIter.next();
            if (op.node instanceof ORGClass) {
                ungroupedNodeMap.put(op.node, op);
            }
        }
    }

    /**
     * The status and focus maps are recreated after the base class clears its data, so each build
     * starts with every object at status 1 and with no focus path.
     */
    public void clearData() {
        traceNodeStatusMap = null;
        focusPathNodeMap = null;
        super.clearData();
        traceNodeStatusMap = new IntIntHashMap(0.7f, 10);
        focusPathNodeMap = new IntIntHashMap(0.7f, 5);
    }

    /**
     * applyFiltersAndBuilddTables
     * 
     * @param notifyKind
     *            the notification sent to the listeners, or 0 to reset the
     *            view to the roots instead
     * 
     * Compile the filters then build tables then update the view.
     */
    private void applyFilterAndBuildTables(int notifyKind) {
        // A leak candidate process is accepted without a resolved process; otherwise a missing
        // process stops the build.
        if (!(mofObject instanceof TRCLeakCandidateProcess) && trcProcess == null)
            return;
        // Order matters: the filter maps feed nodeKey and the status walk inside buildTables.
        compileFilters();
        // Map nodes and paths per filters
        buildTables();
        // The current node is kept across rebuilds and falls back to the new root when none is
        // set.
        GRFNode fnode = this.getCurrentNode();
        if (fnode == null) {
            fnode = getRoot();
            this.setCurrentNode(fnode);
        }
        // Kind 0, passed by buildGraph, resets the view to the roots instead of notifying
        // listeners.
        if (notifyKind != 0) {
            notifyListeners(notifyKind);
        } else {
            execViewCommand(new ResetToRootsCommand(this, null,
                    RGCOMMAND.RESET_TO_ROOTS_LITERAL), false);
        }
        // Leak highlights are applied again first, then the remembered highlight command, or the
        // roots highlight when no command is remembered.
        highlightLeakObjects();
        COMMAND command = getHighlightCommand();
        this.onHighlight(command != null ? command
                : RGCOMMAND.HIGHLIGHT_ROOTS_LITERAL, getCurrentNode());
        setViewFocusNode(fnode);
        getNavigationHistory().markLocation(fnode);
        Log.info("ApplyFilters: nodes = " + nodes.getNodes().size() + " references = "
                + arcs.getArcs().size());
    }

    /**
     * Linear scan of the source node's out arcs; returns the first arc to the identical target
     * node, or null.
     */
    public GRFRefArc findArc(GRFNode from, GRFNode to) {
        Iterator i = from.getOutArcs().iterator();
        while (i.hasNext()) {
            GRFArc a = (GRFArc) i.next();
            if (a.getToNode() == to)
                return (GRFRefArc) a;
        }
        return null;
    }

    /**
     * Links an arc into both nodes' lists without changing any counters.
     */
    public void setRefData(GRFRefArc a, GRFNode f, GRFNode t) {
        f.getOutArcs().add(a);
        t.getInArcs().add(a);
    }

    /**
     * Counts one reference: every call adds one to the source node's references and to the target
     * node's referers, and the arc is reused when one already joins the pair. Example: two
     * references from class A objects to class B objects give A references 2, B referers 2 and a
     * single arc with references 2. A new arc is added to the arc list and counted in numArcs.
     */
    public GRFRefArc buildOneArc(GRFRefNode refFrom, GRFRefNode refTo) {
        GRFRefArc arc = null;
        refFrom.setReferences(refFrom.getReferences() + 1);
        refTo.setReferers(refTo.getReferers() + 1);
        arc = findArc(refFrom, refTo);
        if (arc != null) {
            arc.setReferences(arc.getReferences() + 1);
        } else {
            arc = _factory.createGRFRefArc();
            arc.setFromNode(refFrom);
            arc.setToNode(refTo);
            arc.setReferences(1);
            arc.setViewInfo(createArcViewInfo());
            arcs.getArcs().add(arc);
            numArcs++;
        }
        return arc;
    }

    /**
     * Same test nodeKey uses: true when the object gets a node of its own.
     */
    public boolean isInstance(int obj) {
        ORGClass parent = heapDump.getObjectClass(obj);
        if (ungroupedNodeMap.containsKey(parent) || focusPathNodeMap.get(obj, -1) != -1)
            return true;
        else
            return false;
    }

    /**
     * Objects of ungrouped classes and focus path objects are keyed by a new Integer of their
     * index. All other objects share their class as key, so objects of the same class fold into
     * one node. Example: indexes 7 and 9 of an ordinary class A both key to A.
     */
    public Object nodeKey(int obj) {
        ORGClass parent = null;
        Object key = null;
        parent = heapDump.getObjectClass(obj);
        if (ungroupedNodeMap.containsKey(parent) || focusPathNodeMap.get(obj, -1) != -1)
            key = new Integer(obj);
        else
            key = parent;
        return key;
    }
    
    /**
     * Returns false before the ungroup map exists, and checks object indexes through their class.
     */
    public boolean isUngrouped(Object obj) {
    	if (ungroupedNodeMap == null)
    		return false;
    	Object test = obj;
    	if (obj instanceof Integer) {
            test = heapDump.getObjectClass(((Integer)obj).intValue());
    	}
    	return ungroupedNodeMap.containsKey(test);
    }

    /**
     * Key for a value that may not be an index: heap objects follow the ungroup rule through their
     * class, classes and processes key to themselves, and any other value gives null.
     */
    public Object nodeKey(Object obj) {
        TRCClass parent = null;
        Object key = null;
        if (obj instanceof Integer) {
            key = nodeKey(((Integer) obj).intValue());
        } else if (obj instanceof TRCHeapObject) {
            parent = getClass((TRCHeapObject) obj);
            if (ungroupedNodeMap.containsKey(parent))
                key = (EObject) obj;
            else
                key = parent;
        } else if (obj instanceof TRCClass) {
            key = (TRCClass) obj;
        } else if (obj instanceof TRCProcess) {
            key = (TRCProcess) obj;
        } else if (obj instanceof TRCLeakCandidateProcess) {
            key = (TRCLeakCandidateProcess) obj;
        }
        return key;
    }

    /**
     * Looks up the node built for the object's key, giving null when there is none.
     */
    public GRFRefNode findNode(Object o) {
        Object key = nodeKey(o);
        return (GRFRefNode) nodeMap.get(key);
    }

    /**
     * Creates the node for the object's key on first use. It adds a count of one and the object's
     * size only the first time objSeen shows the object in this build. Example: object 7 of size
     * 24 reached twice adds 1 and 24 once, even though each reference still goes through
     * buildOneArc.
     */
    public GRFRefNode buildOneNode(int obj) {
        GRFRefNode refnode = null;
        Object key = nodeKey(obj);
        refnode = (GRFRefNode) nodeMap.get(key);
        if (refnode == null) {
            refnode = _factory.createGRFRefNode();
            nodeMap.put(key, refnode);
            nodes.getNodes().add(refnode);
            numNodes++;
            refnode.setKey(key);
            refnode.setViewInfo(createNodeViewInfo());
        }
        if (objSeen.get(obj))
            return refnode;
        objSeen.set(obj);
        refnode.setCount(refnode.getCount() + 1);
        refnode.setSize(refnode.getSize() + heapDump.getObjectSize(obj));
        return refnode;
    }

    /**
     * Object indexes go to the int variant. Other keys, such as processes or classes, get a node
     * whose size grows once per object through traceNodeMap and whose count stays unchanged.
     */
    public GRFRefNode buildOneNode(Object o) {
        GRFRefNode refnode = null;
        if (o instanceof Integer) {
            return buildOneNode(((Integer) o).intValue());
        }
        Object key = nodeKey(o);
        refnode = (GRFRefNode) nodeMap.get(key);
        if (refnode == null) {
            refnode = _factory.createGRFRefNode();
            nodeMap.put(key, refnode);
            nodes.getNodes().add(refnode);
            numNodes++;
            refnode.setKey(key);
            refnode.setViewInfo(createNodeViewInfo());
        }
        if (traceNodeMap.get(o) != null)
            return refnode;
        traceNodeMap.put(o, refnode);
        refnode.setSize(refnode.getSize() + GRFRefTraceNode.getSize(o));
        return refnode;
    }

    private boolean isRawDataProcessed = false;

    public void processRawData() {
        // The flag is reset so that buildGraph stops unless a process and a heap dump are found.
        isRawDataProcessed = false;
        // A leak candidate process is used directly as the process.
        if (mofObject instanceof TRCLeakCandidateProcess) {
            trcProcess = mofObject;
        } else {
            trcProcess = Trace.getProcess(mofObject);
        }
        if (trcProcess == null)
            return;
        gcRootMap.clear();
        gcRoots.clear();
        if (!hasValidData())
            return;
        isRawDataProcessed = true;
    }

    /**
     * The state moves through 0, 1 and 2. The method returns null at state 0 without a model
     * object and at state 1 when the raw data is not valid; otherwise it returns the root of the
     * new graph.
     */
    public GRFNode buildGraph() {
        setState(0);
        if (mofObject == null)
            return null;
        setState(1);
        clearData();

        // Process raw data
        processRawData();
        if (!isRawDataProcessed)
            return null;

        // Filter the data and build lattice
        applyFilterAndBuildTables(0);
        setState(2);
        return root;
    }

    public boolean isValidNode(GRFNode node) {
        return false;
    }

    /**
     * Returns -1 when there is no TRCProcess.
     */
    public int getHeapDumpCount() {
        if (trcProcess != null && trcProcess instanceof TRCProcess)
            return ((TRCProcess) trcProcess).getHeapDumps().size();
        return -1;
    }

    public int getHeapDumpIndex() {
        return heapDumpIndex;
    }

    /**
     * An index outside the process's heap dump list is ignored; a valid index always triggers a
     * full rebuild, even when it is unchanged.
     */
    public void setHeapDumpIndex(int index) {
        if (trcProcess != null && trcProcess instanceof TRCProcess) {
            if (index < 0 || ((TRCProcess) trcProcess).getHeapDumps().size() <= index)
                return;
            if (heapDumpIndex != index)
                heapDumpIndex = index;
            buildGraph();
        }
    }

    /**
     * Returns the list of root objects
     * 
     * @return an ArrayList instance containing the roots.
     */
    public ArrayList getRoots() {
        return gcRoots;
    }

    public Object getKey(GRFNode node) {
        return node.getKey();
    }

    /**
     * Last leak path list, with entries as id strings; highlightLeakObjects() applies it again
     * after each rebuild.
     */
    private ArrayList leakObjectList = null;

    public ArrayList getLeakObjectList() {
        return leakObjectList;
    }

    public void setLeakObjectList(ArrayList leakObjectList) {
        this.leakObjectList = leakObjectList;
    }

    /**
     * Applies the last leak object list again, if there is one.
     */
    public boolean highlightLeakObjects() {
        if (leakObjectList != null)
            return highlightLeakObjects(leakObjectList);
        return false;
    }

    /**
     * Stores the list, builds a highlight command for its path entries and runs it. The remembered
     * highlight command is read before and restored after, so the leak highlight does not replace
     * it.
     */
    public boolean highlightLeakObjects(ArrayList leakObjectList) {
        boolean result = false;
        this.leakObjectList = leakObjectList;
        HighlightLeakObjectsCommand cmd = prepareHighlightLeakObjectsCommand(leakObjectList
                .toArray(), null);
        if (cmd == null) {
            Log.error("RGViewer:highlightObjects : Can't build the highlight comamnd");
            return result;
        }
        COMMAND highlightCmd = getHighlightCommand();
        execViewCommand(cmd, false);
        setHighlightCommand(highlightCmd);
        result = true;
        return result;
    }

    /**
     * Handles highlight changes from the view. These are consolidated in the
     * model for update to other views.
     * 
     * @param command
     *            the highlight command
     * @param node
     *            the base node for the highlight
     * @return true if the the command has been handled
     */
    public boolean onHighlight(COMMAND command, GRFNode node) {
        boolean handled = true;
        // The base class gets the first chance, and handling ends when it returns true.
        if (super.onHighlight(command, node))
            return true;

        RefgraphNodeSorter sorter = null;
        HighlightCommand highlightCommand = null;
        // Top-10 codes pick a sorter mode, while the roots, source and hidden-object codes build
        // an object highlight directly. The leak objects code is accepted with no action, and an
        // unknown code is logged and reported as unhandled.
        switch (command.getCode()) {

        case RGCOMMAND.HIGHLIGHT_ROOTS:
            highlightCommand = new HighlightObjectsCommand(this, node, command);
            break;
        case RGCOMMAND.HIGHLIGHT_TOP10_COUNT:
            sorter = new RefgraphNodeSorter(1);
            break;
        case RGCOMMAND.HIGHLIGHT_TOP10_SIZE:
            sorter = new RefgraphNodeSorter(2);
            break;
        case RGCOMMAND.HIGHLIGHT_TOP10_REFERENCES:
            sorter = new RefgraphNodeSorter(3);
            break;
        case RGCOMMAND.HIGHLIGHT_TOP10_REFEREES:
            sorter = new RefgraphNodeSorter(4);
            break;
        case 205:
            sorter = new RefgraphNodeSorter(5);
            break;
        case RGCOMMAND.HIGHLIGHT_OBJECTS_WITH_SOURCE:
        case RGCOMMAND.HIGHLIGHT_OBJECTS_WITH_HIDDEN_OBJECTS:
            sorter = null;
            highlightCommand = new HighlightObjectsCommand(this, node, command);
            break;
        case RGCOMMAND.HIGHLIGHT_LEAK_OBJECTS:
            break;
        default:
            handled = false;
        }
        if (handled) {
            // A sorter leads to a TopNHighlightCommand over the 10 best nodes for that mode.
            if (sorter != null) {
                // Highlight the top 10 nodes.
                int n = 10;
                highlightCommand = new TopNHighlightCommand(this, node, command, sorter, n);
            }
            if (highlightCommand != null) {
                execViewCommand(highlightCommand, false);
            }
        } else {
            Log.warn("RefGraph::onHighlight - Unknown highlight command : " + command.getName());
        }

        return handled;
    }

    /**
     * Linear search of the gc roots for the first one whose object id equals id; returns its
     * object index, or -1 when none matches.
     */
    public int xlateRoot(ORGHeapDump heapdump, long id, long oid, String className) {
        int headObjIndex = -1;
        int gcRoots[] = heapdump.getGcRoots();
        long rootKey;
        for (int j = 0; j < gcRoots.length; j++) {
            rootKey = (long) heapdump.getObjectId(gcRoots[j]);
            if (rootKey == id) {
                headObjIndex = gcRoots[j];
                break;
            }
        }
        return headObjIndex;
    }

    // translate the object id to an object index; null if not found
    public Integer xlateObject(ORGHeapDump heapdump, long id, long oid, String className) {
        Integer retVal = null;
        long objKey;
        // A root match is preferred, and only a positive root index counts as found.
        int headObjIndex = xlateRoot(heapdump, id, oid, className);
        if (headObjIndex > 0) {
            return new Integer(headObjIndex);
        }
        // An id of 0 falls back to oid before the full scan.
        if (id == 0L)
            id = oid;
        // Linear scan over all object indexes; returns null when no id matches.
        int objs = heapdump.getNumObjects();
        for (int i = 0; i < objs; i++) {
            objKey = (long) heapdump.getObjectId(i);
            if (objKey == id) {
                return new Integer(i);
            }
        }
        return retVal;
    }

    /**
     * Adds to the lists what joins from to to. A null from, or no single link, adds just to; a
     * direct arc adds to and the arc. Exactly one two-step path adds the intermediate node, to and
     * both arcs. Example: A to B to C and A to D to C count 2, so only C is added. arcs may be
     * null when only nodes are needed.
     */
    private void findInbetweenNodesAndArcs(GRFNode from, GRFNode to, ArrayList nodes, ArrayList arcs) {
        if (from == null) {
            nodes.add(to);
            return;
        }
        GRFNode inbetween = null;
        GRFArc a = null;
        Iterator itArc = from.getOutArcs().iterator();
        while (itArc.hasNext()) {
            a = (GRFArc) itArc.next();
            if (a.getToNode() == to) {
                nodes.add(to);
                if (arcs != null)
                    arcs.add(a);
                return;
            }
        }
        GRFArc a2;
        GRFNode n2;
        int count = 0;
        a = null;
        a2 = null;
        n2 = null;
        itArc = from.getOutArcs().iterator();
        // Counts every two-step path through any intermediate node, keeping the last one found.
        while (itArc.hasNext()) {
            GRFArc a0 = (GRFArc) itArc.next();
            inbetween = a0.getToNode();
            Iterator itArc2 = inbetween.getOutArcs().iterator();
            while (itArc2.hasNext()) {
                GRFArc aa = (GRFArc) itArc2.next();
                if (aa.getToNode() == to) {
                    a = a0;
                    a2 = aa;
                    n2 = inbetween;
                    count++;
                }
            }
        }
        if (count == 1) {
            nodes.add(n2);
            nodes.add(to);
            if (arcs != null) {
                arcs.add(a);
                arcs.add(a2);
            }
        }
        else {
            nodes.add(to);
        }
        return;
    }

    /**
     * Each entry holds an id, an oid and an optional class name separated by semicolons. The
     * result holds the matching object index per entry, and an entry that does not resolve stays
     * 0.
     */
    public int[] xlateLeakPath(Object leakPath[]) {
        String id, oid, className;
        int result[] = new int[leakPath.length];
        for (int i = 0; i < leakPath.length; i++) {
            id = (String) leakPath[i];
            String[] parts = id.split(";");
            if (parts.length == 0)
                continue;
            id = parts[0];
            oid = parts[1];
            className = (parts.length == 3) ? parts[2] : "";
            Integer refObj = xlateObject(getHeap(), Long.parseLong(id), Long.parseLong(oid),
                    className);
            if (refObj instanceof Integer)
                result[i] = refObj.intValue();
            else if ((Object) refObj instanceof ORGClass)
                result[i] = ((ORGClass) (Object) refObj).getId();
        }
        return result;
    }

    /**
     * Translates each entry the same way and finds its node. It adds the nodes, and the arcs when
     * justHighlights is given, that join that node to the previous node found. An entry without an
     * index or node is skipped, and the chain continues from the last node found.
     */
    private void prepareLeakPath(Object leakPath[], ArrayList highlights, ArrayList justHighlights) {
        String id;
        GRFRefNode leakNode;
        leakNode = null;
        for (int i = 0; i < leakPath.length; i++) {
            id = (String) leakPath[i];
            String[] parts = id.split(";");
            if (parts.length == 0)
                continue;
            long lid = Long.parseLong(parts[0]);
            long loid = Long.parseLong(parts[1]);
            String lname = (parts.length == 3) ? parts[2] : "";
            Integer refObj = xlateObject(getHeap(), lid, loid, lname);
            if (!(refObj instanceof Integer) && !((Object) refObj instanceof ORGClass))
                continue;
            int iid = 0;
            if (refObj instanceof Integer) {
                iid = heapDump.getObjectId(refObj.intValue());
            } else {
                iid = ((ORGClass) (Object) refObj).getId();
            }
            GRFNode node = findNode(refObj);

            if (node == null) {
                Log.warn("prepareLeakPath: node not found" + refObj.toString());
                continue;
            }
            Log.info("prepareLeakPath: " + node.getLabel(this, true, true, false, 2048) + " "
                    + Integer.toHexString(iid << 3));
            findInbetweenNodesAndArcs(leakNode, node, highlights, justHighlights);
            leakNode = (GRFRefNode) node;
        }
    }

    /**
     * highlights collects the nodes and justHighlights the arcs, and both go into the command.
     */
    public HighlightLeakObjectsCommand prepareHighlightLeakObjectsCommand(Object leakPath[],
            int[] colors) {
        ArrayList highlights = new ArrayList();
        ArrayList justHighlights = new ArrayList();
        prepareLeakPath(leakPath, highlights, justHighlights);
        return new HighlightLeakObjectsCommand(this, highlights.toArray(),
                justHighlights.toArray(), colors, RGCOMMAND.HIGHLIGHT_LEAK_OBJECTS_LITERAL);
    }

    /**
     * Expansion needs only nodes, so no arc list is passed.
     */
    public ExpandLeakPathCommand prepareExpandLeakPathCommand(Object leakPath[]) {
        ArrayList highlights = new ArrayList();
        prepareLeakPath(leakPath, highlights, null);
        return new ExpandLeakPathCommand(this, highlights.toArray(),
                RGCOMMAND.EXPAND_LEAK_PATH_LITERAL);
    }

    /**
     * Search the command for any data related to the view info. If any is found then copy it
     * to the model
     * @param dcommand the Data Command
     * @return The new key
     */
    public Object saveAddlViewInfoForCommand(AbstractDataCommand dcommand) {
        Object newKey = null;
        Object obj, tn;
        COMMAND command = dcommand.getCmd();
        Boolean flag = new Boolean(true);
        switch (command.getCode()) {
        // For FILTER_UNGROUP_NODE with a class key, each of the class's objects is flagged in
        // viewInfoMap, and the first one becomes the new key. Other codes return null.
        case COMMAND.FILTER_UNGROUP_NODE:
            tn = dcommand.getKey();
            if (tn instanceof TRCClass) {
                EList l = ((TRCClass) tn).getObjects();
                if (l == null || viewInfoMap == null)
                    break;
                for (int i = 0; i < l.size(); i++) {
                    obj = (TRCObject) l.get(i);
                    if (newKey == null)
                        newKey = obj;
                    viewInfoMap.put(obj, flag);
                }
            }
            break;
        default:
            break;
        }
        return newKey;
    }

    /**
     * Only the LINETHICKNESS_NONE scale produces a command; any other scale does nothing and
     * returns false.
     */
    public boolean onLineScale() {

        boolean result = false;
        LineThicknessCommand command = null;
        int lineScale = getLineScale();
        switch (lineScale) {
        case COMMAND.LINETHICKNESS_NONE:
            command = new LineThicknessCommand(this, null,
                    COMMAND.LINETHICKNESS_NONE_LITERAL);
            break;
        default:
            break;
        }
        if (command != null) {
            execViewCommand(command, false);
            result = true;
        }
        return result;
    }

    /**
     * Truncate the string to no more than the limit specified. Addes a trailing ellipsis "..." if
     * truncating.
     * @param name the string to truncate
     * @param limit the maximum length
     * @return the truncated string
     */
    private String truncate(String name, int limit) {
        // Example: limit 10 and a 15 character name keep 7 characters plus "...", 10 in all. With
        // a limit of 3 or less the whole limit is kept and "..." is added, so the result is longer
        // than the limit.
        if (name.length() > limit) {
            if (limit > 3) {
                name = name.substring(0, limit - 3) + "...";
            } else {
                name = name.substring(0, limit) + "...";
            }
        }
        return name;
    }

    /**
     * Example: package java.util and class HashMap with both flags give "java.util.HashMap"; an
     * empty package name adds no dot.
     */
    private String getObjectName(ORGClass orgc, boolean showPackage, boolean showName, int limit) {
        String className = "";
        if (showPackage) {
            className = orgc.getPackage().getName();
            if (className.length() > 0) {
                className = className + ".";
            }
        }
        if (showName) {
            className += orgc.getName();
        }
        className = truncate (className, limit);
        return className;
    }

    /**
     * Create the object name for the object specified.
     * @param obj the object index
     * @param showPackage true if package is to be shown
     * @param showName true if name is to be shown
     * @param omitId true if the object id is not to be appended
     * @param limit the maximum length of the name
     * @return the object name
     */
    private String getObjectName(int obj, boolean showPackage, boolean showName, boolean omitId, int limit) {
        // Returns "?null?" when the index has no class. The class part is capped at 2048 before
        // the id is appended, then the whole name is truncated to limit.
        ORGClass orgc = heapDump.getObjectClass(obj);
        if (orgc == null) return "?null?";
        String className = getObjectName(orgc, showPackage, showName, 2048);
        if (! omitId) {
            className = className + "." + heapDump.getObjectId(obj);
        }
        className = truncate(className, limit);
        return className;
    }
    
    /**
     * Class keys show the class name, object index keys add the object id, and any other key uses
     * the trace node label.
     */
    public String getNodeLabel(GRFNode node) {
        
        Object key = node.getKey();
        String label;
        if (key instanceof ORGClassImpl) {
            label = getObjectName((ORGClassImpl) key, prefsShowPackage, true, 2048);
        } else if (key instanceof Integer) {
            label = getObjectName(((Integer)key).intValue(), prefsShowPackage, true, false, 2048);
        } else
            label = GRFTraceNode.getLabel(this, node.getKey(), prefsShowPackage, true, false, 2048);
        return label;
    }

    /**
     * Each field is formatted through its message key, and the five are combined in the order
     * object, size, count, references, referers.
     */
    public String getNodeToolTip(GRFNode n) {
        GRFRefNode node = (GRFRefNode) n;
        String obj = Messages.getString("RefGraph.ToolTip.Object", getNodeLabel(node));
        String cnt = Messages.getString("RefGraph.ToolTip.Count", formatValue(node.getCount()));
        String size = Messages.getString("RefGraph.ToolTip.Size",
                formatValue(node.getSize()));
        String refs = Messages.getString("RefGraph.ToolTip.References", formatValue(node
                .getReferences()));
        String refrs = Messages.getString("RefGraph.ToolTip.Referers", formatValue(node
                .getReferers()));
        String tip = Messages.format("RefGraph.ToolTip.Node", new Object[] { obj, size,
                cnt, refs, refrs });
        return tip;
    }

    public String getArcLabel(GRFArc arc) {
        return Messages.getString("ARCLABEL.STR_UNKNOWN");
    }

    /**
     * Combines the from and to labels, the arc's reference count and its propagated memory.
     */
    public String getArcToolTip(GRFArc a) {
        GRFRefArc arc = (GRFRefArc) a;
        String from = Messages.getString("RefGraph.ToolTip.From", getNodeLabel(arc
                .getFromNode()));
        String to = Messages.getString("RefGraph.ToolTip.To", getNodeLabel(arc
                .getToNode()));
        String refs = Messages.getString("RefGraph.ToolTip.RefCount", formatValue(arc
                .getReferences()));
        String pm = Messages.getString("RefGraph.ToolTip.PropagatedMemory", formatValue(arc
                .getPropagatedMemory()));
        String tip = Messages.format("RefGraph.ToolTip.Arc", new Object[] { from, to,
                refs, pm });
        return tip;
    }

    /**
     * Rebuild the graph from the current heap dump.
     */
    public void refresh() {
        buildGraph();
    }

    /* (non-Javadoc)
     * @see com.ibm.rational.pd.prof.directedgraph.core.DirectedGraph#find(java.lang.Object)
     */
    public GRFNode find(Object obj) {
        // Returns null when the object has no key.
        Object key = nodeKey(obj);
        if (key != null) {
            return (GRFNode) nodeMap.get(key);
        }
        return null;
    }

    private String objectInfo(GRFRefNode node, int obj) {
        return node.getClassLabel();
    }

    /**
     * Generate a refgraph class instance row. Contains the class name, instance count, total size,
     * references and referers
     * 
     * @param node
     *            class node or leaf node
     * @return A row consisting of the node label(class name) count size references referers
     */
    private String classInfo(GRFRefNode node) {
        return getNodeLabel(node) + "\t" + node.getCount() + "\t" + node.getSize()
                + "\t" + node.getReferences() + "\t" + node.getReferers();
    }

    /**
     * Returns a reference row. The row contains the from node label, the to node label and the
     * propagated memory separated by tabs.
     * 
     * @param arc
     *            The arc to be formated
     * @return A line containing the from label, the to label and the propagated memory
     */
    private String refInfo(GRFRefArc arc) {
        return getNodeLabel(arc.getFromNode()) + "\t" + getNodeLabel(arc.getToNode()) + "\t"
                + arc.getPropagatedMemory();
    }

    /**
     * Saves the model data into Tab delimited text.
     */
    public void saveAsText(PrintStream ps) {
        // Output order: the comment block, a class header with one class row per node, then a
        // reference header with one reference row per arc, in list order.
        String comments = "Refgraph data file\n" +
                "Lines are either empty or begin with a keyword\n" +
                "Keywords are followed by data to the end of the line\n" +
                "Data fields are separated by tabs.\n";
        saveAsTextComments(ps, comments);
        String header = "class\tClass\tCount\tSize\tReferences\tReferers";
        saveAsTextKeywords(ps, header);
        EList ns = nodes.getNodes();
        GRFRefNode refNode;
        for (int i = 0; i < ns.size(); i++) {
            refNode = (GRFRefNode) ns.get(i);
            saveAsTextKeyValue(ps, "class", classInfo(refNode));
        }
        header = "reference\tfrom\tto\tpropagated memory";
        saveAsTextKeywords(ps, header);
        EList as = arcs.getArcs();
        GRFRefArc refArc;
        for (int i = 0; i < as.size(); i++) {
            refArc = (GRFRefArc) as.get(i);
            saveAsTextKeyValue(ps, "reference", refInfo(refArc));
        }
    }

    /**
     * HTML output is not generated; the stream is only closed.
     */
    public void saveAsHtml(PrintStream ps) {
        ps.close();
    }

    /**
     * The command line entry point. Given trcaxmi input, generates summary text output.
     * 
     * @param argv the trcaxmi input file and the text output file
     */
    public static void main(String argv[]) {

        Resource resource = null;
        EObject o = null;

        // Both the input path and the output path are required.
        if (argv.length < 2) {
            System.out.println("Usage: RefGraph <trcaxmi-file> <saveastext-file>");
            return;
        }
        Log.clearFlags();
        // Arguments are the input model file and the text output file
        String filename = argv[0];
        String textFile = argv[1];

        // Nothing is written when the resource is null or not loaded.
        resource = TraceLoaderUtils.Load(filename);
        if (resource != null) {
            boolean isLoaded = resource.isLoaded();
            if (isLoaded) {
                // The graph is built from the agent proxy of the loaded resource and then saved as
                // text.
                EObject root = TraceLoaderUtils.getAgentProxy(resource);
                RefGraph mgr = new RefGraph(root);
                mgr.setPreferences(true, true, 1024);
                mgr.buildGraph();
                mgr.saveAs(DirectedGraph.SAVE_AS_TEXT, textFile);
            }
        }
    }

}
