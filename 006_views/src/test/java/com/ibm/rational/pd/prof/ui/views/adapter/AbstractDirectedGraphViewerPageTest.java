/*
 * Opens the call graph and reference graph views on one agent whose trace includes a converted
 * heap dump, changes the label preferences in the plug-in's store, then refreshes both views. It
 * checks that refreshing frees the colours the views held, and that the stored options reach both
 * the drawn labels and the tool tips of each graph.
 */
package com.ibm.rational.pd.prof.ui.views.adapter;

import static org.junit.Assert.*;
import com.ibm.rational.pd.prof.TraceFixture;
import com.ibm.rational.pd.prof.directedgraph.core.DirectedGraph;
import com.ibm.rational.pd.prof.models.directedgraph.GRFGridNodeViewInfo;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;
import com.ibm.rational.pd.prof.ui.Messages;
import com.ibm.rational.pd.prof.ui.UiPlugin;
import com.ibm.rational.pd.prof.ui.views.*;
import java.util.Arrays;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.graphics.Color;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class AbstractDirectedGraphViewerPageTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  ViewFixture host = new ViewFixture();

  @After public void close() { host.dispose(); }

  @Test
  public void theLabelPreferencesMakeTheGraphsLabelsTheLabelsDrawnAndTheToolTips() throws Exception {
    // Root -> two Node objects of 24 bytes
    ViewFixture.heap(tmp.getRoot(), Arrays.asList("j", "C 100 app/data/Root", "C 200 app/data/Node", "O 1000 16 100",
        "R 1000 2000 2010", "O 2000 24 200", "O 2010 24 200", "T 1000 1", "G"));
    EObject agent = ViewFixture.agent(tmp.getRoot());
    CallGraphViewer callGraph = host.open(new CallGraphViewer(), agent);
    ReferenceGraphViewer refGraph = host.open(new ReferenceGraphViewer(), agent);
    IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
    // Package names are shown in the call graph but not in the reference graph, and call graph
    // labels are cut at 10 characters.
    store.setValue("CgShowPackageName", true);
    store.setValue("CgShowArguments", true);
    store.setValue("CgLabelWidthChars", 10);
    store.setValue("TimeUnits", Messages.getString("VIEWER.STR_MILLISECONDS"));
    store.setValue("RgShowPackageName", false);
    // These colours are read before the refresh, so the assertion below can show that the refresh
    // disposed of them.
    Color line = callGraph.getControl().prefs.colorLine, leak = refGraph.getControl().prefs.colorLeakHighlight;
    callGraph.refresh();
    refGraph.refresh();
    // Lets the queued events run, paints among them, before the graphs are read.
    host.pump();
    assertTrue("the colours read before are freed", line.isDisposed() && leak.isDisposed());

    DirectedGraph cg = callGraph.getControl().getGraph(), rg = refGraph.getControl().getGraph();
    GRFNode run = TraceFixture.node(cg, "app.Main.run()V"), node = TraceFixture.node(rg, "Node");
    // The first 10 characters, "app.Main.r", are followed by "...".
    assertEquals("cut to the label width", "app.Main.r...", ((GRFGridNodeViewInfo) run.getViewInfo()).getLabel());
    assertTrue(cg.getNodeToolTip(run), cg.getNodeToolTip(run).startsWith(
        "Method: app.Main.run()V\nCalls: 3\nBase time: 70,000.000 milliseconds\nCumulative time: 115,000.000 milliseconds\n"));
    assertEquals("Node", ((GRFGridNodeViewInfo) node.getViewInfo()).getLabel());
    // The size of 48 is the two 24-byte Node objects; the 2 referers are the Root's two
    // references.
    assertEquals("Object: Node\nSize: 48 bytes\nObjects: 2\nReferences: 0\nReferers: 2", rg.getNodeToolTip(node));
  }
}
