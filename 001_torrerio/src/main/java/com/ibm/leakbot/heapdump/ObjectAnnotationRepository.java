package com.ibm.leakbot.heapdump;

import com.ibm.leakbot.heapdump.util.DepthFirstSpanningTree;
import com.ibm.leakbot.heapdump.util.IntIntHashMap;
import com.ibm.leakbot.heapdump.util.IntPair;
import com.ibm.leakbot.heapdump.util.TableMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The dominator tree of a snapshot, by heap id: an object's owner is its immediate dominator,
 * and the objects it owns are its inverse owners. Heap id 0 stands for the pseudo root, the
 * owner of every object no other object owns alone.
 *
 * With owners, it also gives each object its owner path: the kinds and types on the way from
 * the pseudo root down to the object, with runs of one type (a linked list's entries, say)
 * taken as one step. Objects with the same path are owned alike.
 */
public class ObjectAnnotationRepository {
    private final ObjectInfoRepository _infos;
    /** (owner, owned) pairs, sorted */
    private final long[] _inverseOwners;
    /** owned to owner; null when not asked for */
    private final IntIntHashMap _owners;

    private int[] _pathOf;
    private final ArrayList _pathTypes = new ArrayList();
    private final ArrayList _pathParents = new ArrayList();
    private final HashMap _paths = new HashMap();

    ObjectAnnotationRepository(ObjectInfoRepository infos, long[] inverseOwners, IntIntHashMap owners) {
        _infos = infos;
        _inverseOwners = inverseOwners;
        TableMap.sort(_inverseOwners);
        _owners = owners;
        _pathTypes.add("");
        _pathParents.add(Integer.valueOf(0));
    }

    /**
     * Walks the objects oid owns, directly or not, depth first: oid itself at depth 0, the
     * objects it owns directly at depth 1, and so on.
     */
    public void visitInverseOwners(int oid, DepthFirstSpanningTree.NodeVisitorWithDepth visitor) throws Exception {
        int[] nodes = new int[16];
        int[] next = new int[16];
        int size = 0;
        visitor.beginNode(0, oid);
        nodes[0] = oid;
        next[0] = TableMap.lookupIndex(_inverseOwners, oid);
        size = 1;
        while (size > 0) {
            int top = size - 1;
            int i = next[top];
            if (i >= 0 && i < _inverseOwners.length && IntPair.getKey(_inverseOwners[i]) == nodes[top]) {
                next[top] = i + 1;
                int owned = IntPair.getValue(_inverseOwners[i]);
                if (size == nodes.length) {
                    nodes = Arrays.copyOf(nodes, 2 * size);
                    next = Arrays.copyOf(next, 2 * size);
                }
                visitor.beginNode(size, owned);
                nodes[size] = owned;
                next[size] = TableMap.lookupIndex(_inverseOwners, owned);
                size++;
            } else {
                size--;
                visitor.finishNode(size, nodes[size]);
            }
        }
    }

    /**
     * @return the objects oid owns directly
     */
    public int[] inverseOwners(int oid) {
        int i = TableMap.lookupIndex(_inverseOwners, oid);
        if (i < 0) return new int[0];
        int j = i;
        while (j < _inverseOwners.length && IntPair.getKey(_inverseOwners[j]) == oid) j++;
        int[] owned = new int[j - i];
        for (int k = i; k < j; k++) owned[k - i] = IntPair.getValue(_inverseOwners[k]);
        return owned;
    }

    /**
     * @return the immediate dominator of oid; 0 for the pseudo root
     */
    int owner(int oid) {
        return _owners.get(oid, 0);
    }

    /**
     * @return how an object appears in an owner path: its key kind and type name
     */
    String typeKey(int oid) {
        return _infos.keyKind(oid) + " " + _infos.typeName(oid);
    }

    /**
     * @return the owner path of oid as a number; 0 is the empty path of the pseudo root
     */
    int pathId(int oid) {
        if (_pathOf == null) {
            _pathOf = new int[_infos.count()];
            Arrays.fill(_pathOf, -1);
        }
        int[] stack = new int[16];
        int size = 0;
        int o = oid;
        while (o != 0 && _infos.indexOf(o) >= 0 && _pathOf[_infos.indexOf(o)] < 0) {
            if (size == stack.length) stack = Arrays.copyOf(stack, 2 * size);
            stack[size++] = o;
            o = owner(o);
        }
        int path = (o == 0 || _infos.indexOf(o) < 0) ? 0 : _pathOf[_infos.indexOf(o)];
        while (size > 0) {
            o = stack[--size];
            String type = typeKey(o);
            if (!type.equals(_pathTypes.get(path))) {
                String key = path + "\t" + type;
                Integer known = (Integer) _paths.get(key);
                if (known == null) {
                    known = Integer.valueOf(_pathTypes.size());
                    _paths.put(key, known);
                    _pathTypes.add(type);
                    _pathParents.add(Integer.valueOf(path));
                }
                path = known.intValue();
            }
            _pathOf[_infos.indexOf(o)] = path;
        }
        return path;
    }

    /**
     * @return the type keys of a path from the pseudo root down, tab separated
     */
    String pathString(int pathId) {
        StringBuffer s = new StringBuffer();
        for (int p = pathId; p != 0; p = ((Integer) _pathParents.get(p)).intValue()) {
            s.insert(0, _pathTypes.get(p) + (s.length() > 0 ? "\t" : ""));
        }
        return s.toString();
    }

    /**
     * @return one object for each step of the owner path of oid, from the pseudo root down: the
     *         lowest object of each run, and oid itself last
     */
    int[] ownerChain(int oid) {
        int[] chain = new int[16];
        int size = 0;
        String previous = null;
        for (int o = oid; o != 0 && _infos.indexOf(o) >= 0; o = owner(o)) {
            String type = typeKey(o);
            if (!type.equals(previous)) {
                if (size == chain.length) chain = Arrays.copyOf(chain, 2 * size);
                chain[size++] = o;
                previous = type;
            }
        }
        int[] result = new int[size];
        for (int i = 0; i < size; i++) result[i] = chain[size - 1 - i];
        return result;
    }
}
