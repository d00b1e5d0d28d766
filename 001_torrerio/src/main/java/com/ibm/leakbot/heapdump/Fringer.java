package com.ibm.leakbot.heapdump;

import com.ibm.leakbot.heapdump.util.IntPair;
import com.ibm.leakbot.heapdump.util.RefConverter;
import com.ibm.leakbot.heapdump.util.TableMap;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Command line usage:
 * fringer &lt;older-dfs-root&gt; &lt;newer-dfs-root&gt; &lt;out-file&gt; [-dumpcombo=yes]
 *
 * Finds the fringe of the newer snapshot: the objects that were already in the older snapshot
 * (same id, same class) and now refer to objects that are new. It writes one line per fringe
 * object, <code>F oid type newReferents</code>; with -dumpcombo=yes it also writes one line
 * <code>N oid type</code> per new object, so the two sets come in one file.
 *
 * The class also holds what the other graph stages share: the option parsing and the mapping
 * between heap ids and DFS numbers (the "-dfsMap" file of DFS and IbmDfs).
 */
public class Fringer {

    /**
     * The options given as <code>-name=value</code> arguments; other arguments are ignored.
     */
    public static class Options {
        boolean _dumpCombo = false;

        boolean dumpCombo() {
            return _dumpCombo;
        }
    }

    public static Options parseOptions(String[] args) {
        Options options = new Options();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-dumpcombo=yes")) {
                options._dumpCombo = true;
            }
        }
        return options;
    }

    /**
     * The "-dfsMap" file of a snapshot: heap id to DFS number and back. DFS number 1 is the
     * pseudo root, which stands for heap id 0. The heap id to DFS number table can be dropped
     * with finishedWithOIDs once it is no longer needed; the other direction stays.
     */
    public static class DFSMap {
        private long[] _oidToDfs;
        private final int[] _dfsToOid;

        DFSMap(String dfsRoot) throws IOException {
            _oidToDfs = readPairs(dfsRoot + "-dfsMap");
            TableMap.sort(_oidToDfs);
            int max = 0;
            for (int i = 0; i < _oidToDfs.length; i++) {
                max = Math.max(max, IntPair.getValue(_oidToDfs[i]));
            }
            _dfsToOid = new int[max + 1];
            for (int i = 0; i < _oidToDfs.length; i++) {
                _dfsToOid[IntPair.getValue(_oidToDfs[i])] = IntPair.getKey(_oidToDfs[i]);
            }
        }

        /**
         * @return the DFS number of a heap id, or -1 when it is not in the snapshot
         */
        int dfsOf(int oid) {
            return TableMap.lookupValue(_oidToDfs, oid);
        }

        /**
         * @return the heap id of a DFS number; 0 for the pseudo root
         */
        int oidOf(int dfs) {
            return _dfsToOid[Math.abs(dfs)];
        }

        /**
         * @return one more than the highest DFS number
         */
        int size() {
            return _dfsToOid.length;
        }

        public void finishedWithOIDs() {
            _oidToDfs = null;
        }
    }

    /**
     * Reads a file of big-endian IntPair longs, as DFS and Dominator write them.
     */
    static long[] readPairs(String name) throws IOException {
        File f = new File(name);
        if (!f.exists()) {
            throw new FileNotFoundException(name);
        }
        long[] pairs = new long[(int) (f.length() / 8)];
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(f), 65536));
        try {
            for (int i = 0; i < pairs.length; i++) {
                pairs[i] = in.readLong();
            }
        } finally {
            in.close();
        }
        return pairs;
    }

    /**
     * Writes the fringe of the newer snapshot to out.
     */
    void allStages(String olderRoot, String newerRoot, String out, Options options) throws Exception {
        KeyMatcher reader = new KeyMatcher();
        DFSMap olderMap = reader.parseDFSMap(olderRoot);
        ObjectInfoRepository older = reader.parseSnapshot(olderRoot, olderMap);
        DFSMap newerMap = reader.parseDFSMap(newerRoot);
        ObjectInfoRepository newer = reader.parseSnapshot(newerRoot, newerMap);
        newerMap.finishedWithOIDs();

        reader.stepStart("finding the fringe");
        boolean[] isNew = new boolean[newerMap.size()];
        for (int dfs = 2; dfs < isNew.length; dfs++) {
            int oid = newerMap.oidOf(dfs);
            isNew[dfs] = olderMap.dfsOf(oid) == -1 || older.classId(oid) != newer.classId(oid);
        }
        olderMap.finishedWithOIDs();
        long[] edges = readPairs(newerRoot + "-fromTo");
        int[] newReferents = new int[isNew.length];
        for (int i = 0; i < edges.length; i++) {
            int from = IntPair.getKey(edges[i]);
            int to = Math.abs(IntPair.getValue(edges[i]));
            if (from > 1 && !isNew[from] && isNew[to]) {
                newReferents[from]++;
            }
        }
        PrintStream ps = new PrintStream(out);
        int fringe = 0;
        for (int dfs = 2; dfs < isNew.length; dfs++) {
            int oid = newerMap.oidOf(dfs);
            if (newReferents[dfs] > 0) {
                fringe++;
                ps.println("F " + Integer.toHexString(RefConverter.unconvert(oid)) + " " + newer.typeName(oid) + " " + newReferents[dfs]);
            } else if (isNew[dfs] && options.dumpCombo()) {
                ps.println("N " + Integer.toHexString(RefConverter.unconvert(oid)) + " " + newer.typeName(oid));
            }
        }
        ps.close();
        reader.stepEnd();
        System.err.println("\t\t|- fringe objects: " + fringe);
    }

    public static void main(String[] args) {
        System.err.println("\n*** Leakbot Fringer Tool");
        long start = System.currentTimeMillis();
        if (args.length < 3) {
            System.err.println("Usage: fringer <older-dfs-root> <newer-dfs-root> <out-file> [-dumpcombo=yes]");
            System.exit(1);
        }
        try {
            new Fringer().allStages(args[0], args[1], args[2], parseOptions(args));
        } catch (FileNotFoundException e) {
            System.err.println(e.getMessage());
            System.exit(-1);
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println(e.getMessage());
            System.exit(-2);
        }
        System.err.println("*** Leakbot Fringer Tool --- done, took " + (System.currentTimeMillis() - start) + "ms");
        System.exit(0);
    }
}
