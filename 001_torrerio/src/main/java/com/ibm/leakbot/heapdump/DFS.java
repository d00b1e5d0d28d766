package com.ibm.leakbot.heapdump;

import com.ibm.leakbot.heapdump.util.AsciiFileReader;
import com.ibm.leakbot.heapdump.util.BinaryFileReader;
import com.ibm.leakbot.heapdump.util.BitMarks;
import com.ibm.leakbot.heapdump.util.CommandlinePercentStatus;
import com.ibm.leakbot.heapdump.util.DepthFirstSpanningTree;
import com.ibm.leakbot.heapdump.util.FastQueue;
import com.ibm.leakbot.heapdump.util.FileConverter;
import com.ibm.leakbot.heapdump.util.FileReader;
import com.ibm.leakbot.heapdump.util.IntIntHashMap;
import com.ibm.leakbot.heapdump.util.IntPair;
import com.ibm.leakbot.heapdump.util.Marks;
import com.ibm.leakbot.heapdump.util.Parser;
import com.ibm.leakbot.heapdump.util.RefConverter;
import com.ibm.leakbot.heapdump.util.TableMap;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;

/**
 * Command line usage:
 * dfs &lt;in-file&gt; [&lt;out-file-root&gt; &lt;binary &lt;generation number&gt; |ascii&gt;]
 *
 * This takes the data in &lt;in-file&gt; and generates the following
 * new files:
 * out-file-root + "-dfsMap": a mapping from the old object numbers
 * to the new DFS numbers.
 * out-file-root + "-fromTo" : the directed edges between live objects,
 * written in DFS order; back edges carry a negated "to" number.
 * out-file-root + "-toFromDFS" : the directed edges keyed by their "to" number.
 * out-file-root + "-objects" : the records of the live objects, classes and roots.
 * out-file-root + "-reach" : the root kind bits for each object.
 *
 * Here's the flow:
 * - gather statistics, namely objects and edges
 * - search: build the reference pair list, find the required roots and mark reachable objects
 * - next, remove edges coming from dead objects
 * - then, generate the mapping to new DFS numbers
 * - lastly, map old edges to new order, store this and mappings
 * - sweep: write the live objects and compute the root kinds reaching each object
 */
public class DFS {
    
    private final static NumberFormat nf = NumberFormat.getInstance();
    private final static NumberFormat pf = NumberFormat.getPercentInstance();
    private	final static int bufferSize = 65536;
    /**
     * This marks an unused slot in fromTo; every writer and reader of the table skips it.
     */
    final static long EMPTY = 9223372034707292159L;	// sentinel for an unused edge slot

//------------------------------------------------------------------------
// first-stage data
//------------------------------------------------------------------------
    private int edgeCount				= 0;
    private int objectCount				= 0;	// total objects, dead and alive
    private int liveCount				= 0;	// all objects reachable from roots
    private int rootCount				= 0;
    private int minRef					= 2147483647;
    private int maxRef					= -2147483648;
    
   	/**
   	 * Packing the source into the high bits means sorting groups all edges of one source together.
   	 */
   	private long [] fromTo;					// from refs in high order bits
    /**
     * Entries are (old number, dfs number) pairs.
     */
    private long [] dfs;					// dfs ordering, dfs: old->new

//------------------------------------------------------------------------
// input and output file names
//------------------------------------------------------------------------
    private String inFilename;
    private String outFilenameRoot;

//------------------------------------------------------------------------
// reachability information
//------------------------------------------------------------------------
    private Marks marks;			// reachable objects, used in search and sweep
    private Marks roots;			// directly rooted objects, noted during search

//------------------------------------------------------------------------
// input format and status information
//------------------------------------------------------------------------
    private int mode			= 0;
    private int generationNumber		= 0;
	private int step = 1;					// which analysis step

//------------------------------------------------------------------------
// constructors and utilities
//------------------------------------------------------------------------

    public DFS(String infile, String outfile) {
    	this.inFilename = infile;
        this.outFilenameRoot = outfile;
    }

    public DFS(String infile, String outfile, int mode, int generationNumber) {
    	this.inFilename = infile;
        this.outFilenameRoot = outfile;
        this.mode = mode;
        this.generationNumber	= generationNumber;
    }

	/*
	 * Status functions.
	 * --------------------------------------------------------------------
	 * These serve as dot-printing routines so we can see the progress of
	 * this thing as it happens.
	 * --------------------------------------------------------------------
	 */
	void stepStart(String step) {
		System.err.print("\t|- [step " + (this.step++) + "] " + step + "..." );
		System.err.flush();
	}
	void stepEnd() {
		System.err.println(" done");
	}
	
    /**
     * Entries are written from the last index down to 0, and EMPTY slots are skipped, so the file
     * holds only real pairs.
     */
    private void outputA(String name, long [] contents) throws IOException {
    	BufferedOutputStream bis = new BufferedOutputStream(new FileOutputStream(name), bufferSize);
    	DataOutputStream out = new DataOutputStream(bis);
    	try{
    		for (int i = contents.length-1; i >= 0; i--) {
    			long cur = contents[i];
    			if (cur == EMPTY) continue;
    			out.writeLong(cur);
    		}
    	}finally{
    		out.flush();
    		out.close();
    	}

    }
    
    /**
     * Every byte is written, including the unused index 0, so byte i of -reach belongs to dfs
     * number i.
     */
    private void outputB(String name, byte [] contents) throws IOException {
    	BufferedOutputStream bis = new BufferedOutputStream(new FileOutputStream(name), bufferSize);
    	DataOutputStream out = new DataOutputStream(bis);
    	try{
    		for (int i = 0; i < contents.length; i++) {
    			byte cur = contents[i];
    			out.writeByte(cur);
    		}
    	}finally{
    		out.flush();
    		out.close();
    	}

    }

//------------------------------------------------------------------------
// STATISTICS
// This counts the object records and the outgoing edges from those records,
// and finds the minimum and maximum reference values.  When done, the mark
// arrays are allocated.
//------------------------------------------------------------------------

    private class Statistics extends FileConverter {

        private Parser parser	= new Parser();

        private  Statistics (FileReader reader) {
            super(reader);
        }
        
        private void obase(String line)  {
        	objectCount++;
        }
        protected void processObject(String line)  {
        	obase(line);
        }
        protected void processArray(String line)  {
        	obase(line);
        }
        protected void processPrimArray(String line)  {
        	obase(line);
        }


        protected void processRef(String line) throws Parser.ParserException {
            parser.parse(line);
            // Field 1 is the source and fields 2 onward are targets, so a line with breakCount 5
            // adds 3 edges. All of them widen the ref range.
            for (int i=1; i<parser.breakCount(); i++) {
                int value = RefConverter.convert(parser.getHex(i));
                minRef = Math.min(minRef, value);
                maxRef = Math.max(maxRef, value);
            }
            edgeCount += parser.breakCount()-2;
        }

        private void base(String line) throws Parser.ParserException {
            parser.parse(line);
            int ref = RefConverter.convert(parser.getHex(1));
            // A nonzero reference counts as one edge and one root, reserving the slot for the
            // 0-to-ref edge that Search adds.
            if (ref != 0) {
                minRef = Math.min(minRef, ref);
                maxRef = Math.max(maxRef, ref);
                edgeCount++;
                rootCount++;
            }
        }

        protected void processClass(String line) throws Parser.ParserException {
            base(line);
    	}

        protected void processRoot(String line) throws Parser.ParserException {
            base(line);
    	}

    	private int suggestedMemory() {
    		// The estimate is 8 bytes per edge slot, 8 bytes per object, and three bitmaps of one
    		// bit per reference in the range, shifted down to megabytes. Example: 1,000,000 edges,
    		// 500,000 objects and a range of 80,000,000 give 42,000,000 bytes, which is 40M.
    		return ((8*edgeCount+8*objectCount+3*((maxRef-minRef)/8)) >> 20);
    	}

        protected void finish() {
            // Both bitmaps cover [minRef, maxRef], so every reference read later must fall inside
            // the range found in this pass.
            marks = new BitMarks(minRef, maxRef);
            roots = new BitMarks(minRef, maxRef);
    		// This closes the step opened by stepStart in allStages; each stage's finish ends its
    		// own step.
    		stepEnd();
            System.err.println("\t\t|- object count: " + nf.format(objectCount));
            System.err.println("\t\t|- edge count: " + nf.format(edgeCount));
            System.err.println("\t\t|- root count: " + nf.format(rootCount));
    		int sugmem = suggestedMemory();
    		System.err.println("\t\t|- suggested memory: " + (sugmem+32) + "M");
        }
       
    }
//	------------------------------------------------------------------------
//	SEARCH
//	This stage builds the DFS spanning tree through the first search.  The results
//	are that dfs[], a mapping from old to dfs-ordered numbers is filled in, as well
//	as a marks bit array listing the objects that were marked in the process of searching.
//	------------------------------------------------------------------------

    private class Search extends FileConverter implements RootConstants {

    	Parser parser		= new Parser();

        public   Search(FileReader reader) {
            super(reader);
        }

        /**
         * Created when Search is constructed, so edgeCount still holds the total from Statistics
         * at this point.
         */
        CommandlinePercentStatus _status = new CommandlinePercentStatus(edgeCount);
        int _num;
        void status(int i) {
            _num += i;
            if (_status != null && _num%50000 == 0) {
                _status.printStatus(_num);
            }
        }


        /** Initialize edge list.  Put sentinel at end. */
        protected void start() throws Exception {
            // One slot more than the edges counted, and that last slot starts as EMPTY.
            fromTo = new long[edgeCount+1];
            fromTo[edgeCount] = EMPTY;
        }

        /** Load edge list in reverse order, so we can read elements in forward order.
         * We use 'edgeCount' to "walk back" the array as it's filled in. */
        protected void processRef(String line) throws Parser.ParserException {
            parser.parse(line);
            int from = RefConverter.convert(parser.getHex(1));
            for(int to = 2; to < parser.breakCount(); to++) {
                edgeCount--;
                int value = RefConverter.convert(parser.getHex(to));
                fromTo[edgeCount] = IntPair.makeKeyValue(from, value);
            }
            status(parser.breakCount()-2);
        }

        /** Note value. */
        protected void processClass(String line) throws Parser.ParserException {
            parser.parse(line);
            // A class record needs at least three fields before its reference is used. A root
            // record needs two (see processRoot).
            if (parser.breakCount() > 2 ) {
                int from = RefConverter.convert(parser.getHex(1));
                if (from != 0) {
                    roots.mark(from);
                    edgeCount--;
                    // Root and class references become edges from the pseudo-node 0, which is
                    // where every search starts.
                    fromTo[edgeCount] = IntPair.makeKeyValue(0, from);
                }
            }
        }

        /** Note value. */
        protected void processRoot(String line) throws Parser.ParserException {
            parser.parse(line);
            if (parser.breakCount() > 1) {
                int from = RefConverter.convert(parser.getHex(1));
                if (from != 0) {
                    roots.mark(from);
                    edgeCount--;
                    fromTo[edgeCount] = IntPair.makeKeyValue(0, from);
                }
            }
        }

        /** Give it something that just counts nodes. */
        private int dfsCount() throws Exception {
            int number = 0;
            class Count implements DepthFirstSpanningTree.NodeVisitor {
                int count = 0;
                public void beginNode(int n) { count++; }
                public void finishNode(int n) throws Exception {}
            }
            Count a = new Count();
            // Counts the nodes reachable from node 0 and records them in marks.
            DepthFirstSpanningTree.nodeSearch(fromTo, 0, marks, a);
            return a.count;
        }

        /** Generate the mapping: dfs[] = oldNumber ->newNumber. **/
        private void dfsOrder() throws Exception {
        	class Mapper implements DepthFirstSpanningTree.NodeVisitor {
        		/**
        		 * Numbers start at 1, so 0 is never a dfs number. The search root 0 is visited
        		 * first and becomes 1, which is why dfsOut starts its edge search at 1.
        		 */
        		private int dfsNumber = 1;			// avoid zero
        		/**
        		 * Exactly one dfs slot is filled per visited node, so this search must visit
        		 * liveCount nodes.
        		 */
        		public void beginNode(int n) { dfs[dfsNumber-1] = IntPair.makeKeyValue(n, dfsNumber); ++dfsNumber; }
        		public void finishNode(int n) throws Exception {}
        	}
        	DepthFirstSpanningTree.nodeSearch(fromTo, 0, marks, new Mapper());
        	// Sorted by old number, so TableMap lookups map an old number to its dfs number.
        	TableMap.sort(dfs);
        }

        /** write an edge to disk. */
        private void writeEdge(DataOutputStream out, int from, int to) throws IOException  {
            out.writeLong(IntPair.makeKeyValue(from, to));
        }

        /** Output pure-dfs-ordered from. */
        private void dfsOut(DataOutputStream out) throws Exception {
    		BitMarks mark = new BitMarks(0,liveCount);
    		BitMarks stack = new BitMarks(0,liveCount);
    		class Outputer implements DepthFirstSpanningTree.EdgeVisitor {
    			public void treeEdge(int from, int to) throws IOException { writeEdge(out,from,to); }
    			public void forwardEdge(int from, int to)throws IOException  { writeEdge(out,from,to); }
    			/**
    			 * dfs numbers are at least 1, so a negated "to" is always negative, and readers
    			 * can tell back edges by sign alone.
    			 */
    			public void backEdge(int from, int to)throws IOException  { writeEdge(out,from,-to); }
    			public void crossEdge(int from, int to)throws IOException  { writeEdge(out,from,to); }
    		}
    		DepthFirstSpanningTree.edgeSearch(fromTo, mark, stack, new Outputer(),1);
        }
    
        private void outputDfs(String name) throws Exception  {
        	BufferedOutputStream bis = new BufferedOutputStream(new FileOutputStream(name), bufferSize);
        	DataOutputStream out = new DataOutputStream(bis);
        	try{
        		dfsOut(out);
        	}finally{
        		out.flush();
        		out.close();
        	}
        	
        }
        
        /** Walk through and remove all edges coming from dead objects.
         * Once this is done, we can calculate reachability and dfs numbers. */
        private void removeGarbage() {
            for(int i = 0; i < fromTo.length; i++) {
            	long cur = fromTo[i];	
                if (fromTo[i] == EMPTY) continue;
                // The edge is kept only if its source was reached; all others become EMPTY before
                // the sort.
                if (marks.marked(IntPair.getKey(cur))) continue;
                fromTo[i] = EMPTY;
            }
            TableMap.sort(fromTo);
        }

        /** Add the necessary root edges.  Before, the edges from roots are there, but the actual
         * roots that are "reachable" are not. */
        private void addNeededRoots() {
            // Slots are filled from the right, starting one before the last, so fromTo[length-1]
            // is never written here. Only roots the first dfsCount did not reach get their
            // 0-to-ref edge back.
            int i = fromTo.length - 1;		// start from "right" hand side, add roots
            for(int ref = minRef; ref <= maxRef; ref++) {
                if (roots.marked(ref) && !marks.marked(ref)) {
                    i--;
                    fromTo[i] = IntPair.makeKeyValue(0, ref);
                }
            }
            TableMap.sort(fromTo);
        }

        /** Replace nodes with their new dfs numbers. */
        private void renumberGraph() {
            for(int i = 0; i < fromTo.length; i++) {
                long cur = fromTo[i];
                if (fromTo[i] == EMPTY) continue;
                int from = IntPair.getKey(cur);
                int to = IntPair.getValue(cur);
                int fromIndex = TableMap.lookupIndex(dfs, from);
                int toIndex = TableMap.lookupIndex(dfs, to);
                // An edge with an end that has no dfs number is reported and left as it was, not
                // renumbered.
                if (fromIndex == -1 || toIndex == -1) {
                	System.out.println("This looks like garbage: " + to + " / " + from + " - " + toIndex + " / " + fromIndex);
                    continue;
                }
                
                from = IntPair.getValue(dfs[fromIndex]);
                to = IntPair.getValue(dfs[toIndex]);
                fromTo[i] = IntPair.makeKeyValue(from, to);
            }
            TableMap.sort(fromTo);
        }

        /** Drops the root edges into objects that have another incoming edge
         * next to them in the swapped table. */
        private void removeExtraRoots() {
             TableMap.swapAll(fromTo);
             long prev = fromTo[0];
             for(int i = 0; i < fromTo.length-1; i++) {
                long cur = fromTo[i];
                long next = fromTo[i+1];

                if (IntPair.getValue(cur) == 0 && IntPair.getKey(cur) == IntPair.getKey(next)) {
                    fromTo[i] = EMPTY;
                    cur = EMPTY;
                }

                if (IntPair.getValue(next) == 0 && IntPair.getKey(cur) == IntPair.getKey(next)) {
                    fromTo[i+1] = EMPTY;
                }
            }
            TableMap.swapAll(fromTo);
        }

        /**
         * Order matters here. removeExtraRoots must run before the first dfsCount, and
         * addNeededRoots reads the marks left by that count. removeGarbage follows the second
         * count, and dfs can only be sized once liveCount is known. renumberGraph needs the sorted
         * dfs that dfsOrder builds.
         */
        protected void finish() throws Exception {
        	if (_status != null) _status.printStatus(1.0f);
    		stepEnd();
            stepStart("edge cleanup");
    		CommandlinePercentStatus cStepStatus = new CommandlinePercentStatus(6L);
            removeExtraRoots();
            cStepStatus.printStatus(1);
            dfsCount();
            cStepStatus.printStatus(2);
            addNeededRoots();
            cStepStatus.printStatus(3);
            liveCount = dfsCount();
            removeGarbage();
            cStepStatus.printStatus(4);
            dfs = new long[liveCount];
            dfsOrder();
            cStepStatus.printStatus(5);
            renumberGraph();
            cStepStatus.printStatus(6);
    		stepEnd();
    		stepStart("writing from-to edge file");
            // write the files
            outputDfs(outFilenameRoot+"-fromTo");
            // The table is swapped to be keyed by the "to" number only for writing -toFromDFS. It
            // is swapped back afterwards because Sweep.processChildren looks edges up by their
            // "from" number.
            TableMap.swapAll(fromTo);
            stepEnd();
    		stepStart("writing to-from edge file");
            outputA(outFilenameRoot+"-toFromDFS", fromTo);
            TableMap.swapAll(fromTo);
            stepEnd();
    		stepStart("writing node renumbering file");
            outputA(outFilenameRoot+"-dfsMap", dfs);
    		stepEnd();
        }
    }


//------------------------------------------------------------------------
// SWEEP
// This sweep through the object records writes the live objects, computes the
// directly rooted entries and (again) the object population characteristics.
//------------------------------------------------------------------------
    private class Sweep extends FileConverter  implements RootConstants {

        private final BufferedWriter objects;			// for use in saving live objects
        private int occupiedSize;
        private int liveSize;
        private byte[] rootKind;						// root kind bits for each dfs number
        private final IntIntHashMap baseRoots	  = new IntIntHashMap(0.7f, 4);

        private final Parser parser 		  = new Parser();

        public    Sweep(FileReader reader, BufferedWriter objects) {
            super(reader);
            this.objects = objects;
            // Indexed by dfs number, 1 to liveCount; slot 0 is left unused.
            rootKind = new byte[liveCount+1];
        }

        CommandlinePercentStatus _status = new CommandlinePercentStatus();
        int _num;
        void status() {
            if (_status != null && 0 == _num++%50000)
                _status.printStatus((float) _num / (float) objectCount);
        }

        protected void processObject(String line) throws Exception {
            status();
            parser.parse(line);
            if (parser.breakCount() > 3) {
                int mem = RefConverter.convert(parser.getHex(1));
                int size = parser.getDecimal(2);
                occupiedSize += size;
                int signature = RefConverter.convert(parser.getHex(3));
                // Only live objects are written. occupiedSize still counts every record, dead or
                // alive.
                if (mem > 0 && marks.marked(mem)) {
                    liveSize += size;
                    objects.write("O " + Integer.toHexString(RefConverter.unconvert(mem)) + " " + parser.getString(2) + " " +  Integer.toHexString(RefConverter.unconvert(signature)));
                    objects.newLine();
                }
            }
        }

        protected void processPrimArray(String line) throws Exception {
            status();
            parser.parse(line);
            if (parser.breakCount() > 3) {
                int mem = RefConverter.convert(parser.getHex(1));
                int size = parser.getDecimal(2);
                occupiedSize += size;
                if (mem > 0 && marks.marked(mem)) {
                    liveSize += size;
                    objects.write("P " + Integer.toHexString(RefConverter.unconvert(mem)) + " " + parser.getString(2) + " " +  parser.getString(3));
                    objects.newLine();
                }
            }
        }

        protected void processArray(String line) throws Exception {
            status();
            parser.parse(line);
            if (parser.breakCount() > 3) {
                int mem = RefConverter.convert(parser.getHex(1));
                int signature = RefConverter.convert(parser.getHex(3));
                int size = parser.getDecimal(2);
                occupiedSize += size;
                if (mem > 0  && marks.marked(mem)) {
                    liveSize += size;
                    objects.write("A " + Integer.toHexString(RefConverter.unconvert(mem)) + " " + parser.getString(2) + " " +  Integer.toHexString(RefConverter.unconvert(signature)));
                    objects.newLine();
                }
            }
        }

        protected void processClass(String line) throws Exception {
            status();
            parser.parse(line);
            if (parser.breakCount() > 2) {
                int mem = RefConverter.convert(parser.getHex(1));
                parser.getString(2);
                if (marks.marked(mem)) {
                    int dfsNumber = TableMap.lookupValue(dfs,mem);
                    // 0x80 carries no kind bits. It only gives the class an entry in baseRoots so
                    // that doRoot queues it.
                    baseRoots.put(dfsNumber, (byte) 0x80);
                    objects.write("C " + Integer.toHexString(RefConverter.unconvert(mem)) + " " + parser.getString(2));
                    objects.newLine();
                }
            }
        }

        protected void processRoot(String line) throws Exception {
            parser.parse(line);
            if (parser.breakCount() > 1) {
                int mem = RefConverter.convert(parser.getHex(1));
                int dfsNumber = TableMap.lookupValue(dfs,mem);
                objects.write(parser.getString(0) + " " + Integer.toHexString(RefConverter.unconvert(mem)) + " " + parser.rest(2));
                objects.newLine();
                // The root's kind letter becomes a bit, and 0x80 guarantees the entry is nonzero
                // even if toBit returns 0.
                byte mark = (byte) (0x80 | RootConstants.Util.toBit(parser.getChar(0)));
                baseRoots.put(dfsNumber, mark);
            }
        }


        /**
         * root bits must be kept for each object; want to find out if it's every possible root that might cause it to be live or not
         */

        private byte kindInsert(byte dest, byte src) {
            // The 0x80 flag is stripped from dest so it never spreads to children; only the seven
            // kind bits propagate. Example: dest 0x83 and src 0x04 give 0x07.
            byte kind = (byte) (dest & 0x7f);
            return (byte) (kind | src);
        }

        /**
         * Both from and the edge ends are dfs numbers here, because renumberGraph already rewrote
         * fromTo and baseRoots is keyed by dfs number.
         */
        private void processChildren(FastQueue q, int from) {
            int index = TableMap.lookupIndex(fromTo,from);
            if (index == -1) return;

            // practicedKind holds the kind bits this node passes on: its own root bits without the
            // 0x80 flag, plus whatever has already reached it.
            byte practicedKind = kindInsert((byte) baseRoots.get(from,0), rootKind[from]);

            long cur = fromTo[index];

            int to;
            // The edges of one source sit next to each other in the source-sorted table. The loop
            // stops at the first entry whose key differs from from.
            do {
                to = IntPair.getValue(cur);
                byte nextKind = kindInsert(practicedKind, rootKind[to]);
                // A child is queued again only when its bit set grows. With at most seven kind
                // bits, each node can be requeued at most seven times, so the loop in reachability
                // ends.
                if (nextKind != rootKind[to]) {
                    q.insert(to);
                    rootKind[to] = nextKind;
                }

                // repeat
                index++;
                cur = fromTo[index];
            } while(IntPair.getKey(cur) == from);
        }

        private void doRoot(final FastQueue q) {
            baseRoots.apply(new IntIntHashMap.Apply() {
                public boolean apply(int slot, int key, int value) {
                    q.insert(key);
                    return true;
                }
            });
        }

        private void reachability() throws FastQueue.EmptyQueueException {
            FastQueue q     = new FastQueue(liveCount);
            int progressInc = 0;
            int progress    = 0;
            
            doRoot(q);
            while(!q.isEmpty()) {
                int next = q.remove();
                processChildren(q, next);
            }
        }

        protected void finish() throws Exception {
        	// Closed before reachability, since no more object records are written after the
        	// sweep.
        	objects.close();
        	if (_status != null) _status.printStatus(1.0f);
    		stepEnd();
            // The denominator has 1 added so it is never zero on an empty dump.
            System.err.println("\t\t|- objects remaining: " + pf.format((float) marks.cardinality() / (float) (objectCount+1)));
            System.err.println("\t\t|- occupied size before GC: " + nf.format(occupiedSize));
            System.err.println("\t\t|- live size: " + nf.format(liveSize));
    		stepStart("reachability");
    		reachability();
            
            outputB(outFilenameRoot + "-reach", rootKind);
    		stepEnd();
        }
    }


//------------------------------------------------------------------------
// Driver routines
//------------------------------------------------------------------------

    public void allStages(String infile, String outfile) throws Exception  {

        Object v = null;
        
        FileReader freader = null;
    	// Each stage gets a fresh reader because each one reads the input from the beginning. The
    	// stages must run in this order, since each depends on fields set by the one before.
    	stepStart("gather statistics");
        // Mode 0 reads the ASCII format; any other mode reads binary records for the given
        // generation.
        if (mode == 0) {
      	  freader = new AsciiFileReader(infile, bufferSize);
        }else {
        	freader = new BinaryFileReader(this.generationNumber);
        	freader.open(infile);
        }
        new Statistics(freader).doit();
    	stepStart("search");
        if (mode == 0) {
        	freader = new AsciiFileReader(infile, bufferSize);
        }else {
        	freader = new BinaryFileReader(this.generationNumber);
        	freader.open(infile);
        }
        new Search(freader).doit();
    	stepStart("sweep");
        if (mode == 0) {
        	freader = new AsciiFileReader(infile, bufferSize);
        }else {
        	freader = new BinaryFileReader(this.generationNumber);
        	freader.open(infile);
        }
        new Sweep(freader, new BufferedWriter(new FileWriter(outFilenameRoot+"-objects"), bufferSize)).doit();
    }
    
    

    public static void main(String [] args) {

        System.err.println("\n*** Leakbot DFS Tool");
    	long start = System.currentTimeMillis();
        
        try {
        	String errMsg = "Usage: dfs <in-file> [<out-file-root> <binary <generation number> |ascii>]";
        	
            String infile = null;
            String outfile = null;
            if (args.length>=1) infile = args[0];
            outfile = (args.length>=2) ? args[1] : infile;
            int mode = 0;
            int generationNumber		= 0;
            if (args.length>=3){
            	if (args[2].equals("binary")){
            		mode = 1;
            		// Binary mode requires the generation number as the fourth argument.
            		if (args.length<4) throw new Exception(errMsg);
            		generationNumber = Integer.parseInt(args[3]);
            	} else if (args[2].equals("ascii")){
            		mode = 0;
            	} else throw new Exception(errMsg);
            }
            
            
            
            if (args.length==0){
            	System.err.println(errMsg);
            	System.exit(-1);
            }

            DFS dfs = new DFS(infile, outfile, mode, generationNumber);
            dfs.allStages(infile, outfile);
        } catch (FileNotFoundException e) {
                System.err.println(e.getMessage());
                System.exit(-1);
        } catch (Exception e) {
                e.printStackTrace();
            System.err.println(e.getMessage());
            System.exit(-2);
        }

        long end = System.currentTimeMillis();
        System.err.println("*** Leakbot DFS Tool --- done, took " + (end-start) + "ms");
        System.exit(0);
    }




}
