package torrerio.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.leakbot.heapdump.util.Parser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import torrerio.entities.JArrayClass;
import torrerio.entities.JClass;
import torrerio.entities.JObject;
import torrerio.main.JavaMain;
import torrerio.main.Torrerio;
import torrerio.models.GenerationModel;
import torrerio.models.TreeModel;

/**
 * Each reader that EventSource picks by a trace's first byte loads a small file made for it.
 *
 * A load runs in a child JVM of its own (Torrerio keeps the loaded trace in statics), headless:
 * Torrerio starts with LEAKBOT set and no trace, so it registers its models and makes the
 * EventSource and a NoGUIWorkspace; then, as File > Open and Load do, the EventSource opens the
 * trace (the reader is picked here) and loads it to its end. {@link #main} prints what the
 * program's models then hold. The leak analysis, which reshapes the graph, is not run.
 */
public class TraceReadersTest {

  /**
   * LEAKBOT selects the headless workspace. Leakbot mode drops primitive arrays from the text
   * snapshots unless KEEP_PRIMS is set; keep them so that every record of a file is counted.
   */
  static final String[] HEADLESS = { "-DLEAKBOT=text", "-DKEEP_PRIMS" };

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** A load that never ends fails its test instead of stopping the build. */
  @Rule
  public Timeout timeout = Timeout.seconds(120);

  // ---- one load per reader ---------------------------------------------------------------------

  @Test
  public void jLoadsTwoHprofSnapshots() throws Exception {
    Map<String, String> loaded = load(JavaMain.resource("/traces/leak.trc"));
    assertEquals("HPROFTransceiver", loaded.get("reader"));
    assertEquals("[Entry, LeakyHolder, Main, Other, Value, java.lang.Object]", loaded.get("classes"));
    assertEquals("{Entry=12, LeakyHolder=1, Main=1, Other=1, Value=12}", loaded.get("instances"));
    assertEquals("27", loaded.get("refs"));
    assertEquals("{thread=1}", loaded.get("roots"));
    assertEquals("2", loaded.get("generations"));
  }

  @Test
  public void hLoadsIbmSnapshotsWithArraysAndRoots() throws Exception {
    Map<String, String> loaded = load(JavaMain.resource("/traces/ibm.trc"));
    assertEquals("IBMTransceiver", loaded.get("reader"));
    assertEquals("[Holder, java.lang.Object]", loaded.get("classes"));
    assertEquals("{Holder=1, [[Integer=1, [[Ljava.lang.Object;=1, java.lang.Object=2}", loaded.get("instances"));
    assertEquals("4", loaded.get("refs"));
    assertEquals("{javaStack=1, thread=1}", loaded.get("roots"));
    assertEquals("2", loaded.get("generations"));
  }

  @Test
  public void iLoadsSvcSnapshotsLikeJ() throws Exception {
    Map<String, String> loaded = load(JavaMain.resource("/traces/svc.trc"));
    assertEquals("SVCTransceiver", loaded.get("reader"));
    assertEquals("[Cache, java.lang.Object]", loaded.get("classes"));
    assertEquals("{Cache=1, [[Char=1, java.lang.Object=2}", loaded.get("instances"));
    assertEquals("2", loaded.get("refs"));
    assertEquals("{javaStack=1, jniGlobal=1, jniLocal=1, monitor=1, nativeStack=1, unknown=1}", loaded.get("roots"));
    assertEquals("2", loaded.get("generations"));
  }

  @Test
  public void sLoadsASummarizedSnapshot() throws Exception {
    Map<String, String> loaded = load(JavaMain.resource("/traces/summarized.trc"));
    assertEquals("SummarizedHeapsnapshotTransceiver", loaded.get("reader"));
    assertEquals("[Holder, java.lang.Object]", loaded.get("classes"));
    assertEquals("{Holder=1, _Unknown=1, java.lang.Object=1}", loaded.get("instances"));
    assertEquals("2", loaded.get("summarized"));
    assertEquals("2", loaded.get("refs"));
    assertEquals("{synthetic=1, thread=1}", loaded.get("roots"));
    assertEquals("2", loaded.get("generations"));
  }

  /** ascii.trc starts with "#c Holder 24": EventSource swallows the '#'. */
  @Test
  public void anyOtherFirstByteLoadsAnAsciiMethodTrace() throws Exception {
    Map<String, String> loaded = load(JavaMain.resource("/traces/ascii.trc"));
    assertEquals("AsciiTransceiver", loaded.get("reader"));
    assertEquals("[Holder, Item]", loaded.get("classes"));
    assertEquals("{Holder=1, Item=2}", loaded.get("instances"));
    assertEquals("2", loaded.get("refs"));
    assertEquals("3", loaded.get("invocations"));
    assertEquals("2", loaded.get("generations"));
  }

  @Test
  public void oLoadsJvmpiSnapshotsInTwoPasses() throws Exception {
    File trace = tmp.newFile("snapshots.trc");
    try (OutputStream out = new FileOutputStream(trace)) {
      writeJvmpiSnapshots(new DataOutputStream(out));
    }
    Map<String, String> loaded = load(trace.getPath());
    assertEquals("TwoPassOutOfProcessBinaryLoader", loaded.get("reader"));
    assertJvmpiSnapshotsLoaded(loaded);
  }

  @Test
  public void gzippedOLoadsJvmpiSnapshotsInOnePass() throws Exception {
    File trace = tmp.newFile("snapshots.trc.gz");
    try (OutputStream out = new GZIPOutputStream(new FileOutputStream(trace))) {
      writeJvmpiSnapshots(new DataOutputStream(out));
    }
    Map<String, String> loaded = load(trace.getPath());
    assertEquals("OnePassOutOfProcessBinaryLoader", loaded.get("reader"));
    assertJvmpiSnapshotsLoaded(loaded);
  }

  @Test
  public void bLoadsABinaryHeapTrace() throws Exception {
    File trace = tmp.newFile("heap.trc");
    try (OutputStream out = new FileOutputStream(trace)) {
      writeBufferTrace(new DataOutputStream(out));
    }
    Map<String, String> loaded = load(trace.getPath());
    assertEquals("BufferTransceiver", loaded.get("reader"));
    assertEquals("[Holder, Item]", loaded.get("classes"));
    assertEquals("{Holder=1, Item=1, [[LItem;=1}", loaded.get("instances"));
    assertEquals("3", loaded.get("refs"));
    assertEquals("{jniGlobal=1}", loaded.get("roots"));
    assertEquals("1", loaded.get("generations"));
  }

  /** The Item of the first generation is not listed again, so the Holder's reference to it is dropped. */
  @Test
  public void referenceToAnObjectOfAnEarlierGenerationIsDropped() throws Exception {
    String generation = "j\nC 10 java.lang.Object\nC 20 Holder\nC 40 Item\nO 1 24 20\n";
    Map<String, String> loaded = load(textTrace("fwd.trc",
        generation + "O 2 16 40\nR 1 2\nT 1 1\nG\n" + generation + "R 1 2\nT 1 1\nG\n"));
    assertEquals("{Holder=1, Item=1}", loaded.get("instances"));
    assertEquals("0", loaded.get("refs"));
  }

  /** "rr" moves ids 5 and 6 down to 4 and 5: no Item is lost, so the calls find both. */
  @Test
  public void overlappingRangeRenameKeepsEveryObject() throws Exception {
    Map<String, String> loaded = load(textTrace("rr.trc", "#c Holder 24\nc Item 16\nn 5 Item\nn 6 Item\n"
        + "n 1 Holder 5 6\nrr 5 5 7 4\ne 1 0 10 1 Holder run\ne 1 1 20 4 Item get\nl 1 1 30\n"
        + "e 1 1 40 5 Item get\nl 1 1 50\nl 1 0 60\nu 70 new generation\n"));
    assertEquals("{Holder=1, Item=2}", loaded.get("instances"));
    assertEquals("3", loaded.get("invocations"));
  }

  /** A snapshot whose record is of no known kind is given up, and loading goes on after its last byte. */
  @Test
  public void theEventsAfterACorruptSnapshotAreReadInTheirOwnByteOrder() throws Exception {
    File trace = tmp.newFile("corrupt.trc");
    try (DataOutputStream out = new DataOutputStream(new FileOutputStream(trace))) {
      out.writeByte('o');
      for (int v : new int[] { 4, 44, 4, 1, 2 }) le32(out, v); // as writeJvmpiSnapshots: 4 events
      classInfo(out, HOLDER, "Holder", 1);
      classInfo(out, ITEM, "Item", 0);
      out.writeByte(80); // BeginGeneration: one record of kind 99 and its 3 bytes
      for (int v : new int[] { 10, 4, 4 }) le32(out, v);
      out.writeBytes("\143bad");
      snapshot(out, 30, 0x1004);
      out.writeByte(255);
    }
    String out = JavaMain.run(HEADLESS, TraceReadersTest.class.getName(), trace.getPath());
    assertTrue(out, out.contains("LOADED instances={Holder=1, Item=2, [[LItem;=1}\n"));
    assertTrue(out, out.contains("LOADED generations=1\n"));
  }

  String textTrace(String name, String text) throws IOException {
    File trace = tmp.newFile(name);
    try (OutputStream out = new FileOutputStream(trace)) {
      out.write(text.getBytes("US-ASCII"));
    }
    return trace.getPath();
  }

  static void assertJvmpiSnapshotsLoaded(Map<String, String> loaded) {
    assertEquals("[Holder, Item]", loaded.get("classes"));
    assertEquals("{Holder=1, Item=2, [[LItem;=1}", loaded.get("instances"));
    assertEquals("5", loaded.get("refs"));
    assertEquals("{jniGlobal=1, thread=1}", loaded.get("roots"));
    // two snapshots, each ending a generation, and the EndGeneration event between them
    assertEquals("3", loaded.get("generations"));
  }

  // ---- rules the text readers rest on ----------------------------------------------------------

  @Test
  public void hprofIdsAreHexAndThreadsDecimal() throws Exception {
    AbstractHPROFStyleTransceiver j = new HPROFTransceiver("j", new ByteArrayInputStream(new byte[0]));
    AbstractHPROFStyleTransceiver.StatefulParser p = record(j, "O 1f 40 a");
    assertEquals(0x1f, j.parseOID(p));
    p.advanceToNextToken();
    assertEquals(0xa, j.parseCID(p));
    p = record(j, "T 1f 12");
    assertEquals(0x1f, j.parseOID(p));
    assertEquals(12, j.parseTID(p));
  }

  /** Sizes are decimal; 'h' takes the object (16) and array (12) headers off them, 'j' does not. */
  @Test
  public void ibmSizesDropTheObjectAndArrayHeaders() throws Exception {
    AbstractHPROFStyleTransceiver h = new IBMTransceiver("h", new ByteArrayInputStream(new byte[0]));
    AbstractHPROFStyleTransceiver j = new HPROFTransceiver("j", new ByteArrayInputStream(new byte[0]));
    assertEquals(24, h.parseInstanceSize(afterId(h, "O 1 40 a")));
    assertEquals(32, h.parsePrimitiveArraySize(afterId(h, "P 2 44 int")));
    assertEquals(32, h.parseObjectArraySize(afterId(h, "A 3 44 a")));
    assertEquals(40, j.parseInstanceSize(afterId(j, "O 1 40 a")));
    assertEquals(44, j.parsePrimitiveArraySize(afterId(j, "P 2 44 int")));
    assertEquals(44, j.parseObjectArraySize(afterId(j, "A 3 44 a")));
  }

  // ---- Parser, which splits every text record ----------------------------------------------

  @Test
  public void parserSplitsOnRunsOfWhitespace() throws Exception {
    Parser p = new Parser();
    p.parse("  R\t1f  20 \t21 ");
    assertEquals(4, p.breakCount());
    assertEquals('R', p.getChar(0));
    assertEquals("20", p.getString(2));
    assertEquals("21", p.getString(3));
  }

  @Test
  public void hexAboveIntMaxKeepsItsBits() throws Exception {
    Parser p = new Parser();
    p.parse("O ffffff00");
    assertEquals(0xffffff00, p.getHex(1));
    assertEquals(0xffffff00L, p.getLongHex(1));
  }

  @Test
  public void getCharPastTheEndThrowsBadBreak() throws Exception {
    Parser p = new Parser();
    p.parse("G");
    try {
      p.getChar(1);
      fail("no token 1 in \"G\"");
    } catch (Parser.BadBreak expected) {
    }
  }

  @Test
  public void digitsAfterSkippedCharactersAndHexWith0x() throws Exception {
    Parser p = new Parser();
    p.parse("x [16] 0x00a10018,");
    assertEquals(16, p.getDecimal(1, 1));
    assertEquals(0xa10018, p.getHexWith0x(2));
  }

  static AbstractHPROFStyleTransceiver.StatefulParser record(AbstractHPROFStyleTransceiver t, String line)
      throws Exception {
    AbstractHPROFStyleTransceiver.StatefulParser p = t.new StatefulParser();
    p.parse(line);
    p.getChar();
    return p;
  }

  /** The parser of a record, past its code and its id. */
  static AbstractHPROFStyleTransceiver.StatefulParser afterId(AbstractHPROFStyleTransceiver t, String line)
      throws Exception {
    AbstractHPROFStyleTransceiver.StatefulParser p = record(t, line);
    p.advanceToNextToken();
    return p;
  }

  // ---- binary traces, written as the readers parse them ------------------------------------------

  static final int HOLDER = 0x100, ITEM = 0x200;

  /**
   * An 'o' trace: two JVMPI heap snapshots of a Holder that points to an Item and to an Item
   * array, with an EndGeneration event between them; the second adds an Item to the array. The
   * header and the events outside the snapshots are little-endian; inside a snapshot the U4 and
   * U2 fields are in network order, while ids and pointers stay in host order.
   */
  static void writeJvmpiSnapshots(DataOutputStream out) throws IOException {
    out.writeByte('o');
    le32(out, 4);  // version: a JVMPI trace with 32-bit timestamps
    le32(out, 44); // platform: Linux/x86, little-endian
    le32(out, 5);  // events
    le32(out, 1);  // max threads
    le32(out, 2);  // max classes
    classInfo(out, HOLDER, "Holder", 1);
    classInfo(out, ITEM, "Item", 0);
    snapshot(out, 10, 0);
    out.writeByte(77); // EndGeneration
    le32(out, 20);
    snapshot(out, 30, 0x1004);
    out.writeByte(255); // end of the stream
    out.flush();
  }

  static void classInfo(DataOutputStream out, int cid, String name, int numStaticRefs) throws IOException {
    out.writeByte(81);
    le32(out, cid);
    le16(out, name.length());
    out.writeBytes(name);
    le32(out, numStaticRefs);
    le32(out, 0); // interfaces
  }

  /** A snapshot of Holder 0x1001 -> Item 0x1002, Holder -> array 0x1003 -> {0x1002, newItem}. */
  static void snapshot(DataOutputStream out, int time, int newItem) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream r = new DataOutputStream(bytes);
    classDump(r, HOLDER, 16, 0x1002); // the static field refers to Item 0x1002
    classDump(r, ITEM, 8);
    instance(r, 0x1001, HOLDER, 0x1002, 0x1003);
    instance(r, 0x1002, ITEM);
    if (newItem != 0) {
      instance(r, newItem, ITEM);
    }
    r.writeByte(34); // object array
    le32(r, 0x1003);
    r.writeInt(2);
    le32(r, ITEM);
    le32(r, 0x1002);
    le32(r, newItem);
    r.writeByte(6); // thread root
    le32(r, 0x1001);
    le32(r, 1);
    r.writeByte(1); // JNI global root
    le32(r, 0x1003);
    le32(r, 0);
    r.flush();
    out.writeByte(80); // BeginGeneration
    le32(out, time);
    le32(out, 4); // pointer size
    le32(out, bytes.size());
    bytes.writeTo(out);
  }

  static void classDump(DataOutputStream r, int cid, int instanceSize, int... staticRefs) throws IOException {
    r.writeByte(32);
    le32(r, cid);
    for (int i = 0; i < 6; i++) {
      le32(r, 0); // super class, loader, signers, protection domain, two reserved
    }
    r.writeInt(instanceSize);
    r.writeShort(0); // constant pool
    for (int ref : staticRefs) {
      le32(r, ref);
    }
  }

  static void instance(DataOutputStream r, int oid, int cid, int... refs) throws IOException {
    r.writeByte(33);
    le32(r, oid);
    le32(r, cid);
    r.writeInt(4 * refs.length);
    for (int ref : refs) {
      le32(r, ref);
    }
  }

  /**
   * A 'b' trace (version 2, little-endian): classes Holder and Item, a Holder, an Item and an Item
   * array, their references, a static and a JNI root, one generation, end of trace.
   */
  static void writeBufferTrace(DataOutputStream out) throws IOException {
    out.writeByte('b');
    le32(out, 2);  // version
    le32(out, 44); // platform: Linux/x86
    le32(out, 13); // events
    le32(out, 1);  // max threads
    le32(out, 2);  // max classes
    int time = 1;
    for (Object[] c : new Object[][] { { 1, 100, "Holder", 24 }, { 2, 200, "Item", 16 } }) {
      out.writeByte(4); // ClassDefine: cid, class object
      le32(out, time++);
      le16(out, (Integer) c[0]);
      le32(out, (Integer) c[1]);
      out.writeByte(1); // ClassLoad: cid, size, name, no methods, no fields
      le32(out, time++);
      le16(out, (Integer) c[0]);
      le16(out, (Integer) c[3]);
      le16(out, ((String) c[2]).length());
      out.writeBytes((String) c[2]);
      out.writeByte(0);
      le16(out, 0);
    }
    for (int[] o : new int[][] { { 1001, 1 }, { 1002, 2 } }) {
      out.writeByte(20); // ObjectDefined
      le32(out, time++);
      le32(out, o[0]);
      le16(out, o[1]);
    }
    out.writeByte(5); // ArrayClassDefine: an Item[2]
    le32(out, time++);
    le32(out, 1003);
    le16(out, 2);
    le32(out, 2);
    out.writeByte(25); // ObjectRefs, ended by -1
    le32(out, 1001);
    le32(out, 1003);
    le32(out, -1);
    out.writeByte(26); // ArrayRefs: count, then the elements
    le32(out, 1003);
    le32(out, 2);
    le32(out, 1002);
    le32(out, -1);
    out.writeByte(76); // static root: the class's references, ended by -1
    le16(out, 1);
    le32(out, 1002);
    le32(out, -1);
    out.writeByte(75); // JNI global root
    le32(out, 1001);
    out.writeByte(77); // Generation
    le32(out, time++);
    out.writeByte(100); // TraceEnd
    le32(out, 0xdead);
    le32(out, 0xdead);
    out.flush();
  }

  /**
   * A 'b' trace (version 2, little-endian) of a class Counter with an int field count and a
   * method bump, a Counter, thread 0, and two nested calls of bump on the Counter, each with the
   * field values at enter and at exit: the outer call sees count 1 then 2, the inner 2 and 2.
   */
  public static void writeFieldValuesTrace(DataOutputStream out) throws IOException {
    out.writeByte('b');
    for (int v : new int[] { 2, 44, 13, 1, 1 }) le32(out, v); // version, Linux/x86, events, threads, classes
    out.writeByte(4); // ClassDefine: time, cid, class object
    le32(out, 1);
    le16(out, 1);
    le32(out, 100);
    out.writeByte(1); // ClassLoad: time, cid, size, name, methods (a byte), fields (16 bits)
    le32(out, 2);
    le16(out, 1);
    le16(out, 12);
    str(out, "Counter");
    out.writeByte(1);
    str(out, "bump");
    str(out, "()V");
    le16(out, 1);
    str(out, "count");
    str(out, "I");
    out.writeByte(20); // ObjectDefined: the Counter 1001
    le32(out, 3);
    le32(out, 1001);
    le16(out, 1);
    out.writeByte(10); // ThreadDefine: time, tid, the thread's object (made of class 1), name
    le32(out, 4);
    out.writeByte(0);
    le32(out, 1002);
    le16(out, 1);
    str(out, "main");
    bump(out, 5);
    fieldValues(out, 104, 6, 1); // at enter
    bump(out, 7);
    fieldValues(out, 104, 8, 2);
    fieldValues(out, 107, 9, 2); // at exit, kept for the leave that follows
    leave(out, 10);
    fieldValues(out, 107, 11, 2);
    leave(out, 12);
    out.writeByte(100); // TraceEnd
    le32(out, 0xdead);
    le32(out, 0xdead);
    out.flush();
  }

  /** JavaMethodEnter: time, tid, cid, mid (a byte), oid, a 16-bit word. */
  static void bump(DataOutputStream out, int time) throws IOException {
    out.writeByte(30);
    le32(out, time);
    out.writeByte(0);
    le16(out, 1);
    out.writeByte(0);
    le32(out, 1001);
    le16(out, 0);
  }

  /** A field values event: time, cid, oid, tid, mid, the number of values, then each as 'I' and an int. */
  static void fieldValues(DataOutputStream out, int event, int time, int count) throws IOException {
    out.writeByte(event);
    le32(out, time);
    le16(out, 1);
    le32(out, 1001);
    out.writeByte(0);
    le16(out, 0);
    le16(out, 1);
    out.writeByte('I');
    le32(out, count);
  }

  /** JavaMethodLeave: time, tid, four ints. */
  static void leave(DataOutputStream out, int time) throws IOException {
    out.writeByte(31);
    le32(out, time);
    out.writeByte(0);
    for (int i = 0; i < 4; i++) le32(out, 0);
  }

  static void str(DataOutputStream out, String s) throws IOException {
    le16(out, s.length());
    out.writeBytes(s);
  }

  static void le32(DataOutputStream out, int v) throws IOException {
    out.writeInt(Integer.reverseBytes(v));
  }

  static void le16(DataOutputStream out, int v) throws IOException {
    out.writeShort(Short.reverseBytes((short) v));
  }

  // ---- the child JVM ---------------------------------------------------------------------------

  /** What the readers print when a record or a stream is not as they expect. */
  static final String[] COMPLAINTS = { "Warning", "Error", "Exception", "Garbage event", "unexpected line",
      "Corrupted", "bogus", "DOH" };

  /**
   * Loads the trace in a child JVM and returns the facts its {@link #main} printed; the readers
   * must not have complained on the way.
   */
  static Map<String, String> load(String trace) throws Exception {
    String out = JavaMain.run(HEADLESS, TraceReadersTest.class.getName(), trace);
    Map<String, String> facts = new HashMap<String, String>();
    for (String line : out.split("\n")) {
      if (line.startsWith("LOADED ")) {
        int eq = line.indexOf('=');
        facts.put(line.substring(7, eq), line.substring(eq + 1).trim());
      }
    }
    assertTrue(out, facts.containsKey("reader"));
    for (String complaint : COMPLAINTS) {
      assertFalse(out, out.contains(complaint));
    }
    return facts;
  }

  /**
   * Starts Torrerio without a trace (it reports its usage, as it does in any LEAKBOT mode without
   * one), opens and loads the trace, and prints what got loaded, one "LOADED key=value" line each:
   * the reader; the classes; the instances per class; the references; the roots per kind and the
   * generations that the GenerationModel recorded; the invocations of the TreeModel; the objects
   * that the summarized reader folded into their owners.
   */
  public static void main(String[] args) throws Exception {
    Torrerio.main(new String[0]);
    Torrerio.eventSource().openTraceFile(args[0]);
    Torrerio.eventSource().loadTraceFile();
    GenerationModel generations = (GenerationModel) Torrerio.getComponent("torrerio.models.GenerationModel");
    TreeModel tree = (TreeModel) Torrerio.getComponent("torrerio.models.TreeModel");
    TreeSet<String> classes = new TreeSet<String>();
    for (Enumeration e = JClass.all(); e.hasMoreElements();) {
      JClass c = (JClass) e.nextElement();
      // arrays are counted with the instances; _Unknown and the root attachers' <... Storage>
      // classes exist before any trace is read
      if (!(c instanceof JArrayClass) && c != JClass.unknown && !c.name().startsWith("<")) {
        classes.add(c.name());
      }
    }
    TreeMap<String, Integer> instances = new TreeMap<String, Integer>();
    TreeMap<String, Integer> roots = new TreeMap<String, Integer>();
    int refs = 0;
    for (Enumeration e = JObject.all(); e.hasMoreElements();) {
      JObject o = (JObject) e.nextElement();
      if (!o.isClassObject()) {
        instances.merge(o.instanceOf().name(), 1, Integer::sum);
      }
      for (int i = 0; i < o.numRefs(); i++) {
        if (o.ref(i) != null) {
          refs++;
        }
      }
      count(roots, "javaStack", generations.isJavaStackRoot(o) != null);
      count(roots, "jniLocal", generations.isJNILocalRoot(o) != null);
      count(roots, "jniGlobal", generations.isJNIGlobalRoot(o));
      count(roots, "unknown", generations.isUnknownRoot(o));
      count(roots, "monitor", generations.isMonitorRoot(o));
      count(roots, "stickyClass", generations.isStickyClassRoot(o));
      count(roots, "thread", generations.isThreadRoot(o) != null);
      count(roots, "synthetic", generations.isSyntheticRoot(o));
      count(roots, "nativeStack", generations.isNativeStackRoot(o) != null);
    }
    System.out.println("LOADED reader=" + Torrerio.eventSource().transceiver().getClass().getSimpleName());
    System.out.println("LOADED classes=" + classes);
    System.out.println("LOADED instances=" + instances);
    System.out.println("LOADED refs=" + refs);
    System.out.println("LOADED roots=" + roots);
    System.out.println("LOADED generations=" + generations.numberOfGenerations());
    System.out.println("LOADED invocations=" + tree.all().size());
    System.out.println("LOADED summarized=" + JObject.numberOfSummarizedObjects());
    System.exit(0);
  }

  static void count(Map<String, Integer> counts, String key, boolean is) {
    if (is) {
      counts.merge(key, 1, Integer::sum);
    }
  }
}
