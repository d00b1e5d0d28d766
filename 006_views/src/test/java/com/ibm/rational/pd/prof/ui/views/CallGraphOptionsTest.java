/*
 * Checks that the call graph options page and the colour controls store their values under the
 * keys the graph page reads, and that restoring defaults stores the default values again. The
 * values are compared twice: as strings in the plugin store, and as the open call graph view's
 * GraphPreferences after a refresh.
 */
package com.ibm.rational.pd.prof.ui.views;

import static org.junit.Assert.*;
import com.ibm.rational.pd.prof.ui.Messages;
import com.ibm.rational.pd.prof.ui.UiPlugin;
import com.ibm.rational.pd.prof.ui.views.adapter.GraphColorsUI;
import com.ibm.rational.pd.prof.ui.views.internal.GraphPreferences;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class CallGraphOptionsTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  ViewFixture host = new ViewFixture();

  @After public void close() { host.dispose(); }

  /** units, digits, grouping, line thickness, line colour: as stored and as the page reads them */
  static String stored(IPreferenceStore s) {
    // Units are stored by display name and precision as a pattern, so "Milliseconds" and "0.0" are
    // what the options page writes back.
    return s.getString("TimeUnits") + " " + s.getString("TimePrecision") + " " + s.getBoolean("ShowGrouping") + " "
        + s.getInt("CgLineThickness") + " " + PreferenceConverter.getColor(s, "CgColorLine");
  }

  static String read(GraphPreferences p) {
    return p.timeUnits + " " + p.timePrecision + " " + p.showGrouping + " " + p.colorLine.getRGB();
  }

  @Test
  public void theOptionsShownAreStoredAsTheGraphPagesReadThemAndDefaultsComeBack() throws Exception {
    IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
    store.setValue("TimeUnits", Messages.getString("VIEWER.STR_MILLISECONDS"));
    store.setValue("TimePrecision", "0.0");
    store.setValue("ShowGrouping", false);
    // The thickness is checked only as stored, since GraphPreferences has no field for it.
    store.setValue("CgLineThickness", 26);
    PreferenceConverter.setValue(store, "CgColorLine", new RGB(1, 2, 3));
    CallGraphViewer viewer = host.open(new CallGraphViewer(), ViewFixture.agent(tmp.getRoot()));
    CallGraphOptions options = new CallGraphOptions(store, new CallGraphPreferencePage());
    options.createContents(host.shell);
    GraphColorsUI colours = new GraphColorsUI(true);
    colours.createControl(host.shell);

    assertTrue(options.performOk() && colours.performOk());
    assertEquals("Milliseconds 0.0 false 26 RGB {1, 2, 3}", stored(store));
    viewer.refresh();
    // Milliseconds is read as unit 2, and the pattern "0.0" as 1 digit after the point.
    assertEquals("2 1 false RGB {1, 2, 3}", read(viewer.getControl().getPrefs()));

    options.performDefaults();
    colours.performDefaults();
    assertTrue(options.performOk() && colours.performOk());
    // Defaults: Seconds, three digits, grouping on, thickness 27 and a grey line.
    assertEquals("Seconds 0.000 true 27 RGB {128, 128, 128}", stored(store));
    viewer.refresh();
    // Seconds is unit 1, and "0.000" gives 3 digits.
    assertEquals("1 3 true RGB {128, 128, 128}", read(viewer.getControl().getPrefs()));
  }
}
