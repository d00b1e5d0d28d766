package com.ibm.rational.pd.leak.ui.wizards;

import static org.junit.Assert.*;

import com.ibm.leakbot.heapdump.SampleDumps;
import com.ibm.rational.pd.leak.ui.*;
import java.io.File;
import java.util.stream.Collectors;
import org.eclipse.hyades.models.trace.TRCHeapDump;
import org.junit.Test;

/** L6, the import heap dump wizard. */
public class ImportHeapDumpWizardTest {

  /**
   * Each file is imported, abbreviated, in the format chosen, as a process of the monitor named
   * with a profiling agent and its heap dump: an HPROF text file (a file of processes), an IBM text
   * dump (the files of a process). Finish waits for a file to be chosen.
   */
  @Test
  public void heapDumpFilesBecomeProcessesOfTheMonitor() throws Exception {
    String abbreviated = Messages.getString("ImportHeapDumpWizard.STR_ABBREVIATE");
    File hprof = LeakHost.file("one.hprof.txt", SampleDumps.HPROF), ibm = LeakHost.file("dump.jvm", SampleDumps.IBM_TEXT); // names the filters show
    assertTrue(LeakHost.importFile(new ImportHeapDumpWizard(), hprof, Messages.getString("ImportHeapDumpPage1.SUN_JVM_HEAPDUMP"), abbreviated, "Next >"));
    assertTrue(LeakHost.importFile(new ImportHeapDumpWizard(), ibm, Messages.getString("ImportHeapDumpPage1.IBM_JVM_HEAPDUMP"), abbreviated, "Next >"));
    assertEquals("[DefaultMonitor/Imported: " + hprof + ", DefaultMonitor/Imported: " + ibm + "]", LeakHost.agents().stream()
        .map(a -> a.getProcessProxy().getNode().getMonitor().getName() + "/" + a.getProcessProxy().getNode().getName() + ": "
            + LeakHost.dumps(a).stream().map(TRCHeapDump::getName).collect(Collectors.joining(", ")))
        .toList().toString());
  }
}
