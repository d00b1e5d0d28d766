/*
 * Decodes the sample dumps that SampleDumps writes and checks the text each record turns into.
 * phdRecords runs HeapdumpReader with a listener that only appends one hex string per callback, so
 * the list order is the callback order and tests pick records by position. agentLines reads one
 * generation of the joined agent file through BinaryFileReader, line by line until null. Both work
 * in the per-test temporary folder, and agentLines writes the joined file only on its first call
 * in a test, so later calls in that test reuse it.
 */
package com.ibm.leakbot.heapdump.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ibm.leakbot.heapdump.SampleDumps;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * How HeapdumpReader decodes portable heap dump records and how BinaryFileReader turns agent binary
 * records into Leakbot lines, on the dumps of SampleDumps.
 */
public class DumpRecordDecodingTest {

  /**
   * A fresh folder for each test method, which JUnit deletes afterwards, so dump files from one
   * test never reach another.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Hex without prefix or padding, the form the expected strings use; an int hash is widened to
   * long first, so a negative hash would print as sixteen digits.
   */
  static String hex(long v) {
    return Long.toHexString(v);
  }

  /**
   * Space-separated hex in brackets; an empty array gives "[]", as in the Holder class record with
   * no refs.
   */
  static String hex(long[] refs) {
    return Arrays.stream(refs).mapToObj(Long::toHexString).collect(Collectors.joining(" ", "[", "]"));
  }

  /** The records of a portable heap dump, one string each. */
  List<String> phdRecords(boolean is64, boolean hashed) throws Exception {
    List<String> got = new ArrayList<>();
    // is64 and hashed pick the id width and the per-record hash, as the expected strings of the
    // flag test show.
    File f = SampleDumps.phd(new File(tmp.getRoot(), "d.phd"), is64, hashed);
    new HeapdumpReader(f.getPath()).parse(new PortableHeapDumpListener() {
      public void objectDump(long id, long classId, int flags, int hash, long[] refs) {
        // Every rendered form puts the record's address in field 1, which the address test relies
        // on when it splits each line.
        got.add("object " + hex(id) + " " + hex(classId) + " flags " + flags + " hash " + hex(hash) + " " + hex(refs));
      }
      public void objectArrayDump(long id, long classId, int flags, int hash, long[] refs) {
        got.add("array " + hex(id) + " " + hex(classId) + " flags " + flags + " hash " + hex(hash) + " " + hex(refs));
      }
      public void classDump(long id, long sup, String name, int size, int flags, int hash, long[] refs) {
        // Class lines leave out flags and hash, so only object, array and primitive lines show the
        // hash in the flag test.
        got.add("class " + hex(id) + " " + name + " super " + hex(sup) + " size " + size + " " + hex(refs));
      }
      public void primitiveArrayDump(long id, int type, int length, int flags, int hash) {
        got.add("primitive " + hex(id) + " type " + type + " length " + length + " flags " + flags + " hash " + hex(hash));
      }
    });
    return got;
  }

  @Test
  public void phdRecordAddressesAreWordGapsFromTheRecordBeforeAndRefsGapsFromTheRecord() throws Exception {
    // Each address is checked in order, because a gap read against the wrong base would shift
    // every later id; e.g. the array at 2040 has refs 2060 and 2000, gaps of +0x20 and -0x40 from
    // its own address.
    List<String> records = phdRecords(false, false), ids = new ArrayList<>();
    for (String r : records) ids.add(r.split(" ")[1]);
    assertEquals(Arrays.asList("1000", "1020", "1040", "1060", "2000", "2010", "2030", "2040", "2060", "2100", "2110", "2118"), ids);
    // object array: a forward and a backward (negative) reference gap
    assertEquals("array 2040 1040 flags 0 hash 0 [2060 2000]", records.get(7));
  }

  @Test
  public void shortPhdObjectsTakeTheirClassFromTheCacheSlotsMediumObjectsFill() throws Exception {
    // The class of a short record is never written in it: 2030 gets 1020 from the slot that 2000
    // filled, and 2118 gets 1000 from the slot that 2110 filled.
    List<String> r = phdRecords(false, false);
    assertEquals("object 2000 1020 flags 0 hash 0 [2010]", r.get(4)); // medium: fills slot 0
    assertEquals("object 2030 1020 flags 0 hash 0 [2040]", r.get(6)); // short, slot 0
    assertEquals("object 2110 1000 flags 0 hash 0 []", r.get(10));    // medium: fills slot 1
    assertEquals("object 2118 1000 flags 0 hash 0 []", r.get(11));    // short, slot 1
  }

  @Test
  public void longPhdRecordsCarryHashedMovedFlagsAnIntHashAndCountedRefs() throws Exception {
    List<String> r = phdRecords(false, false);
    // The nine refs include the record itself (2060) and 3000, an address no record has, so
    // references reach the listener whether or not they resolve.
    assertEquals("object 2060 1040 flags 3 hash 12345678 [2000 2010 2030 2040 2060 2100 2110 2118 3000]", r.get(8));
    assertEquals("primitive 2100 type 6 length 3 flags 3 hash badf00d", r.get(9));
    // The short primitive form has no flags or hash, so both come out as 0.
    assertEquals("primitive 2010 type 1 length 5 flags 0 hash 0", r.get(5)); // the short form
    assertEquals("class 1020 java/lang/String super 1000 size 16 [2000]", r.get(1));
  }

  @Test
  public void phdFlagsGive8ByteIdsAndA2ByteHashOnEveryRecord() throws Exception {
    // With both flags set, ids keep all 8 bytes and object and primitive records carry a 2-byte
    // hash.
    List<String> r = phdRecords(true, true);
    assertEquals("class 7f0000001040 Holder super 7f0000001000 size 48 []", r.get(2));
    assertEquals("object 7f0000002000 7f0000001020 flags 0 hash 1234 [7f0000002010]", r.get(4));
    assertEquals("object 7f0000002060 7f0000001040 flags 3 hash 5678 [7f0000002000 7f0000002010 7f0000002030 "
        + "7f0000002040 7f0000002060 7f0000002100 7f0000002110 7f0000002118 7f0000003000]", r.get(8));
    assertEquals("primitive 7f0000002100 type 6 length 3 flags 3 hash f00d", r.get(9));
  }

  /** The Leakbot lines BinaryFileReader gives for one generation (-1: all). */
  List<String> agentLines(int generation) throws Exception {
    // One joined file serves every generation; the exists check stops a second call in the same
    // test from writing it again.
    File all = new File(tmp.getRoot(), "all.trchoh");
    if (!all.exists()) SampleDumps.agentBinaryJoined(tmp.getRoot());
    // The generation picks which part of the file the reader yields: -1 yields all of it, and a
    // number past the last yields only the "j" header.
    BinaryFileReader reader = new BinaryFileReader(generation);
    reader.open(all.getPath());
    List<String> lines = new ArrayList<>();
    for (String line; (line = reader.readLine()) != null;) lines.add(line);
    reader.close();
    return lines;
  }

  /**
   * Expected generation 0 after the "j" header: classes, objects with sizes and classes, refs,
   * arrays, roots, ending with "G".
   */
  static final List<String> SNAPSHOT_1 = Arrays.asList("C 100 Holder", "Q 100 1008", "C 200 Item", "O 1000 12 100",
      "R 1000 1008 1010", "O 1008 4 200", "A 1010 8 200", "S 1010 1008", "P 1018 10 char", "O 1020 0 200",
      "T 1000 77", "Y 1010", "J 1018 77 2", "Z 100", "G");

  @Test
  public void agentSnapshotRecordsBecomeLeakbotLinesWithoutNullRefs() throws Exception {
    List<String> want = new ArrayList<>(Arrays.asList("j"));
    want.addAll(SNAPSHOT_1);
    assertEquals(want, agentLines(0));
  }

  @Test
  public void agentMovesComeFirstInTheirGenerationAndFreesGiveNoLine() throws Exception {
    List<String> gen1 = agentLines(1);
    assertEquals(Arrays.asList("j", "V 1000 2000", "V 1008 2008", "C 100 Holder"), gen1.subList(0, 4));
    assertEquals(Arrays.asList("S 1010 2008 1028", "T 2000 77", "G"), gen1.subList(gen1.size() - 3, gen1.size()));
    // Object 1020 is freed before generation 1, and neither a line for the free nor a reference to
    // it appears.
    assertFalse(gen1.toString(), gen1.toString().contains("1020"));
  }

  @Test
  public void agentGenerationsEndAtEachSnapshotAndEndGenerationEvent() throws Exception {
    List<String> gen1 = agentLines(1), want = new ArrayList<>(Arrays.asList("j"));
    want.addAll(SNAPSHOT_1);
    // Generation -1 is the concatenation: generation 0, then generation 1 without its own "j"
    // header.
    want.addAll(gen1.subList(1, gen1.size()));
    want.add("G"); // the EndGeneration event
    assertEquals(want, agentLines(-1));
    // Generation 2 holds no records yet still yields its "G" end marker.
    assertEquals(Arrays.asList("j", "G"), agentLines(2));
    assertEquals(Arrays.asList("j"), agentLines(3)); // past the last generation: just the header
  }
}
