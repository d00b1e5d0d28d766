package com.ibm.rational.pd.prof.ui.views;

import com.ibm.rational.pd.leak.heapdumpconverter.LeakbotToORGHeapDumpConverter;
import com.ibm.rational.pd.prof.TraceFixture;
import com.ibm.rational.pd.prof.models.directedgraph.GRFGridNodeViewInfo;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;
import com.ibm.rational.pd.prof.ui.UiPlugin;
import com.ibm.rational.pd.prof.ui.views.adapter.AbstractDirectedGraphViewer;
import com.ibm.rational.pd.prof.ui.views.adapter.AbstractNodeGraphViewerPage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.*;
import java.util.List;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.hierarchy.TRCCollectionMode;
import org.eclipse.hyades.trace.ui.UIPlugin;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.*;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.*;

/**
 * The host's part in the view tests, as examples.GraphViews does it: a shell, views opened in it
 * with a stand-in of their site (shell and tool bar), events sent as the mouse would send them.
 */
public class ViewFixture {

  public final Display display = Display.getDefault();
  public final Shell shell = new Shell(display);

  public ViewFixture() {
    System.setProperty(UiPlugin.HOME_PROPERTY, "006_views"); // the icons; tests run in the project directory
    shell.setLayout(new FillLayout());
    shell.setBounds(0, 0, 1000, 700); // on the screen (xvfb-run's is 1280x1024x24): the pies are measured there
    shell.open();
  }

  /** TraceFixture's trace, saved in the folder and loaded, as a profiler of execution flow records it (collection mode 2). */
  public static EObject agent(File folder) throws Exception {
    TRCAgentProxy agent = (TRCAgentProxy) TraceFixture.proxy(TraceFixture.saveTrace(new File(folder, "t.trcaxmi")));
    agent.setCollectionMode(TRCCollectionMode.get(2));
    return agent;
  }

  /** The heap dump's converted heap: these leakbot heap dump lines, converted to the folder's h.hd. */
  public static void heap(File folder, List<String> lb) throws Exception {
    File in = Files.write(new File(folder, "h.lb").toPath(), lb).toFile();
    LeakbotToORGHeapDumpConverter.main(new String[] { in.getPath(), new File(folder, "h.hd").getPath() });
    TraceFixture.converted(new File(folder, "h").getPath());
  }

  /** Sets the profiling platform's active window, whose page, in the profiling perspective, finds these views by id. */
  public static void window(Map<String, ?> views) {
    Object page = Proxy.newProxyInstance(ViewFixture.class.getClassLoader(), new Class<?>[] { IWorkbenchPage.class }, (self, m, a) -> m.getName().equals("findView")
        ? views.get(a[0]) : m.getName().equals("getPerspective") ? stub(IPerspectiveDescriptor.class, "getId", "org.eclipse.hyades.trace.internal.ui.tracePerspective") : null);
    UIPlugin.setActiveWorkbenchWindow((IWorkbenchWindow) stub(IWorkbenchWindow.class, "getActivePage", page, "getPages", new IWorkbenchPage[] { (IWorkbenchPage) page }));
  }

  /** Makes the view beside the others in the shell and shows its page of the agent. */
  public <V extends AbstractDirectedGraphViewer> V open(V viewer, EObject agent) throws Exception {
    IActionBars bars = (IActionBars) stub(IActionBars.class, "getToolBarManager", new ToolBarManager());
    viewer.init((IViewSite) stub(IViewSite.class, "getActionBars", bars, "getShell", shell));
    Composite pane = new Composite(shell, SWT.NONE);
    pane.setLayout(new FillLayout());
    viewer.createPartControl(pane);
    viewer.addViewPage(agent);
    shell.layout(true, true);
    pump();
    return viewer;
  }

  /** An object of the interface whose named methods return the values after their names, the others null. */
  static Object stub(Class<?> type, Object... answers) {
    return Proxy.newProxyInstance(ViewFixture.class.getClassLoader(), new Class<?>[] { type }, (self, m, args) -> {
      for (int i = 0; i < answers.length; i += 2)
        if (answers[i].equals(m.getName()))
          return answers[i + 1];
      return m.getName().equals("equals") ? (Object) (self == args[0]) : m.getName().equals("hashCode") ? (Object) 0 : null;
    });
  }

  /** Runs the events waiting, paints among them. */
  public void pump() throws InterruptedException {
    for (int i = 0; i < 20; i++) {
      while (display.readAndDispatch())
        ;
      Thread.sleep(10);
    }
  }

  /** A left click on the node's label on the page's canvas. */
  public void click(AbstractNodeGraphViewerPage page, GRFNode node) throws InterruptedException {
    Rectangle r = page.getLayout().getHighlightRectangle(node);
    Event e = new Event();
    e.x = r.x + 6;
    e.y = r.y + r.height / 2;
    e.button = 1;
    find(page.getControl(), ScrolledComposite.class).get(0).getContent().notifyListeners(SWT.MouseDown, e);
    pump();
  }

  /** The controls of the type in the tree under c, in tree order. */
  public static <T> List<T> find(Control c, Class<T> type) {
    List<T> all = new ArrayList<T>();
    if (type.isInstance(c))
      all.add(type.cast(c));
    for (Control k : c instanceof Composite ? ((Composite) c).getChildren() : new Control[0])
      all.addAll(find(k, type));
    return all;
  }

  /** The labels of the visible nodes, as drawn (cut to the label width). */
  public static Set<String> drawn(AbstractNodeGraphViewerPage page) {
    Set<String> labels = new TreeSet<String>();
    for (Object o : page.getGraph().getNodeTable().getNodes())
      if (((GRFNode) o).getViewInfo().isVisible())
        labels.add(((GRFGridNodeViewInfo) ((GRFNode) o).getViewInfo()).getLabel());
    return labels;
  }

  /** The number of pixels of each colour on the control as it is on the screen. */
  public Map<RGB, Integer> colours(Control c) throws InterruptedException {
    pump();
    Image image = new Image(display, c.getBounds().width, c.getBounds().height);
    GC gc = new GC(c);
    gc.copyArea(image, 0, 0);
    gc.dispose();
    ImageData data = image.getImageData();
    image.dispose();
    Map<RGB, Integer> count = new HashMap<RGB, Integer>();
    for (int y = 0; y < data.height; y++)
      for (int x = 0; x < data.width; x++)
        count.merge(data.palette.getRGB(data.getPixel(x, y)), 1, Integer::sum);
    return count;
  }

  public void dispose() {
    shell.dispose();
  }
}
