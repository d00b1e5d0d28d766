package com.ibm.rational.pd.prof;

import com.ibm.rational.pd.prof.callgraph.util.TraceLoader;
import com.ibm.rational.pd.prof.directedgraph.core.DirectedGraph;
import com.ibm.rational.pd.prof.loaders.traceext.TraceLoaderUtils;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.hyades.models.hierarchy.HierarchyFactory;
import org.eclipse.hyades.models.hierarchy.TRCAgent;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.trace.*;

/**
 * Test inputs: a trace built through the trace model's own factories and saved as XMI by project
 * code, and the plug-in stand-in Trace asks for the converted heap file.
 * <p>
 * The trace: process 42, class app.Main with main, run, work. Thread "main": main [0,100] calls
 * run [10,60] (work [20,30], work [35,50]) and run [65,90] (work [70,80]). Thread "worker": run
 * [0,40] calls work [5,15]. One heap dump.
 */
public class TraceFixture {

  static final TraceFactory TF = TraceFactory.eINSTANCE;

  public static File saveTrace(File file) throws Exception {
    TRCAgentProxy proxy = HierarchyFactory.eINSTANCE.createTRCAgentProxy();
    proxy.setName("prof");
    proxy.setType("Profiler");
    TRCAgent agent = HierarchyFactory.eINSTANCE.createTRCAgent();
    proxy.setAgent(agent);
    TRCProcess p = TF.createTRCProcess();
    p.setPid(42);
    p.setName("app");
    agent.setProcess(p);
    TRCPackage pkg = TF.createTRCPackage();
    pkg.setName("app");
    p.getPackages().add(pkg);
    TRCClass c = TF.createTRCClass();
    c.setName("Main");
    c.setId(1);
    pkg.getClasses().add(c);
    TRCMethod main = method(c, "main", 1), run = method(c, "run", 2), work = method(c, "work", 3);
    TRCThread t1 = thread(p, "main");
    TRCFullMethodInvocation m = call(t1.getInitialInvocations(), main, t1, 0, 100);
    TRCFullMethodInvocation r1 = call(m.getInvokes(), run, t1, 10, 60);
    call(r1.getInvokes(), work, t1, 20, 30);
    call(r1.getInvokes(), work, t1, 35, 50);
    call(call(m.getInvokes(), run, t1, 65, 90).getInvokes(), work, t1, 70, 80);
    TRCThread t2 = thread(p, "worker");
    call(call(t2.getInitialInvocations(), run, t2, 0, 40).getInvokes(), work, t2, 5, 15);
    TRCHeapDump hd = TF.createTRCHeapDump();
    hd.setName("dump1");
    hd.setId((short) 1);
    p.getHeapDumps().add(hd);
    org.eclipse.emf.ecore.resource.Resource res = TraceLoaderUtils.New();
    res.getContents().add(agent);
    res.getContents().add(proxy);
    TraceLoader.Save(res, file.getPath());
    return file;
  }

  static TRCMethod method(TRCClass c, String name, int id) {
    TRCMethod m = TF.createTRCMethod();
    m.setName(name);
    m.setSignature("()V");
    m.setId(id);
    c.getMethods().add(m);
    return m;
  }

  static TRCThread thread(TRCProcess p, String name) {
    TRCThread t = TF.createTRCThread();
    t.setName(name);
    t.setProcess(p);
    return t;
  }

  static TRCFullMethodInvocation call(List<? super TRCFullMethodInvocation> into, TRCMethod m, TRCThread t, double in, double out) {
    TRCFullMethodInvocation i = TF.createTRCFullMethodInvocation();
    i.setMethod(m);
    i.setThread(t);
    i.setProcess(t.getProcess());
    i.setEntryTime(in);
    i.setExitTime(out);
    into.add(i);
    return i;
  }

  /** The agent proxy of a saved trace, loaded back by project code. */
  public static EObject proxy(File trace) {
    return TraceLoaderUtils.getAgentProxy(TraceLoaderUtils.Load(trace.getPath()));
  }

  public static File write(File f, String... lines) throws Exception {
    Files.write(f.toPath(), Arrays.asList(lines));
    return f;
  }

  public static List<String> lines(File f) throws Exception {
    return Files.readAllLines(f.toPath());
  }

  public static GRFNode node(DirectedGraph g, String label) {
    for (Object o : g.getNodeTable().getNodes())
      if (g.getNodeLabel((GRFNode) o).equals(label))
        return (GRFNode) o;
    return null;
  }

  public static List<String> labels(DirectedGraph g) {
    List<String> all = new ArrayList<String>();
    for (Object o : g.getNodeTable().getNodes())
      all.add(g.getNodeLabel((GRFNode) o));
    return all;
  }

  public static List<String> highlighted(DirectedGraph g) {
    List<String> all = new ArrayList<String>();
    for (Object o : g.getNodeTable().getNodes())
      if (((GRFNode) o).getViewInfo().isHighlighted(0))
        all.add(g.getNodeLabel((GRFNode) o));
    return all;
  }

  /**
   * The leak UI plug-in as Trace finds it (-Dcom.ibm.rational.pd.leak.ui.class): the converted
   * heap of any heap dump is the file named by -Dtest.heapbase, plus ".hd".
   */
  public static class LeakUi {
    static final LeakUi PLUGIN = new LeakUi();

    public static LeakUi getDefault() {
      return PLUGIN;
    }

    public String getConvertedHeapFileName(Object hd) {
      return System.getProperty("test.heapbase");
    }

    public void removedConvertedHeapFileName(Object hd) {
    }

    public Object checkExpandHeapDump(Object hd) {
      return null;
    }
  }
}
