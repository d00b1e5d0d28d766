/*
 * Converts a text heap dump into a line-based output file using two read passes and one write.
 * Pass1 counts objects, arrays, references and roots and registers an HClass per class, including
 * eight fixed primitive-array classes; Pass2.start sizes its arrays and maps from those totals.
 * Pass2 lists each instance under its class and packs every object's reference ids into the shared
 * references array. Its finish() then gives each class and object a sequential offset and rewrites
 * references and roots as offsets. generate() writes the class, object, reference and root
 * records, and allStages() runs the three steps in that order.
 */
package com.ibm.rational.pd.leak.heapdumpconverter;

import com.ibm.leakbot.heapdump.util.AsciiFileReader;
import com.ibm.leakbot.heapdump.util.CommandLineDisplay;
import com.ibm.leakbot.heapdump.util.Display;
import com.ibm.leakbot.heapdump.util.FileConverter;
import com.ibm.leakbot.heapdump.util.FileReader;
import com.ibm.leakbot.heapdump.util.IntIntHashMap;
import com.ibm.leakbot.heapdump.util.Parser;
import com.ibm.leakbot.heapdump.util.RefConverter;
import com.ibm.leakbot.heapdump.util.Step;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.text.NumberFormat;
import java.util.ArrayList;

public class LeakbotToORGHeapDumpConverter
{

  /**
   * Buffer size for both the input readers and the output writer.
   */
  private static final int bufferSize = 65536;

  @SuppressWarnings("unused")
  private static final NumberFormat nf = NumberFormat.getInstance();

  @SuppressWarnings("unused")
  String name;

  /** The id for each root. Initially it is the object ID but by the end it is turned into an offset */
  IntArray roots = null;

  /** Array list of the classes, indexed by HClass.off */
  ArrayList classes = new ArrayList(1024);

  IntArray objects = null;

  /** Reference data written to the output. Once the class information is completely generated,
   *  the entries are converted to offset values */
  IntArray references = null;

  /** Map used to map arrays to the HClass object which represents the class of the array */
  IntIntHashMap arrclassMap = new IntIntHashMap( (float).7, 5);

  /** Map used to map classes to the HClass object */
  IntIntHashMap classMap = new IntIntHashMap( (float).7, 10);

  /** Map used to map objects to their packed position in the references array */
  IntIntHashMap objRefMap = null;

  /** Map used to map objects to offsets */
  IntIntHashMap objOffMap = null;

  /** Map used to map arrays to their length */
  IntIntHashMap objArrayMap = null;

  int index = 0;

  int numClasses;

  /**
   * Next free slot in classes; each new HClass takes it as its off, so classes.get(off) returns
   * that class, and it ends as the class total written in the header.
   */
  int clsIndex = 0;

  /**
   * Next free slot in references; newRefs advances it past each packed entry and xlateIds past any
   * two-slot array header it appends, and generate writes that many entries.
   */
  int refIndex = 0;

  /**
   * Next slot in roots filled by Pass2.processRoot, in file order.
   */
  int rootIndex = 0;

  /**
   * Returns one more than the bit length of n: for n = 5, rc goes 2, 4, 8 while cnt goes 2, 3, 4,
   * so 4 is returned; n = 0 returns 1. Callers pass the result as the second IntIntHashMap
   * constructor argument.
   */
  private int power2(int n)
    {
    int rc = 1;
    int cnt = 1;
    for (int i = 0; i < 32 && rc <= n; i++, cnt++)
      rc <<= 1;
    return cnt;
    }

  /**
   * Array classes live in arrclassMap, keyed by the element class id, so the same id can also name
   * an ordinary class in classMap; -1 marks an absent key.
   */
  public HClass getArrHClass(int i)
    {
    HClass rc = null;
    int rindex = arrclassMap.get(i, -1);
    if (rindex == -1)
      return null;
    else
      return (HClass) classes.get(rindex);
    }

  /**
   * Returns the array class for element class id i, creating it unnamed on first use; Pass1.finish
   * later names it from the element class.
   */
  public HClass newArrClass(int i)
    {
    HClass rc = getArrHClass(i);
    if (rc == null)
      {
      rc = new HClass(i, null);
      rc.off = clsIndex;
      rc.objArray = true;
      classes.add(rc);
      arrclassMap.put(i, clsIndex);
      clsIndex++;
      }
    return rc;
    }

  public HClass getHClass(int i)
    {
    HClass rc = null;
    int rindex = classMap.get(i, -1);
    if (rindex == -1)
      return null;
    else
      return (HClass) classes.get(rindex);
    }

  /**
   * Sets primArray after lookup or creation, so calling it for an existing id also flags that
   * class.
   */
  public HClass newClass(int i, String s, boolean primArray)
    {
    HClass rc = newClass(i, s);
    rc.primArray = primArray;
    return rc;
    }

  /**
   * Turns a JVM array descriptor into a readable name and returns any other string, or null, as
   * is. A one-dimension object descriptor drops only its wrapper: "[Ljava.lang.String;" gives
   * "java.lang.String". Otherwise each leading '[' adds "[]" and the next letter picks the base:
   * "[[I" gives "int[][]" and "[[Lfoo;" gives "foo[][]".
   */
  private String xlateArray(String id)
    {
    String rc = id;
    if (id != null && id.startsWith("["))
      {
      if (id.startsWith("[L") && id.endsWith(";"))
        rc = id.substring(2, id.length() - 1);
      else
        {
        rc = "";
        if (id.startsWith("["))
          {
          int x;
          for (x = 0; x < id.length(); x++)
            if (id.charAt(x) == '[')
              rc = rc + "[]";
            else
              break;
          // x now indexes the first character after the brackets; a letter not listed leaves rc as
          // the brackets alone.
          switch (id.charAt(x))
            {
            case 'L':
              rc = id.substring(x + 1, id.endsWith(";") ? id.length() - 1 : id.length()) + rc;
              break;
            case 'I':
            case 'i':
              rc = "int" + rc;
              break;
            case 'J':
            case 'j':
              rc = "long" + rc;
              break;
            case 'C':
            case 'c':
              rc = "char" + rc;
              break;
            case 'B':
            case 'b':
              rc = "byte" + rc;
              break;
            case 'Z':
            case 'z':
              rc = "boolean" + rc;
              break;
            case 'F':
            case 'f':
              rc = "float" + rc;
              break;
            case 'D':
            case 'd':
              rc = "double" + rc;
              break;
            case 'S':
            case 's':
              rc = "short" + rc;
              break;
            }
          }
        }
      }
    return rc;
    }

  /**
   * Creates the class on first sight of id i; on a repeat it only fills a missing name, so a class
   * first created from an object line gets its name once the class line arrives.
   */
  public HClass newClass(int i, String s)
    {
    HClass rc = getHClass(i);
    String ts = xlateArray(s);
    if (rc == null)
      {
      rc = new HClass(i, ts);
      rc.off = clsIndex;
      classes.add(rc);
      classMap.put(i, clsIndex);
      clsIndex++;
      }
    else
      {
      if (rc.name == null && ts != null)
        rc.name = ts;
      if (rc.id == 0)
        rc.id = i;
      }
    return rc;
    }

  public HClass newClass(int i)
    {
    return newClass(i, null);
    }

  /**
   * Returns the packed objRefMap value for id i, or -1 when none is stored or the value exceeds
   * objectCount.
   */
  public int getObject(int i)
    {
    int rc = -1;
    rc = objRefMap.get(i, -1);
    if (rc == -1 || rc > objectCount)
      return -1;
    return rc;
    }

  private boolean isObjArray(int clsid)
    {
    HClass cls = getHClass(clsid);
    if (cls == null)
      return false;
    return cls.objArray;
    }

  /**
   * Appends one object's reference ids to references and records their start in objRefMap as
   * (start << 5) + tag. Tag 0 to 29 is the count itself; 31 means the count sits in the first
   * slot; 30 marks an object array whose first slot holds its size and second the count. At
   * refIndex 100, three refs store 3203 and fill 100 to 102; forty refs store 3231, put 40 at 100
   * and fill 101 to 140. An empty list records nothing.
   */
  public void newRefs(int id, int[] refs)
    {
    if (refs.length > 0)
      {
      // low 5 bits hold the count; 30 and 31 mark a header stored in the references array
      short s = 31;
      int arrLen = 0;
      int off = 0;

      // Depends on the array's own line having been read earlier in Pass2, since objArrayMap is
      // filled by processArray.
      if ((arrLen = objArrayMap.get(id, -1)) != -1)
        {
        references.set(refIndex, arrLen);
        references.set(refIndex + 1, refs.length);
        off += 2;
        s = 30;
        }
      else if (refs.length > 29)
        {
        s = 31;
        off++;
        references.set(refIndex, refs.length);

        }
      else
        s = (short) (refs.length);

      objRefMap.put(id, (refIndex << 5) + s);
      refIndex += off;

      for (int i = 0; i < refs.length; i++)
        {
        // Relies on Pass2.start having reserved a slot for every edge plus the header slots.
        references.set(refIndex, refs[i]);
        refIndex++;
        }
      }
    }

  /**
   * Writes the output once Pass2 has run: a header of totals, then per class a C line and one O
   * line per instance, then references and roots in R and J lines of at most 32 values, then a
   * closing G line.
   */
  public void generate(String outFile) throws Exception
    {
    BufferedWriter bw = null;

    bw = new BufferedWriter(new FileWriter(outFile), bufferSize);
    try
      {

    bw.write(";v ORGhd 1.0");
    bw.newLine();

    bw.write("h " + clsIndex + " " + objectCount + " " + primArrayCount + " " + objArrayCount + " " + refIndex + " "
        + refOverflow + " " + rootCount);
    bw.newLine();
    int i;

    for (i = 0; i < clsIndex; i++)
      {
      HClass cls = (HClass) classes.get(i);
      // Object-array classes get no offset of their own in Pass2.finish, so this reads the element
      // class's offset, or -1.
      int off = objOffMap.get(cls.id, -1);
      if (off == -1)
        System.err.println("generate: error xlating class id " + cls.name + " " + cls.id);
      // roff is the class's own packed reference entry, or 0 when its id had no reference line.
      int roff = objRefMap.get(cls.id, 0);

      String cType = "O";
      if (cls.primArray)
        cType = "P";
      else if (cls.objArray)
        cType = "A";

      bw.write("C " + Integer.toHexString(cls.id) + " " + cType + " " + cls.name + " " + cls.count + " " + cls.size
          + " " + cls.totalSize + " " + off + (" " + roff));

      bw.newLine();
      for (int j = 0; j < cls.count; j++)
        {
        // Primitive arrays print their recorded size; other instances print their packed objRefMap
        // value, or 0 if they have no references.
        int n = cls.objects.get(j);
        int size;
        if (cls.primArray)
          {
          size = cls.sizes.get(j);
          }
        else
          size = objRefMap.get(n, 0);
        bw.write("O " + Integer.toHexString(n) + " " + size);
        bw.newLine();
        }
      }

    int limit = 0;

    // Chunks of 32: with refIndex 70 this writes R 32, R 32 and R 6. limit is set at the top of
    // each body, so the shared variable needs no reset between the two loops.
    for (i = 0; i < refIndex; i += limit)
      {
      limit = refIndex - i;
      if (limit > 32)
        limit = 32;
      bw.write("R " + limit);
      for (int j = 0; j < limit; j++)
        {
        bw.write(" " + references.get(i + j));
        }
      bw.newLine();
      }

    for (i = 0; i < rootCount; i += limit)
      {
      limit = rootCount - i;
      if (limit > 32)
        limit = 32;
      bw.write("J " + limit);
      for (int j = 0; j < limit; j++)
        {
        bw.write(" " + roots.get(i + j));
        }
      bw.newLine();
      }

    bw.write("G");
    bw.newLine();

    bw.flush();
      }
    finally
      {
      bw.close();
      }
    }

  /**
   * Per-class record: Pass1 sets id, name, kind flags and count, and init() sizes objects, plus
   * sizes for array classes, to that count before Pass2 appends each instance id and adds to
   * totalSize.
   */
  class HClass
    {
    public boolean primArray;
    public boolean objArray;
    public IntArray objects;
    public IntArray sizes;
    public int id;
    public int off;
    public String name;
    public int size;
    public int count;
    public int totalSize;

    /**
     * Must run after Pass1 has counted every instance, because IntArray.add grows only by its
     * increment when full.
     */
    private void init()
      {
      size = 0;
      totalSize = 0;
      objects = new IntArray(count);
      if (primArray || objArray)
        sizes = new IntArray(count);
      }

    public HClass(int id, String name)
      {
      primArray = false;
      objArray = false;
      objects = null;
      sizes = null;
      this.id = id;
      this.name = name;
      count = 0;
      }
    }

  /**
   * Totals gathered by Pass1, with classCount starting at 8 for the built-in primitive array
   * classes; Pass2.start sizes its storage from them and generate writes them in the header.
   */
  private int objectCount = 0;

  private int classCount = 0;

  private int edgeCount = 0;

  private int rootCount = 0;

  private int primArrayCount = 0;

  private int objArrayCount = 0;

  private int refOverflow = 0;

  /**
   * Fixed ids for the eight primitive array classes registered in Pass1.start; xlatePrimArrayId
   * maps type names onto them.
   */
  private final int cidByteA = 1;

  private final int cidCharA = 2;

  private final int cidShortA = 3;

  private final int cidIntA = 4;

  private final int cidLongA = 5;

  private final int cidFloatA = 6;

  private final int cidDoubleA = 7;

  private final int cidBooleanA = 8;

  /**
   * Matches by prefix, so "int" and "i" both give cidIntA; an unmatched name gives -1, which
   * Pass1.obase then registers as an unnamed class with id -1.
   */
  private int xlatePrimArrayId(String s)
    {
    if (s.startsWith("by"))
      return cidByteA;
    if (s.startsWith("ch"))
      return cidCharA;
    if (s.startsWith("sho"))
      return cidShortA;
    if (s.startsWith("i"))
      return cidIntA;
    if (s.startsWith("lo"))
      return cidLongA;
    if (s.startsWith("f"))
      return cidFloatA;
    if (s.startsWith("d"))
      return cidDoubleA;
    if (s.startsWith("bo"))
      return cidBooleanA;
    return -1;
    }

  /**
   * First read of the input: counts every record kind and registers classes without storing any
   * instance ids, so Pass2 can allocate exact sizes.
   */
  public class Pass1 extends FileConverter
  {
  private Parser parser = new Parser();

  private long startTime;

  private Pass1(FileReader f)
    {
    super(f);
    }

  /**
   * Names each class still unnamed after the whole file: an object-array class takes its element
   * class's name plus "[]", any other gets "unknown_" and the hex of its unconverted id; then
   * init() sizes its lists from the final count.
   */
  protected void finish() throws Exception
    {
    int unknownCount = 0;
    for (int i = 0; i < classes.size(); i++)
      {
      HClass hc = (HClass) classes.get(i);
      if (hc.objArray)
        {
          // lookup the class id in the table
        HClass la = getHClass(hc.id);
        if (hc.name == null && la != null)
          hc.name = la.name + "[]";
        }
      if (hc.name == null)
        {
        hc.name = "unknown_" + Integer.toHexString(RefConverter.unconvert(hc.id));
        unknownCount++;
        }
      hc.init();
      }
    }

  protected void processArray(String line) throws Exception
    {
    parser.parse(line);
    if (parser.breakCount() >= 3)
      {
      // Field 3 is the element class id; the instance is counted in that element's array class,
      // created on first use.
      int obj = RefConverter.convert(parser.getHex(3));

      HClass hc = newArrClass(obj);
      obase(hc);
      objArrayCount++;
      }
    }

  protected void processClass(String line) throws Exception
    {
    parser.parse(line);

    int obj = RefConverter.convert(parser.getHex(1));
    if (obj != 0)
      {
      newClass(obj, parser.getString(2));
      classCount++;
      }
    else
      System.err.println("Pass1: Invalid class line: " + line);
    }

  /**
   * Counts one instance toward the global total and its class's count, which later sizes
   * HClass.objects.
   */
  private void obase(HClass cls)
    {
    objectCount++;
    cls.count++;
    }

  /**
   * Creates a nameless class when the object's class line has not been seen yet.
   */
  private void obase(String line, int clsId) throws Exception
    {
    HClass cls = getHClass(clsId);
    if (cls == null)
      {
      cls = newClass(clsId);
      }
    if (cls == null)
      System.err.println("Pass1: Could not find class for object: " + line);
    else
      obase(cls);
    }

  protected void processObject(String line) throws Exception
    {
    parser.parse(line);
    if (parser.breakCount() >= 3)
      {
      obase(line, RefConverter.convert(parser.getHex(3)));
      }
    }

  protected void processPrimArray(String line) throws Exception
    {
    parser.parse(line);
    if (parser.breakCount() >= 3)
      {
      obase(line, xlatePrimArrayId(parser.getString(3)));
      primArrayCount++;
      }
    }

  /**
   * Fields after the first two are reference ids; a line with more than 29 needs an extra count
   * slot in newRefs, which refOverflow reserves.
   */
  protected void processRef(String line) throws Exception
    {
    parser.parse(line);
    int count = parser.breakCount() - 2;
    if (count > 29)
      {
      refOverflow++;
      }
    edgeCount += count;
    }

  protected void processRoot(String line) throws Exception
    {
    rootCount++;
    }

  /**
   * Resets the counters and registers the eight primitive array classes first, so they take class
   * slots 0 to 7.
   */
  protected void start() throws Exception
    {
    startTime = System.currentTimeMillis();
    objectCount = 0;
    objArrayCount = 0;
    primArrayCount = 0;
    refOverflow = 0;
    classCount = 8;
    edgeCount = 0;
    rootCount = 0;
    newClass(cidByteA, "byte[]", true);
    newClass(cidCharA, "char[]", true);
    newClass(cidShortA, "short[]", true);
    newClass(cidIntA, "int[]", true);
    newClass(cidLongA, "long[]", true);
    newClass(cidFloatA, "float[]", true);
    newClass(cidDoubleA, "double[]", true);
    newClass(cidBooleanA, "boolean[]", true);
    }
  }

  /**
   * Second read of the same input: stores instance ids and sizes in their classes and packs
   * references, then finish() rewrites ids as offsets. It relies on the counts and classes Pass1
   * left behind.
   */
  public class Pass2 extends FileConverter
  {
  private Parser parser = new Parser();

  private long startTime;

  private IntIntHashMap unknownIdMap = new IntIntHashMap( (float).7, 5);

  private int unknownIdCnt = 0;

  private Pass2(FileReader f)
    {
    super(f);
    }

  /**
   * Rewrites one entry's reference ids in place as offsets, or -1 for an id that is neither a
   * class nor an object; each such id is recorded once in unknownIdMap. An object array with no
   * reference entry and a nonzero size instead gets a header of its size and 0 appended at
   * refIndex.
   */
  private void xlateIds(int id, HClass cls)
    {
    int off;
    int v = objRefMap.get(id, -1);
    if (v == -1)
      {
      off = objArrayMap.get(id, 0);
      if (off != 0)
        {
        references.set(refIndex, off);
        references.set(refIndex + 1, 0);
        refIndex += 2;
        }

      return;
      }

    // Decodes the newRefs tag: 31 means the count is in the first slot and 30 means size then
    // count, so the refs start one or two slots later.
    int len = v & 31;
    off = v >> 5;
    if (len == 31)
      {
      len = references.get(off);
      off++;
      }
    else if (len == 30)
      {
      len = references.get(off + 1);
      off += 2;
      }

    for (int i = 0; i < len; i++)
      {
      int j = references.get(i + off);
      int x = objOffMap.get(j, -1);
      if (x == -1 && unknownIdMap.get(j, -1) == -1)
        {
        unknownIdMap.put(j, unknownIdCnt);
        unknownIdCnt++;
        }
      references.set(i + off, x);
      }
    }

  protected void finish() throws Exception
    {
    // Sized before classCount is replaced below, so it uses Pass1's tally of built-in and declared
    // classes.
    objOffMap = new IntIntHashMap( (float).7, power2(objectCount + classCount));
      // Give every class and object a sequential offset
    int offset = 1;

    classCount = classes.size();

    // Each class takes one offset followed by one per instance, starting at 1: a class with two
    // objects then a class with one gives 1, 2, 3 and then 4, 5.
    for (int i = 0; i < classCount; i++)
      {
      HClass hc = (HClass) classes.get(i);

      // An object-array class carries its element class's id, which must keep pointing at the
      // element class.
      if (!hc.objArray)
        objOffMap.put(hc.id, offset);

      offset++;

      for (int m = 0; m < hc.count; m++)
        {
        int id = hc.objects.get(m);
        objOffMap.put(id, offset);
        offset++;
        }
      }

    for (int i = 0; i < classCount; i++)
      {
      HClass hc = (HClass) classes.get(i);

      // Primitive arrays hold no references. A class's own entry is translated only when no
      // ordinary class shares its id, since translating one entry twice would look up offsets as
      // ids and turn them into -1.
      if (!hc.primArray)
        {
          // need to update the class/object id's
          // to point to the appropriate offsets
        if (!hc.objArray || getHClass(hc.id) == null)
          xlateIds(hc.id, hc);
        for (int n = 0; n < hc.count; n++)
          {
          xlateIds(hc.objects.get(n), hc);
          }
        }
      }
    // With no root lines in the input, every class that has instances and is not a primitive array
    // becomes a root; the first loop counts them to size roots.
    if (rootCount == 0)
      {
      rootCount = 0;
      for (int i = 0; i < classCount; i++)
        {
        HClass hc = (HClass) classes.get(i);
        if (hc.count > 0 && !hc.primArray)
          {
          rootCount++;
          }
        }

      roots = new IntArray(rootCount);
      for (int i = 0; i < classCount; i++)
        {
        HClass hc = (HClass) classes.get(i);
        if (hc.count > 0 && !hc.primArray)
          {
          roots.add(hc.id);
          }
        }
      }
    // Replaces each root id with its offset, storing -1 when absent; id 0 is not reported.
    for (int i = 0; i < rootCount; i++)
      {
      int j = roots.get(i);
      int off = objOffMap.get(j, -1);
      if (off == -1 && j != 0)
        System.err.println("Pass2: Could not xlate root id - " + Integer.toHexString(RefConverter.unconvert(j)));
      roots.set(i, off);
      }
    }

  protected void processArray(String line) throws Exception
    {
    parser.parse(line);
    if (parser.breakCount() >= 3)
      {
      int obj = RefConverter.convert(parser.getHex(1));
      int size = parser.getDecimal(2);

      // Field 1 is the array's id, field 2 its size and field 3 the element class id that keys its
      // array class.
      int clsId = RefConverter.convert(parser.getHex(3));

      HClass cls = getArrHClass(clsId);
      if (cls == null)
        throw new Exception("Got a null class for " + parser.getHex(3));
      cls.objects.add(obj);
      cls.totalSize += size;

      // Recorded so newRefs can tag this array's references with its size, and so xlateIds can
      // write a header when it has no reference line.
      objArrayMap.put(obj, size);
      }
    }

  protected void processClass(String line) throws Exception
    {
    }

  protected void processObject(String line) throws Exception
    {
    parser.parse(line);
    if (parser.breakCount() >= 3)
      {
      int obj = RefConverter.convert(parser.getHex(1));
      int size = parser.getDecimal(2);

      int clsId = RefConverter.convert(parser.getHex(3));

      HClass cls = getHClass(clsId);
      if (cls == null)
        throw new Exception("Got a null class for " + parser.getHex(3));
      // size ends as the last instance's size, while totalSize sums them all.
      cls.size = size;
      cls.totalSize += size;
      cls.objects.add(obj);
      }
    }

  protected void processPrimArray(String line) throws Exception
    {
    parser.parse(line);
    if (parser.breakCount() >= 3)
      {
      int obj = RefConverter.convert(parser.getHex(1));
      int size = parser.getDecimal(2);

      int clsId = xlatePrimArrayId(parser.getString(3));

      HClass cls = getHClass(clsId);
      if (cls == null)
        throw new Exception("Got a null class for " + parser.getHex(3));
      // Covers a class that init() gave no sizes list, such as one created for an unmatched type
      // name.
      if (cls.sizes == null)
        {
        cls.sizes = new IntArray(cls.count);
        cls.primArray = true;
        }
      cls.objects.add(obj);
      cls.sizes.add(size);
      cls.totalSize += size;
      }
    }

  /**
   * Field 1 is the owning object id; fields 2 to breakCount - 1 are the targets, converted and
   * handed to newRefs.
   */
  protected void processRef(String line) throws Exception
    {
    parser.parse(line);
    int count = parser.breakCount() - 2;
    int[] refs = new int[count];
    int obj = RefConverter.convert(parser.getHex(1));

    for (int i = 2; i < count + 2; i++)
      {
      refs[i - 2] = RefConverter.convert(parser.getHex(i));
      }
    newRefs(obj, refs);
    }

  protected void processRoot(String line) throws Exception
    {
    parser.parse(line);
    int obj = RefConverter.convert(parser.getHex(1));
    roots.set(rootIndex, obj);
    rootIndex++;
    }

  /**
   * Reserves one references slot per edge, one count slot per overflowing ref line and two header
   * slots per object array. roots stays null when Pass1 saw no root lines; finish then builds it.
   */
  protected void start() throws Exception
    {
    startTime = System.currentTimeMillis();
    int size = edgeCount + refOverflow + objArrayCount * 2;
    references = new IntArray(size);
    if (rootCount > 0)
      roots = new IntArray(rootCount);
    objRefMap = new IntIntHashMap( (float).7, power2(objectCount));
    objArrayMap = new IntIntHashMap( (float).7, power2(objArrayCount));
    }
  }

  /**
   * Growable int list: add appends at size, while set writes any index below capacity without
   * touching size.
   */
  class IntArray
  {
  private static final int INITIAL_SIZE = 32;

  private static final int INCREMENT_SIZE = 32;

  private int[] v = null;

  private int size = 0;

  private int incrementSize = INCREMENT_SIZE;

  public IntArray()
    {
    this(INITIAL_SIZE);
    }

  public IntArray(int s)
    {
    v = new int[s];
    }

  public IntArray(int s, int inc)
    {
    this(s);
    incrementSize = inc;
    }

  private void resize( int s )
  {
  }

  /**
   * Copies only the first size elements, the ones placed by add, into an array of size + inc.
   */
  private void expand(int inc)
    {
    int nv[] = new int[size + inc];
    for (int i = 0; i < size; i++)
      nv[i] = v[i];
    v = nv;
    }

  private void expand()
    {
    expand(incrementSize);
    }

  /**
   * An index past capacity grows the array once by incrementSize before the write.
   */
  public void set(int offset, int element)
    {
    if (offset >= v.length)
      {
      System.err.println("Offset " + offset + " bigger than length " + v.length);
      expand();
      }
    v[offset] = element;
    }

  public int get(int offset)
    {
    return v[offset];
    }

  public void add(int element)
    {
    if (size >= v.length)
      {
      System.out.println("Offset " + size + " bigger than length " + v.length);
      expand();
      }
    v[size] = element;
    size++;
    }

  public int[] toArray()
    {
    int[] array = new int[size];
    for (int i = 0; i < size; i++)
      array[i] = v[i];
    return array;
    }

  public int size()
    {
    return size;
    }
  }

  /**
   * Runs Pass1 and Pass2 over separate readers of the same file, then writes the output; each
   * reader is closed and each progress step ended even when a pass throws.
   */
  public void allStages(String inFile, String outFile,Display display) throws Exception
    {
    long t1 = System.currentTimeMillis();

    Step step = new Step(display);
    
    step.beginStep("Processing classes and collecting statistics");
    
    AsciiFileReader f = new AsciiFileReader(inFile, bufferSize);
    try
      {
      Pass1 pass1 = new Pass1(f);
      pass1.doit();
      }
    finally
      {
      f.close();
      step.endStep();
      }

    step.beginStep("Converting");
    
    f = new AsciiFileReader(inFile, bufferSize);
    try
      {
      Pass2 pass2 = new Pass2(f);
      pass2.doit();
      }
    finally
      {
      f.close();
      step.endStep();
      }

    step.beginStep("Generating");
    try
      {
      generate(outFile);
      }
    finally
      {
      step.endStep();
      }
    
    }

  /**
   * Takes the input path then the output path; exits with status 1 on missing arguments or any
   * exception.
   */
  public static void main(String[] args)
    {
    if (args.length < 2)
      {
      System.err.println("Usage: LeakbotToORGHeapDumpConverter < file>");
      System.exit(1);
      }
    
    String inFile = args[0];
    String outFile = args[1];

    try
      {
      Display display = new CommandLineDisplay();
      LeakbotToORGHeapDumpConverter converter = new LeakbotToORGHeapDumpConverter();
      converter.allStages(inFile, outFile, display);
      }
    catch (Exception e)
      {
      e.printStackTrace();
      System.exit(1);
      }
    }

}
