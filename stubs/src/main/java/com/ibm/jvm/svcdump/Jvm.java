// Stand-in for com.ibm.jvm.svcdump.Jvm of IBM's z/OS SVC dump reader (svcdump), which no registry serves.
package com.ibm.jvm.svcdump;

import com.ibm.jvm.dump.format.CType;
import com.ibm.jvm.findroots.HeapdumpContentHandler;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

/**
 * A JVM found in a dump: its loaded classes, its main and transient heaps, and the mirrored data
 * map of shared classes.
 */
public class Jvm extends Base {
  AddressSpace space;
  Vector classes = new Vector();
  int mh_heapbase, mh_heaplimit, th_heapbase, th_heaplimit, mirrored_data_map;
  /**
   * The handler of the running scanHeap, told of bad references.
   */
  HeapdumpContentHandler handler;
  Heap heap;
  HashMap classesByAddress = new HashMap();
  HashSet handles;

  Jvm( AddressSpace space, DumpImage image ) {
    this.space = space;
    mh_heapbase = image.mh_heapbase;
    mh_heaplimit = image.mh_heaplimit;
    th_heapbase = image.th_heapbase;
    th_heaplimit = image.th_heaplimit;
    mirrored_data_map = image.mirrored_data_map;
    for ( int i = 0; i < image.classes.size(); i++ ) {
      classes.add( getClass( ((Integer)image.classes.get( i )).intValue() ) );
    }
  }

  public Heap getHeap() {
    if ( heap == null ) heap = new Heap( this );
    return heap;
  }

  /**
   * The class whose class block is at address; its name is read on first use.
   */
  public HeapClass getClass( int address ) {
    Integer key = Integer.valueOf( address );
    HeapClass hc = (HeapClass)classesByAddress.get( key );
    if ( hc == null ) {
      try {
        int name = space.readInt( address + 8 + CType.offsetof( "Classjava_lang_Class", "name", 60 ) );
        hc = new HeapClass( this, address, space.readString( name ) );
      }
      catch ( IOException e ) {
        throw new Error( "bad class block 0x" + hex( address ) + ": " + e );
      }
      classesByAddress.put( key, hc );
    }
    return hc;
  }

  /**
   * Whether the heap chunk at chunk is allocated (low bit of its header word).
   */
  boolean isLiveChunk( int chunk ) {
    try {
      return ( space.readInt( chunk ) & 1 ) != 0;
    }
    catch ( IOException e ) {
      return false;
    }
  }

  /**
   * Checks that the bytes at address spell eyecatcher. A mismatch throws when fatal and is logged
   * otherwise.
   */
  void expect( int address, String eyecatcher, boolean fatal ) throws Exception {
    StringBuffer found = new StringBuffer();
    for ( int i = 0; i < eyecatcher.length(); i++ ) found.append( (char)space.image.read( address + i ) );
    if ( !found.toString().equals( eyecatcher ) ) {
      String message = "expected " + eyecatcher + " at 0x" + hex( address ) + ", found " + found;
      if ( fatal ) throw new Exception( message );
      log( message );
    }
  }

  /**
   * Whether handle is the id of an object of the heap or of a loaded class.
   */
  boolean stIsValidHandle( int handle ) {
    if ( handles == null ) {
      handles = new HashSet();
      for ( Enumeration e = getHeap().getObjects(); e.hasMoreElements(); ) {
        handles.add( Integer.valueOf( ((HeapObject)e.nextElement()).getAddress() ) );
      }
      for ( int i = 0; i < classes.size(); i++ ) {
        handles.add( Integer.valueOf( ((HeapClass)classes.get( i )).getAddress() ) );
      }
    }
    return handles.contains( Integer.valueOf( handle ) );
  }

  /**
   * Tells handler of every loaded class and then of every other object in the heap, with the ids
   * each refers to. classIds picks the callbacks that give class ids instead of names and sizes.
   */
  public void scanHeap( HeapdumpContentHandler handler, boolean classIds ) throws Exception {
    this.handler = handler;
    Heap heap = getHeap();
    for ( int i = 0; i < classes.size(); i++ ) {
      HeapClass c = (HeapClass)classes.get( i );
      if ( classIds ) {
        HeapClass s = c.cbSuperclass();
        handler.classDump( c.address, s == null ? 0 : s.address, c.name, c.instance_size(), c.staticReferences() );
      } else {
        handler.classDump( c.address, c.name, c.staticReferences(), heap.getObject( c.address ).getChunkSize() );
      }
    }
    for ( Enumeration e = heap.getObjects(); e.hasMoreElements(); ) {
      HeapObject o = (HeapObject)e.nextElement();
      HeapClass c = o.getHeapClass();
      if ( c.isJavaLangClass() ) continue; // told above
      if ( c.isPrimitive() ) {
        handler.primitiveArrayDump( o.address, o.kind(), o.getChunkSize() );
        continue;
      }
      HeapObject[] children = o.getChildren();
      int[] references = new int[children.length];
      for ( int i = 0; i < children.length; i++ ) references[i] = children[i].address;
      if ( c.isArray() && classIds ) handler.objectArrayDump( o.address, o.word( o.address ), references );
      else if ( c.isArray() ) handler.objectArrayDump( o.address, c.name, references, o.getChunkSize() );
      else if ( classIds ) handler.instanceDump( o.address, c.address, references );
      else handler.instanceDump( o.address, c.name, references, o.getChunkSize() );
    }
  }
}
