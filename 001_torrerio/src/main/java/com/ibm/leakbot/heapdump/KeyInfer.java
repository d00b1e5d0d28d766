package com.ibm.leakbot.heapdump;

import com.ibm.leakbot.heapdump.util.AsciiFileReader;
import com.ibm.leakbot.heapdump.util.FileReader;
import com.ibm.leakbot.heapdump.util.IntIntHashMap;
import com.ibm.leakbot.heapdump.util.Parser;
import com.ibm.leakbot.heapdump.util.RefConverter;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Command line usage:
 * keyinfer &lt;histogram&gt; &lt;dfs-root&gt; &lt;keys-out&gt;
 *
 * Infers the keys of a leak analysis from the growth histogram of HeapDumpDifference and the
 * newer snapshot (the files DFS and Dominator wrote under dfs-root). Every object of a type
 * whose count grew ('K' and '&amp;' lines) is a unit of some data structure; units with the same
 * owner path (see ObjectAnnotationRepository) make one key. The key file (see KeyOwnerChains)
 * gives each key the owner chain of its first unit.
 */
public class KeyInfer extends KeyMatcher {

    /**
     * @return the names of the types whose count grew
     */
    HashSet readHistogram(String histogram) throws Exception {
        stepStart("reading growth histogram");
        HashSet growing = new HashSet();
        Parser parser = new Parser();
        FileReader reader = new AsciiFileReader(histogram);
        try {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                parser.parse(line);
                if (parser.breakCount() > 2 && (parser.stringEquals(0, "K") || parser.stringEquals(0, "&"))) {
                    growing.add(parser.getString(1));
                }
            }
        } finally {
            reader.close();
        }
        stepEnd();
        System.err.println("\t\t|- growing types: " + growing.size());
        return growing;
    }

    public void allStages(String histogram, String dfsRoot, String keysOut) throws Exception {
        HashSet growing = readHistogram(histogram);
        Fringer.DFSMap dfs = parseDFSMap(dfsRoot);
        ObjectInfoRepository infos = parseSnapshot(dfsRoot, dfs);
        dfs.finishedWithOIDs();
        ObjectAnnotationRepository annos = calculateObjectAnnotations(dfsRoot, infos, dfs);

        stepStart("inferring keys");
        IntIntHashMap firstUnit = new IntIntHashMap(0.7f, 6);
        ArrayList paths = new ArrayList();
        for (int i = 0; i < infos.count(); i++) {
            int oid = infos.oidAt(i);
            String name = infos.histName(oid);
            if (name != null && growing.contains(name)) {
                int path = annos.pathId(oid);
                if (firstUnit.get(path, 0) == 0) {
                    firstUnit.put(path, oid);
                    paths.add(Integer.valueOf(path));
                }
            }
        }
        PrintStream ps = new PrintStream(keysOut);
        IntIntHashMap typed = new IntIntHashMap(0.7f, 8);
        for (int k = 0; k < paths.size(); k++) {
            int unit = firstUnit.get(((Integer) paths.get(k)).intValue(), 0);
            int[] chain = annos.ownerChain(unit);
            StringBuffer line = new StringBuffer("K " + (k + 1) + " " + infos.typeName(unit));
            for (int i = 0; i < chain.length; i++) {
                String hex = Integer.toHexString(RefConverter.unconvert(chain[i]));
                if (typed.get(chain[i], 0) == 0) {
                    typed.put(chain[i], 1);
                    ps.println("T " + hex + " " + infos.keyKind(chain[i]) + " " + infos.typeName(chain[i]));
                }
                line.append(' ').append(hex);
            }
            ps.println(line);
        }
        ps.close();
        stepEnd();
        System.err.println("\t\t|- keys inferred: " + paths.size());
        if (paths.isEmpty()) {
            System.err.println("\t\t|- no type grew between the snapshots: there is no leak to look for");
        }
    }

    public static void main(String[] args) {
        System.err.println("\n*** Leakbot Key Inference Tool");
        long start = System.currentTimeMillis();
        if (args.length < 3) {
            System.err.println("Usage: keyinfer <histogram> <dfs-root> <keys-out>");
            System.exit(1);
        }
        try {
            new KeyInfer().allStages(args[0], args[1], args[2]);
        } catch (FileNotFoundException e) {
            System.err.println(e.getMessage());
            System.exit(-1);
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println(e.getMessage());
            System.exit(-2);
        }
        System.err.println("*** Leakbot Key Inference Tool --- done, took " + (System.currentTimeMillis() - start) + "ms");
        System.exit(0);
    }
}
