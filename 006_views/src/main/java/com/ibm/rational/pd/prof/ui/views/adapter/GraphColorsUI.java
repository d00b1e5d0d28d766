package com.ibm.rational.pd.prof.ui.views.adapter;

import com.ibm.rational.pd.prof.ui.Messages;
import com.ibm.rational.pd.prof.ui.UiPlugin;

import org.eclipse.hyades.security.util.GridUtil;
import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Panel to choose the colours of a graph view, one colour button per preference. Usable inside a
 * preference page or a dialog; nothing is stored before performOk.
 */
public class GraphColorsUI {
    /**
     * The colour preferences after their "Cg" or "Rg" prefix, with the keys of their labels.
     */
    private static final String[][] COLORS = {
        { "ColorLine", "VIEWER.STR_COLOR_LINE" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ColorText", "VIEWER.STR_COLOR_TEXT" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ColorTextBackground", "VIEWER.STR_COLOR_TEXT_BACKGROUND" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ColorGraphBackground", "VIEWER.STR_COLOR_GRAPH_BACKGROUND" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ColorHighlight", "VIEWER.STR_COLOR_HIGHLIGHT" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ColorHover", "VIEWER.STR_COLOR_HOVER" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ColorForeground", "VIEWER.STR_COLOR_FOREGROUND" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ColorBackground", "VIEWER.STR_COLOR_BACKGROUND" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ColorViewport", "VIEWER.STR_COLOR_VIEWPORT" }, //$NON-NLS-1$ //$NON-NLS-2$
        { "ColorSelection", "VIEWER.STR_COLOR_SELECTION" }, //$NON-NLS-1$ //$NON-NLS-2$
        // the reference graph only
        { "ColorLeakHighlight", "VIEWER.STR_COLOR_LEAK_HIGHLIGHT" } }; //$NON-NLS-1$ //$NON-NLS-2$

    private String[] _keys;
    private ColorSelector[] _selectors;

    /**
     * @param graphType true for the call graph colours, false for the reference graph ones (which
     *            add the leak highlight)
     */
    public GraphColorsUI(boolean graphType) {
        super();
        int count = graphType ? COLORS.length - 1 : COLORS.length;
        _keys = new String[count];
        for (int i = 0; i < count; i++) {
            _keys[i] = (graphType ? "Cg" : "Rg") + COLORS[i][0]; //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Builds a label and a colour button per colour, showing the stored colours.
     *
     * @return the panel
     */
    public Composite createControl(Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        panel.setLayout(layout);
        panel.setLayoutData(GridUtil.createHorizontalFill());

        IPreferenceStore store = getPreferenceStore();
        _selectors = new ColorSelector[_keys.length];
        for (int i = 0; i < _keys.length; i++) {
            Label label = new Label(panel, SWT.NONE);
            label.setText(Messages.getString(COLORS[i][1]));
            label.setLayoutData(GridUtil.createHorizontalFill());
            _selectors[i] = new ColorSelector(panel);
            _selectors[i].setColorValue(PreferenceConverter.getColor(store, _keys[i]));
            _selectors[i].getButton().setToolTipText(label.getText());
        }
        return panel;
    }

    public IPreferenceStore getPreferenceStore() {
        return UiPlugin.getDefault().getPreferenceStore();
    }

    /**
     * Shows the default colours without storing them.
     */
    public void performDefaults() {
        IPreferenceStore store = getPreferenceStore();
        for (int i = 0; i < _keys.length; i++) {
            _selectors[i].setColorValue(PreferenceConverter.getDefaultColor(store, _keys[i]));
        }
    }

    /**
     * Stores the colours shown. Saving the store is left to the caller.
     *
     * @return true: any colour is valid
     */
    public boolean performOk() {
        IPreferenceStore store = getPreferenceStore();
        for (int i = 0; i < _keys.length; i++) {
            PreferenceConverter.setValue(store, _keys[i], _selectors[i].getColorValue());
        }
        return true;
    }
}
