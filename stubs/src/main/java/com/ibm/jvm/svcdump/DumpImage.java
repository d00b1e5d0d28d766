// Stand-in support for IBM's z/OS SVC dump reader (svcdump), which no registry serves: the small
// dump image file that the stand-in Dump opens in place of a real SVC dump, and its writer.
package com.ibm.jvm.svcdump;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A dump image: the sparse memory of one address space, the struct offsets CType reports, and
 * the fields of its one Jvm. The file is written with DataOutputStream (big-endian):
 * <pre>
 *   UTF "svcdump image"
 *   int n, n x (UTF struct, UTF field, int value)     field "" gives the struct's size
 *   int mh_heapbase, mh_heaplimit, th_heapbase, th_heaplimit, mirrored_data_map
 *   int n, n x int                                    class block addresses (Jvm.classes)
 *   int n, n x (int cacheBlock, cacheSize, cacheOrigSize)   the Jvm's Tcbs
 *   int n, n x (int address, int length, byte[length])      memory
 * </pre>
 * Memory is big-endian. A heap is a run of chunks from base to limit; a chunk starts with a word
 * holding its length in bytes (header included, a multiple of 8) or'ed with 1 when it is live.
 * The object id is the chunk address + 4. An object starts with two words: its class block
 * address and its kind, 0 for an instance or the HeapClass.arrayName index of an array's element
 * type (2 for references; the first word is then the element class block). Instance fields
 * follow at id + 8 + field offset, 4 bytes each (8 for J and D). Arrays hold their length at
 * id + 8 and reference elements from id + 12. A class block is an object too: its
 * Classjava_lang_Class struct starts at its id + 8, with the offsets of the table (defaults as
 * in HeapClass; "name" 60); its fields array holds 24-byte field blocks: +4 signature, +8 name
 * (addresses of NUL-terminated strings), +12 access flags (0x8 static), +14 flags (2 reference),
 * +16 shared class id (0), +20 the instance offset or the static's address.
 */
public class DumpImage {
  static final String MAGIC = "svcdump image";

  public final Map offsets = new LinkedHashMap();
  public int mh_heapbase, mh_heaplimit, th_heapbase, th_heaplimit, mirrored_data_map;
  public final List classes = new ArrayList();
  public final List tcbs = new ArrayList();
  final TreeMap pages = new TreeMap(); // page number -> byte[4096]

  /**
   * Adds an offset to the table; a null field sets the struct's size.
   */
  public void offset( String struct, String field, int value ) {
    offsets.put( field == null ? struct : struct + "." + field, Integer.valueOf( value ) );
  }

  public void addClass( int address ) {
    classes.add( Integer.valueOf( address ) );
  }

  public void addTcb( int cacheBlock, int cacheSize, int cacheOrigSize ) {
    tcbs.add( new int[] { cacheBlock, cacheSize, cacheOrigSize } );
  }

  public void putByte( int address, int b ) {
    Integer page = Integer.valueOf( address >>> 12 );
    byte[] bytes = (byte[])pages.get( page );
    if ( bytes == null ) pages.put( page, bytes = new byte[4096] );
    bytes[address & 4095] = (byte)b;
  }

  public void putShort( int address, int v ) {
    putByte( address, v >> 8 );
    putByte( address + 1, v );
  }

  public void putInt( int address, int v ) {
    putShort( address, v >> 16 );
    putShort( address + 2, v );
  }

  /**
   * Puts s as UTF-8 followed by a NUL.
   */
  public void putString( int address, String s ) throws IOException {
    byte[] b = s.getBytes( "UTF-8" );
    for ( int i = 0; i < b.length; i++ ) putByte( address + i, b[i] );
    putByte( address + b.length, 0 );
  }

  /**
   * The unsigned byte at address; IOException when the image does not hold it.
   */
  int read( int address ) throws IOException {
    byte[] bytes = (byte[])pages.get( Integer.valueOf( address >>> 12 ) );
    if ( bytes == null ) throw new IOException( "address not in dump: 0x" + Integer.toHexString( address ) );
    return bytes[address & 4095] & 0xff;
  }

  public void write( String fileName ) throws IOException {
    DataOutputStream out = new DataOutputStream( new BufferedOutputStream( new FileOutputStream( fileName ) ) );
    out.writeUTF( MAGIC );
    out.writeInt( offsets.size() );
    for ( Iterator i = offsets.entrySet().iterator(); i.hasNext(); ) {
      Map.Entry e = (Map.Entry)i.next();
      String key = (String)e.getKey();
      int dot = key.indexOf( '.' );
      out.writeUTF( dot < 0 ? key : key.substring( 0, dot ) );
      out.writeUTF( dot < 0 ? "" : key.substring( dot + 1 ) );
      out.writeInt( ((Integer)e.getValue()).intValue() );
    }
    out.writeInt( mh_heapbase );
    out.writeInt( mh_heaplimit );
    out.writeInt( th_heapbase );
    out.writeInt( th_heaplimit );
    out.writeInt( mirrored_data_map );
    out.writeInt( classes.size() );
    for ( int i = 0; i < classes.size(); i++ ) out.writeInt( ((Integer)classes.get( i )).intValue() );
    out.writeInt( tcbs.size() );
    for ( int i = 0; i < tcbs.size(); i++ ) {
      int[] t = (int[])tcbs.get( i );
      out.writeInt( t[0] );
      out.writeInt( t[1] );
      out.writeInt( t[2] );
    }
    out.writeInt( pages.size() );
    for ( Iterator i = pages.entrySet().iterator(); i.hasNext(); ) {
      Map.Entry e = (Map.Entry)i.next();
      out.writeInt( ((Integer)e.getKey()).intValue() << 12 );
      out.writeInt( 4096 );
      out.write( (byte[])e.getValue() );
    }
    out.close();
  }

  public static DumpImage read( String fileName ) throws IOException {
    DataInputStream in = new DataInputStream( new BufferedInputStream( new FileInputStream( fileName ) ) );
    try {
      if ( !in.readUTF().equals( MAGIC ) ) throw new IOException( "not a dump image: " + fileName );
      DumpImage image = new DumpImage();
      for ( int n = in.readInt(); n > 0; n-- ) {
        String struct = in.readUTF(), field = in.readUTF();
        image.offset( struct, field.length() == 0 ? null : field, in.readInt() );
      }
      image.mh_heapbase = in.readInt();
      image.mh_heaplimit = in.readInt();
      image.th_heapbase = in.readInt();
      image.th_heaplimit = in.readInt();
      image.mirrored_data_map = in.readInt();
      for ( int n = in.readInt(); n > 0; n-- ) image.addClass( in.readInt() );
      for ( int n = in.readInt(); n > 0; n-- ) image.addTcb( in.readInt(), in.readInt(), in.readInt() );
      for ( int n = in.readInt(); n > 0; n-- ) {
        int address = in.readInt();
        byte[] b = new byte[in.readInt()];
        in.readFully( b );
        for ( int i = 0; i < b.length; i++ ) image.putByte( address + i, b[i] );
      }
      return image;
    }
    finally {
      in.close();
    }
  }

  /**
   * Whether fileName starts like a dump image.
   */
  static boolean isImage( String fileName ) {
    try {
      DataInputStream in = new DataInputStream( new FileInputStream( fileName ) );
      try {
        return in.readUTF().equals( MAGIC );
      }
      finally {
        in.close();
      }
    }
    catch ( IOException e ) {
      return false;
    }
  }
}
