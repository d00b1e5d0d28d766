// Stand-in for com.ibm.jvm.svcdump.Dump of IBM's z/OS SVC dump reader (svcdump), which no registry serves.
// It opens a DumpImage file instead of a real SVC dump.
package com.ibm.jvm.svcdump;

import com.ibm.jvm.dump.format.CType;

import java.io.IOException;

/**
 * An opened dump: one address space running one Jvm.
 */
public class Dump {
  AddressSpace space;
  Jvm jvm;

  public Dump( String fileName ) throws IOException {
    DumpImage image = DumpImage.read( fileName );
    CType.load( image.offsets );
    space = new AddressSpace( image );
    jvm = new Jvm( space, image );
    space.tcbs = new Tcb[image.tcbs.size()];
    for ( int i = 0; i < space.tcbs.length; i++ ) {
      int[] t = (int[])image.tcbs.get( i );
      space.tcbs[i] = new Tcb( jvm, t[0], t[1], t[2] );
    }
  }

  public Jvm getDefaultJvm() {
    return jvm;
  }

  public AddressSpace getDefaultAddressSpace() {
    return space;
  }

  /**
   * i in hex, without 0x.
   */
  public static String hex( int i ) {
    return Integer.toHexString( i );
  }

  /**
   * Whether fileName is a dump this class can open.
   */
  public static boolean isSupportedSource( String fileName ) {
    return DumpImage.isImage( fileName );
  }
}
