// Stand-in for com.ibm.jvm.dump.format.CType of IBM's z/OS SVC dump reader, which no registry serves.
package com.ibm.jvm.dump.format;

import java.util.HashMap;
import java.util.Map;

/**
 * A C struct of the dumped JVM. Offsets and sizes come from the table of the dump last opened
 * (see load); anything the table lacks falls back to the caller's default.
 */
public class CType {
  static Map table = new HashMap();

  int size;

  CType( int size ) {
    this.size = size;
  }

  /**
   * Replaces the table. Keys are "struct.field" for a field offset and "struct" for a struct
   * size; values are Integers.
   */
  public static void load( Map offsets ) {
    table = new HashMap( offsets );
  }

  /**
   * The offset of field in struct, or dflt when the table does not know it.
   */
  public static int offsetof( String struct, String field, int dflt ) {
    Integer offset = (Integer)table.get( struct + "." + field );
    return offset == null ? dflt : offset.intValue();
  }

  /**
   * The struct, or null when the table has no size for it.
   */
  public static CType find( String struct ) {
    Integer size = (Integer)table.get( struct );
    return size == null ? null : new CType( size.intValue() );
  }

  public int getSize() {
    return size;
  }
}
