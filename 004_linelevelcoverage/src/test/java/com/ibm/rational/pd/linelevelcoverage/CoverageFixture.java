package com.ibm.rational.pd.linelevelcoverage;

import com.ibm.rational.jscrib.core.*;
import java.lang.reflect.Proxy;
import java.util.*;
import java.util.List;
import org.eclipse.hyades.models.hierarchy.*;
import org.eclipse.hyades.models.trace.*;
import org.eclipse.hyades.models.trace.impl.*;
import org.eclipse.jface.action.*;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.*;
import org.eclipse.ui.part.ViewPart;

/**
 * The coverage model as the trace loader leaves it (per method, the lines its executable units start on and whether each
 * ran), and the host's part in the view tests: a shell, views in it with a stand-in site, events sent as the mouse sends them.
 */
public class CoverageFixture {

  /** demo.Sample (source demo/Sample.java) in a process of that id; its methods as name, signature, line table, hit table. */
  public static TRCClass sample(String processId, Object... methods) {
    TraceFactory f = TraceFactory.eINSTANCE;
    TRCProcess process = f.createTRCProcess();
    process.setId(processId);
    process.setName("demo.Sample");
    TRCPackage pkg = f.createTRCPackage();
    pkg.setName("demo");
    process.getPackages().add(pkg);
    TRCClass cls = f.createTRCClass();
    cls.setName("Sample");
    pkg.getClasses().add(cls);
    TRCSourceInfoWithLLDataImpl info = new TRCSourceInfoWithLLDataImpl();
    info.setLocation("demo/Sample.java");
    cls.setSourceInfo(info);
    for (int i = 0; i < methods.length; i += 4) {
      TRCMethod method = f.createTRCMethod();
      method.setName((String) methods[i]);
      method.setSignature((String) methods[i + 1]);
      cls.getMethods().add(method);
      TRCLineCoverageDataImpl data = new TRCLineCoverageDataImpl();
      data.setMethod(method);
      data.setLineTable((int[]) methods[i + 2]);
      data.setHitTable((boolean[]) methods[i + 3]);
      info.getLLDatas().add(data);
    }
    return cls;
  }

  /** A profiler agent whose trace is the class's process. */
  public static TRCAgentProxy agent(TRCClass cls) {
    TRCAgentProxy agent = HierarchyFactory.eINSTANCE.createTRCAgentProxy();
    agent.setAgent(HierarchyFactory.eINSTANCE.createTRCAgent());
    agent.getAgent().setProcess(cls.getPackage().getProcess());
    return agent;
  }

  public final Display display = Display.getDefault();
  public final Shell shell = new Shell(display);
  final List<ViewPart> views = new ArrayList<ViewPart>();

  public CoverageFixture() {
    System.setProperty(LineLevelCoveragePlugin.HOME_PROPERTY, "004_linelevelcoverage"); // the icons; tests run in the project directory
    shell.setLayout(new FillLayout());
    shell.setBounds(0, 0, 1200, 500);
    shell.open();
  }

  /** Makes the view beside the others in the shell, with a site giving the shell and action bars: its controls of the type. */
  public <T> List<T> open(ViewPart view, Class<T> type) throws Exception {
    IActionBars bars = (IActionBars) stub(IActionBars.class, "getToolBarManager", new ToolBarManager(), "getMenuManager", new MenuManager());
    view.init((IViewSite) stub(IViewSite.class, "getActionBars", bars, "getShell", shell));
    Composite pane = new Composite(shell, SWT.NONE);
    pane.setLayout(new FillLayout());
    view.createPartControl(pane);
    views.add(view);
    shell.layout(true, true);
    pump();
    return find(pane, type);
  }

  static Object stub(Class<?> type, Object... answers) {
    return Proxy.newProxyInstance(CoverageFixture.class.getClassLoader(), new Class<?>[] { type }, (self, m, args) -> {
      int i = Arrays.asList(answers).indexOf(m.getName());
      return i >= 0 ? answers[i + 1] : m.getReturnType() == boolean.class ? (Object) false : m.getReturnType() == int.class ? (Object) 0 : null;
    });
  }

  static <T> List<T> find(Control c, Class<T> type) {
    List<T> all = new ArrayList<T>(type.isInstance(c) ? List.of(type.cast(c)) : List.of());
    Arrays.stream(c instanceof Composite ? ((Composite) c).getChildren() : new Control[0]).forEach(k -> all.addAll(find(k, type)));
    return all;
  }

  public void pump() throws InterruptedException {
    for (int i = 0; i < 20; i++) {
      while (display.readAndDispatch())
        ;
      Thread.sleep(10);
    }
  }

  /** The item of that label among the items, expanded as a click on its arrow does; if select, then clicked. */
  public TreeItem open(TreeItem[] items, String label, boolean select) throws InterruptedException {
    TreeItem item = Arrays.stream(items).filter(i -> i.getText().equals(label)).findFirst().get();
    Event e = new Event();
    e.item = item;
    item.getParent().notifyListeners(SWT.Expand, e);
    item.setExpanded(true);
    if (select) {
      item.getParent().setSelection(item);
      item.getParent().notifyListeners(SWT.Selection, e);
    }
    pump();
    return item;
  }

  /** The text of the item and of the items under it. */
  static String text(DItem item) {
    return (item instanceof DText ? ((DText) item).getText() : "") + Arrays.stream(item.getChildren()).map(CoverageFixture::text).reduce("", String::concat);
  }

  static <T> List<T> items(DItem item, Class<T> type) {
    List<T> all = new ArrayList<T>(type.isInstance(item) ? List.of(type.cast(item)) : List.of());
    Arrays.stream(item.getChildren()).forEach(k -> all.addAll(items(k, type)));
    return all;
  }

  /** Per pie, its values as "covered/partially covered/uncovered"; then the rows of the tables under their headings. */
  public static List<String> chartsAndTables(IDDocument document) {
    List<String> shown = new ArrayList<String>();
    for (DGraphic pie : items((DItem) document, DGraphic.class))
      shown.add(items(pie, DCoord.class).stream().map(c -> "" + (int) c.getValue()).reduce((a, b) -> a + "/" + b).get());
    for (DTable table : items((DItem) document, DTable.class))
      for (DItem row : Arrays.asList(table.getChildren()).subList(1, table.getChildCount()))
        shown.add(Arrays.stream(row.getChildren()).map(CoverageFixture::text).reduce((a, b) -> a + " " + b).get().trim());
    return shown;
  }

  public void dispose() {
    views.forEach(ViewPart::dispose);
    shell.dispose();
  }
}
