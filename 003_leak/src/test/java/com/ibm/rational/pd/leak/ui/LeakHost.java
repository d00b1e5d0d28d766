package com.ibm.rational.pd.leak.ui;

import com.ibm.rational.pd.leak.analysis.LeakAnalysisPlugin;
import com.ibm.rational.pd.leak.ui.views.adapter.internal.LeakCandidatesViewer;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.*;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.*;
import org.eclipse.hyades.internal.execution.local.control.*;
import org.eclipse.hyades.loaders.util.*;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.trace.*;
import org.eclipse.hyades.trace.internal.ui.PDProjectExplorer;
import org.eclipse.hyades.trace.ui.UIPlugin;
import org.eclipse.hyades.trace.ui.internal.util.PDCoreUtil;
import org.eclipse.jface.action.*;
import org.eclipse.jface.wizard.*;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.*;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.*;
import org.osgi.framework.*;

/**
 * The host's part in the tests, as examples.LeakPlugin does it: the platform on a workspace; a
 * shell with the profiling navigator, the profiling platform's active window (whose page's showView opens the leak candidates
 * view there); the leak analysis plug-in, whose bundle holds the project's classes;
 * models of heap-dump files; dialogs recorded and answered OK, jobs' ends recorded.
 */
public class LeakHost {

  public static final Display display = Display.getDefault();
  public static final Shell shell = new Shell(display);
  /** "title | texts" of each dialog answered; "job: status" of each job ended */
  public static final List<String> dialogs = new CopyOnWriteArrayList<>(), jobs = new CopyOnWriteArrayList<>();
  public static LeakCandidatesViewer view;
  static Object window;
  static File dir;
  static int processes;

  /** The leak regions (ranks, types, owner chains) the analysis finds in LeakAnalysisChainTest's growing heap, for pid 4000. */
  public static final String[] REGIONS = { "<leakCandidateRun heapDumpId1=\"1\" heapDumpId2=\"2\" threshold=\"0.2\" pid=\"4000\"/>",
      "<leakGroupRegion regionKey=\"1\" offlineRank=\"1.0\" unitType=\"Entry\" ownerChain=\"CLASS Holder / java.lang.Object[] / Entry\" units=\"40\" unitGrowth=\"30\"/>",
      "<leakGroupRegion regionKey=\"4\" offlineRank=\"0.8\" unitType=\"Node\" ownerChain=\"CLASS LinkedHolder / Node\" units=\"25\" unitGrowth=\"20\"/>",
      "<leakLeafRegion regionKey=\"2\" offlineRank=\"0.7\" unitType=\"java.lang.String\" ownerChain=\"CLASS Holder / java.lang.Object[] / Entry / java.lang.String\" enclosingRegion=\"1\"/>",
      "<leakLeafRegion regionKey=\"5\" offlineRank=\"0.5333333333333333\" unitType=\"byte[]\" ownerChain=\"CLASS LinkedHolder / Node / byte[]\" enclosingRegion=\"4\"/>" };

  static {
    try {
      dir = Files.createTempDirectory("leakhost").toFile();
      System.setProperty(PDCoreUtil.WORKSPACE_PROPERTY, dir.getPath());
      System.setProperty(LeakbotUIPlugin.HOME_PROPERTY, "003_leak");
      examples.EclipsePlatform.start();
      new LeakbotUIPlugin(); // as the platform makes it, before anything asks for it
      window = host(IWorkbenchWindow.class);
      UIPlugin.setActiveWorkbenchWindow((IWorkbenchWindow) window);
      File classes = new File(LeakAnalysisPlugin.class.getProtectionDomain().getCodeSource().getLocation().toURI());
      Object bundle = stub(Bundle.class, (n, a) -> n.equals("getEntry") ? classes.toURI().toURL() : null);
      new LeakAnalysisPlugin().start((BundleContext) stub(BundleContext.class, (n, a) -> n.equals("getBundle") ? bundle : null));
      shell.setLayout(new FillLayout());
      PDProjectExplorer navigator = new PDProjectExplorer(); // the trace perspective's, refreshed by the jobs
      navigator.init((IViewSite) host(IViewSite.class));
      navigator.createPartControl(shell);
      shell.setBounds(0, 0, 900, 600);
      shell.open();
      answerDialogs();
      Job.getJobManager().addJobChangeListener(new JobChangeAdapter() {
        public void done(IJobChangeEvent e) { jobs.add(e.getJob().getName() + ": " + e.getResult()); }
      });
    } catch (Exception e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  interface Answer { Object answer(String method, Object[] args) throws Exception; }

  static Object stub(Class<?> type, Answer answer) {
    return Proxy.newProxyInstance(LeakHost.class.getClassLoader(), new Class<?>[] { type }, (self, m, a) -> {
      Object r = m.getName().equals("equals") ? self == a[0] : m.getName().equals("hashCode") ? 0 : answer.answer(m.getName(), a);
      return r != null || !m.getReturnType().isPrimitive() || m.getReturnType() == void.class ? r : m.getReturnType() == boolean.class ? false : 0;
    });
  }

  /** The workbench, its window, page, perspective (the profiling one), view sites. */
  static Object host(Class<?> type) {
    return stub(type, (n, a) -> switch (n) {
      case "getActiveWorkbenchWindow", "getWorkbenchWindow" -> window;
      case "getWorkbench" -> host(IWorkbench.class);
      case "getWorkbenchWindows" -> new IWorkbenchWindow[] { (IWorkbenchWindow) window };
      case "getWorkbenchWindowCount" -> 1;
      case "getShell" -> shell;
      case "getActivePage", "getPage" -> host(IWorkbenchPage.class);
      case "getPerspective" -> host(IPerspectiveDescriptor.class);
      case "getId" -> "org.eclipse.hyades.trace.internal.ui.tracePerspective";
      case "getActionBars" -> stub(IActionBars.class, (b, x) -> b.equals("getToolBarManager") ? new ToolBarManager() : b.equals("getMenuManager") ? new MenuManager() : null);
      case "showView" -> view != null ? view : (view = new LeakCandidatesViewer() {
        { init((IViewSite) host(IViewSite.class)); createPartControl(shell); shell.layout(true, true); }
      });
      default -> null;
    });
  }

  public static File file(String name, String text) throws Exception {
    return Files.writeString(new File(dir, name).toPath(), text).toFile();
  }

  /**
   * The monitor, node, process, profiling agent and heap dumps 1 to dumps of an HPROF text file,
   * heap.hprof.txt (LeakAnalysisChainTest's growing heap), from the events an import loads; a live
   * agent is attached to a stand-in agent controller launched for manual collection, whose heap
   * dumps are new ones of the process.
   */
  public static TRCAgentProxy agent(int dumps, boolean live) throws Exception {
    File file = file("heap.hprof.txt", com.ibm.rational.pd.leak.analysis.leakbot.LeakAnalysisChainTest.hprof(40, 25));
    XMLLoader loader = new XMLLoader(PDCoreUtil.createMonitor(PDCoreUtil.createContainer(new Path("/P")), "M"));
    int pid = 4000 + processes++;
    List<String> events = new ArrayList<>(List.of("<node nodeId=\"n\" hostname=\"localhost\" ipaddress=\"127.0.0.1\"/>",
        "<processCreate processId=\"p" + pid + "\" name=\"" + file.getName() + "\" pid=\"" + pid + "\"/>",
        "<agentCreate agentId=\"a" + pid + "\" agentName=\"Java Profiling Agent\" agentType=\"Profiler\"/>", "<option key=\"HEAP_FILE_TYPE\" value=\"hprof\"/>",
        "<option key=\"HEAP_FILE_SOURCE\" value=\"IMPORT\"/>"));
    for (int i = 1; i <= dumps; i++)
      events.add("<heapDumpDef heapDumpId=\"" + i + "\" name=\"" + file.getAbsolutePath() + "\" time=\"" + i + "\"/>");
    for (String event : events)
      loader.loadEvent(event.getBytes("UTF-8"), event.length());
    TRCAgentProxy proxy = loader.getContext().getAgentProxy();
    if (live) {
      Agent controlled = new Agent(proxy.getName());
      AgentConfigurationEntry manual = new AgentConfigurationEntry();
      manual.setType("SETOPTION");
      manual.setName("LEAKDETECTOPTION_com.ibm.rational.pd.leak.ui.manualdatacollection");
      manual.setValue("true");
      controlled.getConfiguration().addEntry(manual);
      controlled.setHeapDumpAction(() -> display.syncExec(() -> ((TRCProcess) proxy.getAgent().getProcess()).getHeapDumps()
          .add(TraceFactory.eINSTANCE.createTRCHeapDump())));
      LoadersUtils.registerAgentInstance(proxy, controlled);
      proxy.setActive(true);
      proxy.setAttached(true);
      proxy.setMonitored(true);
    }
    return proxy;
  }

  public static List<TRCHeapDump> dumps(TRCAgentProxy agent) {
    return new ArrayList<>(((TRCProcess) agent.getAgent().getProcess()).getHeapDumps());
  }

  /** The leak regions loaded for the agent's process, as the analysis loads them. */
  public static void regions(TRCAgentProxy agent) throws Exception {
    XMLLoader loader = new XMLLoader(agent.getAgent());
    for (String line : REGIONS)
      loader.loadEvent(line.getBytes("UTF-8"), line.length());
  }

  /** The agent proxies of the models loaded, once each. */
  public static List<TRCAgentProxy> agents() {
    Set<TRCAgentProxy> agents = new LinkedHashSet<>();
    UIPlugin.getDefault().getResourceSet().getAllContents().forEachRemaining(o -> {
      if (o instanceof TRCAgentProxy)
        agents.add((TRCAgentProxy) o);
    });
    return new ArrayList<>(agents);
  }

  /**
   * Runs the import wizard in a dialog (whose progress part has no stop button: its icon is SVG, no
   * rasterizer here) as a user: presses the buttons; on the file page, with Finish disabled, types
   * the file's directory and checks the file; Finish. True if that closes it (else it is cancelled).
   */
  public static boolean importFile(IWizard wizard, File file, String... buttons) {
    WizardDialog dialog = new WizardDialog(shell, wizard) {
      protected ProgressMonitorPart createProgressMonitorPart(Composite parent, GridLayout layout) {
        return new ProgressMonitorPart(parent, layout, false);
      }
    };
    dialog.setBlockOnOpen(false);
    dialog.create();
    Shell s = dialog.getShell();
    s.setData("answered", true);
    dialog.open();
    for (String button : buttons)
      if (!press(s, button))
        throw new AssertionError("no " + button);
    if (press(s, "Finish"))
      throw new AssertionError("Finish before a file is chosen");
    all(s, Combo.class).get(0).setText(file.getParent());
    Table files = all(s, Table.class).stream().filter(Table::isVisible).findFirst().get();
    for (TableItem item : files.getItems())
      if (item.getText().equals(file.getName())) {
        item.setChecked(true);
        Event click = new Event();
        click.item = item;
        click.detail = SWT.CHECK;
        files.notifyListeners(SWT.Selection, click);
      }
    press(s, "Finish");
    return s.isDisposed() || !press(s, "Cancel");
  }

  /** Presses (selects) the enabled button of the text; false if there is none. */
  static boolean press(Shell shell, String text) {
    Button button = all(shell, Button.class).stream().filter(b -> b.getText().replace("&", "").equals(text) && b.isEnabled()).findFirst().orElse(null);
    if (button != null) {
      button.setSelection(true);
      button.notifyListeners(SWT.Selection, new Event());
    }
    return button != null;
  }

  static <T> List<T> all(Composite parent, Class<T> type) {
    List<T> found = new ArrayList<>();
    for (Control c : parent.getChildren()) {
      if (type.isInstance(c))
        found.add(type.cast(c));
      if (c instanceof Composite)
        found.addAll(all((Composite) c, type));
    }
    return found;
  }

  static void answerDialogs() {
    display.timerExec(100, () -> {
      for (Shell s : display.getShells())
        if (s != shell && s.isVisible() && s.getData("answered") == null) {
          s.setData("answered", true);
          StringBuilder texts = new StringBuilder(s.getText());
          all(s, Label.class).forEach(l -> texts.append(" | ").append(l.getText()));
          all(s, Table.class).forEach(t -> Arrays.stream(t.getItems()).forEach(i -> texts.append(" | [").append(i.getChecked() ? "x] " : " ] ").append(i.getText())));
          dialogs.add(texts.toString());
          press(s, "OK");
        }
      answerDialogs();
    });
  }

  public static void waitUntil(BooleanSupplier done, long ms) {
    for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end;)
      if (!display.readAndDispatch())
        java.util.concurrent.locks.LockSupport.parkNanos(10_000_000);
  }

  /** Lets the jobs started run to their end, and their dialogs be answered. */
  public static void waitForJobs() {
    waitUntil(() -> false, 700);
    waitUntil(() -> Job.getJobManager().isIdle(), 60000);
    waitUntil(() -> false, 500);
  }
}
