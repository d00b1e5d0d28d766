/*
 * Opens the call graph view on the fixture trace and checks which nodes are drawn and how many
 * arcs there are. It checks that clicking a node makes it current both in the graph and in an open
 * method details view. It also checks that moving the zoom scale makes a node's label area taller.
 */
package com.ibm.rational.pd.prof.ui.views;

import static org.junit.Assert.*;
import com.ibm.rational.pd.prof.TraceFixture;
import com.ibm.rational.pd.prof.callgraph.core.CallGraph;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;
import java.util.*;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class CallGraphViewerTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  ViewFixture host = new ViewFixture();

  @After public void close() { host.dispose(); }

  @Test
  public void methodsAndCallsAreDrawnAndTheNodeClickedIsShownInTheMethodDetails() throws Exception {
    EObject agent = ViewFixture.agent(tmp.getRoot());
    CallGraphViewer viewer = host.open(new CallGraphViewer(), agent);
    CallGraphViewerPage page = (CallGraphViewerPage) viewer.getCurrentPage();
    final CallGraph graph = (CallGraph) page.getGraph();
    assertEquals(new TreeSet<String>(Arrays.asList("Process 42", "Thread main", "Thread worker", "Main.main", "Main.run", "Main.work")),
        ViewFixture.drawn(page));
    // Six arcs: process to each of the 2 threads, 2 from the threads to main and run, main to run,
    // and run to work.
    assertEquals("the calls: process to threads, threads to main and run, main to run, run to work", 6, graph.getNumArcs());
    // the details view works on the graph of the call graph view it finds in the window
    ViewFixture.window(Map.of("com.ibm.rational.pd.prof.ui.views.CallGraphViewer", viewer));
    MethodDetailViewer details = host.open(new MethodDetailViewer(), agent);
    MethodDetailViewerPage detail = (MethodDetailViewerPage) details.getCurrentPage();
    GRFNode work = TraceFixture.node(graph, "Main.work");
    // The click goes through the page's mouse handling, which must set the current node that the
    // details page then shows.
    host.click(page, work);
    assertSame(work, graph.getCurrentNode());
    assertSame(work, detail.currentNode);
    // Column 1 of the first detail row holds the method's label.
    assertEquals("Main.work", detail.nodeTableViewer.getTable().getItem(0).getText(1));
  }

  @Test
  public void movingTheZoomScaleDrawsTheLabelsAtTheNewSize() throws Exception {
    CallGraphViewerPage page = (CallGraphViewerPage) host.open(new CallGraphViewer(), ViewFixture.agent(tmp.getRoot())).getCurrentPage();
    GRFNode work = TraceFixture.node(page.getGraph(), "Main.work");
    // The height of a node's highlight rectangle stands in for its label size, measured before and
    // after the zoom.
    int before = page.getLayout().getHighlightRectangle(work).height;
    Scale zoom = ViewFixture.find(page.getControl(), Scale.class).get(0);
    zoom.setSelection(16);
    zoom.notifyListeners(SWT.Selection, new Event());
    // Any window the zoom change opened besides the host shell is closed before events are pumped.
    for (Shell notice : host.display.getShells())
      if (notice != host.shell)
        notice.dispose();
    host.pump();
    assertTrue(before + " -> " + page.getLayout().getHighlightRectangle(work).height, page.getLayout().getHighlightRectangle(work).height > before);
  }
}
