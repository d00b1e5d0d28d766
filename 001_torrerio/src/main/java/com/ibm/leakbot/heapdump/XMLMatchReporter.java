package com.ibm.leakbot.heapdump;

import java.io.FileNotFoundException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Command line usage:
 * java -DKEYFILE=host:port -DTHRESHOLD=t XMLMatchReporter &lt;keys&gt; &lt;matches1&gt; &lt;matches2&gt;
 * &lt;heapDumpId1&gt; &lt;heapDumpId2&gt; &lt;pid&gt; [&lt;resourceURI&gt;]
 *
 * Compares the matches of the older and the newer snapshot (see KeyMatcher), prints the
 * comparison, and sends the regions it shows, those that grew and those that are new, as
 * trace XML lines to host:port (to standard output without KEYFILE):
 *
 * <code>&lt;TRACE&gt;</code>
 * <code>&lt;leakCandidateRun heapDumpId1="" heapDumpId2="" threshold="" pid="" resourceURI=""/&gt;</code>
 * <code>&lt;leakGroupRegion .../&gt;</code> for a region shown with regions nested in it, then
 * <code>&lt;leakLeafRegion ... enclosingRegion=""/&gt;</code> for each other region; enclosingRegion
 * is the regionKey of the group it is nested in, or -1.
 *
 * A region's attributes are regionKey, offlineRank (its byte growth over the largest one, so in
 * (0,1]), unitType, ownerChain (the owner chain from the root down, " / " separated), units,
 * unitGrowth, objects, bytes and byteGrowth (nested regions included). The closing
 * <code>&lt;/TRACE&gt;</code> is the receiver's.
 */
public class XMLMatchReporter {

    static class Region {
        int key;
        int enclosing = -1;
        boolean group;
        double rank;
        long units, unitGrowth, objects, bytes, byteGrowth;
    }

    public static String attribute(String name, String value) {
        StringBuffer s = new StringBuffer(" ").append(name).append("=\"");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': s.append("&amp;"); break;
                case '<': s.append("&lt;"); break;
                case '>': s.append("&gt;"); break;
                case '"': s.append("&quot;"); break;
                default: s.append(c);
            }
        }
        return s.append('"').toString();
    }

    /**
     * @return the regions shown by the comparison, groups first, each kind by falling rank
     */
    ArrayList regions(MatchSummaryWithCPI older, MatchSummaryWithCPI newer, KeyOwnerChains chains) {
        TreeSet grown = new TreeSet();
        TreeSet fresh = new TreeSet();
        newer.printComparisonWithPastSummary(System.out, chains, older, false, true, grown, fresh);
        TreeSet shown = new TreeSet(grown);
        shown.addAll(fresh);

        HashMap byKey = new HashMap();
        long maxGrowth = 1;
        for (Iterator it = shown.iterator(); it.hasNext();) {
            Region r = new Region();
            r.key = ((Integer) it.next()).intValue();
            long oldBytes = older.getBytesContained(r.key) + older.getNestedBytesContained(r.key);
            r.bytes = newer.getBytesContained(r.key) + newer.getNestedBytesContained(r.key);
            r.objects = newer.getCountContained(r.key) + newer.getNestedCountContained(r.key);
            r.byteGrowth = r.bytes - oldBytes;
            r.units = newer.getChangeProxyCount(r.key);
            r.unitGrowth = r.units - Math.max(0, older.getChangeProxyCount(r.key));
            maxGrowth = Math.max(maxGrowth, r.byteGrowth);
            byKey.put(Integer.valueOf(r.key), r);
        }
        ArrayList regions = new ArrayList(byKey.values());
        for (Iterator it = regions.iterator(); it.hasNext();) {
            Region r = (Region) it.next();
            r.rank = Math.max(r.byteGrowth, 1) / (double) maxGrowth;
            // a region nested in shown regions belongs to the outermost of them
            for (int p = newer.parent(r.key); p != -1; p = newer.parent(p)) {
                if (byKey.containsKey(Integer.valueOf(p))) r.enclosing = p;
            }
            if (r.enclosing != -1) ((Region) byKey.get(Integer.valueOf(r.enclosing))).group = true;
        }
        Collections.sort(regions, new Comparator() {
            public int compare(Object o1, Object o2) {
                Region r1 = (Region) o1, r2 = (Region) o2;
                if (r1.group != r2.group) return r1.group ? -1 : 1;
                return Double.compare(r2.rank, r1.rank);
            }
        });
        return regions;
    }

    String ownerChain(KeyOwnerChains chains, int key) {
        int[] chain = chains.chainOf(key);
        StringBuffer s = new StringBuffer();
        for (int i = 0; chain != null && i < chain.length; i++) {
            if (i > 0) s.append(" / ");
            s.append(chains.kindOf(chain[i]) == 'D' ? "CLASS " : "").append(chains.typeOf(chain[i]));
        }
        return s.toString();
    }

    public void allStages(String keys, String matches1, String matches2, String[] run, String destination) throws Exception {
        KeyOwnerChains chains = new KeyOwnerChains(keys);
        MatchSummaryWithCPI older = KeyMatchCompare.parseMatchesWithCPI(matches1);
        MatchSummaryWithCPI newer = KeyMatchCompare.parseMatchesWithCPI(matches2);
        ArrayList regions = regions(older, newer, chains);

        Socket socket = null;
        PrintWriter out;
        if (destination == null) {
            out = new PrintWriter(new OutputStreamWriter(System.out, "UTF-8"));
        } else {
            int colon = destination.lastIndexOf(':');
            socket = new Socket(destination.substring(0, colon), Integer.parseInt(destination.substring(colon + 1)));
            out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
        }
        out.println("<TRACE>");
        out.println("<leakCandidateRun" + attribute("heapDumpId1", run[0]) + attribute("heapDumpId2", run[1])
            + attribute("threshold", String.valueOf(newer.getThreshold())) + attribute("pid", run[2])
            + (run.length > 3 ? attribute("resourceURI", run[3]) : "") + "/>");
        for (Iterator it = regions.iterator(); it.hasNext();) {
            Region r = (Region) it.next();
            out.println((r.group ? "<leakGroupRegion" : "<leakLeafRegion")
                + attribute("regionKey", String.valueOf(r.key))
                + attribute("offlineRank", String.valueOf(r.rank))
                + attribute("unitType", String.valueOf(chains.changeProxyClassName(r.key)))
                + attribute("ownerChain", ownerChain(chains, r.key))
                + attribute("units", String.valueOf(r.units))
                + attribute("unitGrowth", String.valueOf(r.unitGrowth))
                + attribute("objects", String.valueOf(r.objects))
                + attribute("bytes", String.valueOf(r.bytes))
                + attribute("byteGrowth", String.valueOf(r.byteGrowth))
                + (r.group ? "" : attribute("enclosingRegion", String.valueOf(r.enclosing)))
                + "/>");
        }
        out.flush();
        if (socket != null) {
            out.close();
        }
        System.err.println("\t|- leak regions reported: " + regions.size());
        if (regions.isEmpty()) {
            System.err.println("\t|- no region has grown: there are no leak candidates");
        }
    }

    public static void main(String[] args) {
        System.err.println("\n*** Leakbot XML Match Reporter");
        long start = System.currentTimeMillis();
        if (args.length < 6) {
            System.err.println("Usage: java -DKEYFILE=host:port -DTHRESHOLD=t XMLMatchReporter <keys> <matches1> <matches2> <heapDumpId1> <heapDumpId2> <pid> [<resourceURI>]");
            System.exit(1);
        }
        try {
            String[] run = new String[args.length - 3];
            System.arraycopy(args, 3, run, 0, run.length);
            new XMLMatchReporter().allStages(args[0], args[1], args[2], run, System.getProperty("KEYFILE"));
        } catch (FileNotFoundException e) {
            System.err.println(e.getMessage());
            System.exit(-1);
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println(e.getMessage());
            System.exit(-2);
        }
        System.err.println("*** Leakbot XML Match Reporter --- done, took " + (System.currentTimeMillis() - start) + "ms");
        System.exit(0);
    }
}
