/*
 * Checks that HeapDumpFormatDetector returns the expected format code for sample dumps written
 * into a temporary folder. The cases cover text, binary, gzip-wrapped, empty and missing files.
 */
package com.ibm.leakbot.heapdump.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ibm.leakbot.heapdump.SampleDumps;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import torrerio.main.JavaMain;

/**
 * HeapDumpFormatDetector tells the heap dump formats apart by their first bytes or first line.
 */
public class HeapDumpFormatDetectorTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Each call builds a new detector from the path, so no state carries over between checks.
   */
  static int format(File f) throws Exception {
    return new HeapDumpFormatDetector(f.getPath()).getFormat();
  }

  /**
   * Writes the given text into a new temporary file through SampleDumps and returns that file.
   */
  File text(String name, String content) throws Exception {
    return SampleDumps.text(tmp.newFile(name), content);
  }

  @Test
  public void tellsHprofTextIbmTextPortableAndSolarisApart() throws Exception {
    // The bundled two.hprof.txt resource is expected to come back as unknown, not as one of the
    // IBM formats.
    assertEquals(HeapDumpFormatDetector.UNKNOWN_HEAP_DUMP_FORMAT, format(new File(JavaMain.resource("/heapdump/two.hprof.txt"))));
    assertEquals(HeapDumpFormatDetector.IBM_HEAP_DUMP_TXT, format(text("ibm.txt", SampleDumps.IBM_TEXT)));
    // A first line in this form is also read as the IBM text format.
    assertEquals(HeapDumpFormatDetector.IBM_HEAP_DUMP_TXT, format(text("jdmpview.txt", "// jdmpview heapdump generated 2026\n")));
    assertEquals(HeapDumpFormatDetector.IBM_HEAP_DUMP_PHD, format(SampleDumps.phd(tmp.newFile("d.phd"), false, false)));
    assertEquals(HeapDumpFormatDetector.IBM_HEAP_DUMP_SOLARIS, format(text("sol.txt", "// Version: IBM J2RE 1.4.2 Solaris\n")));
  }

  @Test
  public void aGzNamedDumpIsReadThroughGzipAndAPlainOneAsItIs() throws Exception {
    File gz = tmp.newFile("d.phd.gz");
    // The try-with-resources closes the gzip stream, which writes its trailer before the detector
    // reads the file.
    try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(gz.toPath()))) {
      out.write(Files.readAllBytes(SampleDumps.phd(tmp.newFile("d.phd"), false, false).toPath()));
    }
    assertEquals(HeapDumpFormatDetector.IBM_HEAP_DUMP_PHD, format(gz));
    // This file carries a .gz name but holds plain text, and it is still detected as IBM text.
    assertEquals(HeapDumpFormatDetector.IBM_HEAP_DUMP_TXT, format(text("ibm.txt.gz", SampleDumps.IBM_TEXT)));
  }

  @Test
  public void emptyIsUnknownAndMissingIsAnError() throws Exception {
    // A zero-length file gives the unknown code rather than an exception.
    assertEquals(HeapDumpFormatDetector.UNKNOWN_HEAP_DUMP_FORMAT, format(tmp.newFile("empty")));
    try {
      format(new File(tmp.getRoot(), "missing.gz"));
      fail("a missing .gz is not retried as a plain file");
    } catch (FileNotFoundException e) {
    }
  }
}
