/*
 * Focuses the method details page on Main.run, then checks the detail rows, the caller and callee
 * tables, and both pie charts. The pies are checked by counting the pixels of each slice colour.
 */
package com.ibm.rational.pd.prof.ui.views;

import static org.junit.Assert.*;
import com.ibm.rational.pd.prof.TraceFixture;
import com.ibm.rational.pd.prof.ui.views.adapter.JScribChart;
import com.ibm.rational.jscrib.drivers.ui.SWTViewer;
import java.util.*;
import java.util.List;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class MethodDetailViewerPageTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  ViewFixture host = new ViewFixture();

  @After public void close() { host.dispose(); }

  /**
   * Each row is its cells from column 0 on, joined by " | ".
   */
  static List<String> rows(Table t) {
    List<String> rows = new ArrayList<String>();
    for (TableItem item : t.getItems()) {
      StringBuilder row = new StringBuilder(item.getText(0));
      for (int i = 1; i < t.getColumnCount(); i++)
        row.append(" | ").append(item.getText(i));
      rows.add(row.toString());
    }
    return rows;
  }

  /** The share of the first colour in the pixels of both colours on the pie chart. */
  double share(JScribChart pie, RGB colour, RGB other) throws InterruptedException {
    // Other colours are ignored; the share is 100 times colour over colour plus other, both
    // counted in pixels.
    Map<RGB, Integer> pixels = host.colours(((SWTViewer) pie.getChildren()[0]).getViewControl());
    return 100.0 * pixels.get(colour) / (pixels.get(colour) + pixels.get(other));
  }

  @Test
  public void theMethodsTableAndTheCallerAndCalleePiesShowItsTimesAndShares() throws Exception {
    MethodDetailViewer viewer = host.open(new MethodDetailViewer(), ViewFixture.agent(tmp.getRoot()));
    MethodDetailViewerPage page = (MethodDetailViewerPage) viewer.getCurrentPage();
    // as a double-click on its row in another table does
    page.handleFocusOnNode(TraceFixture.node(page.getGraph(), "Main.run"));
    host.pump();
    // run: [10,60] calls work for 10 and 15, [65,90] for 10, the worker's [0,40] for 10
    assertEquals(Arrays.asList("Method | Main.run", "Calls | 3", "Base time | 70.000 seconds", "Cumulative time | 115.000 seconds",
        "Average base time | 23.333 seconds"), rows(page.nodeTableViewer.getTable()).subList(0, 5));
    // Callers are listed by their share of run's 115 seconds: main 75/115 = 65.22 over 2 calls,
    // and the worker 40/115 = 34.78 over 1.
    assertEquals(Arrays.asList("Main.main | 65.22 | 2 | 75.000", "Thread worker | 34.78 | 1 | 40.000"), rows(page.parentTableViewer.getTable()));
    // work takes 45 of run's 115 seconds, which is 39.13, over 4 calls (10 + 15 + 10 + 10).
    assertEquals(Arrays.asList("Main.work | 39.13 | 4 | 45.000"), rows(page.descTableViewer.getTable()));
    List<JScribChart> pies = ViewFixture.find(page.getControl(), JScribChart.class);
    // The first and second slice colours, and the colour of run's own time on the callee pie.
    RGB first = new RGB(0, 102, 204), second = new RGB(255, 153, 0), own = new RGB(96, 96, 96);
    assertEquals("callers: Main.main, then Thread worker", 65.22, share(pies.get(0), first, second), 1);
    // Both pie shares are compared within 1 percentage point.
    assertEquals("callees: Main.work, then run's own time", 39.13, share(pies.get(1), first, own), 1);
  }
}
