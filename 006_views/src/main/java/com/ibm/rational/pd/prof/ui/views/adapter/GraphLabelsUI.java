package com.ibm.rational.pd.prof.ui.views.adapter;

import com.ibm.rational.pd.prof.ui.Messages;
import com.ibm.rational.pd.prof.ui.UiPlugin;

import org.eclipse.hyades.security.util.GridUtil;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Panel to control Graph label information. Usable inside a preference page
 * or standalone, in which case errors are shown in a dialog.
 */
public class GraphLabelsUI implements SelectionListener, ModifyListener {
    private Group _grpMethodNames;

    private Button _btnShowClassName;
    private Button _btnShowPackageName;
    private Button _btnShowArguments;
    private Composite _grpNodeLabels;
    private Label _lblMaximumCharacters;
    private Text _txtNumberCharacters;
    private Button _btnSpinUp;
    private Button _btnSpinDown;
    /**
     * When null, validation errors go to a message dialog instead of the page, and typing in the
     * width field is not validated at all.
     */
    private PreferencePage _preferencePage;
    private Composite _parent;

    // true - use CgShow...., false - use RgShow....
    private boolean _graphType;

    /**
     * GraphLabelsUI Constructor<br>
     *
     * @param page
     * @param graphType
     */
    public GraphLabelsUI(final PreferencePage page, final boolean graphType) {
        super();

        _graphType = graphType;

        _preferencePage = page;
    }

    /**
     * GraphLabelsUI Constructor<br>
     * Same as the other constructor but with no PreferencePage. Errors are then
     * displayed in a dialog.
     *
     * @param graphType
     */
    public GraphLabelsUI(final boolean graphType) {
        super();

        _graphType = graphType;
    }

    /**
     * @param composite
     *
     * @return
     */
    public Composite createControl(final Composite composite) {
        // Kept so the error dialog in performOk can find a shell. Standalone use of performOk
        // therefore needs createControl to have run first.
        _parent = composite;
        GridData data1 = null;

        // =================================
        // Create Method/Object Names Group.
        // =================================
        _grpMethodNames = new org.eclipse.swt.widgets.Group(composite, SWT.NONE);
        data1 = GridUtil.createHorizontalFill();
        GridLayout gl_grpMethodNames = new org.eclipse.swt.layout.GridLayout();
        gl_grpMethodNames.numColumns = 1;
        _grpMethodNames.setLayout(gl_grpMethodNames);
        _grpMethodNames.setLayoutData(data1);

        _grpMethodNames.setText(_graphType ? Messages.getString("VIEWER.STR_METHOD_NAME_LABEL") : Messages
                .getString("VIEWER.STR_OBJECT_NAME_LABEL"));

        // ---------------------------------------
        // Show Class Name check box.
        // ---------------------------------------
        _btnShowClassName = new Button(_grpMethodNames, SWT.CHECK);
        _btnShowClassName.setText(Messages.getString("VIEWER.STR_BUTTON_SHOW_CLASS_NAME"));

        // ---------------------------------------
        // Show Package Name check box.
        // ---------------------------------------
        _btnShowPackageName = new Button(_grpMethodNames, SWT.CHECK);
        _btnShowPackageName.setText(Messages.getString("VIEWER.STR_BUTTON_SHOW_PACKAGE_NAME"));

        // ---------------------------------------
        // Show Argument List check box.
        // ---------------------------------------
        _btnShowArguments = new Button(_grpMethodNames, SWT.CHECK);
        _btnShowArguments.setText(Messages.getString("VIEWER.STR_BUTTON_SHOW_ARGUMENT_LIST"));

        // Object View does not support CLass names or argument list.
        if (!_graphType) {
            // The object graph (graphType false) disables the class-name box and hides the
            // argument box. Both are still loaded and saved under their Rg keys.
            _btnShowClassName.setEnabled(false);
            _btnShowArguments.setVisible(false);
        }

        // ==========================================
        // Create Node Labels group in Methods Group.
        // ==========================================
        _grpNodeLabels = new Composite(_grpMethodNames, SWT.NONE);

        data1 = GridUtil.createHorizontalFill();
        GridLayout gl_grpNodeLabels = new GridLayout();
        // Three columns: the label and the text each span two rows. The up arrow then sits in row
        // one and the down arrow in row two of the third column, forming a spinner.
        gl_grpNodeLabels.numColumns = 3;
        gl_grpNodeLabels.horizontalSpacing = 1;
        gl_grpNodeLabels.verticalSpacing = 1;
        _grpNodeLabels.setLayout(gl_grpNodeLabels);
        _grpNodeLabels.setLayoutData(data1);

        // ----------------------------------------
        // Number of characters Label
        // ----------------------------------------
        _lblMaximumCharacters = new Label(_grpNodeLabels, SWT.NONE);
        _lblMaximumCharacters.setText(Messages.getString("VIEWER.STR_MAX_NBR_OF_CHARS_LABEL"));
        GridData gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = false;
        gd.verticalSpan = 2;
        gd.verticalAlignment = GridData.CENTER;
        _lblMaximumCharacters.setLayoutData(gd);
        // ----------------------------------------
        // Spinner for Number of Characters to show in nodes on graph.
        // ----------------------------------------
        _txtNumberCharacters = new Text(_grpNodeLabels, SWT.RIGHT | SWT.BORDER);
        // Two characters allow at most 99, or a negative single digit such as -5. The 1 to 75
        // range is checked in modifyText and performOk.
        _txtNumberCharacters.setTextLimit(2);

        GridData data2 = new GridData();
        data2.verticalSpan = 2;
        data2.widthHint = 24;
        _txtNumberCharacters.setLayoutData(data2);

        // Added before initializeValues, so loading the stored width already runs modifyText. With
        // a page attached, an out-of-range stored value marks the page invalid at once.
        _txtNumberCharacters.addModifyListener(this);

        // ---------------------------------------
        // Spinner - up
        // ---------------------------------------
        _btnSpinUp = new Button(_grpNodeLabels, SWT.ARROW | SWT.UP);

        gd = new GridData();
        gd.heightHint = 12;
        _btnSpinUp.setLayoutData(gd);
        _btnSpinUp.addSelectionListener(this);

        // ---------------------------------------
        // Spinner - Down
        // ---------------------------------------
        gd = new GridData();
        gd.heightHint = 12;
        _btnSpinDown = new Button(_grpNodeLabels, SWT.ARROW | SWT.DOWN);
        _btnSpinDown.setLayoutData(gd);
        _btnSpinDown.addSelectionListener(this);

        // Must run after every widget exists, since it sets all four controls.
        initializeValues();

        return _grpMethodNames;
    }

    public IPreferenceStore getPreferenceStore() {
        return UiPlugin.getDefault().getPreferenceStore();

    }

    /**
     * Populate the dialog with values from the preference Store.
     */
    private void initializeValues() {
        // Every key is the Cg form when graphType is true and the Rg form otherwise. The four keys
        // must match those used in performDefaults and performOk.
        boolean checked = false;

        // get the preference store
        IPreferenceStore store = getPreferenceStore();

        // Show Package name
        checked = store.getBoolean(_graphType ? "CgShowPackageName" : "RgShowPackageName"); //$NON-NLS-1$ //$NON-NLS-2$
        _btnShowPackageName.setSelection(checked);

        // Show Class name
        checked = store.getBoolean(_graphType ? "CgShowClassName" : "RgShowClassName"); //$NON-NLS-1$ //$NON-NLS-2$
        _btnShowClassName.setSelection(checked);

        // Show Argument List
        checked = store.getBoolean(_graphType ? "CgShowArguments" : "RgShowArguments"); //$NON-NLS-1$ //$NON-NLS-2$
        _btnShowArguments.setSelection(checked);

        // Max Label Width
        int number = store.getInt(_graphType ? "CgLabelWidthChars" : "RgLabelWidthChars"); //$NON-NLS-1$ //$NON-NLS-2$
        _txtNumberCharacters.setText(String.valueOf(number));
    }

    /**
     * Shows the store defaults without saving them. Setting the text fires modifyText, so page
     * validity follows the default width.
     */
    public void performDefaults() {
        boolean checked = false;

        // get the preference store
        IPreferenceStore store = getPreferenceStore();

        // Show Package name
        checked = store.getDefaultBoolean(_graphType ? "CgShowPackageName" : "RgShowPackageName"); //$NON-NLS-1$ //$NON-NLS-2$
        _btnShowPackageName.setSelection(checked);

        // Show Class name
        checked = store.getDefaultBoolean(_graphType ? "CgShowClassName" : "RgShowClassName"); //$NON-NLS-1$ //$NON-NLS-2$
        _btnShowClassName.setSelection(checked);

        // Show Argument List
        checked = store.getDefaultBoolean(_graphType ? "CgShowArguments" : "RgShowArguments"); //$NON-NLS-1$ //$NON-NLS-2$
        _btnShowArguments.setSelection(checked);

        // Max Label Width
        int number = store.getDefaultInt(_graphType ? "CgLabelWidthChars" : "RgLabelWidthChars"); //$NON-NLS-1$ //$NON-NLS-2$
        _txtNumberCharacters.setText(String.valueOf(number));

    }

    /**
     * Saves the panel to the store and reports whether the width was valid.
     */
    public boolean performOk() {

        // get the preference store
        IPreferenceStore store = getPreferenceStore();

        // Return status. True only if data is good.
        boolean returnStatus = true;

        // -------------------------------------
        // Show Package Name
        // -------------------------------------
        boolean checked = _btnShowPackageName.getSelection();
        // The check boxes are written before the width is checked, so they are saved even when
        // this method returns false.
        store.setValue(_graphType ? "CgShowPackageName" : "RgShowPackageName", checked);

        // -------------------------------------
        // Show Class Name
        // -------------------------------------
        checked = _btnShowClassName.getSelection();
        store.setValue(_graphType ? "CgShowClassName" : "RgShowClassName", checked);

        // -------------------------------------
        // Show Argument List
        // -------------------------------------
        checked = _btnShowArguments.getSelection();
        store.setValue(_graphType ? "CgShowArguments" : "RgShowArguments", checked);

        // -------------------------------------
        // Label Width
        // -------------------------------------
        String txt_input = _txtNumberCharacters.getText();
        int iValue = 0;

        try {
            // Empty or non-numeric text throws NumberFormatException and takes the catch branch
            // below.
            iValue = Integer.valueOf(txt_input).intValue();

            // Accepted range is 1 to 75 inclusive. For 0 or 76 the stored width keeps its previous
            // value.
            if (iValue < 1 || iValue > 75) {
                if (_preferencePage != null) {
                    _preferencePage.setErrorMessage(Messages.getString("VIEWER.STR_PLEASE_ENTER_1_75_PROMPT"));
                    _preferencePage.setValid(false);
                } else {
                    String message = Messages.getString("VIEWER.STR_PLEASE_ENTER_1_75_PROMPT"); //$NON-NLS-1$

                    // Without a page to hold the message, the same prompt goes to a dialog titled
                    // after the graph type.
                    MessageDialog.openInformation(_parent.getShell(),
                            _graphType ? Messages.getString("VIEWER.STR_CALL_GRAPH")
                                    : Messages.getString("VIEWER.STR_REFERENCE_GRAPH"), message);
                }

                // Select the invalid value so the user can correct it.
                _txtNumberCharacters.setFocus();
                _txtNumberCharacters.selectAll();

                returnStatus = false;

            } else {
                // Everything is good so clear any error conditions
                if (_preferencePage != null) {
                    _preferencePage.setErrorMessage(null);
                    _preferencePage.setValid(true);
                }

                // Since value is good, store it.
                store.setValue(_graphType ? "CgLabelWidthChars" : "RgLabelWidthChars", iValue);

            }
        } catch (NumberFormatException nfe) {

            if (_preferencePage != null) {
                _preferencePage.setErrorMessage(Messages.getString("VIEWER.STR_PLEASE_ENTER_1_75_PROMPT"));
                _preferencePage.setValid(false);
            } else {
                String message = Messages.getString("VIEWER.STR_PLEASE_ENTER_1_75_PROMPT");

                MessageDialog.openInformation(_parent.getShell(),
                        _graphType ? Messages.getString("VIEWER.STR_CALL_GRAPH")
                                : Messages.getString("VIEWER.STR_REFERENCE_GRAPH"), message);
            }

            // Select the invalid value so the user can correct it.
            _txtNumberCharacters.setFocus();
            _txtNumberCharacters.selectAll();

            returnStatus = false;
        }
        // With a page attached, the page's validity is the result; both branches above have just
        // set it.
        if (_preferencePage != null) {
            return _preferencePage.isValid();
        }

        return returnStatus;

    }

    /**
     * A page may be attached after construction. modifyText and performOk check the field on every
     * call, so the change takes effect at once.
     */
    public void setPreferencePage(PreferencePage page) {
        _preferencePage = page;
    }

    /**
     * Handles the spinner up/down buttons.
     *
     * @param event
     */
    public void widgetSelected(SelectionEvent event) {

        /*
         * Validate, get, and set the max number of characters
         */
        int iValue = 0;

        // Up adds one only from 1 to 74, and clamps out-of-range text instead. Examples: 74
        // becomes 75, 75 stays 75, 0 or -5 becomes 1, 99 becomes 75.
        if (event.widget == _btnSpinUp) {
            try {
                // Store the new value
                iValue = Integer.valueOf(_txtNumberCharacters.getText()).intValue();
                if ((iValue >= 1) && (iValue < 75)) {
                    iValue++;
                } else if (iValue < 1) {
                    iValue = 1;
                } else if (iValue > 75) {
                    iValue = 75;
                }

                // setText fires modifyText, so a clamped value also clears any page error.
                _txtNumberCharacters.setText(String.valueOf(iValue));
                _txtNumberCharacters.setFocus();
                _txtNumberCharacters.selectAll();

            } catch (Exception ex) {
                // Non-numeric input is ignored.
            }

        }

        // Down subtracts one only from 2 to 75. Examples: 2 becomes 1, 1 stays 1, 99 becomes 75,
        // -5 becomes 1.
        if (event.widget == _btnSpinDown) {
            try {
                // Store the new value
                iValue = Integer.valueOf(_txtNumberCharacters.getText()).intValue();
                if ((iValue > 1) && (iValue <= 75)) {
                    iValue--;
                } else if (iValue < 1) {
                    iValue = 1;
                } else if (iValue > 75) {
                    iValue = 75;
                }

                _txtNumberCharacters.setText(String.valueOf(iValue));

                _txtNumberCharacters.setFocus();
                _txtNumberCharacters.selectAll();

            } catch (Exception ex) {
                // Non-numeric input is ignored.
            }

        }
    }

    /**
     * Not used for this type of widget.
     *
     * @param event
     */
    public void widgetDefaultSelected(SelectionEvent event) {
    }

    /**
     * Text widget modification handler.
     *
     * @param event
     */
    public void modifyText(ModifyEvent event) {
        // Only if this object has a preference page associated with it will
        // we check the error conditions.
        if (_preferencePage == null) {
            // With no page there is nowhere to show the error, so standalone validation happens
            // only in performOk.
            return;
        }

        if (event.widget == _txtNumberCharacters) {
            int newValue = 0;

            try {
                // Check for non-numeric or out-of-range values.
                newValue = Integer.valueOf(_txtNumberCharacters.getText()).intValue();

                // Same 1 to 75 range as performOk and the spinner buttons.
                if (newValue >= 1 && newValue <= 75) {
                    _preferencePage.setErrorMessage(null);
                    _preferencePage.setValid(true);
                } else {
                    _preferencePage.setErrorMessage(Messages.getString("VIEWER.STR_PLEASE_ENTER_1_75_PROMPT"));
                    _preferencePage.setValid(false);

                    // Put focus on the field in error so that the user
                    // can correct the problem without navigating.
                    _txtNumberCharacters.setFocus();
                    _txtNumberCharacters.selectAll();
                }

            } catch (NumberFormatException nfe) {
                _preferencePage.setErrorMessage(Messages.getString("VIEWER.STR_PLEASE_ENTER_1_75_PROMPT"));
                _preferencePage.setValid(false);

                // Put focus on the field in error so that the user
                // can correct the problem without navigating.
                _txtNumberCharacters.setFocus();
                _txtNumberCharacters.selectAll();
            }
        }
    }
}
