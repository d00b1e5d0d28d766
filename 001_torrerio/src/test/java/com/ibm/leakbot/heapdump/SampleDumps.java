package com.ibm.leakbot.heapdump;

import com.ibm.jvm.svcdump.DumpImage;
import com.ibm.rational.pd.leak.heapdumpconverter.BinCat;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Small heap dumps in each input format, written by hand: every one holds a class Holder whose
 * instance refers to an array of further objects.
 */
public class SampleDumps {

  /** An ASCII HPROF heap dump. */
  public static final String HPROF = String.join("\n",
      "JAVA PROFILE 1.0.1, created Thu Dec 17 00:00:00 2026", "",
      "HEAP DUMP BEGIN (5 objects, 200 bytes) Thu Dec 17 00:00:01 2026",
      "ROOT 50000200 (kind=<thread>, id=200001, trace=10)",
      "ROOT 50000110 (kind=<system class>, name=java.lang.Object)",
      "CLS 50000110 (name=java.lang.Object, trace=1)",
      "CLS 50000120 (name=Holder, trace=1)", "\tstatic\tcache\t50000300",
      "OBJ 50000200 (sz=16, trace=10, class=Holder@50000120)", "\titems\t50000300",
      "ARR 50000300 (sz=24, trace=0, nelems=2, elem type=java.lang.Object@50000110)",
      "\t[0]\t50000310", "\t[1]\t50000320",
      "OBJ 50000310 (sz=8, trace=0, class=java.lang.Object@50000110)",
      "OBJ 50000320 (sz=8, trace=0, class=java.lang.Object@50000110)",
      "ARR 50000330 (sz=20, trace=0, nelems=4, elem type=char)", "HEAP DUMP END", "");

  /** An IBM text heap dump. */
  public static final String IBM_TEXT = String.join("\n",
      "// Version: J2RE 1.4.2 IBM build cxia32142",
      "0x00a10018 [16] class java/lang/Object",
      "0x00a10030 [24] class Holder", "\t0x00a10070",
      "0x00a10050 [24] Holder", "\t0x00a10070 0x00000000",
      "0x00a10070 [32] array of java/lang/Object", "\t0x00a10090 0x00a100b0",
      "0x00a10090 [16] java/lang/Object",
      "0x00a100b0 [40] char[]",
      "0x00a100d0 [40] primitive array", "// EOF:", "");

  public static File text(File f, String content) throws IOException {
    Files.writeString(f.toPath(), content);
    return f;
  }

  // ---- portable heap dump (version 6) ----

  private static DataOutputStream o;
  private static boolean w64, hashed;
  private static long last;

  private static void word(long v) throws IOException { if (w64) o.writeLong(v); else o.writeInt((int) v); }
  private static void num(int code, long v) throws IOException {
    if (code == 0) o.writeByte((int) v); else if (code == 1) o.writeShort((int) v); else if (code == 2) o.writeInt((int) v); else o.writeLong(v);
  }
  private static long gap(long addr) { long g = (addr - last) >> 2; last = addr; return g; }
  private static void hash16() throws IOException { if (hashed) o.writeShort(0x1234); }
  private static void refs(int rc, long from, long... refs) throws IOException { for (long r : refs) num(rc, (r - from) >> 2); }

  private static void cls(long addr, int gc, int rc, int size, long sup, String name, long... r) throws IOException {
    o.writeByte(6); o.writeByte(gc << 6 | rc << 4); num(gc, gap(addr)); o.writeInt(size); hash16();
    word(sup); o.writeUTF(name); o.writeInt(r.length); refs(rc, addr, r);
  }
  private static void medium(long addr, boolean shortGap, long cls, long... r) throws IOException {
    o.writeByte(0x40 | r.length << 3 | (shortGap ? 4 : 0)); long g = gap(addr);
    if (shortGap) o.writeShort((int) g); else o.writeByte((int) g);
    word(cls); hash16(); refs(0, addr, r);
  }
  private static void shortObj(long addr, int slot, long... r) throws IOException {
    o.writeByte(0x80 | slot << 5 | r.length << 3); o.writeByte((int) gap(addr)); hash16(); refs(0, addr, r);
  }

  /**
   * Classes Object, String, Holder, Class at base+0x1000.., then (base+) 0x2000 medium String
   * (2-byte gap) -> 0x2010 char[5]; 0x2030 short String (cache slot 0) -> 0x2040 Holder[3]
   * {0x2060, 0x2000}; 0x2060 long Holder, hashed and moved, hash 0x12345678, nine 2-byte refs
   * (the last to 0x3000, outside the dump); 0x2100 long int[3]; 0x2110 medium Object; 0x2118 short
   * Object (slot 1). With hashed set every record carries a 2-byte hash (0x1234, long ones their
   * own low half).
   */
  public static File phd(File f, boolean is64, boolean allHashed) throws IOException {
    w64 = is64; hashed = allHashed; last = 0;
    long b = is64 ? 0x7f0000000000L : 0;
    try (DataOutputStream out = new DataOutputStream(new FileOutputStream(f))) {
      o = out;
      o.writeUTF("portable heap dump"); o.writeInt(6); o.writeInt((w64 ? 1 : 0) | (hashed ? 2 : 0));
      o.writeByte(1); o.writeByte(4); o.writeUTF("test JVM 1.0"); o.writeByte(2); // header
      o.writeByte(2); // start of dump
      long OBJ = b + 0x1000, STR = b + 0x1020, HOLDER = b + 0x1040;
      cls(OBJ, 3, 0, 8, 0, "java/lang/Object");
      cls(STR, 0, 1, 16, OBJ, "java/lang/String", b + 0x2000);
      cls(HOLDER, 0, 0, 48, OBJ, "Holder");
      cls(b + 0x1060, 0, 0, 64, OBJ, "java/lang/Class");
      medium(b + 0x2000, true, STR, b + 0x2010);
      o.writeByte(0x20 | 1 << 2); o.writeByte((int) gap(b + 0x2010)); o.writeByte(5); hash16(); o.writeInt(9); // char[5]
      shortObj(b + 0x2030, 0, b + 0x2040);
      o.writeByte(8); o.writeByte(0); num(0, gap(b + 0x2040)); word(HOLDER); hash16(); // Holder[3]
      o.writeInt(2); refs(0, b + 0x2040, b + 0x2060, b + 0x2000); o.writeInt(3); o.writeInt(7);
      long h = b + 0x2060; // long object
      o.writeByte(4); o.writeByte(1 << 4 | 3); num(0, gap(h)); word(HOLDER);
      if (hashed) o.writeShort(0x5678); else o.writeInt(0x12345678);
      long[] r = { b + 0x2000, b + 0x2010, b + 0x2030, b + 0x2040, h, b + 0x2100, b + 0x2110, b + 0x2118, b + 0x3000 };
      o.writeInt(r.length); refs(1, h, r);
      o.writeByte(7); o.writeByte(6 << 5 | 3); o.writeByte((int) gap(b + 0x2100)); o.writeByte(3); // int[3]
      if (hashed) o.writeShort(0xf00d); else o.writeInt(0x0badf00d);
      o.writeInt(6);
      medium(b + 0x2110, false, OBJ);
      shortObj(b + 0x2118, 1);
      o.writeByte(3); // end of dump
    }
    return f;
  }

  // ---- profiling agent binary: heap.00 (header, ClassInfos), .01 (snapshot), .02 (moves, frees), .03 ----

  public static final int HOLDER = 0x100, ITEM = 0x200;

  private static void le(OutputStream o, long v, int bytes) throws IOException {
    for (int i = 0; i < bytes; i++) o.write((int) (v >>> (8 * i)));
  }
  private static void classInfo(OutputStream o, int cid, String name, int statics, int ifaces) throws IOException {
    o.write(81); le(o, cid, 4); le(o, name.length(), 2); o.write(name.getBytes("US-ASCII")); le(o, statics, 4); le(o, ifaces, 4);
  }
  // snapshot records: numbers big-endian, ids little-endian
  private static void classDump(DataOutputStream r, int cid, int iface, boolean pool, int staticRef) throws IOException {
    r.writeByte(32); le(r, cid, 4); for (int i = 0; i < 6; i++) le(r, i == 0 ? 0x10 : 0, 4);
    r.writeInt(16);
    if (iface != 0) le(r, iface, 4);
    if (pool) { r.writeShort(2); r.writeShort(1); r.writeByte(10); r.writeInt(42); r.writeShort(2); r.writeByte(2); le(r, ITEM, 4); }
    else r.writeShort(0);
    if (staticRef != 0) le(r, staticRef, 4);
  }
  private static void instance(DataOutputStream r, int oid, int cid, int... refs) throws IOException {
    r.writeByte(33); le(r, oid, 4); le(r, cid, 4); r.writeInt(4 * refs.length); for (int x : refs) le(r, x, 4);
  }
  private static void objArray(DataOutputStream r, int oid, int... elems) throws IOException {
    r.writeByte(34); le(r, oid, 4); r.writeInt(elems.length); le(r, ITEM, 4); for (int x : elems) le(r, x, 4);
  }
  private static void snapshot(OutputStream o, long time, ByteArrayOutputStream recs) throws IOException {
    o.write(80); le(o, time, 8); le(o, 4, 4); le(o, recs.size(), 4); recs.writeTo(o);
  }

  /**
   * Generation 0: Holder 0x1000 -> Item 0x1008, Item[] 0x1010 {0x1008, null}; char[5] 0x1018;
   * garbage Item 0x1020; roots T 0x1000, Y 0x1010, J 0x1018, Z Holder. Then moves 0x1000 -> 0x2000,
   * 0x1008 -> 0x2008 and a free of 0x1020; generation 1: Holder 0x2000, Items 0x2008 and 0x1028 in
   * the array; an EndGeneration (generation 2) and the end of the stream.
   */
  public static void agentBinary(File dir) throws IOException {
    try (OutputStream o = new FileOutputStream(new File(dir, "heap.00.trchoh"))) {
      o.write('o'); le(o, 6, 4); le(o, 44, 4); // version 6, Linux/x86 (little-endian)
      le(o, 0, 4); le(o, 4, 4); le(o, 8, 4); le(o, 1000, 4); le(o, 5, 8); le(o, 1700000000, 4); le(o, 1700000123, 4);
      classInfo(o, HOLDER, "Holder", 1, 1);
      classInfo(o, ITEM, "Item", 0, 0);
    }
    try (OutputStream o = new FileOutputStream(new File(dir, "heap.01.trchoh"))) {
      ByteArrayOutputStream b = new ByteArrayOutputStream(); DataOutputStream r = new DataOutputStream(b);
      classDump(r, HOLDER, 0x50, true, 0x1008);
      classDump(r, ITEM, 0, false, 0);
      instance(r, 0x1000, HOLDER, 0x1008, 0x1010, 0);
      instance(r, 0x1008, ITEM, 0);
      objArray(r, 0x1010, 0x1008, 0);
      r.writeByte(35); le(r, 0x1018, 4); r.writeInt(5); r.writeByte(5); // char[5]
      instance(r, 0x1020, ITEM);
      r.writeByte(6); le(r, 0x1000, 4); le(r, 0x77, 4);                  // thread block root
      r.writeByte(1); le(r, 0x1010, 4); le(r, 0xabc, 4);                 // JNI global root
      r.writeByte(3); le(r, 0x1018, 4); le(r, 0x77, 4); r.writeInt(2);   // Java frame root
      r.writeByte(5); le(r, HOLDER, 4);                                  // sticky class root
      snapshot(o, 100, b);
    }
    try (OutputStream o = new FileOutputStream(new File(dir, "heap.02.trchoh"))) {
      o.write(82); le(o, 2, 4); le(o, 0x1000, 4); le(o, 0x2000, 4); le(o, 0x1008, 4); le(o, 0x2008, 4);
      o.write(101); le(o, 1, 4); le(o, 0x1020, 4);
    }
    try (OutputStream o = new FileOutputStream(new File(dir, "heap.03.trchoh"))) {
      ByteArrayOutputStream b = new ByteArrayOutputStream(); DataOutputStream r = new DataOutputStream(b);
      classDump(r, HOLDER, 0x50, true, 0x1028);
      classDump(r, ITEM, 0, false, 0);
      instance(r, 0x2000, HOLDER, 0x2008, 0x1010, 0);
      instance(r, 0x2008, ITEM, 0);
      instance(r, 0x1028, ITEM, 0);
      objArray(r, 0x1010, 0x2008, 0x1028);
      r.writeByte(6); le(r, 0x2000, 4); le(r, 0x77, 4);
      snapshot(o, 200, b);
      o.write(77); le(o, 300, 8); // EndGeneration
      o.write(255);               // end of stream
    }
  }

  /** The four agent files joined into dir/all.trchoh, as BinCat joins them. */
  public static File agentBinaryJoined(File dir) throws IOException {
    agentBinary(dir);
    String[] files = new String[5];
    for (int i = 0; i < 4; i++) files[i] = new File(dir, "heap.0" + i + ".trchoh").getPath();
    files[4] = new File(dir, "all.trchoh").getPath();
    BinCat.main(files);
    return new File(files[4]);
  }

  // ---- SVC dump stand-in image ----

  private static DumpImage im;
  private static int strings, fieldArrays;

  private static int str(String s) throws IOException { int a = strings; im.putString(a, s); strings += s.length() + 1; return a; }
  private static int chunk(int at, int size, boolean live) { im.putInt(at, size | (live ? 1 : 0)); return at + 4; }
  private static int fields(Object... nameSigStaticOffset) throws IOException {
    int fa = fieldArrays; fieldArrays += 0x100;
    for (int i = 0; i < nameSigStaticOffset.length / 4; i++) {
      int fb = fa + 24 * i; String sig = (String) nameSigStaticOffset[4 * i + 1];
      im.putInt(fb + 4, str(sig)); im.putInt(fb + 8, str((String) nameSigStaticOffset[4 * i]));
      im.putShort(fb + 12, (Boolean) nameSigStaticOffset[4 * i + 2] ? 0x8 : 0);
      im.putShort(fb + 14, sig.charAt(0) == 'L' || sig.charAt(0) == '[' ? 2 : 0);
      im.putInt(fb + 20, (Integer) nameSigStaticOffset[4 * i + 3]);
    }
    return fa;
  }
  private static void classBlock(int cb, int classClass, String name, int superCb, int fa, int nFields, int size) throws IOException {
    im.putInt(cb, classClass); im.putInt(cb + 8 + 8, cb); im.putInt(cb + 8 + 60, str(name)); im.putInt(cb + 8 + 68, superCb);
    im.putInt(cb + 8 + 96, fa); im.putShort(cb + 8 + 136, size); im.putShort(cb + 8 + 140, nFields);
    im.addClass(cb);
  }

  /**
   * Main heap at 0x200000: class blocks Object 0x200004, Class 0x2000ec, demo/Node 0x2001d4,
   * ArchiveFileDynamicClassLoader 0x2002bc; a free chunk; Node 0x2003b4 (next -> 0x280004),
   * Node[2] 0x2003cc {0x2003b4, 0x300004}, char[3] 0x2003e4, loader 0x2003fc (cache 0x130000,
   * nodes -> the array). Node 0x280004 in the transient heap (next -> 0x300004), Node 0x300004 in
   * a thread-local cache. Node.head (static) -> 0x2003b4. The loader cache's bucket 3 leads to the
   * Node class block, bucket 50 to the first Node (not a class block).
   */
  public static File svcImage(File f) throws IOException {
    im = new DumpImage(); strings = 0x100000; fieldArrays = 0x110000;
    im.offset("Classjava_lang_Class", "instance_size", 136);
    im.offset("Classjava_lang_Class", "mirrored_data", 0);
    im.offset("MirroredClassData", "self", 8);
    im.offset("MirroredClassData", "mirrored_state", 4);
    im.offset("ClassCacheEntry", "cb", 4);
    im.offset("ClassLoaderShadow", "cache", 8);
    im.offset("ClassCacheTable", "utf8_bucket", 4);
    im.offset("methodblock", null, 64);
    int h = im.mh_heapbase = 0x200000;
    int cObject = chunk(h, 232, true), cClass = chunk(h += 232, 232, true), cNode = chunk(h += 232, 232, true), cLoader = chunk(h += 232, 232, true);
    chunk(h += 232, 16, false);
    int n1 = chunk(h += 16, 24, true), arr = chunk(h += 24, 24, true), chars = chunk(h += 24, 24, true), loader = chunk(h += 24, 24, true);
    im.mh_heaplimit = h + 24;
    int n2 = chunk(0x280000, 24, true);
    im.th_heapbase = 0x280000; im.th_heaplimit = 0x280018;
    int n3 = chunk(0x300000, 24, false);
    im.addTcb(0x300000, 0, 24);
    classBlock(cObject, cClass, "java/lang/Object", 0, 0, 0, 0);
    classBlock(cClass, cClass, "java/lang/Class", cObject, 0, 0, 216);
    classBlock(cNode, cClass, "demo/Node", cObject, fields("next", "Ldemo/Node;", false, 0, "value", "I", false, 4, "head", "Ldemo/Node;", true, 0x120000), 3, 8);
    classBlock(cLoader, cClass, "com/ibm/etools/archive/util/ArchiveFileDynamicClassLoader", cObject,
        fields("loaderCachePointer", "I", false, 0, "nodes", "[Ldemo/Node;", false, 4), 2, 8);
    im.putInt(0x120000, n1);
    im.putInt(n1, cNode); im.putInt(n1 + 8, n2); im.putInt(n1 + 12, 1);
    im.putInt(n2, cNode); im.putInt(n2 + 8, n3); im.putInt(n2 + 12, 2);
    im.putInt(n3, cNode); im.putInt(n3 + 12, 3);
    im.putInt(arr, cNode); im.putInt(arr + 4, 2); im.putInt(arr + 8, 2); im.putInt(arr + 12, n1); im.putInt(arr + 16, n3);
    im.putInt(chars + 4, 5); im.putInt(chars + 8, 3); im.putShort(chars + 12, 'a'); im.putShort(chars + 14, 'b'); im.putShort(chars + 16, 'c');
    im.putInt(loader, cLoader); im.putInt(loader + 8, 0x130000); im.putInt(loader + 12, arr);
    im.putInt(0x130000 + 8 + 4, 0x130100);
    im.putInt(0x130100 + 3 * 4, 0x130400); im.putInt(0x130400 + 4, cNode);
    im.putInt(0x130100 + 50 * 4, 0x130500); im.putInt(0x130500 + 4, n1);
    im.write(f.getPath());
    return f;
  }
}
