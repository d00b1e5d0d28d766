package com.ibm.jvm.findroots;

import com.ibm.leakbot.heapdump.util.HeapdumpReader;
import com.ibm.leakbot.heapdump.util.PortableHeapDumpListener;

import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Prints a portable heap dump as text, one line per record, such as
 *
 * <pre>
 * class 0x1000 java/lang/Object super 0x0 size 8
 * object 0x1010 java/lang/String
 *     0x1020
 * array 0x1040 of java/lang/String, 2 refs
 * primitive array 0x1030 char[5]
 * </pre>
 *
 * with the record's references, if any, on an indented line after it, and a count of each kind
 * at the end. Classes are named from a first pass over the file; one it does not hold shows its
 * id.
 */
public class PrintHeapdump {

  private static final String[] TYPES = {
    "boolean", "char", "float", "double", "byte", "short", "int", "long"
  };

  private final PrintStream out;
  private final Map classNames = new HashMap();
  private int classes, objects, objectArrays, primitiveArrays;

  public PrintHeapdump(String phd, PrintStream out) throws IOException {
    this.out = out;
    new HeapdumpReader(phd).parse(new PortableHeapDumpListener() {
      public void objectDump(long id, long classId, int flags, int hashCode, long[] refs) {
      }
      public void objectArrayDump(long id, long classId, int flags, int hashCode, long[] refs) {
      }
      public void classDump(long id, long superClassId, String name, int instanceSize, int flags,
          int hashCode, long[] refs) {
        classNames.put(Long.valueOf(id), name);
      }
      public void primitiveArrayDump(long id, int type, int length, int flags, int hashCode) {
      }
    });
    new HeapdumpReader(phd).parse(new PortableHeapDumpListener() {
      public void objectDump(long id, long classId, int flags, int hashCode, long[] refs) {
        objects++;
        out.println("object " + hex(id) + " " + className(classId));
        printRefs(refs);
      }
      public void objectArrayDump(long id, long classId, int flags, int hashCode, long[] refs) {
        objectArrays++;
        out.println("array " + hex(id) + " of " + className(classId) + ", " + refs.length + " refs");
        printRefs(refs);
      }
      public void classDump(long id, long superClassId, String name, int instanceSize, int flags,
          int hashCode, long[] refs) {
        classes++;
        out.println("class " + hex(id) + " " + name + " super " + hex(superClassId) + " size "
            + instanceSize);
        printRefs(refs);
      }
      public void primitiveArrayDump(long id, int type, int length, int flags, int hashCode) {
        primitiveArrays++;
        out.println("primitive array " + hex(id) + " " + TYPES[type] + "[" + length + "]");
      }
    });
    out.println(classes + " classes, " + objects + " objects, " + objectArrays + " object arrays, "
        + primitiveArrays + " primitive arrays");
  }

  private String className(long classId) {
    String name = (String) classNames.get(Long.valueOf(classId));
    return name != null ? name : hex(classId);
  }

  private void printRefs(long[] refs) {
    if (refs.length == 0)
      return;
    StringBuffer line = new StringBuffer("   ");
    for (int i = 0; i < refs.length; i++)
      line.append(' ').append(hex(refs[i]));
    out.println(line);
  }

  private static String hex(long id) {
    return "0x" + Long.toHexString(id);
  }
}
