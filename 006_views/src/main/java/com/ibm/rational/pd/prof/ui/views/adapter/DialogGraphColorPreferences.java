package com.ibm.rational.pd.prof.ui.views.adapter;

import com.ibm.rational.pd.prof.ui.Messages;
import com.ibm.rational.pd.prof.ui.UiPlugin;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog with the graph colour preferences of the call graph or reference graph, opened from a
 * graph page. OK stores them and refreshes the page.
 */
public class DialogGraphColorPreferences extends Dialog {

    private static final int DEFAULTS_ID = IDialogConstants.CLIENT_ID + 1;

    private Object page;

    private GraphColorsUI colors;

    /**
     * @param page the graph page the colours are for (an AbstractDirectedGraphViewerPage; anything
     *            else gives the call graph's colours)
     * @param parentShell the parent; null takes the page's shell
     */
    public DialogGraphColorPreferences(Object page, Shell parentShell) {
        super(parentShell != null ? parentShell : shellOf(page));
        this.page = page;
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    private static Shell shellOf(Object page) {
        if (page instanceof AbstractDirectedGraphViewerPage) {
            Control control = ((AbstractDirectedGraphViewerPage) page).getControl();
            if (control != null && !control.isDisposed())
                return control.getShell();
        }
        return null;
    }

    /**
     * @return true for the call graph's colours
     */
    private boolean isCallGraph() {
        return !(page instanceof AbstractDirectedGraphViewerPage)
                || ((AbstractDirectedGraphViewerPage) page).getGraph() == null
                || ((AbstractDirectedGraphViewerPage) page).getGraph().getType() == 1;
    }

    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(Messages.getString("VIEWER.STR_GRAPH_COLORS_TITLE")); //$NON-NLS-1$
    }

    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        colors = new GraphColorsUI(isCallGraph());
        colors.createControl(area);
        return area;
    }

    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, DEFAULTS_ID, JFaceResources.getString("defaults"), false); //$NON-NLS-1$
        super.createButtonsForButtonBar(parent);
    }

    protected void buttonPressed(int buttonId) {
        if (buttonId == DEFAULTS_ID)
            colors.performDefaults();
        else
            super.buttonPressed(buttonId);
    }

    protected void okPressed() {
        colors.performOk();
        UiPlugin.getDefault().savePreferences();
        if (page instanceof AbstractDirectedGraphViewerPage)
            ((AbstractDirectedGraphViewerPage) page).refresh();
        super.okPressed();
    }
}
