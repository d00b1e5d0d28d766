// Stand-in for com.ibm.jvm.Dump, the dump trigger of IBM's JVM, which other JVMs and no registry provide.
package com.ibm.jvm;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * Dumps of the running JVM.
 */
public class Dump {

  /**
   * Writes a portable heap dump (version 6, 4-byte ids) of the live threads, their thread groups
   * and the classes of both, to heapdump.&lt;date&gt;.&lt;time&gt;.&lt;pid&gt;.phd in the current
   * directory. A thread refers to its group and a group to its parent. Instance sizes are
   * estimated as 8 bytes of header plus 4 per instance field (8 for long and double).
   */
  public static void HeapDump() {
    List objects = new ArrayList(), classes = new ArrayList();
    for ( Thread t : Thread.getAllStackTraces().keySet() ) {
      objects.add( t );
      for ( ThreadGroup g = t.getThreadGroup(); g != null && !objects.contains( g ); g = g.getParent() ) objects.add( g );
    }
    for ( Object o : objects ) {
      for ( Class c = o.getClass(); c != null && !classes.contains( c ); c = c.getSuperclass() ) classes.add( c );
    }
    IdentityHashMap ids = new IdentityHashMap();
    List records = new ArrayList( classes );
    records.addAll( objects );
    for ( int i = 0; i < records.size(); i++ ) ids.put( records.get( i ), Integer.valueOf( 0x10000 + 16 * i ) );

    String name = "heapdump." + new SimpleDateFormat( "yyyyMMdd.HHmmss" ).format( new Date() ) + "."
        + ProcessHandle.current().pid() + ".phd";
    try ( DataOutputStream out = new DataOutputStream( new BufferedOutputStream( new FileOutputStream( name ) ) ) ) {
      out.writeUTF( "portable heap dump" );
      out.writeInt( 6 );
      out.writeInt( 0 );
      out.writeByte( 1 ); // start of header
      out.writeByte( 4 );
      out.writeUTF( System.getProperty( "java.vm.name" ) + " " + System.getProperty( "java.vm.version" ) );
      out.writeByte( 2 ); // end of header
      out.writeByte( 2 ); // start of dump
      int last = 0;
      for ( Object r : records ) {
        int id = id( ids, r );
        if ( r instanceof Class ) {
          Class c = (Class)r;
          out.writeByte( 6 );
          out.writeByte( 0xA0 ); // int gap, int references
          out.writeInt( ( id - last ) >> 2 );
          out.writeInt( instanceSize( c ) );
          out.writeInt( id( ids, c.getSuperclass() ) );
          out.writeUTF( c.getName().replace( '.', '/' ) );
          out.writeInt( 0 );
        } else {
          Object ref = r instanceof Thread ? ((Thread)r).getThreadGroup() : ((ThreadGroup)r).getParent();
          out.writeByte( 4 );
          out.writeByte( 0xA0 );
          out.writeInt( ( id - last ) >> 2 );
          out.writeInt( id( ids, r.getClass() ) );
          out.writeInt( ref == null ? 0 : 1 );
          if ( ref != null ) out.writeInt( ( id( ids, ref ) - id ) >> 2 );
        }
        last = id;
      }
      out.writeByte( 3 ); // end of dump
    }
    catch ( IOException e ) {
      throw new UncheckedIOException( e );
    }
  }

  static int id( IdentityHashMap ids, Object o ) {
    return o == null ? 0 : ((Integer)ids.get( o )).intValue();
  }

  static int instanceSize( Class c ) {
    int size = 8;
    for ( ; c != null; c = c.getSuperclass() ) {
      for ( Field f : c.getDeclaredFields() ) {
        if ( !Modifier.isStatic( f.getModifiers() ) ) size += f.getType() == long.class || f.getType() == double.class ? 8 : 4;
      }
    }
    return size;
  }
}
