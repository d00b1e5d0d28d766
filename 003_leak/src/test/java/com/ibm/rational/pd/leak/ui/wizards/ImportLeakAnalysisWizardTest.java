package com.ibm.rational.pd.leak.ui.wizards;

import static org.junit.Assert.*;

import com.ibm.rational.pd.leak.ui.LeakHost;
import com.ibm.rational.pd.leak.views.actions.internal.LeakTraceUtil;
import java.io.File;
import java.util.*;
import java.util.List;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.hierarchy.impl.TRCAgentProxyImpl;
import org.junit.Test;

/** The import leak analysis wizard. */
public class ImportLeakAnalysisWizardTest {

  /**
   * A saved leak analysis (a process's agents and their process proxy, as XMI) is imported into
   * the monitor named, under the import node: the profiling agent with its heap dumps, and the leak
   * candidates agent whose analysis compares them. A file that is no saved analysis is refused.
   */
  @Test
  public void aSavedAnalysisIsImportedWithItsHeapDumps() throws Exception {
    TRCAgentProxy agent = LeakHost.agent(2, false);
    LeakHost.regions(agent);
    List<EObject> saved = new ArrayList<>();
    agent.getProcessProxy().getAgentProxies().forEach(p -> saved.add(((TRCAgentProxy) p).getAgent()));
    saved.add(agent.getProcessProxy());
    Resource resource = new XMIResourceImpl(URI.createFileURI(LeakHost.file("analysis.leaks", "").getPath()));
    resource.getContents().addAll(EcoreUtil.copyAll(saved));
    resource.save(null);
    assertFalse(LeakHost.importFile(new ImportLeakAnalysisWizard(), LeakHost.file("notes.leaks", "not an analysis")));
    assertTrue(LeakHost.dialogs.toString(), LeakHost.dialogs.get(0).matches("(?s)Leak Analysis Import Error \\| .*notes.leaks is not a saved leak analysis.*"));
    assertTrue(LeakHost.importFile(new ImportLeakAnalysisWizard(), new File(resource.getURI().toFileString())));
    List<TRCAgentProxy> imported = LeakHost.agents().subList(2, 4);
    TRCAgentProxyImpl profiler = (TRCAgentProxyImpl) imported.get(0);
    assertEquals("DefaultMonitor/Imported/heap.hprof.txt: Profiler, LeakCandidates", profiler.getProcessProxy().getNode().getMonitor().getName()
        + "/" + profiler.getProcessProxy().getNode().getName() + "/" + profiler.getProcessProxy().getName() + ": " + profiler.getType() + ", "
        + imported.get(1).getType());
    assertEquals(2, LeakTraceUtil.getNumHeapDumps(profiler));
    assertArrayEquals(new int[] { 1, 2 }, LeakTraceUtil.getHeapDumpIdsFromAnalysis(profiler));
    assertTrue(LeakTraceUtil.hasLeakCandidates(profiler));
  }
}
