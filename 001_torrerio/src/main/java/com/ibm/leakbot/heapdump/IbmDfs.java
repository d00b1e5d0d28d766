package com.ibm.leakbot.heapdump;

import com.ibm.leakbot.heapdump.util.AsciiFileReader;
import com.ibm.leakbot.heapdump.util.BitMarks;
import com.ibm.leakbot.heapdump.util.CommandlinePercentStatus;
import com.ibm.leakbot.heapdump.util.DepthFirstSpanningTree;
import com.ibm.leakbot.heapdump.util.FastQueue;
import com.ibm.leakbot.heapdump.util.FileConverter;
import com.ibm.leakbot.heapdump.util.FileReader;
import com.ibm.leakbot.heapdump.util.IntHashSet;
import com.ibm.leakbot.heapdump.util.IntIntHashMap;
import com.ibm.leakbot.heapdump.util.IntPair;
import com.ibm.leakbot.heapdump.util.Marks;
import com.ibm.leakbot.heapdump.util.Parser;
import com.ibm.leakbot.heapdump.util.RefConverter;
import com.ibm.leakbot.heapdump.util.SCCRootsProcessing;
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
 * This class is responsible for the complete reachability search over a heap
 * dump.
 */
public class IbmDfs
{
  /** We use in some places fancy number printers **/
  private final static NumberFormat nf = NumberFormat.getInstance();
  private final static NumberFormat pf = NumberFormat.getPercentInstance();

  /** read-write buffer size **/
  private static final int bufferSize = 64 * 1024;

  /** edges are stored in a giant long[] array **/
  private long[] fromTo;

  /** the dfs spanning tree **/
  private long[] dfs;

  /** input and output data **/
  private String inFilename;

  private String outFilenameRoot;

  private int edgeCount = 0;

  /** statistic **/
  private int objectCount = 0;

  private int liveCount = 0;

  private int rootCount = 0;

  private int minRef = Integer.MAX_VALUE;

  private int maxRef = Integer.MIN_VALUE;

  /**
   * This set contains all offsets of objects directly reacheable in the root
   * set
   **/
  private final IntHashSet rootSet = new IntHashSet(0.8F, 5);

  /**
   * this set contains all offsets of classes that are pointed only from the
   * ROOTS set
   **/
  private final IntHashSet orphanClass = new IntHashSet(0.8F, 14);

  private int step = 1;

  /**
   * @param inFilename
   *          address file.
   * @param outFilenameRoot
   *          to store output file.
   */
  public IbmDfs(String inFilename, String outFilenameRoot)
  {
    this.inFilename = inFilename;
    this.outFilenameRoot = outFilenameRoot;
  }

  /**
   * Opens a progress line without a newline. stepEnd, often called inside a pass's finish,
   * completes it, so each stepStart needs exactly one stepEnd after it.
   */
  void stepStart(String msg)
  {
    System.err.print("\t|- [step " + step++ + "] " + msg + "...");
    System.err.flush();
  }

  void stepEnd()
  {
    System.err.println(" done");
  }

  /**
   * Output a long[] array as raw data.
   * 
   * @param file
   *          to store long[] array.
   * @param array
   *          data.
   */
  private void outputA(String file, long[] array) throws IOException
  {
    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(
        file), bufferSize);
    DataOutputStream dos = new DataOutputStream(bos);
    try
    {
      // Entries are written from the last index down to the first, so the file holds them in
      // reverse array order.
      for (int i = array.length - 1; i >= 0; i--)
      {
        long item = array[i];
        // Sentinel slots are skipped. These are the end marker and any edge renumberGraph
        // replaced, so the file has one long per remaining entry.
        if (item != DFS.EMPTY)
        {
          dos.writeLong(item);
        }
      }
    }
    finally
    {
      dos.flush();
      dos.close();
    }
  }

  /**
   * Output a byte[] as raw data.
   * 
   * @param file
   *          to store byte[] array.
   * @param array
   *          data.
   */
  private void outputB(String file, byte[] array) throws IOException
  {
    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(
        file), bufferSize);
    DataOutputStream dos = new DataOutputStream(bos);
    try
    {
      // One byte per entry, in index order, with no header, so the file length equals the array
      // length.
      for (int i = 0; i < array.length; i++)
      {
        byte item = array[i];
        dos.writeByte(item);
      }
    }
    finally
    {
      dos.flush();
      dos.close();
    }
  }

  /**
   * A FileConverter to Gather statistics on the input file
   */
  private class Statistics extends FileConverter
  {
    private final Parser parser = new Parser();

    private Statistics(FileReader in)
    {
      super(in);
    }

    protected void processObject(String line) throws Parser.ParserException
    {
      parser.parse(line);
      // Lines with fewer than three breaks are neither counted nor used to widen minRef/maxRef.
      if (parser.breakCount() >= 3)
      {
        objectCount++;
        int addr = RefConverter.convert(parser.getHex(1));
        int addrLeft = RefConverter.convert(parser.getHex(3));
        minRef = Math.min(minRef, addr);
        maxRef = Math.max(maxRef, addr);
      }
    }

    protected void processArray(String line) throws Parser.ParserException
    {
      parser.parse(line);
      if (parser.breakCount() >= 3)
      {
        objectCount++;
        int addr = RefConverter.convert(parser.getHex(1));
        int addrLeft = RefConverter.convert(parser.getHex(3));
        minRef = Math.min(minRef, addr);
        maxRef = Math.max(maxRef, addr);
      }
    }

    protected void processPrimArray(String line) throws Parser.ParserException
    {
      parser.parse(line);
      if (parser.breakCount() >= 3)
      {
        objectCount++;
        int addr = RefConverter.convert(parser.getHex(1));
        minRef = Math.min(minRef, addr);
        maxRef = Math.max(maxRef, addr);
      }
    }

    protected void processRef(String line) throws Parser.ParserException
    {
      parser.parse(line);
      // Field 1 is the referencing object and fields 2 and up are its targets. All of them widen
      // minRef/maxRef, so BitMarks built on that range can mark every node.
      for (int field = 1; field < parser.breakCount(); field++)
      {
        int addr = RefConverter.convert(parser.getHex(field));
        minRef = Math.min(minRef, addr);
        maxRef = Math.max(maxRef, addr);
      }
      // The targets are fields 2 .. breakCount-1. This count must equal the number of slots
      // SCC.processRef and Search.processRef fill downward from edgeCount; any difference leaves
      // unfilled slots or drives the index below 0.
      edgeCount += parser.breakCount() - 2;
    }

    protected void processClass(String line) throws Parser.ParserException
    {
      parser.parse(line);
      int addrClass = RefConverter.convert(parser.getHex(1));
      // Address 0 stays out of the range and out of orphanClass because 0 is the artificial root
      // that SCC.finish links roots from.
      if (addrClass != 0)
      {
        minRef = Math.min(minRef, addrClass);
        maxRef = Math.max(maxRef, addrClass);
        orphanClass.put(addrClass);
      }
      // Every class line counts as a root, including one with address 0.
      rootCount++;
    }

    /**
     * Example: 1,000,000 objects, 2,000,000 edges and a range of 16,000,000 give 8,000,000 +
     * 32,000,000 + 6,000,000 = 46,000,000 bytes, which shifts down to 43. finish prints 75M after
     * adding 32.
     */
    private int suggestedMemory()
    {
      // rough estimate in megabytes of the edge table, the object table
      // and the mark bits

      return (8 * objectCount + 16 * edgeCount + (maxRef - minRef) / 8 * 3) >> 20;
    }

    protected void finish()
    {
      // Closes the "gathering statistics" line opened in allStages.
      stepEnd();
      System.err.println("\t\t|- object density: "
          + ((maxRef - minRef) / objectCount));
      System.err.println("\t\t|- object count: " + nf.format(objectCount));
      System.err.println("\t\t|- edge count: " + nf.format(edgeCount));
      System.err.println("\t\t|- root count: " + nf.format(rootCount));
      int mem = suggestedMemory();
      System.err.println("\t\t|- suggested memory: " + (mem + 32) + "M");
    }
  }

  /**
   * A FileConverter to run SCC and post order numbering
   */
  private class SCC extends FileConverter implements RootConstants
  {
    private final Parser parser = new Parser();

    private Marks visited;

    private int[] postNumber;

    private int edgeCountWithRoots;

    public SCC(FileReader in)
    {
      super(in);
    }

    protected void start() throws Exception
    {
      // processRef counts edgeCount down while filling, so the full count is kept here for finish
      // to size the enlarged table.
      edgeCountWithRoots = edgeCount;
      // One extra slot holds the sentinel after the last edge, so scans can stop on its value
      // instead of testing the array bound.
      fromTo = new long[edgeCount + 1];
      // we add a sentinel at the end of fromTo to avoid recurring tests
      // for array boundaries
      fromTo[edgeCount] = DFS.EMPTY;
    }

    protected void processRef(String line) throws Parser.ParserException
    {
      parser.parse(line);
      int obj = RefConverter.convert(parser.getHex(1));

      // do not count classes pointed only from the roots set
      orphanClass.delete(obj);

      // The source and every target are removed from orphanClass. After the pass it holds only
      // classes that never appear in a reference line.
      for (int field = 2; field < parser.breakCount(); field++)
      {
        // The decrement comes before the store, so slots are filled from edgeCount-1 down to 0,
        // and edgeCount ends at 0 when the counts agree.
        edgeCount--;

        int addrTo = RefConverter.convert(parser.getHex(field));
        orphanClass.delete(addrTo);

        fromTo[edgeCount] = IntPair.makeKeyValue(obj, addrTo);
      }
    }

    // count the nodes that have no parents
    private void countNoParents()
    {
      // Marks every source, then unmarks every target. Nodes still marked have no incoming edge;
      // those not in rootSet are reported.
      visited.clear();

      // mark all nodes
      for (int i = 0; i < fromTo.length; i++)
      {
        long item = fromTo[i];
        if (item != DFS.EMPTY)
        {
          int from = IntPair.getKey(item);
          visited.mark(from);
        }
      }

      // unmark all children nodes
      for (int i = 0; i < fromTo.length; i++)
      {
        long item = fromTo[i];
        if (item != DFS.EMPTY)
        {
          int to = IntPair.getValue(item);
          visited.unmark(to);
        }
      }

      for (int i = 0; i < fromTo.length; i++)
      {
        long item = fromTo[i];
        if (item != DFS.EMPTY)
        {
          int from = IntPair.getKey(item);
          int to = IntPair.getValue(item);
          if (visited.marked(from))
          {
            if (!rootSet.get(from))
              System.out.println("Not covered: "
                  + Integer.toHexString(from) + "/"
                  + Integer.toHexString(to));
          }
        }
      }
    }

    protected void finish() throws Exception
    {
      stepEnd();
      System.err.println("\t\t|- edge count: " + edgeCount);

      // order the edges and count the nodes
      stepStart("ordering edges " + minRef + "/" + maxRef);
      // Groups edges by source, which the node searches rely on.
      TableMap.sort(fromTo);
      visited = new BitMarks(minRef, maxRef);

      // nodeCount sizes postNumber, so the count and the post-order pass must visit the same
      // nodes.
      SCCRootsProcessing components = new SCCRootsProcessing(visited, fromTo);
      int nodeCount = components.orderEdges();
      stepEnd();
      System.err.println("\t\t|- ObjectCount/NodeCount : " + objectCount
          + "/" + nodeCount);
      postNumber = new int[nodeCount];

      //
      // generate post number
      //
      stepStart("post order numbering");
      visited.clear();
      components.postOrderNodes(postNumber);
      stepEnd();

      //
      // reverse graph
      //
      stepStart("reversing edges");
      // Reverses every edge for the component pass. It is reversed back after gathering, so later
      // steps see the original direction.
      TableMap.swapAll(fromTo);
      stepEnd();

      //
      // mark components and collect root set
      //
      stepStart("gathering groups");
      visited.clear();
      components.gatherComponents(minRef, maxRef, rootSet);
      stepEnd();
      System.err.println("\t\t|- SCC count: " + components.sccCount());
      System.err.println("\t\t|- coverage count: " + components.coverage());
      System.err.println("\t\t|- root count: " + rootSet.cardnality());
      postNumber = null;

      //
      // reverse back graph
      //
      stepStart("reversing edges");
      TableMap.swapAll(fromTo);
      // Runs after the second reversal, so from and to are in their original direction here.
      countNoParents();

      // make room for the edges from the artificial root
      edgeCount = edgeCountWithRoots + rootSet.cardnality()
          + orphanClass.cardnality();
      stepEnd();
      System.err.println("\t\t|- cardnality: " + rootSet.cardnality());
      System.err.println("\t\t|- orphan classes: "
          + orphanClass.cardnality());

      //
      // resize the from[] table adding new edges form artificial roots
      //

      // apply the new edge set
      visited = null;
      // The table is rebuilt with room for one edge from node 0 to each root and each orphan
      // class. Example: 1000 edges, 3 roots and 2 orphans give 1005 slots plus the sentinel. The
      // old array is dropped before the larger one is allocated, so the two need not be held at
      // once.
      fromTo = null;
      visited = null;
      fromTo = new long[edgeCount + 1];

      // we add a sentinel at the end of fromTo
      fromTo[edgeCount] = DFS.EMPTY;
      System.err.println("\t\t|- edge count before: " + edgeCount);
      rootSet.apply(new IntHashSet.Apply()
      {
        public boolean apply(int slot, int addr)
        {
          // Root edges take the top slots, counting down.
          edgeCount--;
          // Key 0 is the artificial root, which Search starts from.
          fromTo[edgeCount] = IntPair.makeKeyValue(0, addr);
          return true;
        }
      });

      // ORPHAN - they are used later to mark reach kind
      orphanClass.apply(new IntHashSet.Apply()
      {
        public boolean apply(int slot, int addr)
        {
          // Orphan edges continue below the root edges. Afterwards edgeCount equals
          // edgeCountWithRoots, which is exactly the number of slots Search.processRef fills. In
          // the example, 1005 drops to 1002 and then to 1000.
          edgeCount--;
          fromTo[edgeCount] = IntPair.makeKeyValue(0, addr);
          return true;
        }
      });
      System.err.println("\t\t|- edge count after: " + edgeCount);
    }
  }

  /**
   * Conducts a depth first search through the graph generated from the dump.
   */
  private class Search extends FileConverter implements RootConstants
  {
    Parser parser = new Parser();

    public Search(FileReader in)
    {
      super(in);
    }

    protected void processRef(String line) throws Parser.ParserException
    {
      parser.parse(line);
      int obj = RefConverter.convert(parser.getHex(1));

      // Fills the remaining lower slots; the root and orphan edges above them are kept.
      for (int field = 2; field < parser.breakCount(); field++)
      {
        edgeCount--;

        int addrTo = RefConverter.convert(parser.getHex(field));
        fromTo[edgeCount] = IntPair.makeKeyValue(obj, addrTo);
      }
    }

    /**
     * Counts the total number of nodes in the dfs spanning tree.
     */
    private int dfsCount() throws Exception
    {
      // Node 0 is the artificial root, so only nodes reachable from it are counted as live.

      class Count implements DepthFirstSpanningTree.NodeVisitor
      {
        int count = 0;

        /** Called right when a node index has started DFSing */
        public void beginNode(int nodeindex)
        {
          count++;
        }

        /** Called right after a node index has finished DFSing */
        public void finishNode(int nodeindex) throws Exception
        {
        }
      }

      // count the nodes reachable from the artificial root 0

      Count c = new Count();
      DepthFirstSpanningTree.nodeSearch(fromTo,
          0,
          new BitMarks(minRef, maxRef),
          c);
      return c.count;
    }

    private void dfsOrder() throws Exception
    {
      class Mapper implements DepthFirstSpanningTree.NodeVisitor
      {
        /**
         * Numbers start at 1 in visit order, so dfs[k] pairs the k-th visited node with k+1. The
         * artificial root, visited first, gets 1. This search mirrors dfsCount, so it fills
         * exactly liveCount entries.
         */
        int dfsNumber = 1;

        /** Called right when a node index has started DFSing */
        public void beginNode(int nodeindex)
        {
          // put node numbers in table
          dfs[dfsNumber - 1] = IntPair.makeKeyValue(nodeindex, dfsNumber);
          dfsNumber++;
        }

        /** Called right after a node index has finished DFSing */
        public void finishNode(int nodeindex) throws Exception
        {
        }
      }

      Mapper mapper = new Mapper();
      DepthFirstSpanningTree.nodeSearch(fromTo,
          0,
          new BitMarks(minRef, maxRef),
          mapper);

      // Sorted by node address so renumberGraph can look up an address with a binary search.
      TableMap.sort(dfs);

      for (int fromToId = 0; fromToId < fromTo.length; fromToId++)
      {
        long item = fromTo[fromToId];
        int from = IntPair.getKey(item);
        int to = IntPair.getKey(item);
      }
    }

    /** Writes an edge going to that node */
    private void writeEdge(DataOutputStream dout, int num, int node)
        throws IOException
    {
      dout.writeLong(IntPair.makeKeyValue(num, node));
    }

    private void dfsOut(DataOutputStream dout) throws Exception
    {
      final BitMarks am = new BitMarks(0, objectCount);
      final BitMarks em = new BitMarks(0, objectCount);
      // Marks are sized by liveCount because nodes are now dfs numbers.
      final BitMarks pm = new BitMarks(0, liveCount);
      final BitMarks nm = new BitMarks(0, liveCount);

      class Outputer implements DepthFirstSpanningTree.EdgeVisitor
      {
        /** Called each time tree edge is found */
        public void treeEdge(int from, int to) throws IOException
        {
          writeEdge(dout, from, to);
        }

        /** Called each time forward edge is found */
        public void forwardEdge(int from, int to) throws IOException
        {
          writeEdge(dout, from, to);
        }

        /** Called each time back edge is found */
        public void backEdge(int from, int to) throws IOException
        {
          // Back edges carry a negated target. Dfs numbers start at 1, so the sign alone tells
          // them apart.
          writeEdge(dout, from, -to);
        }

        /** Called each time cross edge is found */
        public void crossEdge(int from, int to) throws IOException
        {
          writeEdge(dout, from, to);
        }
      }

      // Starts from 1, the dfs number of the artificial root, since fromTo now holds dfs numbers.
      DepthFirstSpanningTree.edgeSearch(fromTo, pm, nm, new Outputer(), 1);
    }

    private void outputDfs(String filename) throws Exception
    {
      BufferedOutputStream os = new BufferedOutputStream(
          new FileOutputStream(filename), bufferSize);
      DataOutputStream dos = new DataOutputStream(os);
      try
      {
        dfsOut(dos);
      }
      finally
      {
        dos.flush();
        dos.close();
      }
    }

    private void renumberGraph()
    {
      // use dfs table and a binary search to rewrite
      // the edge table with
      // the new dfs number
      int wrongEdgeCount = 0;
      for (int id = 0; id < fromTo.length; id++)
      {
        long item = fromTo[id];
        if (item != DFS.EMPTY)
        {
          int mkey = IntPair.getKey(item);
          int mvalue = IntPair.getValue(item);

          // find from and to in the dfs map (the key is the offset
          // and the value is the dfs number)
          int dfsFromIndex = TableMap.lookupIndex(dfs, mkey);
          int dfsToIndex = TableMap.lookupIndex(dfs, mvalue);
          // An edge with an end not reached from root 0 has no dfs number. It becomes the
          // sentinel, and outputA skips it.
          if (dfsFromIndex != -1 && dfsToIndex != -1)
          {
            int dfsFrom = IntPair.getValue(dfs[dfsFromIndex]);
            int dfsTo = IntPair.getValue(dfs[dfsToIndex]);

            // renumber
            fromTo[id] = IntPair.makeKeyValue(dfsFrom, dfsTo);
          }
          else
          {
            // mark it as garbage
            wrongEdgeCount++;
            fromTo[id] = DFS.EMPTY;
            System.out.println("This looks like garbage: " + mvalue + " / "
                + mkey + " - " + dfsToIndex + " / " + dfsFromIndex);
          }
        }
      }
      // Sorted again because keys are now dfs numbers rather than addresses.
      TableMap.sort(fromTo);
    }

    protected void finish() throws Exception
    {
      stepEnd();
      stepStart("edge cleanup");
      CommandlinePercentStatus progress = new CommandlinePercentStatus(4L);
      TableMap.sort(fromTo);
      progress.printStatus(1);

      //
      // Do a Depth first Search Spanning Tree to find live nodes
      //
      // find dfs spanning tree node number
      liveCount = dfsCount();
      progress.printStatus(2);

      // find dfs map as a sorted vector of (offset, position)
      dfs = new long[liveCount];

      // fills for every offset the position is found in a dfs search
      // (empty positions are equivalent to dead nodes)
      dfsOrder();
      progress.printStatus(3);

      // use dfs table and a binary search to rewrite
      // the edge table with
      // the new dfs number
      renumberGraph();
      progress.printStatus(4);
      stepEnd();

      //
      // output from -> to
      //
      stepStart("writing from-to edge file");
      outputDfs(outFilenameRoot + "-fromTo");
      // Swapped so the next file holds (to, from) pairs. The table is not sorted again, so that
      // file keeps the from-to order of entries.
      TableMap.swapAll(fromTo);
      stepEnd();

      //
      // output to -> from
      //
      stepStart("writing to-from edge file");
      outputA(outFilenameRoot + "-toFromDFS", fromTo);
      // Restores from-to order.
      TableMap.swapAll(fromTo);
      stepEnd();

      //
      // output node renumbering
      //
      stepStart("writing node renumbering file");
      outputA(outFilenameRoot + "-dfsMap", dfs);
      stepEnd();
    }
  }

  /**
   * conducts a final sweep through the dump file writing out the objects,
   * arrays, classes and roots, and the reachability table.
   */
  private class Sweep extends FileConverter implements RootConstants
  {
    /** The writer for objects */
    private final BufferedWriter objects;

    private int occupiedSize;

    private int liveSize;

    private byte[] rootKind;

    /** base roots the reachability search starts from */
    private final IntIntHashMap baseRoots = new IntIntHashMap(0.7F, 4);

    private final Parser parser = new Parser();

    public Sweep(FileReader in, BufferedWriter objectWriter)
    {
      super(in);
      objects = objectWriter;
    }

    protected void processObject(String line) throws Exception
    {
      parser.parse(line);
      // Needs four or more breaks here, while Statistics accepted three, so these counts can
      // differ.
      if (parser.breakCount() > 3)
      {
        int addr = RefConverter.convert(parser.getHex(1));
        int size = parser.getDecimal(2);
        // Field 2 is read as a decimal size and added to both totals.
        occupiedSize += size;
        int addrClass = RefConverter.convert(parser.getHex(3));
        liveSize += size;

        // Line format: O <address> <size> <class address>, with addresses in hex as found in the
        // dump.
        objects.write("O "
            + Integer.toHexString(RefConverter.unconvert(addr)) + " "
            + parser.getString(2)
            + " "
            + Integer.toHexString(RefConverter.unconvert(addrClass)));
        objects.newLine();
      }
    }

    protected void processPrimArray(String line) throws Exception
    {
      parser.parse(line);
      if (parser.breakCount() > 3)
      {
        int addr = RefConverter.convert(parser.getHex(1));
        int size = parser.getDecimal(2);
        occupiedSize += size;
        liveSize += size;

        objects.write("P "
            + Integer.toHexString(RefConverter.unconvert(addr)) + " "
            + parser.getString(2) + " " + parser.getString(3));
        objects.newLine();
      }
    }

    protected void processArray(String line) throws Exception
    {
      parser.parse(line);
      if (parser.breakCount() > 3)
      {
        int addr = RefConverter.convert(parser.getHex(1));
        int addrClass = RefConverter.convert(parser.getHex(3));
        int size = parser.getDecimal(2);
        occupiedSize += size;
        liveSize += size;

        objects.write("A "
            + Integer.toHexString(RefConverter.unconvert(addr)) + " "
            + parser.getString(2)
            + " "
            + Integer.toHexString(RefConverter.unconvert(addrClass)));
        objects.newLine();
      }
    }

    protected void processClass(String line) throws Exception
    {
      parser.parse(line);
      if (parser.breakCount() > 2)
      {
        int addrClass = RefConverter.convert(parser.getHex(1));
        String name = parser.getString(2);

        objects.write("C "
            + Integer.toHexString(RefConverter.unconvert(addrClass))
            + " " + parser.getString(2));
        objects.newLine();
      }
    }

    /**
     * combines the reach kinds: the actual kind without its top bit, or-ed
     * with the new kind
     */
    private byte kindInsert(byte actual, byte newValue)
    {
      // Keeps the low seven bits of actual and ORs in newValue, so the top bit comes only from
      // newValue. Example: 0x81 with 0x02 gives 0x03.
      return (byte) ((actual & 0x7f) | newValue);
    }

    private void processChildren(FastQueue queue, int i)
    {
      // fromTo must be sorted by source so all edges of i are adjacent. The sentinel's key differs
      // from i, so the loop below stops at the end of the table.
      int index = TableMap.lookupIndex(fromTo, i);
      if (index == -1)
        return; // terminal
      // get basic kind of i
      byte sKind = kindInsert((byte) baseRoots.get(i, 0), rootKind[i]);

      long c = fromTo[index];
      do
      {
        int target = IntPair.getValue(c);
        byte tKind = rootKind[target];
        byte yKind = kindInsert(sKind, tKind);
        // A target is queued again only when its kind changes, so the iteration ends once kinds
        // settle.
        if (yKind != tKind)
        {
          queue.insert(target);
          rootKind[target] = yKind;
        }
        index++;
        c = fromTo[index];
      }
      while (IntPair.getKey(c) == i);
    }

    /**
     * base the search on root set computed on the previos pass
     */
    private void doRoot(final FastQueue q)
    {
      baseRoots.apply(new IntIntHashMap.Apply()
      {
        public boolean apply(int slot, int key, int value)
        {
          // Only the keys of baseRoots seed the queue.
          q.insert(key);
          return true;
        }
      });
    }

    private void reachability() throws FastQueue.EmptyQueueException
    {
      FastQueue queue = new FastQueue(liveCount);
      int sCount = 0;
      int tCount = 0;

      //
      // STEP 1: base to root set (INIT)
      //
      doRoot(queue);

      //
      // STEP 2: run the iteration
      //
      while (!queue.isEmpty())
      {
        int i = queue.remove();
        processChildren(queue, i);
      }
    }

    //
    // writes an E line for every root
    //
    private void outputRoots() throws IOException
    {
      final IOException[] failure = new IOException[1];
      rootSet.apply(
        new IntHashSet.Apply()
        {
          public boolean apply(int slot, int addr)
          {

            int dfsAddr = addr;
            // Negative entries produce no E line.
            if (dfsAddr >= 0)
            {
              // A failed write stops the iteration and is passed on to the caller.
              try
              {
                objects.write("E "
                          + Integer.toHexString(RefConverter
                          .unconvert(dfsAddr)));
                objects.newLine();
                // The reach search starts from the inferred roots, keyed by dfs number, as DFS
                // does from the root records.
                baseRoots.put(TableMap.lookupValue(dfs, dfsAddr),
                    (byte) (0x80 | RootConstants.Util.toBit(ConverterConstants.SYNTHETIC_ROOT)));
              }
              catch (IOException e)
              {
                // kept and rethrown once the iteration stops
                failure[0] = e;
                return false;
              }
            }
            return true; // continue iterating
          }
        });
      if (failure[0] != null)
        throw failure[0];
    }

    protected void finish() throws Exception
    {
      // write the roots
      outputRoots();
      // Closed after the roots, so E lines follow every O, P, A and C line.
      objects.close();

      stepEnd();
      System.err.println("\t\t|- occupied size before GC: "
          + nf.format(occupiedSize));
      System.err.println("\t\t|- live size: " + nf.format(liveSize));

      stepStart("writing reachability");
      int numDfs = liveCount;
      // One byte per dfs number 1..liveCount, indexed directly; index 0 is spare.
      rootKind = new byte[numDfs + 1]; // size of dfs number
      reachability();

      // write down the output
      outputB(outFilenameRoot + "-reach", rootKind);
      rootKind = null;
      stepEnd();
    }
  }

  /**
   * Run all stages of analysis
   * 
   * @throws Exception
   */
  public void allStages(String fromAddrFile,String toAddrFile) throws Exception
  {
    // The passes must run in this order. Statistics sets the counts and address range, SCC builds
    // the root edges, Search sets liveCount, and Sweep uses it. Each pass reads the input file
    // again.
    stepStart("gathering statistics");
    Statistics s = null; // for GC
    s = new Statistics(new AsciiFileReader(fromAddrFile, bufferSize));
    s.doit();
    // Dropping each pass before the next lets its tables be collected.
    s = null;

    stepStart("SCC...");
    SCC scc = null; // for GC
    scc = new SCC(new AsciiFileReader(fromAddrFile, bufferSize));
    scc.doit();
    scc = null;

    stepStart("search");
    Search search = null; // for GC
    search = new Search(new AsciiFileReader(fromAddrFile, bufferSize));
    search.doit();
    search = null;

    stepStart("sweep");
    Sweep sweep = null; // for GC
    sweep = new Sweep(new AsciiFileReader(fromAddrFile, bufferSize),
        new BufferedWriter(new FileWriter(outFilenameRoot
            + "-objects"), bufferSize));
    sweep.doit();
    sweep = null;
  }

  /**
   * Command Line entry point to the higher level class
   * 
   * @param args
   *          commands
   */
  public static void main(String[] args)
  {
    long time1 = System.currentTimeMillis();
    try
    {
      String usage = "Usage: IbmDfs <in-file> <out-file-root>";
      if (args.length < 2)
      {
        System.err.println(usage);
        System.exit(-2);
      }
      String inFilename = null;
      String outFilenameRoot = null;
      if (args.length >= 1)
        inFilename = args[0];
      if (args.length >= 2)
        outFilenameRoot = args[1];
      new IbmDfs(inFilename, outFilenameRoot).allStages(inFilename, outFilenameRoot);
    }
    catch (FileNotFoundException ex)
    {
      System.err.println(ex.getMessage());
      // Exit status -1 for a missing file, -2 for any other failure, and 0 on success.
      System.exit(-1);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      System.err.println(ex.getMessage());
      System.exit(-2);
    }
    long time2 = System.currentTimeMillis();
    System.err.println("Done - time: " + (time2 - time1) + "ms");
    System.exit(0);
  }
}
