/*
 * Runs the import program in a child JVM through JavaMain, as a user would, and inspects the trace
 * XML it produces. toFile adds an -out option and reads the written file back; toSocket adds a
 * -port option naming a local server socket and gathers everything the program sends before it
 * closes the connection. with() puts either option before the input path, which stays last. Each
 * sample dump is written by SampleDumps into the per-test folder, and every case runs once to a
 * file and once to a socket so the two outputs can be compared whole.
 */
package com.ibm.rational.pd.leak.heapdumpconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.leakbot.heapdump.SampleDumps;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import torrerio.main.JavaMain;

/**
 * The import program (Invoker) as a user runs it: each heap dump format to trace XML, in a file
 * and over a socket; the SVC heap-dump definition, a path with an ampersand in it; the -orgHD conversion;
 * a run without an input file.
 */
public class InvokerTest {

  /**
   * The child JVM is given the class name, not the class.
   */
  static final String INVOKER = Invoker.class.getName();
  /**
   * No -D properties for the child.
   */
  static final String[] NONE = {};

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  String path(String name) {
    return new File(tmp.getRoot(), name).getPath();
  }

  /** args with option put before the last one, the input file */
  static String[] with(String option, String[] args) {
    // Trace: {"-hprof", "-xml", "-pid=4242", in} becomes {"-hprof", "-xml", "-pid=4242", option,
    // in}; args must not be empty, or args.length - 1 is -1 and indexing throws.
    String[] all = Arrays.copyOf(args, args.length + 1);
    all[args.length] = args[args.length - 1];
    all[args.length - 1] = option;
    return all;
  }

  String toFile(String... args) throws Exception {
    File out = new File(tmp.getRoot(), "out.xml");
    // The printed output only serves as the failure message when no file was written.
    String printed = JavaMain.run(NONE, INVOKER, with("-out=" + out, args));
    assertTrue(printed, out.exists());
    return Files.readString(out.toPath());
  }

  /**
   * The converters connect to this machine's own host name, so the server listens on all local
   * addresses (loopback included).
   */
  String toSocket(String... args) throws Exception {
    // Port 0 lets the system pick a free port, which getLocalPort then passes to the child.
    try (ServerSocket server = new ServerSocket(0)) {
      // accept runs on another thread because run blocks until the child exits; readAllBytes
      // returns once the child closes the connection.
      CompletableFuture<String> received = CompletableFuture.supplyAsync(() -> {
        try (Socket s = server.accept()) {
          return new String(s.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
          // The Supplier may not throw checked exceptions, so the IOException is wrapped.
          throw new UncheckedIOException(e);
        }
      });
      JavaMain.run(NONE, INVOKER, with("-port=" + server.getLocalPort(), args));
      // A 60-second limit keeps a child that never connects from hanging the test; a timeout
      // throws and fails it.
      return received.get(60, TimeUnit.SECONDS);
    }
  }

  @Test
  public void importWritesOneTraceEventALineToAFileAndToASocket() throws Exception {
    SampleDumps.text(new File(path("dump.hprof.txt")), SampleDumps.HPROF);
    SampleDumps.text(new File(path("ibm.txt")), SampleDumps.IBM_TEXT);
    SampleDumps.phd(new File(path("dump.phd")), false, false);
    SampleDumps.agentBinary(tmp.getRoot());
    // format, input, then lines the trace must hold (ids are the dump's, shifted right by 3)
    String[][] cases = {
        { "-hprof", path("dump.hprof.txt"), "<option key=\"HEAP_FILE_TYPE\" value=\"hprof\" />", "HeapProgress 1",
            "<classDef threadIdRef=\"0\" name=\"Holder\" sourceName=\"\" classId=\"167772196\" time=\"0\"/>",
            "<objAlloc threadIdRef=\"0\" time=\"0\" objId=\"167772224\" classIdRef=\"167772196\" isArray=\"0\" size=\"16\" firstSeenIndex=\"1\"/>",
            "<objReference ownerObjIdRef=\"167772256\" targetObjIdRef=\"167772260\" objArrayIndex=\"1\" classId=\"167772194\" heapDumpIdRef=\"1\"/>",
            "<gcRoot objIdRef=\"167772224\" type=\"THREAD_BLOCK\" heapDumpIdRef=\"1\"  />" },
        { "-ibm", path("ibm.txt"), "<option key=\"HEAP_FILE_TYPE\" value=\"ibm\" />",
            "<classDef threadIdRef=\"0\" name=\"Holder\" sourceName=\"\" classId=\"1318918\" time=\"0\"/>",
            "<objAlloc threadIdRef=\"0\" time=\"0\" objId=\"1318922\" classIdRef=\"1318918\" isArray=\"0\" size=\"24\" firstSeenIndex=\"1\"/>",
            "<objReference ownerObjIdRef=\"1318926\" targetObjIdRef=\"1318934\" objArrayIndex=\"1\" classId=\"1318915\" heapDumpIdRef=\"1\"/>",
            "<gcRoot objIdRef=\"1318922\" type=\"JAVA_FRAME\" heapDumpIdRef=\"1\" />" },
        { "-ibm", path("dump.phd"), "<option key=\"HEAP_FILE_TYPE\" value=\"ibm\" />",
            "<classDef threadIdRef=\"0\" name=\"Holder\" sourceName=\"\" classId=\"520\" time=\"0\"/>",
            "<objAlloc threadIdRef=\"0\" time=\"0\" objId=\"1036\" classIdRef=\"520\" isArray=\"0\" size=\"60\" firstSeenIndex=\"1\"/>",
            "<objReference ownerObjIdRef=\"1032\" targetObjIdRef=\"1036\" fieldIdRef=\"0\" heapDumpIdRef=\"1\"/>",
            "<gcRoot objIdRef=\"1030\" type=\"JAVA_FRAME\" heapDumpIdRef=\"1\" />" },
        { "-optHeap", path("heap.01.trchoh"), "<option key=\"HEAP_FILE_TYPE\" value=\"optHeap\" />", "HeapProgress 1",
            "<heapDumpDef heapDumpId=\"1\" time=\"1700000123\" name=\"" + path("heap.01.trchoh") + "\" basetime=\"0\"/>",
            "<classDef threadIdRef=\"0\" name=\"Holder\" sourceName=\"\" classId=\"32\" time=\"0\"/>",
            "<objAlloc threadIdRef=\"0\" time=\"0\" objId=\"512\" classIdRef=\"32\" isArray=\"0\" size=\"12\" firstSeenIndex=\"1\"/>",
            "<objReference ownerObjIdRef=\"514\" targetObjIdRef=\"513\" objArrayIndex=\"0\" classId=\"0\" heapDumpIdRef=\"1\"/>",
            "<gcRoot objIdRef=\"514\" type=\"JNI_GLOBAL\"  heapDumpIdRef=\"1\" />" },
    };
    // c[0] is the format option, c[1] the input, and every later entry is one line the trace must
    // hold.
    for (String[] c : cases) {
      String xml = toFile(c[0], "-xml", "-pid=4242", c[1]);
      String where = c[0] + " " + c[1] + ":\n" + xml;
      assertTrue(where, xml.startsWith("<?xml version=\"1.0\"?>\n<TRACE>\n<node "));
      assertTrue(where, xml.contains("\" pid=\"4242\" "));
      assertTrue(where, xml.endsWith("<traceEnd time=\"0\"/>\n<agentDestroy agentIdRef=\"null\" time=\"0\"/>\n</TRACE>\n"));
      // Every line is a tag or a HeapProgress counter, so no stray output gets into the trace.
      for (String line : xml.split("\n"))
        assertTrue(where, line.startsWith("<") || line.matches("HeapProgress \\d+"));
      for (int i = 2; i < c.length; i++)
        assertTrue(c[i] + " in " + where, xml.contains(c[i] + "\n"));
      // The socket stream must equal the file byte for byte.
      assertEquals(c[0] + " " + c[1], xml, toSocket(c[0], "-xml", "-pid=4242", c[1]));
    }
  }

  @Test
  public void ibmImportGivesAPrimitiveArrayItsPrimitiveClass() throws Exception {
    SampleDumps.text(new File(path("ibm.txt")), SampleDumps.IBM_TEXT);
    String xml = toFile("-ibm", "-xml", path("ibm.txt"));
    // 0x00a100b0 [40] char[]: char is class 2
    assertTrue(xml, xml.contains("objId=\"1318934\" classIdRef=\"2\" isArray=\"1\" size=\"40\""));
  }

  @Test
  public void svcImportDefinesTheHeapDumpAfterTheTraceHeader() throws Exception {
    String img = SampleDumps.svcImage(new File(path("small.img"))).getPath();
    String out = toFile("-svc", "-xml", img);
    assertTrue(out, out.contains("<option key=\"HEAP_FILE_TYPE\" value=\"svc\" />\n"));
    // The heap dump is defined with the image path as its name.
    assertTrue(out, out.contains("<heapDumpDef heapDumpId=\"1\" time=\"0\" name=\"" + img + "\" basetime=\"0\"/>\n"));
  }

  @Test
  public void theHeapDumpPathIsAnXmlAttributeValue() throws Exception {
    // A folder name with an ampersand, which must come out escaped as &amp; in the name attribute.
    new File(path("R&D")).mkdir();
    String img = SampleDumps.svcImage(new File(path("R&D/small.img"))).getPath();
    String out = toFile("-svc", "-xml", img);
    assertTrue(out, out.contains(" name=\"" + img.replace("&", "&amp;") + "\" "));
  }

  @Test
  public void orgHdWritesTheOrgHeapDumpOfALeakbotFile() throws Exception {
    // The trailing empty string ends the file with a newline after "G".
    File lb = SampleDumps.text(new File(path("in.lb")), String.join("\n", "j", "C 50000110 java.lang.Object",
        "C 50000120 Holder", "O 50000200 16 50000120", "R 50000200 50000310", "O 50000310 8 50000110",
        "T 50000200 200001", "G", ""));
    // -orgHD takes the input after -file and the output path last, so with() is not used here.
    JavaMain.run(NONE, INVOKER, "-orgHD", "-file", lb.getPath(), path("out.hd"));
    String hd = Files.readString(new File(path("out.hd")).toPath());
    assertTrue(hd, hd.startsWith(";v ORGhd 1.0\nh "));
    assertTrue(hd, hd.contains("\nC 50000120 O Holder ") && hd.contains("\nO 50000200 "));
    assertTrue(hd, hd.endsWith("\nG\n"));
  }

  @Test
  public void withoutAnInputFileTheImportStopsWithItsMessage() throws Exception {
    String printed = JavaMain.run(NONE, INVOKER, "-hprof", "-xml");
    // The trimmed output is exactly the message, so nothing else is printed before the program
    // stops.
    assertEquals("Could not parse arguments, exiting", printed.trim());
  }
}
