/*
 * Wraps one 24-byte field block of a HeapClass. The constructor reads the type character and the
 * value address right away through the class's shared-aware helpers, and any failure becomes an
 * Error. The other accessors read the block from the address space each time they are called.
 */
package com.ibm.jvm.svcdump;

public class HeapField extends Base {
  HeapClass  cl;
  char       type;
  int        offset;
  int        fb;

  HeapField( HeapClass cl, int fb ) {
    this.cl = cl;
    this.fb = fb;
    try {
      type = cl.fbFieldType(fb);
      offset = cl.fbStaticValueAddress( fb );
    } catch ( Exception e ) {
      throw new Error("Unexpected exception: "+e);
    }
  }

  public String fbName() throws Exception {
    int nameAddress = cl.space.readInt( fb + 8 );
    return cl.space.readString( nameAddress );
  }

  public String fbSignature() throws Exception {
    int signatureAddress = cl.space.readInt( fb + 4 );
    return cl.space.readString( signatureAddress );
  }

  public boolean fbIsStatic() throws Exception {
    return ( cl.space.readUnsignedShort( fb + 12 ) & 0x8 ) != 0;
  }

  public boolean fbIsReference() throws Exception {
    return ( cl.space.readUnsignedShort( fb + 14 ) & 2 ) != 0;
  }

  public boolean fbIsFinal() throws Exception {
    return ( cl.space.readUnsignedShort( fb + 12 ) & 0x10 ) != 0;
  }

  // returns the virtual address of the location in which this static variable is stored
  public int fbStaticValueAddress() throws Exception {
    // Unlike the offset read in the constructor, this reads the raw word at +20 with no lookup
    // through the shared static mirrors.
    return cl.space.readInt( fb + 20 );
  }

  public String toString() {
    try {
      String s = fbName() + " " + fbSignature();
      // The current value is shown only for static reference fields. Any read failure turns into
      // an Error.
      if ( fbIsStatic() && fbIsReference() ) {
	int valueAddress = fbStaticValueAddress();
	int value = cl.space.readInt( valueAddress );
	s += " (value = 0x" + hex( value ) + ")";
      }
      return s;
    }
    catch ( Exception e ) {
      throw new Error( "error getting fbName: " + e );
    }
  }
}
