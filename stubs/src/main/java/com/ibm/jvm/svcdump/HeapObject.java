// Stand-in for com.ibm.jvm.svcdump.HeapObject of IBM's z/OS SVC dump reader (svcdump), which no registry serves.
package com.ibm.jvm.svcdump;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The object with id address in heap; see DumpImage for its layout.
 */
public class HeapObject extends Base {
  Heap heap;
  int address;
  HeapClass heapClass;

  public HeapObject( Heap heap, int address ) {
    this.heap = heap;
    this.address = address;
  }

  public int getAddress() {
    return address;
  }

  /**
   * The word at a, which must be readable.
   */
  int word( int a ) {
    try {
      return heap.space.readInt( a );
    }
    catch ( IOException e ) {
      throw new Error( "bad object 0x" + hex( address ) + ": " + e );
    }
  }

  /**
   * 0 for an instance, else the element type of an array (HeapClass.arrayName index).
   */
  int kind() {
    return word( address + 4 );
  }

  public HeapClass getHeapClass() {
    if ( heapClass == null ) {
      int kind = kind();
      if ( kind == 0 ) heapClass = heap.jvm.getClass( word( address ) );
      else if ( kind == 2 ) heapClass = heap.jvm.getClass( word( address ) ).getArrayClass();
      else heapClass = HeapClass.getPrimitiveArrayClass( kind );
    }
    return heapClass;
  }

  /**
   * The size in bytes of the heap chunk holding this object, header included.
   */
  public int getChunkSize() {
    return word( address - 4 ) & 0x3ffffff8;
  }

  /**
   * The objects this one refers to: the non-null instance reference fields of its class and
   * superclasses, or the non-null elements of an array of references. Values that are no valid
   * handle are left out.
   */
  public HeapObject[] getChildren() {
    ArrayList children = new ArrayList();
    int kind = kind();
    if ( kind == 2 ) {
      for ( int i = 0, n = word( address + 8 ); i < n; i++ ) addChild( children, word( address + 12 + 4 * i ) );
    }
    else if ( kind == 0 ) {
      try {
        for ( HeapClass c = getHeapClass(); c != null; c = c.cbSuperclass() ) {
          HeapField[] fields = c.getFields();
          for ( int i = 0; i < fields.length; i++ ) {
            if ( !fields[i].fbIsStatic() && fields[i].fbIsReference() ) addChild( children, word( address + 8 + fields[i].offset ) );
          }
        }
      }
      catch ( Exception e ) {
        throw new Error( "bad class of object 0x" + hex( address ) + ": " + e );
      }
    }
    return (HeapObject[])children.toArray( new HeapObject[children.size()] );
  }

  void addChild( ArrayList children, int id ) {
    if ( id != 0 && heap.jvm.stIsValidHandle( id ) ) children.add( heap.getObject( id ) );
  }

  /**
   * The value of f in this object, or in its class for a static: a HeapObject (null for 0) for a
   * reference, else the boxed primitive.
   */
  public Object getField( HeapField f ) throws IOException {
    int a = fieldAddress( f );
    switch ( f.type ) {
    case 'L': case '[':
      int v = heap.space.readInt( a );
      return v == 0 ? null : heap.getObject( v );
    case 'Z': return Boolean.valueOf( heap.space.readInt( a ) != 0 );
    case 'B': return Byte.valueOf( (byte)heap.space.readInt( a ) );
    case 'C': return Character.valueOf( (char)heap.space.readInt( a ) );
    case 'S': return Short.valueOf( (short)heap.space.readInt( a ) );
    case 'F': return Float.valueOf( Float.intBitsToFloat( heap.space.readInt( a ) ) );
    case 'J': return Long.valueOf( getLongField( f ) );
    case 'D': return Double.valueOf( Double.longBitsToDouble( getLongField( f ) ) );
    default: return Integer.valueOf( heap.space.readInt( a ) );
    }
  }

  /**
   * The raw value of f: 8 bytes for J and D, else the (sign-extended) word.
   */
  public long getLongField( HeapField f ) throws IOException {
    int a = fieldAddress( f );
    if ( f.type == 'J' || f.type == 'D' ) {
      return ( (long)heap.space.readInt( a ) << 32 ) | ( heap.space.readInt( a + 4 ) & 0xffffffffL );
    }
    return heap.space.readInt( a );
  }

  int fieldAddress( HeapField f ) throws IOException {
    boolean isStatic = ( heap.space.readUnsignedShort( f.fb + 12 ) & 0x8 ) != 0;
    return isStatic ? f.offset : address + 8 + f.offset;
  }

  public String toString() {
    return "0x" + hex( address );
  }
}
