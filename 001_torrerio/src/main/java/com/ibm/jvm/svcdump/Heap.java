/*
 * Models the heap of one dumped JVM by reading raw memory from its AddressSpace. getObjects walks
 * the heap as a chain of length-prefixed chunks: first the mh_heapbase..mh_heaplimit range, then
 * the th range, then the live tail of the cache block of each Tcb that belongs to this jvm.
 * HeapObject and HeapClass instances are looked up through two caches. The first reachability or
 * depth-first query builds a SimpleGraph once: jvm.scanHeap calls back into the content-handler
 * methods at the end of the class, and each callback adds a vertex.
 */
package com.ibm.jvm.svcdump;

import com.ibm.jvm.findroots.HeapdumpContentHandler;
import com.ibm.jvm.findroots.SimpleGraph;
import com.ibm.jvm.findroots.Visitor;

import java.util.BitSet;
import java.util.Enumeration;

import torrerio.util.Cache;

public class Heap extends Base
  implements HeapdumpContentHandler // so that we don't have to implement an (inner) object of this class
{
  Jvm           jvm;
  AddressSpace space;  
  Heap us = this;

  Heap( Jvm jvm ) {
    this.jvm = jvm;
    space = jvm.space;
  }

  boolean    verbose = true;
  public boolean verbose() { return verbose; };

  /**
   * Looks in classCache first, then jvm.classes, and last in the class of every object in the
   * heap, which walks the whole heap. A name found in either place is cached for later calls.
   */
  public HeapClass getClass( String className ) {
    HeapClass hc = (HeapClass)classCache.get( className );
    if ( hc != null ) return hc;
    Enumeration e;
    e = jvm.classes.elements();
    while ( e.hasMoreElements() ) {
      hc = (HeapClass)(e.nextElement());
      if ( hc.getName().equals( className ) ) {
        classCache.put( className, hc );
        return hc;
      }
    }
    // didn't find it above, so look in heap for object of type 'className'
    e = getObjects();
    while ( e.hasMoreElements() ) {
      hc = ((HeapObject)(e.nextElement())).getHeapClass();
      if ( hc.getName().equals( className ) ) {
        classCache.put( className, hc );
        return hc;
      }
    }
    // Misses are not cached, so looking up an unknown name again repeats both scans.
    return null;
  }

  /**
   * objectCache is keyed by Integer object id and classCache by class name.
   */
  Cache objectCache = new Cache( 4096 );
  Cache classCache = new Cache( 4096 );

  /**
   * On a cache miss a new HeapObject is built for the id and stored. Ids from getObjects are chunk
   * addresses plus 4.
   */
  public HeapObject getObject( int id ) {
    HeapObject o = (HeapObject)objectCache.get( new Integer( id ) );
    if ( o == null ) {
      o = new HeapObject( this, id );
      objectCache.put( new Integer( id ), o );
    }
    return o;
  }

  int numberOfObjects = 0;

  public int numberOfObjects() { // caching version of the below
    if ( numberOfObjects == 0 ) {   // zero means not counted yet
      // A heap with no objects leaves the count at zero, so it is walked again on every call.
      Enumeration e = getObjects();
      while ( e.hasMoreElements() ) {
	numberOfObjects++;
	e.nextElement();
      }
    }
    return numberOfObjects;
  }

  public Enumeration getObjects() {
    return new Enumeration() {
      // An empty range starts out done. For example, an mh base equal to its limit sets doneMH to
      // true at once.
      boolean doneMH = ( jvm.mh_heapbase == jvm.mh_heaplimit );
      boolean doneTH = ( jvm.th_heapbase == jvm.th_heaplimit );
      boolean doneTLH = false;
      int chunk = jvm.mh_heapbase, chunkLimit = jvm.mh_heaplimit;
      void nextChunk() {
	try {
	  // The header word is masked with 0x3ffffff8, clearing its low three and top two bits. A
	  // header of 0x13 gives a length of 16, so the next chunk starts 16 bytes on.
	  int length = space.readInt( chunk ) & 0x3ffffff8;
	  if ( length == 0 ) throw new Exception( "bad length" );
	  chunk += length;
	}
	catch ( Exception e ) {
	  // A zero length or a failed read ends the current range instead of looping forever or
	  // throwing out of the enumeration.
	  chunk = chunkLimit; // end
	}
      }
      void findNextChunk() {
	while ( chunk < chunkLimit ) {
	  // During the mh and th ranges only chunks that jvm.isLiveChunk accepts are returned. Once
	  // both flags are set, every chunk in a Tcb range is returned with no liveness test.
	  if ( ( doneMH && doneTH ) || jvm.isLiveChunk( chunk ) ) break;
	  nextChunk();
	}
	if ( chunk < chunkLimit ) return;
	// When the mh range runs out, scanning moves to the th range by recursing with the new bounds.
	if ( ! doneMH ) {
	  doneMH = true;
	  if ( ! doneTH ) {
	    chunk = jvm.th_heapbase;
	    chunkLimit = jvm.th_heaplimit;
	    findNextChunk();
	    return;
	  }
	}
	doneTH = true;
	// we are finished with T heaps, so enumerate the live portion of LRs
	tcbIndex++;
	Tcb tcbs[] = space.tcbs();
	while ( tcbIndex < tcbs.length ) {
	  if ( tcbs[tcbIndex].jvm == jvm ) {
	    // this is one of our thread control blocks
	    chunk = tcbs[tcbIndex].cacheBlock() + tcbs[tcbIndex].cacheSize();
	    // The range runs from cacheBlock+cacheSize up to cacheBlock+cacheOrigSize. If it is empty,
	    // the recursive call falls through and advances to the next Tcb.
	    chunkLimit = tcbs[tcbIndex].cacheBlock() + tcbs[tcbIndex].cacheOrigSize();
	    findNextChunk();
	    return;
	  }
	  tcbIndex++;
	}
      }
      int count;
      // Initializers run in textual order, so tcbIndex is already -1 when the block below
      // positions the enumeration on its first chunk.
      int tcbIndex = -1;
      { findNextChunk(); } // finds first chunk
      public boolean hasMoreElements() {
	return chunk < chunkLimit;
      }
      public Object nextElement() {
	// The chunk is turned into an object first, then the position moves past it and on to the next
	// chunk that qualifies.
	HeapObject o = getObject( chunk + 4 );
	count++;
	nextChunk();
	findNextChunk();
	return o;
      }
    };
  }

  SimpleGraph graph;

  /**
   * graph must exist before scanHeap runs, because the callbacks add vertices to it. complete() is
   * called only after the scan has finished.
   */
  void checkHeapScanned() {
    if ( graph == null ) {
      graph = new SimpleGraph();
      boolean scanned = false;
      try {
	log( "begin scan heap" );
	jvm.scanHeap( this, false );
	log( "end scan heap" );
	scanned = true;
      }
      catch ( Exception e ) {
	throw new Error( "uh oh: " + e );
      }
      finally {
	// A failed scan resets graph to null, so the next query scans again instead of using a
	// half-built graph.
	if ( ! scanned ) graph = null;
      }
      graph.complete();
    }
  }

  int numberOfReachableObjects(int id, BitSet reachable) {
    checkHeapScanned();
    // The BitSet is filled with the vertices reached from id, and the return value is their count.
    return graph.reachFrom( id, reachable );
  }

  int numberOfReachableObjects(int id) {
    return numberOfReachableObjects(id, new BitSet());
  }

  public Object depthFirstSearch( int id, final HeapVisitor visitor ) {
    checkHeapScanned();
    // Object ids are mapped to graph indexes here. The adapter below maps each index back through
    // graph.id and getObject, so the HeapVisitor only ever sees HeapObjects and depths.
    int idx = graph.idToIndex( id );
    class DfsVisitor extends Visitor {
      HeapVisitor visitor;
      DfsVisitor( HeapVisitor visitor ) {
	this.visitor = visitor;
      }
      public void init() {
	visitor.init();
      }
      public void enterNode(int idx, int depth) {
	visitor.enterNode( getObject( graph.id(idx) ), depth );
      }
      public boolean continueSearch(int idx, int depth) {
	return visitor.continueSearch( depth );
      }
      public Object result() {
	return visitor.result();
      }
    }
    return graph.dfs( new DfsVisitor( visitor ), idx );
  }

  HeapObject []getChildrenOf( HeapObject o ) {
    return null;
  }

// contentHandler interface, so that we don't have to provide an outer object for this class
  public void instanceDump(int id, String className, int[] references, int size) {
    // The overloads that carry a size each add a vertex with its references. The overloads without
    // a size do nothing.
    graph.addVertex( id, references, size );
  }
  public void instanceDump(int id, int classId, int[] references) { }
  public void classDump(int id, String className, int[] references, int size) {
    graph.addVertex( id, references, size );
  }
  public void classDump(int id, int superId, String className, int instanceSize, int[] references) { }
  public void objectArrayDump(int id, String className, int[] references, int size) {
    graph.addVertex( id, references, size );
  }
  public void objectArrayDump(int id, int classId, int[] references) { }
  public void primitiveArrayDump(int id, int elementType, int size) {
    // A primitive array holds no references, so its vertex gets only an id and a size.
    graph.addVertex( id, size );
  }
  public void error( String text ) {
    throw new Error( "not implemented" );
  }
  public void addEdge(int parentId, int childId) {
    throw new Error( "not implemented" );
  }

}
