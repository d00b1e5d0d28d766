/*
 * Drives the coverage navigator and the annotated source view together in a real SWT shell built
 * by CoverageFixture. Before each test, demo.Sample is given three methods with line and hit
 * tables, an 80-line source is written onto the lookup path, both views are opened and a profiler
 * agent is selected through SelectionManager. Each test then expands or selects tree items. It
 * checks the navigator's line counts, the styles of the source lines, the pies and tables, the
 * scrolling and highlight, or the view the workbench is asked to show on a double-click.
 */
package com.ibm.rational.pd.linelevelcoverage;

import static com.ibm.rational.pd.linelevelcoverage.CoverageFixture.*;
import static org.junit.Assert.*;
import com.ibm.rational.jscrib.core.*;
import com.ibm.rational.jscrib.drivers.ui.layout.TLineLayout;
import com.ibm.rational.pd.linelevelcoverage.annotatedsource.*;
import com.ibm.rational.pd.linelevelcoverage.internal.core.SelectionManager;
import com.ibm.rational.pd.linelevelcoverage.observedobject.*;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.List;
import java.util.stream.*;
import org.eclipse.hyades.models.trace.TRCClass;
import org.eclipse.hyades.trace.ui.UIPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.ui.*;
import org.eclipse.swt.widgets.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

/** The coverage navigator and the annotated source view on a profiler agent's trace of demo.Sample, as the user selects in them. */
public class CoverageViewsTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  CoverageFixture host = new CoverageFixture();
  TreeItem demo;
  ASBaseViewer source, charts;

  @After public void close() { host.dispose(); }

  /** Opens both views, selects the agent in the profiling navigator; the source, of 80 lines, on the lookup path. */
  @Before public void open() throws Exception {
    // Line n reads "line n", so a test can tell which source line a layout line shows; the folder
    // matches the class's source location demo/Sample.java.
    Files.write(new File(tmp.newFolder("demo"), "Sample.java").toPath(), IntStream.rangeClosed(1, 80).mapToObj(n -> "line " + n).collect(Collectors.toList()));
    LineLevelCoveragePlugin.getDefault().getPreferenceStore().setValue("ASV_LOOKUP_SRC_PATH", tmp.getRoot().getPath());
    TRCClass cls = sample("4242", "main", "([Ljava/lang/String;)V", new int[] { 5, 6, 7, 9, 10 }, new boolean[] { true, true, false, true, true },
        "add", "(II)I", new int[] { 13, 13, 14, 15 }, new boolean[] { true, false, false, true },
        "never", "()V", new int[] { 19, 20 }, new boolean[] { false, false });
    Tree tree = host.open(new ObservedObjectTreeViewPart(), Tree.class).get(0);
    // Controls come back in widget order: the source viewer first, then the charts and tables
    // viewer.
    List<ASBaseViewer> viewers = host.open(new AnnotatedSourceViewer(), ASBaseViewer.class);
    source = viewers.get(0);
    charts = viewers.get(1);
    // The shell stands in as the sender, as the profiling navigator would be, so the navigator
    // takes the agent as its input.
    SelectionManager.manager().setCurrentSelection(host.shell, new ArrayList<Object>(List.of(agent(cls))));
    host.pump();
    // Expanded but not selected, so the trace selection stays the agent's.
    demo = host.open(tree.getItems(), "demo", false);
  }

  @Test
  public void aClassSelectedInTheNavigatorShowsItsMethodsAndTheirCoverageAndItsLinesColouredChartsAndTables() throws Exception {
    // Selecting fires the tree's widget selection, so the class's trace objects become
    // SelectionManager's current selection, which both viewers then show.
    TreeItem sample = host.open(demo.getItems(), "Sample", true);
    List<String> nodes = new ArrayList<String>();
    for (TreeItem item : Stream.concat(Stream.of(sample), Arrays.stream(sample.getItems())).collect(Collectors.toList())) {
      int[] c = ((OOTreeViewer.NodeItem) item.getData()).getLineCounts();
      nodes.add(item.getText() + " " + c[0] + "/" + c[1] + "/" + c[2]);
    }
    // Children are in name order (add, main, never), the order the by-name comparator gives.
    assertEquals("by name, with their covered/partially covered/uncovered lines, as the cover bar draws them",
        List.of("Sample 5/1/4", "add(II)I 1/1/1", "main([Ljava/lang/String;)V 4/0/1", "never()V 0/0/2"), nodes);

    List<DText> lines = Arrays.stream(((DItem) source.getDocument()).getChildren()).filter(i -> i instanceof DText).map(i -> (DText) i).collect(Collectors.toList());
    assertEquals(80, lines.size());
    Map<Integer, String> states = new TreeMap<Integer, String>();
    // Only styled lines are kept; lines such as 8, 11 and 16 to 18 start no executable unit, so
    // they keep the Default style.
    for (int n = 1; n <= 80; n++)
      if (!lines.get(n - 1).getStyle().getName().equals("Default"))
        states.put(n, lines.get(n - 1).getStyle().getName());
    assertEquals("{5=Covered, 6=Covered, 7=Uncovered, 9=Covered, 10=Covered, 13=Partially covered, 14=Uncovered, 15=Covered, "
        + "19=Uncovered, 20=Uncovered}", states.toString());

    assertEquals("the pies of the class and of its methods in the order of their lines, then the methods' tables",
        List.of("5/1/4", "4/0/1", "1/1/1", "0/0/2", "5 1 1 100.00%", "6 1 1 100.00%", "7 0 1 0.00%", "9 1 1 100.00%", "10 1 1 100.00%",
            "13 1 2 50.00%", "14 0 1 0.00%", "15 1 1 100.00%", "19 0 1 0.00%", "20 0 1 0.00%"), chartsAndTables(charts.getDocument()));
  }

  @Test
  public void aMethodSelectedHasTheSourceScrolledToItsFirstLineHighlightedAndItsOwnPieAndTable() throws Exception {
    // Sample is expanded without being selected, so only the method's selection reaches the views.
    host.open(host.open(demo.getItems(), "Sample", false).getItems(), "add(II)I", true);
    assertTrue(text((DItem) charts.getDocument()).startsWith(" Method add(II)I\n"));
    assertEquals(List.of("1/1/1", "13 1 2 50.00%", "14 0 1 0.00%", "15 1 1 100.00%"), chartsAndTables(charts.getDocument()));

    TLineLayout.Line first = (TLineLayout.Line) source.getLineAtPosition(12);
    assertEquals("line 13", ((TLineLayout.Box) first.boxes.stream().filter(b -> ((TLineLayout.Box) b).text != null).findFirst().get()).text.trim());
    assertEquals("scrolled 4 lines above it", ((TLineLayout.Line) source.getLineAtPosition(8)).y, source.getVerticalBar().getSelection());
    // selectedLine is private to the class two levels above the viewer's own, so it is read by
    // reflection.
    java.lang.reflect.Field highlighted = source.getClass().getSuperclass().getSuperclass().getDeclaredField("selectedLine");
    highlighted.setAccessible(true);
    assertSame(first, highlighted.get(source));
  }

  @Test
  public void aClassDoubleClickedInTheNavigatorHasTheWorkbenchShowTheAnnotatedSourceView() throws Exception {
    List<Object> shown = new ArrayList<Object>();
    // Every call returns null; showView also records its first argument, the id of the view asked
    // for.
    IWorkbenchPage page = (IWorkbenchPage) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IWorkbenchPage.class },
        (self, m, a) -> m.getName().equals("showView") && shown.add(a[0]) ? null : null);
    Object[] answers = { "getActivePage", page, "getWorkbench", null };
    IWorkbenchWindow window = (IWorkbenchWindow) stub(IWorkbenchWindow.class, answers);
    // The stub looks answers up at each call, so filling slot 3 after the window exists still lets
    // the window return this workbench.
    answers[3] = stub(IWorkbench.class, "getActiveWorkbenchWindow", window);
    UIPlugin.setActiveWorkbenchWindow(window);
    try {
      TreeItem sample = host.open(demo.getItems(), "Sample", true);
      Event e = new Event();
      e.item = sample;
      sample.getParent().notifyListeners(SWT.DefaultSelection, e);
    } finally {
      // Cleared so that no later test sees this window as the active one.
      UIPlugin.setActiveWorkbenchWindow(null);
    }
    // Exactly one showView call, for the annotated source view.
    assertEquals(List.of(AnnotatedSourceViewer.ID), shown);
  }
}
