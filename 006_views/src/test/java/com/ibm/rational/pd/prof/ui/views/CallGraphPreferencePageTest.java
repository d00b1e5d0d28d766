/*
 * Opens the call graph preference page in a preference dialog while a call graph view is open,
 * ticks the show-package box, and presses the OK button. It then checks that the dialog closed
 * with no other window left, that the option is stored, and that the open graph's node labels now
 * carry the package.
 */
package com.ibm.rational.pd.prof.ui.views;

import static org.junit.Assert.*;
import com.ibm.rational.pd.prof.TraceFixture;
import com.ibm.rational.pd.prof.models.directedgraph.GRFGridNodeViewInfo;
import com.ibm.rational.pd.prof.ui.Messages;
import com.ibm.rational.pd.prof.ui.UiPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.*;
import org.eclipse.swt.SWT;
import java.util.*;
import java.util.List;
import org.eclipse.swt.widgets.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class CallGraphPreferencePageTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  ViewFixture host = new ViewFixture();

  @After public void close() { host.dispose(); }

  @Test
  public void aLabelOptionChangedInTheDialogIsStoredAndTheOpenGraphIsDrawnWithIt() throws Exception {
    CallGraphViewer viewer = host.open(new CallGraphViewer(), ViewFixture.agent(tmp.getRoot()));
    CallGraphViewerPage graphPage = (CallGraphViewerPage) viewer.getCurrentPage();
    // The same view info object is checked at the end, so the refresh must change its label in
    // place.
    GRFGridNodeViewInfo run = (GRFGridNodeViewInfo) TraceFixture.node(graphPage.getGraph(), "Main.run").getViewInfo();
    assertEquals("Main.run", run.getLabel());

    PreferenceManager pages = new PreferenceManager();
    pages.addToRoot(new PreferenceNode("callGraph", new CallGraphPreferencePage("Call Graph")));
    PreferenceDialog dialog = new PreferenceDialog(host.shell, pages);
    dialog.setBlockOnOpen(false);
    dialog.open();
    // Registers the open viewer under its view id, so that applying the page finds it in the
    // window.
    ViewFixture.window(Map.of("com.ibm.rational.pd.prof.ui.views.CallGraphViewer", viewer));
    List<Button> buttons = ViewFixture.find(dialog.getShell(), Button.class);
    buttons.stream().filter(b -> b.getText().equals(Messages.getString("VIEWER.STR_BUTTON_SHOW_PACKAGE_NAME"))).forEach(b -> b.setSelection(true));
    // The button is found by its OK id, not by its text.
    buttons.stream().filter(b -> Integer.valueOf(IDialogConstants.OK_ID).equals(b.getData())).findFirst().get() // Apply and Close
        .notifyListeners(SWT.Selection, new Event());
    host.pump();
    assertNull("closed", dialog.getShell());
    // Any shell besides the host's, such as an error dialog from saving, fails this check.
    assertArrayEquals("no error saving the preferences", new Shell[] { host.shell }, host.display.getShells());
    assertTrue(UiPlugin.getDefault().getPreferenceStore().getBoolean("CgShowPackageName"));
    assertEquals("the open call graph view is refreshed", "app.Main.run", run.getLabel());
  }
}
