/*
 * Runs three dump tools as separate programs through JavaMain.run or runIn and checks what they
 * print and write. Each test gets a fresh TemporaryFolder for the image that SampleDumps.svcImage
 * writes and for any output, so no files are shared between tests. The converter and loader cache
 * tests compare whole texts exactly. The heapdump test checks only patterns, because the dump's
 * name and counts change from run to run.
 */
package com.ibm.jvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.leakbot.heapdump.SampleDumps;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import torrerio.main.JavaMain;

/**
 * The IBM JVM dump tools as a user runs them: over the stand-in SVC dump image (SampleDumps.svcImage)
 * and, for HeapdumpTest, through the stand-in dump call of the running JVM.
 */
public class DumpToolsTest {

  /**
   * An empty JVM option list, passed when a tool needs no system properties.
   */
  static final String[] NONE = {};

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void svcConverterWritesTheHeapOfTheDump() throws Exception {
    File img = SampleDumps.svcImage(tmp.newFile("small.img"));
    File out = new File(tmp.getRoot(), "out.lb");
    // The converter takes the image path and then the output path; printed is the text
    // JavaMain.run returns for the run.
    String printed = JavaMain.run(NONE, "com.ibm.leakbot.heapdump.SVCHeapdumpToLeakbot", img.getPath(), out.getPath());
    // Passing printed as the message shows the whole tool output when the marker is missing.
    assertTrue(printed, printed.contains("|- Pass 3: references"));
    // class blocks are no objects; Node.head is the static ref; the free chunk is skipped
    assertEquals(String.join("\n", "i", "C 2000ec java/lang/Class", "C 2001d4 demo/Node",
        "C 2002bc com/ibm/etools/archive/util/ArchiveFileDynamicClassLoader", "O 2003b4 8 2001d4",
        "A 2003cc 24 2001d4", "P 2003e4 24 char", "O 2003fc 8 2002bc", "O 280004 8 2001d4", "O 300004 8 2001d4",
        "R 2003b4 280004", "Q 2001d4 2003b4", "S 2003cc 2003b4 300004", "R 2003fc 2003cc", "R 280004 300004", "G", ""),
        Files.readString(out.toPath()));
  }

  @Test
  public void loaderCacheWalksTheCacheBucketsOfEachLoader() throws Exception {
    File img = SampleDumps.svcImage(tmp.newFile("small.img"));
    String printed = JavaMain.run(NONE, "com.ibm.jvm.svcdump.examples.LoaderCache", img.getPath());
    // The trailing empty element means the output must end with a newline and have no extra lines;
    // the leading spaces of each line are checked too.
    assertEquals(String.join("\n", "found object at 2003fc points to 1245184", " which points to 130100",
        "    this then points to 130400", "         which then points to 2001d4",
        "    this then points to 130500", "         which then points to 2003b4 is a NOT classblock ", ""), printed);
  }

  @Test
  public void heapdumpTestPrintsTheDumpItTakesInTheWorkingDirectory() throws Exception {
    File dir = tmp.getRoot();
    // The tool runs with the folder as working directory and as java.io.tmpdir, so files it puts
    // in either place stay inside the folder.
    String printed = JavaMain.runIn(dir, new String[] { "-Djava.io.tmpdir=" + dir }, "com.ibm.jvm.findroots.HeapdumpTest");
    // Only the shape of the dump name is checked: eight digits, six digits, then one or more
    // digits.
    assertTrue(printed, printed.matches("(?s)found dump file \\./heapdump\\.\\d{8}\\.\\d{6}\\.\\d+\\.phd\nnow do the print to .*"));
    // The file to read is named on the second printed line.
    Matcher m = Pattern.compile("now do the print to (\\S+)").matcher(printed);
    assertTrue(printed, m.find());
    String text = Files.readString(new File(m.group(1)).toPath());
    assertTrue(text, text.contains(" java/lang/Thread super ") && text.contains("\nobject 0x"));
    // The summary line must be the last line of the file, and both array counts must be zero.
    assertTrue(text, text.matches("(?s).*\\n\\d+ classes, \\d+ objects, 0 object arrays, 0 primitive arrays\\n"));
  }
}
