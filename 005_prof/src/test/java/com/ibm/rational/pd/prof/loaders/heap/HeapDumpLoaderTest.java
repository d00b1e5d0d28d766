/*
 * Tests HeapDumpLoader on two kinds of input. One is a file made by running the leakbot converter
 * on a small text heap; the others are hand-written ORG heap files. In those files each object's
 * raw reference word packs a first reference index above a five-bit count, and codes 31 and 30
 * mark an overflowing count and an object array. The assertions use the loaded ORGHeapDumpImpl's
 * object, size, class and reference queries, and the loader's main for error output.
 */
package com.ibm.rational.pd.prof.loaders.heap;

import static com.ibm.rational.pd.prof.TraceFixture.write;
import static org.junit.Assert.*;
import com.ibm.rational.pd.prof.models.heap.impl.ORGHeapDumpImpl;
import com.ibm.rational.pd.prof.models.heap.util.ORGRefIterator;
import java.io.File;
import java.util.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import torrerio.main.JavaMain;

public class HeapDumpLoaderTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  static final String LOADER = "com.ibm.rational.pd.prof.loaders.heap.HeapDumpLoader";

  /** Holder -> {Entry[], char[], int[]}, the Entry[] -> {Entry, Entry}; Holder is a thread root. */
  File convert() throws Exception {
    File lb = write(tmp.newFile("h.lb"), "j", "C 100 Holder", "C 200 Entry", "O 1000 16 100", "R 1000 4000 5000 5010",
        "A 4000 24 200", "S 4000 2000 2010", "O 2000 8 200", "O 2010 8 200", "P 5000 20 char", "P 5010 12 int", "T 1000 1", "G");
    File hd = new File(tmp.getRoot(), "h.hd");
    // Runs the converter as a program through JavaMain, with the input and output paths.
    JavaMain.run(new String[0], "com.ibm.rational.pd.leak.heapdumpconverter.LeakbotToORGHeapDumpConverter", lb.getPath(), hd.getPath());
    return hd;
  }

  /**
   * Objects: class Root 1, its instance 2 (raw 2: refs[0..1]), class Node 3, instances 4 (raw 65 =
   * 2<<5|1: refs[2]) and 5 (raw 127 = 3<<5|31: count 30 in refs[3], refs[4..33]), class Node[] 6,
   * instance 7 (raw 1118 = 34<<5|30: size 40 in refs[34], count 2 in refs[35], refs[36..37]).
   */
  ORGHeapDumpImpl sample() throws Exception {
    List<String> l = new ArrayList<String>(Arrays.asList(";v ORGhd 1.0", "h 3 4 1 0 38 1 3", "C 1000 O app/Root 1 16 16 1 0",
        "O 2000 2", "C 1100 O app/Node 2 24 48 3 0", "O 2100 65", "O 2200 127", "C 1200 A app/Node[] 1 0 0 6 0", "O 2300 1118"));
    // Holds reference words 0 to 37 in order: 4 5 for object 2; 5 for object 4; the count 30 and
    // thirty alternating 4s and 5s for object 5; then size 40, count 2, and 4 5 for object 7.
    StringBuilder refs = new StringBuilder("4 5 5 30");
    for (int i = 0; i < 30; i++)
      refs.append(i % 2 == 0 ? " 4" : " 5");
    String[] r = refs.append(" 40 2 4 5").toString().split(" ");
    // The 38 words are split into an R line of 32 and one of 6; the reference tests need
    // consecutive R lines to fill one array in order.
    l.add("R 32 " + String.join(" ", Arrays.copyOfRange(r, 0, 32)));
    l.add("R 6 " + String.join(" ", Arrays.copyOfRange(r, 32, 38)));
    // Each root line gives a count, then that many objects: J adds 2 and Z adds 4 and 7. The line
    // starting with a semicolon is skipped.
    l.addAll(Arrays.asList("J 1 2", "; a comment", "Z 2 4 7", "G"));
    return load(l.toArray(new String[0]));
  }

  ORGHeapDumpImpl load(String... lines) throws Exception {
    return (ORGHeapDumpImpl) HeapDumpLoader.loadHeap(write(tmp.newFile(), lines).getPath(), null);
  }

  static List<Integer> refs(ORGHeapDumpImpl hd, int obj) {
    List<Integer> l = new ArrayList<Integer>();
    for (ORGRefIterator it = hd.getObjectReferences(obj); it.hasNext();)
      l.add(it.nextValue());
    return l;
  }

  @Test
  public void loadsWhatTheLeakbotConverterWrites() throws Exception {
    File file = convert();
    assertEquals("nothing printed for a good file", "", JavaMain.run(new String[0], LOADER, file.getPath()));
    ORGHeapDumpImpl hd = (ORGHeapDumpImpl) HeapDumpLoader.loadHeap(file.getPath(), null);
    assertEquals("8 primitive array classes, Holder, Entry, Entry[]; 6 instances", 17, hd.getNumObjects());
    // The T line makes Holder a gc root, and it comes first in getGcRoots.
    int holder = hd.getGcRoots()[0];
    assertEquals("Holder", hd.getObjectClass(holder).getName());
    List<Integer> held = refs(hd, holder);
    assertEquals(3, held.size());
    // References keep the order of the R line: the Entry array first, then the char array.
    int array = held.get(0), chars = held.get(1);
    assertTrue(hd.isObjArrayObject(array));
    assertEquals(24, hd.getObjectSize(array));
    assertTrue(hd.isPrimArrayObject(chars));
    assertEquals(20, hd.getObjectSize(chars));
    assertEquals(Arrays.asList("Entry", "Entry"), Arrays.asList(refs(hd, array).stream().map(e -> hd.getObjectClass(e).getName()).toArray()));
  }

  @Test
  public void aMalformedLineIsReportedWithTheLineAndWhatIsMissing() throws Exception {
    File hd = write(tmp.newFile("bad.hd"), "h 1 0 0 0 0 0 0", "C 1000 O app/Root 1 16");
    String out = JavaMain.run(new String[0], LOADER, hd.getPath());
    // The C line has 5 values after the letter, where 8 are required, as in the C lines of sample.
    assertTrue(out, out.contains("Offending Line:\n   > C 1000 O app/Root 1 16"));
    assertTrue(out, out.contains("Malformed line; required 8 params"));
  }

  @Test
  public void rawRefHoldsTheFirstReferenceIndexAboveTheCountInTheLowFiveBits() throws Exception {
    ORGHeapDumpImpl hd = sample();
    // Object 2: raw 2 >> 5 gives index 0 and count 2, so refs[0..1] = 4, 5. Object 4: raw 65 gives
    // index 2 and count 1, so refs[2] = 5.
    assertEquals(Arrays.asList(4, 5), refs(hd, 2));
    assertEquals(Arrays.asList(5), refs(hd, 4));
    assertEquals("a class object's raw word 0: no references", 0, hd.getObjectNumRefs(1));
    assertEquals("app.Node", hd.getObjectClass(4).getPackage().getName() + "." + hd.getObjectClass(4).getName());
  }

  @Test
  public void overflowCode31TakesTheCountFromTheFirstReferenceWord() throws Exception {
    List<Integer> r = refs(sample(), 5);
    // Raw 127 gives index 3 with code 31, so the count 30 is read from refs[3]. The references are
    // refs[4..33], starting with 4 (i = 0) and ending with 5 (i = 29).
    assertEquals(30, r.size());
    assertEquals(Arrays.asList(4, 5, 4), r.subList(0, 3));
    assertEquals(Integer.valueOf(5), r.get(29));
  }

  @Test
  public void objectArrayCode30HasItsSizeThenItsCountBeforeTheReferences() throws Exception {
    ORGHeapDumpImpl hd = sample();
    assertTrue(hd.isObjArrayObject(7));
    // Raw 1118 gives index 34 with code 30: refs[34] = 40 is the size, refs[35] = 2 the count, and
    // refs[36..37] = 4, 5.
    assertEquals(40, hd.getObjectSize(7));
    assertEquals(Arrays.asList(4, 5), refs(hd, 7));
  }

  @Test
  public void rootLinesOfAnyRootKindAppendInFileOrder() throws Exception {
    assertArrayEquals(new int[] { 2, 4, 7 }, sample().getGcRoots());
  }

  @Test
  public void anObjectArrayAtReferenceIndexZeroKeepsItsSize() throws Exception {
    // the converter writes raw 30 when the array's S line comes before every other reference line
    ORGHeapDumpImpl hd = load("h 1 1 1 0 4 0 1", "C 1200 A app/Node[] 1 0 0 1 0", "O 2300 30", "R 4 40 2 1 1", "J 1 2");
    assertEquals(Arrays.asList(1, 1), refs(hd, 2));
    assertEquals(40, hd.getObjectSize(2));
  }

  @Test
  public void theHeaderArrayCountsAreReadInTheOrderTheConverterWritesThem() throws Exception {
    ORGHeapDumpImpl hd = (ORGHeapDumpImpl) HeapDumpLoader.loadHeap(convert().getPath(), null);
    // The converted heap has two primitive arrays (char and int) and one object array (Entry[]).
    assertEquals(2, hd.getNumPrimArrayObjects());
    assertEquals(1, hd.getNumObjArrayObjects());
  }
}
