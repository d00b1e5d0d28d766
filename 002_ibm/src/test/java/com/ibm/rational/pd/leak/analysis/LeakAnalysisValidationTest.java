/*
 * Builds small hierarchy models in memory (an agent, its proxy, configuration options, a process
 * and two heap dumps) and checks how the import helpers and LeakAnalysis judge them. The options
 * HEAP_FILE_TYPE and HEAP_FILE_SOURCE pick the helper class. The tests then check file existence,
 * the list of files handed to analysis, and the error code each failure carries.
 */
package com.ibm.rational.pd.leak.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import org.eclipse.hyades.models.hierarchy.impl.TRCAgentImpl;
import org.eclipse.hyades.models.hierarchy.impl.TRCAgentProxyImpl;
import org.eclipse.hyades.models.hierarchy.impl.TRCConfigurationImpl;
import org.eclipse.hyades.models.hierarchy.impl.TRCOptionImpl;
import org.eclipse.hyades.models.trace.TRCHeapDump;
import org.eclipse.hyades.models.trace.impl.TRCHeapDumpImpl;
import org.eclipse.hyades.models.trace.impl.TRCProcessImpl;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Before analysing, the leak analysis checks that the imported heap dump files exist; each failure
 * carries a code of LeakAnalysisConstants.
 */
public class LeakAnalysisValidationTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** Two heap dumps, named name1 and name2, of one agent whose configuration holds options (key, value, ...). */
  static TRCHeapDump[] dumps(String name1, String name2, String... options) {
    // Both directions of each link are set by hand: agent and proxy, agent and process, and each
    // dump and the process.
    TRCAgentImpl agent = new TRCAgentImpl();
    TRCAgentProxyImpl proxy = new TRCAgentProxyImpl();
    agent.setAgentProxy(proxy);
    proxy.setAgent(agent);
    TRCConfigurationImpl config = new TRCConfigurationImpl();
    proxy.getConfigurations().add(config);
    // Options come in key, value pairs, so an odd count fails with an index error on the last key.
    for (int i = 0; i < options.length; i += 2) {
      TRCOptionImpl option = new TRCOptionImpl();
      option.setKey(options[i]);
      option.setValue(options[i + 1]);
      config.getOptions().add(option);
    }
    TRCProcessImpl process = new TRCProcessImpl();
    process.setAgent(agent);
    agent.setProcess(process);
    TRCHeapDump[] dumps = new TRCHeapDump[2];
    for (int i = 0; i < 2; i++) {
      TRCHeapDumpImpl dump = new TRCHeapDumpImpl();
      // Dump IDs are 1 and 2, in the order name1, name2.
      dump.setId(i + 1);
      dump.setName(i == 0 ? name1 : name2);
      dump.setProcess(process);
      process.getHeapDumps().add(dump);
      dumps[i] = dump;
    }
    return dumps;
  }

  static IImportHeapDumpFile imported(String type, String name1, String name2) {
    // Imported dumps carry the given type with the source IMPORT.
    TRCHeapDump[] d = dumps(name1, name2, "HEAP_FILE_TYPE", type, "HEAP_FILE_SOURCE", "IMPORT");
    return LeakAnalysisHeapDumpFileFactory.createImportHeapDumpFile(d[0], d[1]);
  }

  String file(String name) throws Exception {
    return tmp.newFile(name).getPath();
  }

  /**
   * Returns the code of the validation exception. fail() throws an AssertionError, which this
   * catch does not take, so a call that passes validation fails the test.
   */
  static int code(IImportHeapDumpFile files) {
    try {
      files.validateExistenceOfImportedHeapDumpFiles();
      fail();
    } catch (LeakAnalysisValidationException e) {
      return e.getCode();
    }
    return -1;
  }

  @Test
  public void importedDumpFilesThatExistPassInModelOrder() throws Exception {
    String a = file("a.txt"), b = file("b.txt");
    IImportHeapDumpFile files = imported("ibm", " " + b + " ", a); // names are trimmed
    assertTrue(files instanceof LeakAnalysisIBMHeapDumpFile);
    assertTrue(files.validateExistenceOfImportedHeapDumpFiles());
    // The analysis list keeps model order, name1 before name2, so b comes before a rather than in
    // name order.
    assertEquals(Arrays.asList(b, a), files.getListOfFilesForAnalysis());
  }

  @Test
  public void aMissingImportedFileIsFileNotExists() throws Exception {
    // The second name points to a file that is never created.
    IImportHeapDumpFile files = imported("hprof", file("dump.hprof"), new File(tmp.getRoot(), "gone.hprof").getPath());
    assertTrue(files instanceof LeakAnalysisHprofHeapDumpFile);
    assertEquals(LeakAnalysisConstants.FILE_NOT_EXISTS, code(files));
  }

  // ---- agent dumps (optHeap): "<prefix>.NN.trchoh", header NN = 00 ----

  @Test
  public void agentDumpsAreListedWithTheirHeaderAndTheMoveFilesBetween() throws Exception {
    String p = new File(tmp.getRoot(), "heap").getPath();
    file("heap.00.trchoh");
    // Only heap.00, heap.02 and heap.08 exist on disk.
    IImportHeapDumpFile files = imported("optHeap", file("heap.02.trchoh"), file("heap.08.trchoh"));
    assertTrue(files.validateExistenceOfImportedHeapDumpFiles()); // move files are not checked
    // Expected list under the shared prefix: the header 00 first, then 02, then the files 03, 05
    // and 07 between, and 08 last.
    assertEquals(Arrays.asList(p + ".00.trchoh", p + ".02.trchoh", p + ".03.trchoh", p + ".05.trchoh", p + ".07.trchoh",
        p + ".08.trchoh"), files.getListOfFilesForAnalysis());
  }

  @Test
  public void agentDumpsWithoutTheirHeaderAreFileNotExists() throws Exception {
    // Here heap.00.trchoh is never created, so validation fails even though both named files
    // exist.
    assertEquals(LeakAnalysisConstants.FILE_NOT_EXISTS, code(imported("optHeap", file("heap.01.trchoh"), file("heap.03.trchoh"))));
  }

  @Test
  public void anAgentDumpNumberThatIsNotTwoDigitsIsCode5() throws Exception {
    file("heap.00.trchoh");
    // The number 0a is not two digits, and the failure code differs from the one for a missing
    // file.
    assertEquals(LeakAnalysisConstants.MOVES_AND_FREES_FILE_INDEX_WRONG,
        code(imported("optHeap", file("heap.0a.trchoh"), file("heap.03.trchoh"))));
  }

  // ---- LeakAnalysis refuses to start without a known source and type ----

  static int analysisCode(TRCHeapDump[] d) throws Exception {
    try {
      // Each test here expects this call to end in a validation exception, whose code is returned.
      new LeakAnalysis(d[0], d[1], 0.2, Locale.ROOT).analyzeLeak(null);
      fail();
    } catch (LeakAnalysisValidationException e) {
      return e.getCode();
    }
    return -1;
  }

  @Test
  public void withoutAHeapFileSourceTheAnalysisFailsWithCode8() throws Exception {
    // Only the type option is given; there is no HEAP_FILE_SOURCE.
    assertEquals(LeakAnalysisConstants.HEAPDUMP_SOURCE_NOT_DEFINED, analysisCode(dumps(file("a"), file("b"), "HEAP_FILE_TYPE", "ibm")));
  }

  @Test
  public void anUnknownHeapFileTypeFailsWithCode10() throws Exception {
    // IBM in upper case is not taken as a known type, while the lower-case ibm is accepted by the
    // import tests above.
    assertEquals(LeakAnalysisConstants.HEAP_DUMP_TYPE_NOT_DEFINED,
        analysisCode(dumps(file("a"), file("b"), "HEAP_FILE_TYPE", "IBM", "HEAP_FILE_SOURCE", "IMPORT")));
  }
}
