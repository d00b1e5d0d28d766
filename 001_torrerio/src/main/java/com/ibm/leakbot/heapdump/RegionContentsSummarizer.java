/*
 * Reads a heap snapshot and a matches file, then for each selected seed key builds a report of
 * what each matched instance owns and prints it to a stream. allStages runs the parsing stages,
 * reads the matches and passes the results to summarizeRegionContents. That method walks every
 * matched instance's owned objects with a summarizing visitor, which fills one SummaryForOneKey
 * shared by all instances of the key. It then keeps only the largest class, array and
 * primitive-array totals as RegionContentEntry items in a RegionContents. The RegionContents
 * objects collect in a sorted set, biggest region first, and printRegionContents prints them in
 * that order.
 */
package com.ibm.leakbot.heapdump;

import com.ibm.leakbot.heapdump.util.DataStructureDigester;
import com.ibm.leakbot.heapdump.util.DepthFirstSpanningTree;
import com.ibm.leakbot.heapdump.util.FileReader;
import com.ibm.leakbot.heapdump.util.IntHashSet;
import com.ibm.leakbot.heapdump.util.IntIntHashMap;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class RegionContentsSummarizer extends KeyMatcher {

    /**
     * One printed region for a seed key: its object count and byte total, the types found directly
     * below the matched roots, and its largest contributors in size order.
     */
    static class RegionContents implements Comparable<Object> {
        private int regionKey;
        private long numUnits;
        private long size;
        /**
         * A HashSet of entries; RegionContentEntry does not override equals, so distinct entry
         * objects are never merged here.
         */
        private Set oneHopAwayFromCPEntries;               // of type RegionContentEntry
        /**
         * A TreeSet ordered by RegionContentEntry.compareTo, so iteration yields the biggest
         * contributor first, and entries equal in size, name, class id and type collapse into one.
         */
        private SortedSet regionContentEntries;  // of type RegionContentEntry
        
        RegionContents(int rk, long n, long s) {
            regionKey = rk;
            numUnits = n;
            size = s;
            oneHopAwayFromCPEntries = new HashSet();
            regionContentEntries = new TreeSet();
        }
        
        void addOneHopAwayEntry(RegionContentEntry e) {
            oneHopAwayFromCPEntries.add(e);
        }
        
        void addRegionContentEntry(RegionContentEntry e) {
            regionContentEntries.add(e);
        }
        
        public SortedSet getRegionContentEntries() {
            return regionContentEntries;
        }
        
        /**
         * Scans the entries linearly and matches on class name only, so entries with the same name
         * but different class ids or kinds are all returned; the result is empty when nothing
         * matches.
         */
        public RegionContentEntry[] getEntriesForClass(String className) {
            ArrayList al = new ArrayList();
            for (Iterator it = regionContentEntries.iterator(); it.hasNext();) {
                RegionContentEntry rce = (RegionContentEntry) it.next();
                if (rce.getClassName().equals(className)) {
                    al.add(rce);
                }
            }
            RegionContentEntry[] es = new RegionContentEntry[al.size()];
            for (int j = 0; j < es.length; j++) {
                es[j] = (RegionContentEntry) al.get(j);
            }
            return es;
        }
        
        public int getRegionKey() {
            return regionKey;
        }
        
        public long getNumUnits() {
            return numUnits;
        }
        
        public long getSize() {
            return size;
        }
    
        /**
         * Writes the shared header used by both toString and toStringWithCompInfo; the one-hop
         * block is omitted when no depth-1 types were recorded.
         */
        private void addRegionInfo(StringBuffer sb) {
            sb.append("region summary for key ");
            sb.append(regionKey);
            sb.append(": contains ");
            sb.append(numUnits);
            sb.append(" objects and ");
            sb.append(size2string(size));
            sb.append("\n");        
            if (!oneHopAwayFromCPEntries.isEmpty()) {
                sb.append("\there are the datatypes owned one hop away:");
                sb.append("\n");
            	for (Iterator it = oneHopAwayFromCPEntries.iterator(); it.hasNext();) {
            		sb.append("\t|- " + ((RegionContentEntry) it.next()).toString());
            		sb.append("\n");
            	}
            	sb.append("\n");
            }
            sb.append("\there are some of the region's biggest contributors:");
            sb.append("\n");
        }
        
        public String toString() {
            StringBuffer s = new StringBuffer();
            addRegionInfo(s);
            for (Iterator it = regionContentEntries.iterator(); it.hasNext();) {
                s.append("\t|- " + ((RegionContentEntry) it.next()).toString());
                s.append("\n");
            }
            return s.toString();
        }
    
        /**
         * Orders by descending size, because diff is positive when the other region is bigger, and
         * then by ascending region key. Equal-sized regions therefore stay distinct in a TreeSet,
         * for example keys 4 and 7 at 2kB sort 4 before 7. Comparing with anything that is not a
         * RegionContents reports equality.
         */
        public int compareTo(Object arg0) {
            if (arg0 instanceof RegionContents) {
                RegionContents other = (RegionContents) arg0;                
                long diff = other.getSize() - this.getSize();
                if (diff > 0) {
                    return 1;
                } else if (diff == 0) {
                    // regions of equal size are all kept in the sorted sets
                    return this.regionKey - other.regionKey;
                } else {
                    return -1;
                }
            }
            else return 0;                    
        }    
        		
        /**
         * Adds a "previously" line to each entry, listing the other region's entries with the same
         * class name, but only when both regions share a key; otherwise the output is the plain
         * toString.
         */
        public String toStringWithCompInfo(RegionContents other) {
        	if (other.getRegionKey() != this.getRegionKey()) {
        		return toString();
        	} else {
                StringBuffer s = new StringBuffer();
                this.addRegionInfo(s);
                for (Iterator it = this.regionContentEntries.iterator(); it.hasNext();) {
                	RegionContentEntry rce = (RegionContentEntry) it.next();
                    s.append("\t|- " + rce.toString());
                    RegionContentEntry[] opEntries = other.getEntriesForClass(rce.getClassName());
                    if (opEntries.length > 0) {
                    	s.append("\n" + "\t\t previously ");
                    	for (int j = 0; j < opEntries.length; j++) {
                    		if (j > 0) s.append(" or ");
                    		int numInstances = opEntries[j].getNumInstances();
                    		int size = opEntries[j].getSize();
                    		// The count or size is printed only when positive, so entries built
                    		// with the -1 placeholders add only the leading "previously" text.
                    		s.append(numInstances > 0 ? " " + numInstances + (numInstances == 1 ? " instance " : " instances ") : "");
                    		s.append(size > 0 ? "and " + size2string(size) : "");
                    	}
                    }
                    s.append("\n");
            	}
                return s.toString();
        	}    		
        }
    }
    
    /**
     * One class, array type or primitive array type within a region, with its instance count and
     * total bytes; the three-argument form marks count and size as -1 so toString prints only the
     * name.
     */
    static class RegionContentEntry implements Comparable<Object> {
        private int classId;
        private String className;
        private int numInstances;
        private int size;
        /**
         * Kind code: 'O' instance, 'A' array, 'P' primitive array, and 'C' printed as CLASS.
         */
        private char type;
        
        RegionContentEntry(int rt, String cn, int n, int s, char t) {
            classId = rt;
            className = cn;
            numInstances = n;
            size = s;
            type = t;
        }
    
        RegionContentEntry(int rt, String cn, char t) {
            classId = rt;
            className = cn;
            numInstances = -1;
            size = -1;
            type = t;
        }
    
        public int getClassId() {
            return classId;
        }
        
        public String getClassName() {
            return className;
        }
        
        public int getNumInstances() {
            return numInstances;
        }
        
        public int getSize() {
            return size;
        }
        
        public char getType() {
            return type;
        }
        
        /**
         * Concatenates the name and the id with no separator, e.g. "Foo" and 12 give "Foo12".
         */
        String getKey() {
            return className + classId;
        }
        
        public String toString() {
            StringBuffer b = new StringBuffer();
            b.append(" ");
            // Any type other than 'C' or 'O' ('A' and 'P' included) gets a "[" prefix, so an int
            // primitive entry with 3 instances and 2048 bytes prints as " [int 3 instances and
            // 2kB".
            b.append(type == 'C' ? 
                     "CLASS " : (type == 'O' ? 
                     "" : "["));
            b.append(className);
            b.append(numInstances > 0 ? " " + numInstances + (numInstances == 1 ? " instance " : " instances ") : "");
            b.append(size > 0 ? "and " + RegionContentsSummarizer.size2string(size) : "");
            return b.toString();
        }
        
        /**
         * The size test decides the order, but byName is computed first and used only as the
         * tie-breaker.
         */
        public int compareTo(Object arg0) {
            if (arg0 instanceof RegionContentEntry) {
                RegionContentEntry other = (RegionContentEntry) arg0;
                // Larger size sorts first, so the entries print biggest contributor first; entries
                // of equal size are all kept.
                int byName = className.compareTo(other.className);
                if (other.size != this.size) return other.size - this.size;
                if (byName != 0) return byName;
                if (classId != other.classId) return classId < other.classId ? -1 : 1;
                return type - other.type;
            }
            else return 0;                    
        } 
    }
    
    public RegionContentsSummarizer(String fn, Fringer.Options opts) throws Exception {
        super(fn, opts);
    }

    public RegionContentsSummarizer(FileReader reader) throws Exception {
        super(reader);
    }

    public RegionContentsSummarizer(FileReader reader, Fringer.Options opts) throws Exception {
        super(reader, opts);
    }
    
    /**
     * Parses the matches file together with its CPI data inside a timed step, as the other stages
     * do.
     */
    protected MatchSummaryWithCPI readMatches(String matchesFileName) throws Exception {
        stepStart("reading in matches");
        MatchSummaryWithCPI ms = KeyMatchCompare.parseMatchesWithCPI(matchesFileName);
        stepEnd();
        return ms;
   }

    boolean needKeyMatcherExtraAnnotations() {
        return false;
    }

    public void allStages(String snapshotFileName, String matchesFileName, IntHashSet whichRegions, PrintStream ps) throws Exception {
        // The DFS map is released with finishedWithOIDs only after parseSnapshot has used it; the
        // later stages still receive the same dfs object.
        Fringer.DFSMap dfs = parseDFSMap(snapshotFileName);
        ObjectInfoRepository infos = parseSnapshot(snapshotFileName, dfs);
        dfs.finishedWithOIDs();
        ObjectAnnotationRepository annos = calculateObjectAnnotations(snapshotFileName, infos, dfs);
        MatchSummaryWithCPI ms =
            readMatches(matchesFileName);

        stepStart("summarizing region contents");
        // Filled by summarizeRegionContents and then printed in RegionContents order, biggest
        // region first.
        TreeSet rc = new TreeSet();        
        summarizeRegionContents(ms, dfs, infos, annos, whichRegions, rc);
        printRegionContents(rc, ps);
        stepEnd();
    }
    
    void printRegionContents(SortedSet rc, PrintStream ps) {
        for (Iterator it = rc.iterator(); it.hasNext();) {
            Object s = it.next();
            ps.println(s.toString());            
        }        
    }
    
    /**
     * Per-key accumulator shared by every matched instance of one seed key; the histograms map
     * class id to a count or to summed bytes.
     */
    class SummaryForOneKey {
        final IntIntHashMap _instanceCountHisto = new IntIntHashMap(0.7f, 10);
        final IntIntHashMap _instanceSizeHisto = new IntIntHashMap(0.7f, 10);
        final IntIntHashMap _arrayCountHisto = new IntIntHashMap(0.7f, 10);
        final IntIntHashMap _arraySizeHisto = new IntIntHashMap(0.7f, 10);

        /**
         * The primitive counters are indexed in parallel with this array, so a primitive array is
         * counted only if its type string equals one of these names exactly.
         */
        final String _primNames[] =
            new String[]{"byte", "char", "short", "int", "float", "double", "long", "boolean", "unknown"};
        final int _primCounts[] = new int[_primNames.length];
        final int _primSizes[] = new int[_primNames.length];
        int numPrimitiveArrayTypes() { return _primNames.length; }

        /**
         * Class ids of instances and arrays seen at depth 1, directly below a matched root; these
         * become the one-hop entries.
         */
        final IntHashSet _onehopInstanceTypes = new IntHashSet(0.7f, 4);
        final IntHashSet _onehopArrayTypes = new IntHashSet(0.7f, 4);

        long totalCount = 0;
        long totalSize = 0;
    }

    class AbstractSummarizingVisitor implements DepthFirstSpanningTree.NodeVisitorWithDepth {

        final ObjectInfoRepository _infos;
        final SummaryForOneKey _summary;

        /**
         * rootObjectId is accepted but not stored; only the repository and the shared summary are
         * kept.
         */
        AbstractSummarizingVisitor(int rootObjectId, ObjectInfoRepository infos, SummaryForOneKey summary) {
            _infos = infos;
            _summary = summary;
        }

        /**
         * Every visited node counts toward the totals whatever its kind, including kinds that
         * reach no histogram below.
         */
        public void beginNode(int depth, int objectId) throws Exception {
            char kind = _infos.objectKind(objectId);
            int classId = _infos.classId(objectId);
            int size = _infos.objectSize(objectId);

            _summary.totalCount += 1;
            _summary.totalSize += size;

            IntIntHashMap countHisto = null;
            IntIntHashMap sizeHisto = null;
            if (kind == 'O') {
                countHisto = _summary._instanceCountHisto;
                sizeHisto = _summary._instanceSizeHisto;
            } else if (kind == 'A') {
                countHisto = _summary._arrayCountHisto;
                sizeHisto = _summary._arraySizeHisto;
            } else if (kind == 'P') {
                // A primitive array updates only the slot whose name matches its type string and
                // never touches the class histograms or the one-hop sets.
                for (int pti = 0; pti < _summary.numPrimitiveArrayTypes(); pti++)
                    if (_infos.objectString(objectId).equals(_summary._primNames[pti])) {
                        _summary._primCounts[pti] += 1;
                        _summary._primSizes[pti] += size;
                    }
                return;
            } else {
                return;
            }

            // Read-modify-write with default 0, so the first object of class 7 with 24 bytes
            // stores count 1 and size 24, and a second 24-byte object makes them 2 and 48.
            int count0 = countHisto.get(classId, 0);
            int size0 = sizeHisto.get(classId, 0);
            countHisto.put(classId, count0 + 1);
            sizeHisto.put(classId, size0 + size);
            if (depth == 1) {
                if (kind == 'O') {
                    _summary._onehopInstanceTypes.add(classId);
                } else if (kind == 'A') {
                    _summary._onehopArrayTypes.add(classId);
                }
            }
        }

        public void finishNode(int depth, int objectId) throws Exception {
        }
    }

    class DefaultSummarizingVisitor extends AbstractSummarizingVisitor {
        DefaultSummarizingVisitor(int rootObjectId, ObjectInfoRepository infos, SummaryForOneKey summary) {
            super(rootObjectId, infos, summary);
        }
    }

    /**
     * Skips the backbone of a data structure: at depth 1, the first node whose kind and class
     * match the guessed backbone head switches on ignore mode. That node and everything visited
     * before its depth-1 finishNode are then left out of the summary.
     */
    class BackboneIgnoringSummarizingVisitor extends AbstractSummarizingVisitor {
        final char _kindOfBackboneHead;
        final int _typeOfBackboneHead;
        boolean _ignoreMode;

        BackboneIgnoringSummarizingVisitor(int rootObjectId, char kindOfBackboneHead, int typeOfBackboneHead, ObjectInfoRepository infos, SummaryForOneKey summary) {
            super(rootObjectId, infos, summary);
            _kindOfBackboneHead = kindOfBackboneHead;
            _typeOfBackboneHead = typeOfBackboneHead;
        }

        /**
         * Ignore mode is entered only at depth 1 and only when it is not already set, so a nested
         * node of the same class cannot re-trigger it.
         */
        public void beginNode(int depth, int objectId) throws Exception {
            if ((!_ignoreMode) && (depth == 1)
                    && (_infos.objectKind(objectId) == _kindOfBackboneHead)
                    && (_infos.classId(objectId) == _typeOfBackboneHead)) {
                _ignoreMode = true;
            }

            if (!_ignoreMode) {
                super.beginNode(depth, objectId);
            }
        }

        /**
         * The flag is cleared after the super call is skipped. This relies on the depth-1 node's
         * finishNode arriving after all of its descendants.
         */
        public void finishNode(int depth, int objectId) throws Exception {
            if (!_ignoreMode) {
                super.finishNode(depth, objectId);
            }
            if (_ignoreMode && (depth == 1)) {
                _ignoreMode = false;
            }
        }
    }

    /**
     * For each seed key allowed by whichRegions (null allows all), visits the owners tree of every
     * matched instance into one shared summary. It then turns the summary into a RegionContents
     * holding the nine largest distinct sizes and adds it to regions.
     */
    void summarizeRegionContents(final MatchSummaryWithCPI matches, 
                                       final Fringer.DFSMap dfs,
                                       final ObjectInfoRepository snapshotInfos, 
                                       final ObjectAnnotationRepository snapshotAnnos,
                                       final IntHashSet whichRegions,
                                       final SortedSet regions) {
        
        // Memo passed to every guessTypeOfBackboneHead call, so results are shared across all keys
        // and instances in this run.
        final IntIntHashMap bbhMemo = new IntIntHashMap(0.7f, 10);
        seedKeys().seedKeysIter(new KeyMatcher.SeedKeyHandler() {
            public boolean handleKey(final SeedKey seedKey) {
                if (whichRegions != null && ! whichRegions.get(seedKey.keyId())) {
                    return false;
                }

                final SummaryForOneKey summary = new SummaryForOneKey();
                matches.applyToMatchedInstances(seedKey.keyId(), new IntHashSet.Apply() {
                    public boolean apply(int slot, int oId) {
                        try {
                            int btocl = DataStructureDigester.guessTypeOfBackboneHead(seedKey, oId, snapshotInfos, snapshotAnnos, bbhMemo);
                            AbstractSummarizingVisitor vsitor;
                            // -1 means no backbone head was guessed, and the default visitor
                            // counts everything; otherwise instances of the guessed class at depth
                            // 1 are skipped.
                            if (btocl != -1) {
                                vsitor = new BackboneIgnoringSummarizingVisitor(oId, 'O', btocl, snapshotInfos, summary);
                            } else vsitor = new DefaultSummarizingVisitor(oId, snapshotInfos, summary);

                            snapshotAnnos.visitInverseOwners(oId, vsitor);
                        } catch (Exception e) {
                            ;
                        }

                        return true;
                    }
                });

                // Distinct byte totals across instance classes, array classes and all nine
                // primitive slots, used to pick the cutoff size; unused primitive slots contribute
                // 0.
                final HashSet allSizes = new HashSet();

                IntIntHashMap.Apply collectAllSizes = new IntIntHashMap.Apply() {
                    public boolean apply(int slot, int classId, int size) {
                        allSizes.add(new Integer(size));
                        return true;
                    }
                };
                summary._instanceSizeHisto.apply(collectAllSizes);
                summary._arraySizeHisto.apply(collectAllSizes);
                for (int pti = 0; pti < summary.numPrimitiveArrayTypes(); pti++)
                    allSizes.add(new Integer(summary._primSizes[pti]));
                
                if (allSizes.size() > 0) {
                    final RegionContents region = 
                        new RegionContents(seedKey.keyId(), summary.totalCount, summary.totalSize);
                    regions.add(region);

                    if (summary._onehopInstanceTypes.size() > 0) {
                        IntHashSet.Apply addCPinstance = new IntHashSet.Apply() {
                            public boolean apply(int slot, int oId) {
                                RegionContentEntry e = 
                                    new RegionContentEntry(oId, snapshotInfos.objectString(oId), 'O');

                                region.addOneHopAwayEntry(e);
                                return true;
                            }
                        };
                        summary._onehopInstanceTypes.apply(addCPinstance);
                    }

                    if (summary._onehopArrayTypes.size() > 0) {
                        IntHashSet.Apply addCParray = new IntHashSet.Apply() {
                            public boolean apply(int slot, int oId) {
                                RegionContentEntry e = 
                                    new RegionContentEntry(oId, snapshotInfos.objectString(oId), 'A');

                                region.addOneHopAwayEntry(e);
                                return true;
                            }
                        };
                        summary._onehopArrayTypes.apply(addCParray);
                    }

                    // keep only the entries among the nine largest distinct sizes
                    Object[] s = allSizes.toArray();
                    Arrays.sort(s);
                    final int threshold = ((Integer) s[Math.max(0, s.length - 9)]).intValue();
                    // One instance serves both histograms; kind and countHisto must be set before
                    // each apply, or the array pass would label entries 'O' and read instance
                    // counts.
                    class ThresholdApply implements IntIntHashMap.Apply {
                        char kind;
                        IntIntHashMap countHisto;

                        public boolean apply(int slot, int classId, int size) {
                            if (size >= threshold) {
                                RegionContentEntry e = 
                                    new RegionContentEntry(classId, snapshotInfos.objectString(classId), countHisto.get(classId, 0), size, kind);

                                region.addRegionContentEntry(e);
                            }
                            return true;
                        }
                    }
                    
                    ThresholdApply trimmedSummary = new ThresholdApply();
                    trimmedSummary.kind = 'O';
                    trimmedSummary.countHisto = summary._instanceCountHisto;
                    summary._instanceSizeHisto.apply(trimmedSummary);
                    trimmedSummary.kind = 'A';
                    trimmedSummary.countHisto = summary._arrayCountHisto;
                    summary._arraySizeHisto.apply(trimmedSummary);
                    
                    
                    // Primitive totals must also be positive, so when the cutoff is 0 the unused
                    // primitive slots still produce no entries; these entries carry class id 0.
                    for (int pti = 0; pti < summary.numPrimitiveArrayTypes(); pti++) 
                        if (summary._primSizes[pti] >= threshold && summary._primSizes[pti] > 0) {
                            RegionContentEntry e =
                                new RegionContentEntry(0, summary._primNames[pti], summary._primCounts[pti], summary._primSizes[pti], 'P');

                            region.addRegionContentEntry(e);
                        }

                    return false;
                } else {
                    return false;
                }
            }
        });
    }
    
    /**
     * Integer shifts round down, so 3,500,000 gives "3MB", 1536 gives "1kB" and 900 gives "900
     * bytes".
     */
    static String size2string(long size) {
        if (size >= (long) 1<<20) {
            return (size >> 20) + "MB";
        } else if (size >= (long) 1<<10) {
            return (size >> 10) + "kB";
        } else {
            return size + " bytes"; 
        }
    }
    
    /**
     * Expects the keys, snapshot and matches files in order, plus an optional key id that
     * restricts the report to that one region; results go to standard output and progress to
     * standard error.
     */
    public static void main(String[] args) {        
        long startTime = System.currentTimeMillis();

        System.err.println();
        System.err.println("*** Leakbot Region Contents Summarization Tool");

        if (args.length < 3) {
            System.err.println("USAGE:: " + (args.length > 0 ? args[0] : "RegionContentsSummarizer") + " <keys> <snapshot> <matches> [<keyid>]");
            return;
        }

        try {
            String keysFileName = args[0];
            String snapshotFileName = args[1];
            String matchesFileName = args[2];
            Fringer.Options options = Fringer.parseOptions(args);
            IntHashSet whichRegions;
            // The region filter is built only when exactly four arguments are given; any other
            // count leaves whichRegions null, which summarizes every key.
            if (args.length == 4) {
                whichRegions = new IntHashSet(0.7f, 4);
                whichRegions.add(Integer.parseInt(args[3]));
            } else whichRegions = null;

            new RegionContentsSummarizer(keysFileName, options).allStages(snapshotFileName, matchesFileName, whichRegions, System.out);
        } catch (FileNotFoundException x) {
            x.printStackTrace();
            System.err.println(x.getMessage());
        } catch (Exception x) {
            x.printStackTrace();
            System.err.println(x.getMessage());
        }
        long endTime = System.currentTimeMillis();
        System.err.println("*** Leakbot RegionContentSummarizer Tool --- done, took " + (endTime - startTime) + "ms");
        System.err.println("Done.");
    }
}
