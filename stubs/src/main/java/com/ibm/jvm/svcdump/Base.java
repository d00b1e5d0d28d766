// Stand-in for com.ibm.jvm.svcdump.Base of IBM's z/OS SVC dump reader (svcdump), which no registry serves.
package com.ibm.jvm.svcdump;

/**
 * Helpers shared by the dump reader classes.
 */
public class Base {

  /**
   * Whether log writes anything.
   */
  public boolean verbose() { return false; }

  /**
   * Writes s to System.err when verbose.
   */
  public void log( String s ) {
    if ( verbose() ) System.err.println( s );
  }

  /**
   * Throws Error when b is false.
   */
  public static void Assert( boolean b ) {
    if ( !b ) throw new Error( "assertion failed" );
  }

  /**
   * i in hex, without 0x.
   */
  public static String hex( int i ) {
    return Integer.toHexString( i );
  }
}
