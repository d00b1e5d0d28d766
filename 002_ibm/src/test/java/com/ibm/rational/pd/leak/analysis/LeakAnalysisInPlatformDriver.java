package com.ibm.rational.pd.leak.analysis;

import com.ibm.rational.pd.leak.analysis.leakbot.SimpleLeakbotProgressMonitor;
import com.ibm.rational.pd.leak.models.leak.*;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.hierarchy.impl.*;
import org.eclipse.hyades.models.trace.impl.*;

/**
 * Loaded by the leak-analysis bundle inside Equinox (LeakAnalysisInPlatformTest): puts two HPROF
 * dumps of one file into the model of a workspace project, analyses them, describes the runs.
 */
public class LeakAnalysisInPlatformDriver {

  static class Monitor extends SimpleLeakbotProgressMonitor implements ILeakAnalysisProgressMonitor {
    Monitor() { super(true); }
    public void doingRACFileTransfer(String host) {}
  }

  /** "run dump1->dump2 threshold pid" per run, then "group rank" or "leaf rank in enclosing-rank" per entry. */
  public static List<String> run(String hprof) throws Exception {
    IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("heap");
    project.create(null);
    project.open(null);
    File file = new File(project.getLocation().toFile(), "two.hprof.txt");
    Files.writeString(file.toPath(), hprof);

    TRCProcessProxyImpl processProxy = new TRCProcessProxyImpl();
    TRCAgentImpl agent = new TRCAgentImpl();
    TRCAgentProxyImpl proxy = new TRCAgentProxyImpl();
    proxy.setProcessProxy(processProxy);
    agent.setAgentProxy(proxy);
    TRCConfigurationImpl config = new TRCConfigurationImpl();
    proxy.getConfigurations().add(config);
    for (String[] kv : new String[][] { { "HEAP_FILE_TYPE", "hprof" }, { "HEAP_FILE_SOURCE", "IMPORT" } }) {
      TRCOptionImpl option = new TRCOptionImpl();
      option.setKey(kv[0]);
      option.setValue(kv[1]);
      config.getOptions().add(option);
    }
    TRCProcessImpl process = new TRCProcessImpl();
    process.setPid(4321);
    agent.setProcess(process);
    TRCHeapDumpImpl[] dumps = { new TRCHeapDumpImpl(), new TRCHeapDumpImpl() };
    for (int i = 0; i < 2; i++) {
      dumps[i].setId(i + 1);
      dumps[i].setName(file.getPath());
      dumps[i].setProcess(process);
    }
    new XMIResourceImpl(URI.createPlatformResourceURI("/heap/trace.trcaxmi", true)).getContents().addAll(List.of(processProxy, agent));

    new LeakAnalysis(dumps[0], dumps[1], 0.2, Locale.ROOT).analyzeLeak(new Monitor());

    List<String> out = new ArrayList<String>();
    for (Object p : processProxy.getAgentProxies()) {
      if (!"LeakCandidates".equals(((TRCAgentProxy) p).getType())) continue;
      TRCLeakCandidateProcess candidates = (TRCLeakCandidateProcess) ((TRCAgentProxy) p).getAgent().getProcess();
      for (Object r : candidates.getRun()) {
        TRCLeakCandidateRun run = (TRCLeakCandidateRun) r;
        out.add("run " + run.getHeapDump1().getId() + "->" + run.getHeapDump2().getId() + " " + run.getThreshold() + " pid " + candidates.getPid());
        for (Object e : run.getLeakEntry())
          out.add(e instanceof TRCLeakGroupRegion ? "group " + ((TRCLeakGroupRegion) e).getOfflineRank()
              : "leaf " + ((TRCLeakLeafRegion) e).getOfflineRank() + " in " + ((TRCLeakLeafRegion) e).getEnclosingRegion().getOfflineRank());
      }
    }
    return out;
  }
}
