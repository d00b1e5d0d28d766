/*
 * Builds the graph colour settings panel: createContents wraps a GraphColorsUI in a one-column
 * grid composite with no side margin. performDefaults and performOk hand off to that UI, so
 * createContents must run first. performOk then saves the plugin preferences and always reports
 * success.
 */
package com.ibm.rational.pd.prof.ui.views.adapter;

import com.ibm.rational.pd.prof.ui.UiPlugin;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;

public class GraphColors {

    private GraphColorsUI _colors;

    private IPreferenceStore _preferenceStore;

    /**
     * Never changed in this class, so GraphColorsUI is always built with true.
     */
    private boolean type = true;

    /**
     * Keep the given preference store.
     */
    public GraphColors(IPreferenceStore store) {
        _preferenceStore = store;
    }

    public Control createContents(Composite parent) {
        // create top panel
        Composite fComposite = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout();
        gl.marginWidth = 0;
        gl.marginHeight = 5;
        gl.numColumns = 1;
        fComposite.setLayout(gl);

        // create ui embedded into the top composite
        _colors = new GraphColorsUI(type);
        _colors.createControl(fComposite);

        return fComposite;
    }

    protected IPreferenceStore doGetPreferenceStore() {
        return _preferenceStore;
    }

    public void init(IWorkbench workbench) {
    }

    public void performDefaults() {
        _colors.performDefaults();
    }

    /**
     * Values are pushed into the store before savePreferences runs, so the save includes them.
     */
    public boolean performOk() {

        // Inject values into store
        _colors.performOk();

        // Finally
        UiPlugin.getDefault().savePreferences();

        return true;
    }

    private void storeValues() {
    }

}
