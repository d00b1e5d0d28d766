/*
 * Answers dominator queries over the heap object graph. findIdomPath and domTreeDepth walk up a
 * target's chain of immediate dominators through DominatorsHelper.idomIterator. allThatWeDominate
 * walks down the dominator tree using JObject's iidom children. allThatWeDominate2 instead walks
 * outgoing references breadth-first and keeps only objects whose idom is the root or an object
 * already kept. The helper walks share one contract: a handler that returns true stops the walk,
 * and the start object is offered to the handler only when includeTargets is set. Several methods
 * cast LBObject to JObject, so they need objects built by this package's model.
 */
package torrerio.entities;

import com.ibm.leakbot.entities.LBObject;
import com.ibm.leakbot.entities.LBObjectHandler;
import com.ibm.leakbot.entities.LBObjectSet;
import com.ibm.leakbot.graph.DominatorException;
import com.ibm.leakbot.graph.Dominators;
import com.ibm.leakbot.graph.DominatorsHelper;
import com.ibm.leakbot.regions.Path;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.LinkedList;

public class SummarizerDominatorsImpl implements Dominators {

    /**
     * Builds the path by adding `to` first, then letting the idom walk prepend each ancestor it
     * hands over, and finally prepending `from`. The handler returns true, without adding, as soon
     * as it meets `from` or `to`, so neither endpoint appears twice.
     */
    public Path findIdomPath(final LBObject from, final LBObject to) throws DominatorException {
        final Path res = new Path();
        final LBObject fromCopy = from, toCopy = to;
        LBObjectHandler idomHandler = new LBObjectHandler() {
            public boolean handle(LBObject candidate) {
                if (candidate==fromCopy || candidate==toCopy) {
                    return true;
                }
                res.addFirst(candidate);
                return false;
            }
        };
        // `to` goes in before the walk so that every prepended ancestor lands in front of it.
        res.add(toCopy);
        LBObject idom = toCopy.idom();
        DominatorsHelper.idomIterator(idom, idomHandler);
        // The handler never adds `from` itself, so it is placed at the head here to complete the
        // path.
        res.addFirst(fromCopy);
        return res;
    }
            
    /**
     * Depth-first walk down the dominator tree using an explicit stack rather than recursion, so
     * deep trees do not grow the Java call stack. There is no visited set: every child returned by
     * getIIdom is pushed as it is found.
     */
    void dfs_iidom(LBObject t, boolean includeTargets, LBObjectHandler h) {
        ArrayList stack = new ArrayList();
        stack.add(t);
        while (!stack.isEmpty()) {
            LBObject cur = (LBObject) stack.remove(stack.size()-1);
            // the start object is only handed to the handler when targets are included,
            // but its children are always visited
            if ((cur!=t || includeTargets) && h.handle(cur)) {
                return;
            }
            int numIIdoms = ((JObject) cur).numIIdoms();
            for (int i=0; i<numIIdoms; i++) {
                LBObject ref = ((JObject) cur).getIIdom(i);
                ref.jvmID();
                stack.add(ref);
            }
        }
    }

    /**
     * Depth-first walk over outgoing references. A BitSet keyed by jvmID marks each object when it
     * is pushed, so each object is pushed at most once even when references form cycles.
     */
    void dfs(LBObject t, boolean includeTargets, LBObjectHandler h) {
        BitSet marks = new BitSet();
        ArrayList stack = new ArrayList();
        stack.add(t);
        // The start object is marked up front so that a reference cycling back to it does not push
        // it a second time.
        marks.set(t.jvmID());
        while (!stack.isEmpty()) {
            LBObject cur = (LBObject) stack.remove(stack.size()-1);
            if ((cur!=t || includeTargets) && h.handle(cur)) {
                return;
            }
            int numRefs = cur.numRefs();
            for (int i=0; i<numRefs; i++) {
                LBObject ref = cur.ref(i);
                int refID = ref.jvmID();
                if (!marks.get(refID)) {
                    marks.set(refID);
                    stack.add(ref);
                }
            }
        }
    }

    /**
     * Breadth-first walk over outgoing references: addFirst plus removeLast makes the list a FIFO
     * queue. For example, if t refers to a and b and a refers to c, the handler sees t, a, b, c in
     * that order. Every object handled and every newly found reference is also traced to stderr.
     */
    void bfs(LBObject t, boolean includeTargets, LBObjectHandler h) {
        System.err.println("bfs "+describe(t));
        BitSet marks = new BitSet();
        LinkedList queue = new LinkedList();
        queue.addFirst(t);
        marks.set(t.jvmID());
        while (!queue.isEmpty()) {
            LBObject cur = (LBObject) queue.removeLast();
            if ((cur!=t || includeTargets) && h.handle(cur)) {
                return;
            }
            int numRefs = cur.numRefs();
            System.err.println("B "+describe(cur)+" "+numRefs);
            for (int i=0; i<numRefs; i++) {
                LBObject ref = cur.ref(i);
                int refID = ref.jvmID();
                if (!marks.get(refID)) {
                    System.err.println("\t"+describe(ref));
                    marks.set(refID);
                    queue.addFirst(ref);
                }
            }
        }
    }

    /**
     * Formats an object as "<hex id: class name>"; for example, jvmID 255 gives "<ff: ...>".
     */
    String describe(LBObject o) {
        return "<"+Integer.toHexString(o.jvmID())+": "+o.instanceOf().name()+">";
    }
    
    /**
     * Runs dfs_iidom from each target in turn. When strictly is false, includeTargets is true, so
     * each target is itself offered to filter. A true from filter ends only that target's walk,
     * and the loop moves on to the next target.
     */
    public void allThatWeDominate(LBObjectSet targets,
                                  boolean strictly,
                                  boolean includeRefSources,
                                  boolean includeRefRoots,
                                  LBObjectHandler filter) {
        int numTargets = targets.getRowCount();
        for (int i=0; i<numTargets; i++) {
            dfs_iidom(targets.getLBObject(i), !strictly, filter);
        }
    }

    /**
     * For each target, runs bfs over references with a handler that has its own fresh mark set.
     * Breadth-first order means an object's idom, when it lies inside the root's subtree, is
     * closer to the root and is therefore marked before the object is examined.
     */
    public void allThatWeDominate2(LBObjectSet targets, final boolean strictly,
                                   boolean includeRefSources, final boolean includeRefRoots,
                                   final LBObjectHandler filter) {
        int numTargets = targets.getRowCount();
        for (int i=0; i<numTargets; i++) {
            final LBObject root = targets.getLBObject(i);
            root.jvmID();
            bfs(root, !strictly, new LBObjectHandler(){
                    final BitSet _marks = new BitSet();
                    boolean isMarked(LBObject o) {
                        return _marks.get(o.jvmID());
                    }
                    void mark(LBObject o) {
                        _marks.set(o.jvmID());
                    }
                    public boolean handle(LBObject o) {
                        if (isMarked(o)) return false;
                        boolean dominated;
                        // bfs hands the root to this handler only when includeTargets, that is
                        // !strictly, is true. In strict mode the root is never marked, which is
                        // why children are tested by `idom == root` and not only by the mark set.
                        if (o==root) {
                            dominated = !strictly;
                        } else {
                            LBObject idom = o.idom();
                            if (idom==null) {
                                // Every object other than the root must have an immediate
                                // dominator; a missing one aborts the whole walk with a
                                // RuntimeException describing the object.
                                throw new RuntimeException("corrupt idom: "+o.isClassObject()+" "+o.instanceOf()+" "+o.jvmID());
                            }
                            dominated = (o.idom()==root || isMarked(o.idom()));
                        }
                        // Only kept objects are marked, so an object whose idom was rejected is
                        // rejected too, and that rejection spreads down the subtree.
                        if (dominated) {
                            mark(o);
                            if (filter.handle(o)) {
                                return true;
                            }
                        }
                        return false;
                    }
                });
        }
    }

    /**
     * Counts how many objects idomIterator hands the handler starting from target. The handler
     * always returns false, so the walk is never cut short.
     */
    public int domTreeDepth(LBObject target) {
        final class Handler implements LBObjectHandler {
            int _depth = 0;
            public boolean handle(LBObject ignore) {
                _depth++;
                return false;
            }
            int depth() {
                return _depth;
            }
        };
        Handler handler = new Handler();
        DominatorsHelper.idomIterator(target, handler);
        return handler.depth();
    }

}
