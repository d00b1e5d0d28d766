/*
 * Checks the column and row the layout gives each call graph node, and that no two highlight
 * rectangles overlap. It then clicks nodes, collapses and expands them, redoes the layout, and
 * checks that columns follow only the paths still visible.
 */
package com.ibm.rational.pd.prof.ui.views.internal;

import static org.junit.Assert.*;
import com.ibm.rational.pd.prof.TraceFixture;
import com.ibm.rational.pd.prof.directedgraph.core.DirectedGraph;
import com.ibm.rational.pd.prof.models.directedgraph.GRFGridNodeViewInfo;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;
import com.ibm.rational.pd.prof.ui.views.*;
import java.util.*;
import java.util.List;
import org.eclipse.swt.graphics.Rectangle;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class DirectedGraphLayoutTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  ViewFixture host = new ViewFixture();

  @After public void close() { host.dispose(); }

  /**
   * Gives the node's grid cell as "column,row".
   */
  static String cell(DirectedGraph g, String label) {
    GRFGridNodeViewInfo at = (GRFGridNodeViewInfo) TraceFixture.node(g, label).getViewInfo();
    return at.getCol() + "," + at.getRow();
  }

  @Test
  public void aNodeGoesToTheColumnOfItsLongestVisiblePathAndColumnsAreCentredWithoutOverlap() throws Exception {
    CallGraphViewer viewer = host.open(new CallGraphViewer(), ViewFixture.agent(tmp.getRoot()));
    CallGraphViewerPage page = (CallGraphViewerPage) viewer.getCurrentPage();
    DirectedGraph g = page.getGraph();
    // run is called by Thread worker (column 1) and by Main.main (column 2): it goes to column 3;
    // rows are 2 apart, the two threads' column is the tallest, the others are centred on it
    assertEquals(Arrays.asList("0,1", "1,0", "1,2", "2,1", "3,1", "4,1"), Arrays.asList(cell(g, "Process 42"),
        cell(g, "Thread main"), cell(g, "Thread worker"), cell(g, "Main.main"), cell(g, "Main.run"), cell(g, "Main.work")));
    // Each node's rectangle is compared with every rectangle before it, so every pair is checked
    // once.
    List<Rectangle> drawn = new ArrayList<Rectangle>();
    for (Object o : g.getNodeTable().getNodes()) {
      Rectangle r = page.getLayout().getHighlightRectangle((GRFNode) o);
      for (Rectangle other : drawn)
        assertFalse(r + " " + other, r.intersects(other));
      drawn.add(r);
    }

    // Collapse all runs after Thread main is clicked, and expand all after Thread worker is
    // clicked.
    host.click(page, TraceFixture.node(g, "Thread main"));
    viewer.getCollapseAllAction().run();
    host.click(page, TraceFixture.node(g, "Thread worker"));
    viewer.getExpandAllAction().run();
    viewer.getRedoLayoutAction().run();
    assertFalse(TraceFixture.node(g, "Main.main").getViewInfo().isVisible());
    // Main.main is hidden, so run's longest visible path goes through Thread worker in column 1.
    // That puts run in column 2 and work in column 3.
    assertEquals("the longest visible path", Arrays.asList("2,1", "3,1"), Arrays.asList(cell(g, "Main.run"), cell(g, "Main.work")));
  }
}
