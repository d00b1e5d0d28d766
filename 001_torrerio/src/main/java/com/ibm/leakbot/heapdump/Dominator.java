/*
 * Turns the DFS edge file into immediate dominators in four steps that must run in order:
 * readGraph builds one Node per DFS number with its predecessor list, Graph wraps that array as
 * the bot and object set the graph package asks for, immediateDominators runs the single-entry
 * blocks and the iterative dominators over it and then picks each node's deepest dominator, and
 * allStages writes the result twice. The only state shared between steps is the Node array, whose
 * entry-point, attribute, mark and idom fields are filled in by the graph package as it works.
 */
package com.ibm.leakbot.heapdump;

import com.ibm.leakbot.bot.Leakbot;
import com.ibm.leakbot.entities.DefaultEntryPointAttributesImpl;
import com.ibm.leakbot.entities.ElidedOwnershipSummary;
import com.ibm.leakbot.entities.LBClass;
import com.ibm.leakbot.entities.LBObject;
import com.ibm.leakbot.entities.LBObjectSet;
import com.ibm.leakbot.entities.LBObjectSetFactory;
import com.ibm.leakbot.entities.LBObjectStatics;
import com.ibm.leakbot.graph.DomSet;
import com.ibm.leakbot.graph.EdgePruner;
import com.ibm.leakbot.graph.GraphAnalysisRepository;
import com.ibm.leakbot.graph.IterativeDominatorsImpl;
import com.ibm.leakbot.graph.SingleEntryRepository;
import com.ibm.leakbot.heapdump.util.IntPair;
import com.ibm.leakbot.heapdump.util.TableMap;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Command line usage:
 * dominator &lt;dfs-root&gt; &lt;out-file-root&gt;
 *
 * Reads the "-fromTo" edges that DFS or IbmDfs wrote under dfs-root and writes the dominator
 * tree of the object graph, in DFS numbers, as big-endian IntPair longs sorted by key:
 * out-file-root + "-idom": (node, immediate dominator) for every node but the pseudo root 1;
 * out-file-root + "-iidom": the same pairs swapped, (immediate dominator, node).
 *
 * The dominators are computed by com.ibm.leakbot.graph (single-entry blocks, then iterative
 * dominator sets over the blocks), run on this graph through the small LBObject view below.
 * The immediate dominator of a node is the deepest member of its dominator set.
 */
public class Dominator {

    /**
     * Numbers the progress messages; each stepStart prints the current value and then increments
     * it, so the steps show as 1, 2, 3.
     */
    private int step = 1;

    /**
     * Prints without a newline and flushes, so the step name shows on stderr while it runs and
     * stepEnd's " done" finishes the same line.
     */
    void stepStart(String step) {
        System.err.print("\t|- [step " + (this.step++) + "] " + step + "...");
        System.err.flush();
    }

    void stepEnd() {
        System.err.println(" done");
    }

    /**
     * One DFS node as the graph package sees it: its referands are its predecessors. Only what
     * the dominator computation calls is implemented.
     */
    static class Node implements LBObject {
        /**
         * The DFS number; it is also what jvmID and fullName give back, and number 1 is the only
         * node that answers true to isRootOfReferenceGraph.
         */
        final int _dfs;
        /**
         * Only the first _numPreds entries are valid; the rest of the array is spare room left by
         * addPred's growth.
         */
        Node[] _preds = new Node[0];
        int _numPreds;
        /**
         * Counts distinct outgoing edges, set by readGraph and reported as numRefs; the successors
         * themselves are not kept.
         */
        int _numSuccs;
        /**
         * The entry point of the block this node belongs to; it is this node itself for an entry
         * point, and only entry points hold _attributes.
         */
        Node _entryPoint;
        DefaultEntryPointAttributesImpl _attributes;
        LBObject _idom;
        boolean _mark;

        Node(int dfs) {
            _dfs = dfs;
        }

        void addPred(Node p) {
            if (_numPreds == _preds.length) {
                // Grows from 0 to 2 slots, then doubles: 0, 2, 4, 8, so adding n predecessors
                // costs amortised constant time each.
                _preds = Arrays.copyOf(_preds, Math.max(2, 2 * _numPreds));
            }
            _preds[_numPreds++] = p;
        }

        public int numRefs() { return _numSuccs; }
        public int numReferands() { return _numPreds; }
        /**
         * Null when a node has no predecessor or several; immediateDominators uses this single
         * predecessor as the parent of every node that is not an entry point.
         */
        public LBObject onlyReferand() { return _numPreds == 1 ? _preds[0] : null; }
        /**
         * Iterates only the valid prefix of _preds, so the spare slots, which are null, are never
         * handed out.
         */
        public Iterator referands() { return Arrays.asList(_preds).subList(0, _numPreds).iterator(); }
        public boolean isRootOfReferenceGraph() { return _dfs == 1; }
        public boolean isClassObject() { return false; }
        public boolean hasPrunedParents() { return false; }
        public boolean isEntryPoint() { return _entryPoint == this; }
        public LBObject getEntryPoint() { return _entryPoint; }
        public void setEntryPoint(LBObject entryPoint) { _entryPoint = (Node) entryPoint; }
        public void setAsEntryPoint() {
            _entryPoint = this;
            _attributes = new DefaultEntryPointAttributesImpl(this);
        }
        /**
         * Goes through _entryPoint, so a block member answers with its entry point's attributes
         * rather than its own, which are null.
         */
        public DefaultEntryPointAttributesImpl getEntryPointAttributes() { return _entryPoint._attributes; }
        public void set_idom(LBObject idom) { _idom = idom; }
        public LBObject idom() { return _idom; }
        public void setMark() { _mark = true; }
        public void clearMark() { _mark = false; }
        public boolean isMarked() { return _mark; }
        public void resetCachedLeakProperties() { }
        public void garbageCollect() { }
        public int jvmID() { return _dfs; }
        public String fullName() { return Integer.toString(_dfs); }
        public int getRowCount() { return 1; }
        public LBObject getLBObject(int row) { return this; }

        /**
         * The methods from here on throw, since the dominator computation does not call them;
         * anything that does will fail at once.
         */
        public LBClass instanceOf() { throw new UnsupportedOperationException(); }
        public int size() { throw new UnsupportedOperationException(); }
        public int generation() { throw new UnsupportedOperationException(); }
        public LBObject ref(int i) { throw new UnsupportedOperationException(); }
        public void removeRef(LBObject target) { throw new UnsupportedOperationException(); }
        public void setGeneration(int generation) { throw new UnsupportedOperationException(); }
        public boolean isSlotUsedGenerically(int index, LBObject referand) { throw new UnsupportedOperationException(); }
        public int originalOID() { throw new UnsupportedOperationException(); }
        public boolean isOnFringe() { throw new UnsupportedOperationException(); }
        public void setOnFringe() { throw new UnsupportedOperationException(); }
        public boolean isOnHistoricFringe() { throw new UnsupportedOperationException(); }
        public void clearOnFringe() { throw new UnsupportedOperationException(); }
        public boolean isArrayOfObjects() { throw new UnsupportedOperationException(); }
        public boolean isArrayObject() { throw new UnsupportedOperationException(); }
        public boolean isOnStackRoot() { throw new UnsupportedOperationException(); }
        public boolean pointsTo(LBObject referand) { throw new UnsupportedOperationException(); }
        public boolean isFromNewestGeneration() { throw new UnsupportedOperationException(); }
        public boolean isRunnableObject() { throw new UnsupportedOperationException(); }
        public boolean isOnlyOnNativeStack() { throw new UnsupportedOperationException(); }
        public boolean isApplicationObject() { throw new UnsupportedOperationException(); }
        public boolean isRoot() { throw new UnsupportedOperationException(); }
        public boolean isJDKRoot() { throw new UnsupportedOperationException(); }
        public boolean isSyntheticRoot() { throw new UnsupportedOperationException(); }
        public boolean isLive() { throw new UnsupportedOperationException(); }
        public boolean isCollectable() { throw new UnsupportedOperationException(); }
        public boolean isSunOrJava() { throw new UnsupportedOperationException(); }
        public boolean isSunOrJavaOrArray() { throw new UnsupportedOperationException(); }
        public boolean setFixpointEliminated() { throw new UnsupportedOperationException(); }
        public float leakrootRank() { throw new UnsupportedOperationException(); }
        public float step2leakrootRank() { throw new UnsupportedOperationException(); }
        public float step23leakrootRank() { throw new UnsupportedOperationException(); }
        public boolean depreciateRank() { throw new UnsupportedOperationException(); }
        public boolean appreciateRank() { throw new UnsupportedOperationException(); }
        public ElidedOwnershipSummary getElidedOwnershipSummary() { throw new UnsupportedOperationException(); }
        public void setMarkB() { throw new UnsupportedOperationException(); }
        public void clearMarkB() { throw new UnsupportedOperationException(); }
        public boolean isMarkedB() { throw new UnsupportedOperationException(); }
        public void setMarkC() { throw new UnsupportedOperationException(); }
        public void clearMarkC() { throw new UnsupportedOperationException(); }
        public boolean isMarkedC() { throw new UnsupportedOperationException(); }
        public void setMarkD() { throw new UnsupportedOperationException(); }
        public void clearMarkD() { throw new UnsupportedOperationException(); }
        public boolean isMarkedD() { throw new UnsupportedOperationException(); }
        public void setHasPrunedParents() { throw new UnsupportedOperationException(); }
        public void clearHasPrunedParents() { throw new UnsupportedOperationException(); }
    }

    /**
     * The whole graph as the bot, object set and statics the graph package asks for.
     */
    static class Graph implements Leakbot, LBObjectStatics, LBObjectSetFactory, LBObjectSet {
        /**
         * Slot 0 is null, so all loops over the nodes start at 1.
         */
        final Node[] _nodes;   // index = DFS number; 0 unused

        Graph(Node[] nodes) {
            _nodes = nodes;
        }

        /**
         * Rows are shifted by one to skip slot 0: with max 5, _nodes has length 6 and rows 0 to 4
         * give nodes 1 to 5.
         */
        public int getRowCount() { return _nodes.length - 1; }
        public LBObject getLBObject(int row) { return _nodes[row + 1]; }
        public LBObjectSet allObjects() { return this; }
        public LBObjectStatics objectStatics() { return this; }
        public LBObjectSetFactory objectSetFactory() { return this; }
        /**
         * Marks are never contended here; finishedWithMarks frees them again by clearing the one
         * mark on each node.
         */
        public boolean reserveMarks() { return true; }
        public void finishedWithMarks() {
            for (int i = 1; i < _nodes.length; i++) _nodes[i].clearMark();
        }
        public int totalNumberOfObjects() { return _nodes.length - 1; }

        public LBObjectSet construct(Vector actualObjects) { throw new UnsupportedOperationException(); }
        public void clearAllMarks() { throw new UnsupportedOperationException(); }
        public void invalidatePrecomputations() { throw new UnsupportedOperationException(); }
        public long fringePopulation() { throw new UnsupportedOperationException(); }
        public int numberOfSummarizedObjects() { throw new UnsupportedOperationException(); }
        public String version() { throw new UnsupportedOperationException(); }
        public GraphAnalysisRepository graphAnalyses() { throw new UnsupportedOperationException(); }
        public void loadObjectReferenceGraph() { throw new UnsupportedOperationException(); }
        public boolean generateRegionsFromScratch(int maxAttempts) { throw new UnsupportedOperationException(); }
        public void generateRegionChangeDetectors() { throw new UnsupportedOperationException(); }
        public Collection getLeakrootCandidates() { throw new UnsupportedOperationException(); }
        public double leakrootRankThreshold() { throw new UnsupportedOperationException(); }
        public double regionRankThreshold() { throw new UnsupportedOperationException(); }
        public void fireReferenceGraphChanged() { throw new UnsupportedOperationException(); }
        public void startTracking() { throw new UnsupportedOperationException(); }
        public void pauseTracking() { throw new UnsupportedOperationException(); }
        public void terminateTracking() { throw new UnsupportedOperationException(); }
    }

    /**
     * Builds the graph from "-fromTo"; back edges carry a negated target. Repeated edges count
     * once.
     */
    Graph readGraph(String dfsRoot) throws IOException {
        // Each long holds (from, to) as DFS numbers, with to negated for a back edge.
        long[] edges = Fringer.readPairs(dfsRoot + "-fromTo");
        // Starting at 1 keeps the pseudo root node 1 in the graph even when the file holds no
        // edges.
        int max = 1;
        for (int i = 0; i < edges.length; i++) {
            // Folding the sign away makes a back edge equal to the same forward edge, e.g. (3, -2)
            // becomes (3, 2), so after the sort both sit together and only one counts.
            int to = Math.abs(IntPair.getValue(edges[i]));
            edges[i] = IntPair.makeKeyValue(IntPair.getKey(edges[i]), to);
            max = Math.max(max, Math.max(IntPair.getKey(edges[i]), to));
        }
        TableMap.sort(edges);
        // Every number from 1 to max gets a node, even one that no edge names, so later lookups by
        // DFS number never meet null.
        Node[] nodes = new Node[max + 1];
        for (int i = 1; i <= max; i++) {
            nodes[i] = new Node(i);
        }
        for (int i = 0; i < edges.length; i++) {
            // Equal neighbours after the sort are the same edge, so it adds one predecessor and
            // one successor however often the edge is listed.
            if (i > 0 && edges[i] == edges[i - 1]) continue;
            Node from = nodes[IntPair.getKey(edges[i])];
            Node to = nodes[IntPair.getValue(edges[i])];
            from._numSuccs++;
            to.addPred(from);
        }
        return new Graph(nodes);
    }

    /**
     * @return the immediate dominator of every node, by DFS number; 0 for the pseudo root
     */
    int[] immediateDominators(Graph graph) {
        // Keeps every edge, so the blocks and dominators cover the whole graph.
        final EdgePruner noPruning = new EdgePruner() {
            public boolean isPrunedEdge(LBObject object, LBObject referand) {
                return false;
            }
        };
        // The single-entry blocks are cached for the bot; building them here first, without
        // pruning, makes the dominator computation use them.
        SingleEntryRepository.lookup(graph, noPruning, false);
        new IterativeDominatorsImpl(graph);

        Node[] nodes = graph._nodes;
        // Depth in the dominator tree: an entry point's is the size of its dominator set (which
        // holds itself), a block member's is one more than its only referand's.
        int[] depth = new int[nodes.length];
        // A missing, self-only or universal dominator set gives depth 1, the same as the pseudo
        // root, since it names no deeper dominator.
        for (int i = 1; i < nodes.length; i++) {
            Node n = nodes[i];
            if (n.isEntryPoint()) {
                DomSet set = n._attributes.domset();
                depth[i] = (set == null || set.isSelf() || set.isUniverse()) ? 1 : set.size();
            }
        }
        // For a block member, climbs through single predecessors until it reaches a node whose
        // depth is known, counting the steps, then walks the same chain again and counts down.
        // Example: 7 to 6 to entry point 4 of depth 3 gives length 2, so depth[7] = 5 and depth[6]
        // = 4.
        for (int i = 1; i < nodes.length; i++) {
            if (depth[i] != 0) continue;
            int top = i;
            int length = 0;
            while (depth[top] == 0) {
                top = ((Node) nodes[top].onlyReferand())._dfs;
                length++;
            }
            for (int n = i; depth[n] == 0; n = ((Node) nodes[n].onlyReferand())._dfs) {
                depth[n] = depth[top] + length--;
            }
        }
        // Slots 0 and 1 stay 0: slot 0 is unused and node 1 is the pseudo root, which has no
        // dominator.
        int[] idom = new int[nodes.length];
        for (int i = 2; i < nodes.length; i++) {
            Node n = nodes[i];
            if (!n.isEntryPoint()) {
                idom[i] = ((Node) n.onlyReferand())._dfs;
                continue;
            }
            DomSet set = n._attributes.domset();
            // Defaults to the pseudo root, then keeps the deepest member of the set other than the
            // node itself; with strict >, the first member found wins a tie. Example: node 9 with
            // set {1, 4, 9} and depth[4] = 3 gets 4.
            int best = 1;
            if (set != null && !set.isSelf() && !set.isUniverse()) {
                for (Iterator it = set.iterator(); it.hasNext();) {
                    int d = ((Node) it.next())._dfs;
                    if (d != i && depth[d] > depth[best]) best = d;
                }
            }
            idom[i] = best;
        }
        return idom;
    }

    private void output(String name, long[] pairs) throws IOException {
        // A 64 KB buffer; close in the finally block flushes it and releases the file even if a
        // write throws.
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(name), 65536));
        try {
            for (int i = 0; i < pairs.length; i++) {
                out.writeLong(pairs[i]);
            }
        } finally {
            out.close();
        }
    }

    /**
     * Runs read, compute and write in order; each later step needs the one before it.
     */
    public void allStages(String dfsRoot, String outRoot) throws Exception {
        stepStart("reading the graph");
        Graph graph = readGraph(dfsRoot);
        stepEnd();
        System.err.println("\t\t|- node count: " + graph.totalNumberOfObjects());
        stepStart("computing dominators");
        int[] idom = immediateDominators(graph);
        stepEnd();
        stepStart("writing dominator files");
        // One pair per node from 2 up: with max 5, idom has length 6 and gives 4 pairs. Keys come
        // in ascending order, so the -idom file is sorted without a separate sort.
        long[] pairs = new long[idom.length - 2];
        for (int i = 2; i < idom.length; i++) {
            pairs[i - 2] = IntPair.makeKeyValue(i, idom[i]);
        }
        output(outRoot + "-idom", pairs);
        // Turns every pair into (dominator, node) in place, so the second file reuses the same
        // array.
        TableMap.swapAll(pairs);
        output(outRoot + "-iidom", pairs);
        stepEnd();
    }

    /**
     * Exits with 1 for bad usage, -1 when an input file is missing, -2 for any other failure and 0
     * on success; the out-file root defaults to the dfs-root.
     */
    public static void main(String[] args) {
        System.err.println("\n*** Leakbot Dominator Tool");
        long start = System.currentTimeMillis();
        if (args.length < 1) {
            System.err.println("Usage: dominator <dfs-root> [<out-file-root>]");
            System.exit(1);
        }
        try {
            new Dominator().allStages(args[0], args.length > 1 ? args[1] : args[0]);
        } catch (FileNotFoundException e) {
            System.err.println(e.getMessage());
            System.exit(-1);
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println(e.getMessage());
            System.exit(-2);
        }
        System.err.println("*** Leakbot Dominator Tool --- done, took " + (System.currentTimeMillis() - start) + "ms");
        System.exit(0);
    }
}
