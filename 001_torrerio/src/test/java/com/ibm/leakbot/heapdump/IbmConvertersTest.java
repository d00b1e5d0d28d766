/*
 * Runs each IBM converter's main in a child JVM, as a user would, and compares the whole Leakbot
 * file it writes with the expected text. The portable dumps come from SampleDumps.phd, once with
 * 4-byte ids and once with 8-byte ids and 2-byte hashes, so both id widths are covered. Both
 * converters must give identical output for the same dump.
 */
package com.ibm.leakbot.heapdump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import torrerio.main.JavaMain;

/**
 * IbmPhdHeapdumpToLeakbot and IBMHeapdumpToLeakbot2 as a user runs them: a portable heap dump (ids
 * of 4 and of 8 bytes) and an IBM text heap dump to the Leakbot text format.
 */
public class IbmConvertersTest {

  static final String[] NONE = {};

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** The Leakbot lines of SampleDumps.phd, with ids written as base + the given offset. */
  static String phdLines(String b) {
    // The prefix is pasted before each hex offset, so "" gives 1000 and "7f000000" gives
    // 7f0000001000, the 64-bit base 0x7f0000000000 plus 0x1000. The trailing "" makes the text end
    // in a newline after G, as the file must.
    return String.join("\n", "h", "C " + b + "1000 java/lang/Object", "C " + b + "1020 java/lang/String",
        "R " + b + "1020 " + b + "2000", "C " + b + "1040 Holder", "C " + b + "1060 java/lang/Class",
        "O " + b + "2000 28 " + b + "1020", "R " + b + "2000 " + b + "2010", "P " + b + "2010 22 char",
        "O " + b + "2030 28 " + b + "1020", "R " + b + "2030 " + b + "2040", "A " + b + "2040 20 " + b + "1040",
        "R " + b + "2040 " + b + "2060 " + b + "2000", "O " + b + "2060 60 " + b + "1040",
        "R " + b + "2060 " + b + "2000 " + b + "2010 " + b + "2030 " + b + "2040 " + b + "2060 " + b + "2100 " + b
            + "2110 " + b + "2118 " + b + "3000",
        "P " + b + "2100 24 int", "O " + b + "2110 20 " + b + "1000", "O " + b + "2118 20 " + b + "1000", "G", "");
  }

  String convert(String mainClass, File in) throws Exception {
    File out = new File(tmp.getRoot(), in.getName() + ".lb");
    // The child's printed output is the assertion message, so a failed conversion shows why the
    // output file is missing.
    String printed = JavaMain.run(NONE, mainClass, in.getPath(), out.getPath());
    assertTrue(printed, out.exists());
    return Files.readString(out.toPath());
  }

  @Test
  public void bothConvertersWritePortableDumpsWith4And8ByteIds() throws Exception {
    File d32 = SampleDumps.phd(tmp.newFile("d32.phd"), false, false);
    File d64 = SampleDumps.phd(tmp.newFile("d64.phd"), true, true); // 64-bit ids, 2-byte hashes
    for (Class<?> main : new Class<?>[] { IbmPhdHeapdumpToLeakbot.class, IBMHeapdumpToLeakbot2.class }) {
      assertEquals(main.getName(), phdLines(""), convert(main.getName(), d32));
      assertEquals(main.getName(), phdLines("7f000000"), convert(main.getName(), d64));
    }
  }

  @Test
  public void converter2ConvertsATextHeapdump() throws Exception {
    File txt = SampleDumps.text(tmp.newFile("ibm.txt"), SampleDumps.IBM_TEXT);
    // From IBM_TEXT, leading zeros drop from addresses, the null reference 0x00000000 on the
    // Holder line gives no id, and "primitive array" becomes type unknown.
    assertEquals(String.join("\n", "h", "C a10018 java/lang/Object", "C a10030 Holder", "R a10030 a10070",
        "O a10050 24 a10030", "R a10050 a10070", "A a10070 32 a10018", "R a10070 a10090 a100b0",
        "O a10090 16 a10018", "P a100b0 40 char", "P a100d0 40 unknown", "G", ""),
        convert(IBMHeapdumpToLeakbot2.class.getName(), txt));
  }
}
