/*
 * Writes a small heap dump and opens the reference graph view on it, first checking that only the
 * roots are drawn. Highlighting the top 10 by size must pick the ten largest classes. It then
 * checks that expand all, collapse all, focus on a subtree, and undo each change the set of nodes
 * drawn.
 */
package com.ibm.rational.pd.prof.ui.views;

import static org.junit.Assert.*;
import com.ibm.rational.pd.prof.TraceFixture;
import com.ibm.rational.pd.prof.refgraph.command.RGCOMMAND;
import java.util.*;
import java.util.List;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class ReferenceGraphViewerTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  ViewFixture host = new ViewFixture();

  @After public void close() { host.dispose(); }

  /** app/Root (a thread root) -> K1..K4, Ki -> Ki+4 (i <= 8); one object per class, Ki of 10*i bytes. */
  static List<String> heap() {
    List<String> lb = new ArrayList<String>(Arrays.asList("j", "C 100 app/Root", "O 1000 16 100", "R 1000 2001 2002 2003 2004", "T 1000 1"));
    for (int i = 1; i <= 12; i++) {
      // For i = 1 the class id is "201" and the object id "2001", so the root's reference line
      // names objects 2001 to 2004.
      String c = Integer.toHexString(0x200 + i), o = Integer.toHexString(0x2000 + i);
      lb.addAll(Arrays.asList("C " + c + " app/K" + i, "O " + o + " " + 10 * i + " " + c));
      // Only K1 to K8 refer on, which makes the chains K1 to K5 to K9, up to K4 to K8 to K12.
      if (i <= 8)
        lb.add("R " + o + " " + Integer.toHexString(0x2000 + i + 4));
    }
    lb.add("G");
    return lb;
  }

  @Test
  public void top10BySizeIsHighlightedAndExpandCollapseFocusAndUndoChangeTheNodesDrawn() throws Exception {
    ViewFixture.heap(tmp.getRoot(), heap());
    ReferenceGraphViewer viewer = host.open(new ReferenceGraphViewer(), ViewFixture.agent(tmp.getRoot()));
    ReferenceGraphViewerPage page = (ReferenceGraphViewerPage) viewer.getCurrentPage();
    assertEquals("the roots", set("Process 42", "app.Root"), ViewFixture.drawn(page));

    Combo highlight = ViewFixture.find(page.getControl(), Combo.class).get(0);
    highlight.select(highlight.indexOf(RGCOMMAND.HIGHLIGHT_TOP10_SIZE_LITERAL.getName()));
    highlight.notifyListeners(SWT.Selection, new Event());
    // Sizes run from 10 for K1 to 120 for K12, and the root's object is 16 bytes, so the ten
    // largest are K3 to K12 (30 to 120).
    assertEquals(set("app.K3", "app.K4", "app.K5", "app.K6", "app.K7", "app.K8", "app.K9", "app.K10", "app.K11", "app.K12"),
        new TreeSet<String>(TraceFixture.labels(page.getGraph(), true)));

    host.click(page, TraceFixture.node(page.getGraph(), "app.Root"));
    viewer.getExpandAllAction().run();
    host.pump();
    // 14 nodes: the process, the root, and K1 to K12.
    assertEquals(14, ViewFixture.drawn(page).size());
    viewer.getCollapseAllAction().run();
    host.pump();
    assertEquals(set("Process 42", "app.Root"), ViewFixture.drawn(page));

    viewer.getExpandAllAction().run();
    host.pump();
    host.click(page, TraceFixture.node(page.getGraph(), "app.K1"));
    viewer.getSubTreeFocusAction().run();
    host.pump();
    // Focusing on K1 keeps only its chain through K5 to K9.
    assertEquals(set("app.K1", "app.K5", "app.K9"), ViewFixture.drawn(page));
    viewer.getSubTreeUndoAction().run();
    host.pump();
    // Undo brings back the fully expanded graph from before the focus.
    assertEquals(14, ViewFixture.drawn(page).size());
  }

  static Set<String> set(String... labels) {
    return new TreeSet<String>(Arrays.asList(labels));
  }
}
