package com.ibm.rational.pd.leak.ui.wizards;

import static org.junit.Assert.*;

import com.ibm.leakbot.heapdump.SampleDumps;
import com.ibm.rational.pd.leak.ui.*;
import java.io.File;
import java.util.stream.Collectors;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.eclipse.hyades.models.hierarchy.HierarchyFactory;
import org.eclipse.hyades.models.hierarchy.TRCAgent;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.trace.TRCHeapDump;
import org.eclipse.hyades.models.trace.TRCProcess;
import org.eclipse.hyades.models.trace.TraceFactory;
import org.junit.Test;

/** The import heap dump wizard. */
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

  /**
   * A heap dump file in the XML trace format whose agent was imported before adds each of its new
   * heap dumps to that agent.
   */
  @Test
  public void newHeapDumpsOfAnImportedAgentAreAllAdded() throws Exception {
    String format = Messages.getString("ImportHeapDumpPage1.LEAKBOT_HEAPDUMP");
    for (int dumps : new int[] { 1, 3 }) {
      TRCAgent agent = HierarchyFactory.eINSTANCE.createTRCAgent();
      agent.setName("Java Profiling Agent");
      agent.setRuntimeId("xmlagent");
      TRCProcess process = TraceFactory.eINSTANCE.createTRCProcess();
      process.setPid(4999);
      process.setId("xmlprocess");
      agent.setProcess(process);
      for (int i = 1; i <= dumps; i++) {
        TRCHeapDump dump = TraceFactory.eINSTANCE.createTRCHeapDump();
        dump.setName("dump" + i);
        dump.setEntryTime(i);
        process.getHeapDumps().add(dump);
      }
      Resource resource = new XMIResourceImpl(URI.createFileURI(LeakHost.file("agent" + dumps + ".trcxmi", "").getPath()));
      resource.getContents().add(agent);
      resource.save(null);
      assertTrue(LeakHost.dialogs.toString(), LeakHost.importFile(new ImportHeapDumpWizard(), new File(resource.getURI().toFileString()), format, "Next >"));
    }
    TRCAgentProxy imported = LeakHost.agents().stream().filter(a -> "xmlagent".equals(a.getRuntimeId())).findFirst().get();
    assertEquals("dump1, dump2, dump3", LeakHost.dumps(imported).stream().map(TRCHeapDump::getName).collect(Collectors.joining(", ")));
  }
}
