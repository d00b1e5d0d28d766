package com.ibm.leakbot.heapdump;

import com.ibm.leakbot.heapdump.util.AsciiFileReader;
import com.ibm.leakbot.heapdump.util.DataStructureDigester;
import com.ibm.leakbot.heapdump.util.DepthFirstSpanningTree;
import com.ibm.leakbot.heapdump.util.FileConverter;
import com.ibm.leakbot.heapdump.util.FileReader;
import com.ibm.leakbot.heapdump.util.IntIntHashMap;
import com.ibm.leakbot.heapdump.util.IntPair;
import com.ibm.leakbot.heapdump.util.Parser;
import com.ibm.leakbot.heapdump.util.RefConverter;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Command line usage:
 * keymatcher &lt;keys&gt; &lt;dfs-root&gt; &lt;out-file&gt;
 *
 * Finds the units of each key (see KeyInfer) in one snapshot, the files DFS and Dominator wrote
 * under dfs-root, and writes what they contain:
 * <code># childKey parentKey</code> when units of one key lie inside units of another;
 * <code>$ oid count bytes nestedCount nestedBytes</code> for each unit: the objects it owns
 * (itself included) and, apart, those owned through units of other keys;
 * <code>W keyId n oid...</code> for each key, after its units' digests: its n units.
 * The objects a unit owns stop at the units of the same key, which count for themselves.
 *
 * The parse methods are also used by the tools that read snapshots (KeyInfer, Fringer, the
 * region contents summarizers).
 */
public class KeyMatcher {

    /**
     * Told each seed key in turn; returning true stops the walk.
     */
    public interface SeedKeyHandler {
        boolean handleKey(SeedKey key);
    }

    /**
     * The keys of a key file, in file order.
     */
    static class SeedKeys {
        private final ArrayList _keys = new ArrayList();

        public void seedKeysIter(SeedKeyHandler handler) {
            for (Iterator it = _keys.iterator(); it.hasNext();) {
                if (handler.handleKey((SeedKey) it.next())) {
                    return;
                }
            }
        }
    }

    private final SeedKeys _seedKeys = new SeedKeys();
    private int step = 1;

    /**
     * A matcher with no keys, for the tools that only read snapshots.
     */
    KeyMatcher() {
    }

    public KeyMatcher(String keysFileName, Fringer.Options opts) throws Exception {
        this(new AsciiFileReader(keysFileName), opts);
    }

    public KeyMatcher(FileReader reader) throws Exception {
        this(reader, new Fringer.Options());
    }

    public KeyMatcher(FileReader reader, Fringer.Options opts) throws Exception {
        KeyOwnerChains chains = new KeyOwnerChains(reader);
        for (Iterator it = chains.keyIds().iterator(); it.hasNext();) {
            int keyId = ((Integer) it.next()).intValue();
            _seedKeys._keys.add(new SeedKey(keyId, chains.pathOf(keyId)));
        }
    }

    void stepStart(String step) {
        System.err.print("\t|- [step " + (this.step++) + "] " + step + "...");
        System.err.flush();
    }

    void stepEnd() {
        System.err.println(" done");
    }

    SeedKeys seedKeys() {
        return _seedKeys;
    }

    /**
     * Whether calculateObjectAnnotations also keeps each object's owner, which owner paths need.
     */
    boolean needKeyMatcherExtraAnnotations() {
        return true;
    }

    Fringer.DFSMap parseDFSMap(String dfsRoot) throws Exception {
        stepStart("reading DFS map");
        Fringer.DFSMap map = new Fringer.DFSMap(dfsRoot);
        stepEnd();
        return map;
    }

    /**
     * Reads the "-objects" file of a snapshot. Every object in it is in the DFS map, whose size
     * bounds the count.
     */
    ObjectInfoRepository parseSnapshot(String dfsRoot, Fringer.DFSMap dfs) throws Exception {
        stepStart("reading objects");
        final ObjectInfoRepository infos = new ObjectInfoRepository(dfs.size());
        final Parser parser = new Parser();
        new FileConverter(new AsciiFileReader(dfsRoot + "-objects")) {
            protected void processObject(String line) throws Exception {
                parser.parse(line);
                infos.add('O', RefConverter.convert(parser.getHex(1)), parser.getDecimal(2), RefConverter.convert(parser.getHex(3)), null);
            }

            protected void processArray(String line) throws Exception {
                parser.parse(line);
                infos.add('A', RefConverter.convert(parser.getHex(1)), parser.getDecimal(2), RefConverter.convert(parser.getHex(3)), null);
            }

            protected void processPrimArray(String line) throws Exception {
                parser.parse(line);
                infos.add('P', RefConverter.convert(parser.getHex(1)), parser.getDecimal(2), 0, parser.getString(3).intern());
            }

            protected void processClass(String line) throws Exception {
                parser.parse(line);
                infos.add('C', RefConverter.convert(parser.getHex(1)), 0, 0, parser.getString(2));
            }
        }.doit();
        stepEnd();
        return infos;
    }

    /**
     * Reads the dominator tree Dominator wrote: "-iidom" always, "-idom" when owners are needed.
     * Only the DFS number to heap id direction of the map is used.
     */
    ObjectAnnotationRepository calculateObjectAnnotations(String dfsRoot, ObjectInfoRepository infos, Fringer.DFSMap dfs) throws Exception {
        stepStart("reading dominator tree");
        long[] inverse = Fringer.readPairs(dfsRoot + "-iidom");
        for (int i = 0; i < inverse.length; i++) {
            inverse[i] = IntPair.makeKeyValue(dfs.oidOf(IntPair.getKey(inverse[i])), dfs.oidOf(IntPair.getValue(inverse[i])));
        }
        IntIntHashMap owners = null;
        if (needKeyMatcherExtraAnnotations()) {
            long[] idom = Fringer.readPairs(dfsRoot + "-idom");
            owners = new IntIntHashMap(0.7f, 10);
            for (int i = 0; i < idom.length; i++) {
                owners.put(dfs.oidOf(IntPair.getKey(idom[i])), dfs.oidOf(IntPair.getValue(idom[i])));
            }
        }
        ObjectAnnotationRepository annos = new ObjectAnnotationRepository(infos, inverse, owners);
        stepEnd();
        return annos;
    }

    /**
     * Sums up the objects under each unit, walking the whole dominator tree once.
     */
    class Digester implements DepthFirstSpanningTree.NodeVisitorWithDepth {
        final ObjectInfoRepository _infos;
        final IntIntHashMap _unitKey;
        final long[] _count, _bytes, _nestedCount, _nestedBytes;
        final IntIntHashMap _parentKey = new IntIntHashMap(0.7f, 4);
        int[] _units = new int[16];
        int _top;

        Digester(ObjectInfoRepository infos, IntIntHashMap unitKey) {
            _infos = infos;
            _unitKey = unitKey;
            int n = infos.count();
            _count = new long[n];
            _bytes = new long[n];
            _nestedCount = new long[n];
            _nestedBytes = new long[n];
        }

        public void beginNode(int depth, int oid) {
            if (oid == 0) return;
            if (_unitKey.get(oid, 0) != 0) {
                if (_top == _units.length) _units = java.util.Arrays.copyOf(_units, 2 * _top);
                _units[_top++] = oid;
            }
            if (_top > 0) {
                int u = _infos.indexOf(_units[_top - 1]);
                _count[u]++;
                _bytes[u] += _infos.objectSize(oid);
            }
        }

        public void finishNode(int depth, int oid) {
            int key = _unitKey.get(oid, 0);
            if (oid == 0 || key == 0) return;
            _top--;
            if (_top > 0) {
                int outer = _units[_top - 1];
                int outerKey = _unitKey.get(outer, 0);
                if (outerKey != key) {
                    int u = _infos.indexOf(outer);
                    int v = _infos.indexOf(oid);
                    _nestedCount[u] += _count[v] + _nestedCount[v];
                    _nestedBytes[u] += _bytes[v] + _nestedBytes[v];
                    if (_parentKey.get(key, 0) == 0) _parentKey.put(key, outerKey);
                }
            }
        }
    }

    /**
     * Matches the keys in the snapshot under dfsRoot and writes the matches to out.
     */
    public void allStages(String dfsRoot, String out) throws Exception {
        Fringer.DFSMap dfs = parseDFSMap(dfsRoot);
        ObjectInfoRepository infos = parseSnapshot(dfsRoot, dfs);
        dfs.finishedWithOIDs();
        ObjectAnnotationRepository annos = calculateObjectAnnotations(dfsRoot, infos, dfs);

        stepStart("matching keys");
        final HashMap byPath = new HashMap();
        seedKeys().seedKeysIter(new SeedKeyHandler() {
            public boolean handleKey(SeedKey key) {
                byPath.put(key.path(), key);
                return false;
            }
        });
        IntIntHashMap pathKey = new IntIntHashMap(0.7f, 6);
        IntIntHashMap unitKey = new IntIntHashMap(0.7f, 10);
        HashMap unitsOfKey = new HashMap();
        for (int i = 0; i < infos.count(); i++) {
            int oid = infos.oidAt(i);
            if (infos.objectKind(oid) == 'C') continue;
            int path = annos.pathId(oid);
            int key = pathKey.get(path, -1);
            if (key == -1) {
                SeedKey seed = (SeedKey) byPath.get(annos.pathString(path));
                key = seed == null ? 0 : seed.keyId();
                pathKey.put(path, key);
            }
            if (key != 0) {
                unitKey.put(oid, key);
                ArrayList units = (ArrayList) unitsOfKey.get(Integer.valueOf(key));
                if (units == null) {
                    units = new ArrayList();
                    unitsOfKey.put(Integer.valueOf(key), units);
                }
                units.add(Integer.valueOf(oid));
            }
        }
        stepEnd();

        stepStart("digesting units");
        final Digester digester = new Digester(infos, unitKey);
        annos.visitInverseOwners(0, digester);
        stepEnd();

        stepStart("writing matches");
        final PrintStream ps = new PrintStream(out);
        digester._parentKey.apply(new IntIntHashMap.Apply() {
            public boolean apply(int slot, int child, int parent) {
                ps.println("# " + child + " " + parent);
                return true;
            }
        });
        final ArrayList report = new ArrayList();
        final HashMap units = unitsOfKey;
        final ObjectInfoRepository infos0 = infos;
        seedKeys().seedKeysIter(new SeedKeyHandler() {
            public boolean handleKey(SeedKey key) {
                ArrayList list = (ArrayList) units.get(Integer.valueOf(key.keyId()));
                StringBuffer w = new StringBuffer("W " + key.keyId() + " " + (list == null ? 0 : list.size()));
                for (int i = 0; list != null && i < list.size(); i++) {
                    int oid = ((Integer) list.get(i)).intValue();
                    int u = infos0.indexOf(oid);
                    String hex = Integer.toHexString(RefConverter.unconvert(oid));
                    ps.println("$ " + hex + " " + new DataStructureDigester.DataStructureDigest(oid,
                        digester._count[u], digester._bytes[u], digester._nestedCount[u], digester._nestedBytes[u]));
                    w.append(' ').append(hex);
                }
                ps.println(w);
                report.add("\t\t|- key " + key.keyId() + " has " + (list == null ? 0 : list.size()) + " matches");
                return false;
            }
        });
        ps.close();
        stepEnd();
        for (Iterator it = report.iterator(); it.hasNext();) {
            System.err.println(it.next());
        }
    }

    public static void main(String[] args) {
        System.err.println("\n*** Leakbot Key Matcher Tool");
        long start = System.currentTimeMillis();
        if (args.length < 3) {
            System.err.println("Usage: keymatcher <keys> <dfs-root> <out-file>");
            System.exit(1);
        }
        try {
            new KeyMatcher(args[0], Fringer.parseOptions(args)).allStages(args[1], args[2]);
        } catch (FileNotFoundException e) {
            System.err.println(e.getMessage());
            System.exit(-1);
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println(e.getMessage());
            System.exit(-2);
        }
        System.err.println("*** Leakbot Key Matcher Tool --- done, took " + (System.currentTimeMillis() - start) + "ms");
        System.exit(0);
    }
}
