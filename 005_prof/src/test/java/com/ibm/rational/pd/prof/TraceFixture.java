package com.ibm.rational.pd.prof;

import com.ibm.rational.pd.leak.ui.internal.actions.HeapDumpLoadReferences;
import com.ibm.rational.pd.prof.callgraph.util.TraceLoader;
import com.ibm.rational.pd.prof.directedgraph.core.DirectedGraph;
import com.ibm.rational.pd.prof.loaders.traceext.TraceLoaderUtils;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.hyades.models.hierarchy.*;
import org.eclipse.hyades.models.trace.*;

/**
 * Test inputs: a trace built through the trace model's factories and saved as XMI by project code,
 * and the converted heap file recorded in the leak UI plug-in. The trace: process 42, class
 * app.Main (main, run, work); thread "main": main [0,100] calls run [10,60] (work [20,30], work
 * [35,50]) and run [65,90] (work [70,80]); thread "worker": run [0,40] calls work [5,15]; one heap
 * dump.
 */
public class TraceFixture {

  static final TraceFactory TF = TraceFactory.eINSTANCE;

  public static File saveTrace(File file) throws Exception {
    TRCAgentProxy proxy = HierarchyFactory.eINSTANCE.createTRCAgentProxy();
    proxy.setName("prof"); proxy.setType("Profiler");
    TRCAgent agent = HierarchyFactory.eINSTANCE.createTRCAgent();
    proxy.setAgent(agent);
    TRCProcess p = TF.createTRCProcess();
    p.setPid(42); p.setName("app");
    agent.setProcess(p);
    TRCPackage pkg = TF.createTRCPackage();
    pkg.setName("app");
    p.getPackages().add(pkg);
    TRCClass c = TF.createTRCClass();
    c.setName("Main"); c.setId(1);
    pkg.getClasses().add(c);
    TRCMethod main = method(c, "main", 1), run = method(c, "run", 2), work = method(c, "work", 3);
    TRCThread t1 = thread(p, "main"), t2 = thread(p, "worker");
    TRCFullMethodInvocation m = call(t1.getInitialInvocations(), main, t1, 0, 100);
    TRCFullMethodInvocation r1 = call(m.getInvokes(), run, t1, 10, 60);
    call(r1.getInvokes(), work, t1, 20, 30);
    call(r1.getInvokes(), work, t1, 35, 50);
    call(call(m.getInvokes(), run, t1, 65, 90).getInvokes(), work, t1, 70, 80);
    call(call(t2.getInitialInvocations(), run, t2, 0, 40).getInvokes(), work, t2, 5, 15);
    TRCHeapDump hd = TF.createTRCHeapDump();
    hd.setName("dump1"); hd.setId((short) 1);
    p.getHeapDumps().add(hd);
    Resource res = TraceLoaderUtils.New();
    res.getContents().add(agent);
    res.getContents().add(proxy);
    TraceLoader.Save(res, file.getPath());
    return file;
  }

  static TRCMethod method(TRCClass c, String name, int id) {
    TRCMethod m = TF.createTRCMethod();
    m.setName(name); m.setSignature("()V"); m.setId(id);
    c.getMethods().add(m);
    return m;
  }

  static TRCThread thread(TRCProcess p, String name) {
    TRCThread t = TF.createTRCThread();
    t.setName(name); t.setProcess(p);
    return t;
  }

  static TRCFullMethodInvocation call(List into, TRCMethod m, TRCThread t, double in, double out) {
    TRCFullMethodInvocation i = TF.createTRCFullMethodInvocation();
    i.setMethod(m); i.setThread(t); i.setProcess(t.getProcess()); i.setEntryTime(in); i.setExitTime(out);
    into.add(i);
    return i;
  }

  /** The agent proxy of a saved trace, loaded back by project code. */
  public static EObject proxy(File trace) {
    return TraceLoaderUtils.getAgentProxy(TraceLoaderUtils.Load(trace.getPath()));
  }

  public static File write(File f, String... lines) throws Exception {
    return Files.write(f.toPath(), Arrays.asList(lines)).toFile();
  }

  public static GRFNode node(DirectedGraph g, String label) {
    for (Object o : g.getNodeTable().getNodes())
      if (g.getNodeLabel((GRFNode) o).equals(label))
        return (GRFNode) o;
    return null;
  }

  public static List<String> labels(DirectedGraph g, boolean highlightedOnly) {
    List<String> all = new ArrayList<String>();
    for (Object o : g.getNodeTable().getNodes())
      if (!highlightedOnly || ((GRFNode) o).getViewInfo().isHighlighted(0))
        all.add(g.getNodeLabel((GRFNode) o));
    return all;
  }

  /** Records base + ".hd" as the converted heap of the trace's heap dump, as the leak plug-in's Load Object References does. */
  public static void converted(String base) {
    new HeapDumpLoadReferences.HeapDumpInProgressMgr() {{ _hdsExpanded.put("42@@@1", base); }}; // pid@@@heap dump id
  }
}
