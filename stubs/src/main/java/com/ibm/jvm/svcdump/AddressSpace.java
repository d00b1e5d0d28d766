// Stand-in for com.ibm.jvm.svcdump.AddressSpace of IBM's z/OS SVC dump reader (svcdump), which no registry serves.
package com.ibm.jvm.svcdump;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The storage of one dumped address space, read big-endian from a DumpImage.
 */
public class AddressSpace extends Base {
  DumpImage image;
  Tcb[] tcbs = new Tcb[0];

  AddressSpace( DumpImage image ) {
    this.image = image;
  }

  public int readInt( int address ) throws IOException {
    return ( readUnsignedShort( address ) << 16 ) | readUnsignedShort( address + 2 );
  }

  public int readUnsignedShort( int address ) throws IOException {
    return ( image.read( address ) << 8 ) | image.read( address + 1 );
  }

  /**
   * The NUL-terminated UTF-8 string at address.
   */
  public String readString( int address ) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    for ( int b; ( b = image.read( address ) ) != 0; address++ ) bytes.write( b );
    return bytes.toString( "UTF-8" );
  }

  /**
   * The thread control blocks of this address space.
   */
  public Tcb[] tcbs() {
    return tcbs;
  }
}
