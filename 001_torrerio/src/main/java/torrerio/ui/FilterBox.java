/*
 * Shows a dialog where the user picks two event filters: class-name prefixes and a maximum stack
 * depth. Each checkbox enables its own text input, and pressing OK passes the settings to
 * InvocationTree.setFilter and TreeModel.setFilter. The last accepted values are kept in static
 * fields, so every new FilterBox starts from them and Cancel puts the widgets back to them.
 * Closing the window only hides the dialog, without applying or reverting anything.
 */
package torrerio.ui;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import torrerio.models.InvocationTree;
import torrerio.models.TreeModel;

public class FilterBox
    extends Dialog
    implements ItemListener, ActionListener, WindowListener {

    // UI

    private Checkbox cb_filter;
    private Checkbox cb_depth;
    private TextArea _ta;
    private TextField _td;

    // options saved to restore if user presses "cancel"

    private static String _oldta = "java/ sun/";
    private static String _oldtd = "10";
    private static boolean _oldstate_filter = false;
    private static boolean _oldstate_depth  = false;

    // constructor

    public FilterBox(Frame theFrame) {
        super(theFrame, "Filter Out Events");

        // The size set here is replaced when pack() runs at the end of the constructor.
        this.setSize(100, 100);
        this.setLocation(200, 200);
        this.setResizable(false);

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        // The one gbc object is changed and reused for each row; setConstraints keeps its own
        // copy, so earlier rows are not affected.
        this.setLayout(gbl);
        this.setVisible(false);
        this.addWindowListener(this);

        // checkbox for filtering out events of certain classes

        cb_filter = new Checkbox("Do not save events of classes starting with:", _oldstate_filter);

        cb_filter.addItemListener(this);
        
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx = 0;
        gbc.gridy = 0;
        this.add(cb_filter);
        gbl.setConstraints(cb_filter, gbc);

        // text area for filtering list

        _ta = new TextArea(_oldta, 4, 30, TextArea.SCROLLBARS_NONE);

        // Both inputs start out disabled whatever the stored checkbox state; windowActivated
        // enables them to match the checkboxes once the dialog is shown.
        _ta.setEnabled(false);
        
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx = 0;
        gbc.gridy = 1;
        this.add(_ta);
        gbl.setConstraints(_ta, gbc);

        // spacer

        Label lb = new Label("  ");
        
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx = 0;
        gbc.gridy = 2;
        this.add(lb);
        gbl.setConstraints(lb, gbc);

        // checkbox for filtering out events beyond a certain stack depth

        cb_depth = new Checkbox("Do not save events when stack is deeper than:", _oldstate_depth);

        cb_depth.addItemListener(this);
        
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx = 0;
        gbc.gridy = 3;
        this.add(cb_depth);
        gbl.setConstraints(cb_depth, gbc);

        // text field for filtering

        _td = new TextField(_oldtd, 30);

        _td.setEnabled(false);
        
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx = 0;
        gbc.gridy = 4;
        this.add(_td);
        gbl.setConstraints(_td, gbc);
        
        // spacer

        lb = new Label("  ");

        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx = 0;
        gbc.gridy = 5;
        this.add(lb);
        gbl.setConstraints(lb, gbc);

        // OK and Cancel buttons
        
        Panel panel_buttons = new Panel(new GridLayout(1, 0, 20, 20));
        Button bt;

        panel_buttons.add(bt = new Button("OK"));
        bt.addActionListener(this);
        panel_buttons.add(bt = new Button("Cancel"));
        bt.addActionListener(this);

        gbc.anchor = GridBagConstraints.CENTER;
        gbc.gridx = 0;
        gbc.gridy = 6;
        this.add(panel_buttons);
        gbl.setConstraints(panel_buttons, gbc);

        // spacer

        lb = new Label("  ");

        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx = 0;
        gbc.gridy = 7;
        this.add(lb);
        gbl.setConstraints(lb, gbc);

        // pack the window

        this.pack();
    }

    // action for buttons

    public void actionPerformed(ActionEvent ev) {
        if (ev.getSource() instanceof Button) {
            String cmd = ((Button) ev.getSource()).getLabel();

            // The button is chosen by comparing its label text, so renaming a button's label also
            // needs a change here.
            if (cmd.equals("OK")) {
                boolean ok_all = true;

                // The class filter is applied before the depth is parsed, so it still takes effect
                // even when the depth input is rejected below.
                if (cb_filter.getState()) {
                    // enable
                    InvocationTree.setFilter(_ta.getText());
                }
                else {
                    // disable
                    InvocationTree.setFilter(null);
                }

                // When this box is unchecked, a depth of 10000 is passed instead of turning the
                // filter off.
                if (cb_depth.getState()) {
                    // enable

                    try {
                        // The typed depth is passed minus one: entering 10 sends 9. Text such as
                        // "abc" makes parsing fail, which prints a message and clears ok_all, so
                        // nothing is saved and the dialog stays open.
                        TreeModel.setFilter(Integer.parseInt(_td.getText())-1);
                    }
                    catch (Exception e) {
                        System.err.println("Filtering Options - NumberFormatException");
                        ok_all = false;
                    }
                }
                else {
                    // disable
                    TreeModel.setFilter(10000);
                }

                // all done, save options

                if (ok_all) {
                    // Values are saved only after both filters were set without error, so Cancel
                    // never restores a depth that could not be parsed.
                    _oldta = _ta.getText();
                    _oldtd = _td.getText();
                    _oldstate_filter = cb_filter.getState();
                    _oldstate_depth  = cb_depth.getState();
                    this.hide();
                }
            }
            else if (cmd.equals("Cancel")) {
                // restore old options
                _ta.setText(_oldta);
                // Cancel only resets the widgets to the last accepted values; it makes no
                // setFilter calls.
                _td.setText(_oldtd);
                cb_filter.setState(_oldstate_filter);
                cb_depth.setState(_oldstate_depth);
                this.hide();
            }
        }
    }

    // action for checkboxes

    public void itemStateChanged(ItemEvent ev) {
        if (ev.getSource() instanceof Checkbox) {
            _ta.setEnabled(cb_filter.getState());
            _td.setEnabled(cb_depth.getState());
            // When both boxes are checked, _td asks for focus last and so ends up with it.
            if (cb_filter.getState())
                _ta.requestFocus();
            if (cb_depth.getState())
                _td.requestFocus();
        }
    }

    /**
     * setState calls made by Cancel do not fire item events, so the inputs are re-enabled here,
     * when the dialog is activated, to match the restored checkboxes.
     */
    public void windowActivated(WindowEvent ev) {
        _ta.setEnabled(cb_filter.getState());
        _td.setEnabled(cb_depth.getState());
        if (cb_filter.getState())
            _ta.requestFocus();
        if (cb_depth.getState())
            _td.requestFocus();
    }

    public void windowClosed(WindowEvent ev) { }

    public void windowClosing(WindowEvent ev) {
        // Closing hides the dialog without saving or restoring, so any edits stay in the fields
        // the next time it is shown.
        this.hide();
    }

    public void windowDeactivated(WindowEvent ev) { }

    public void windowDeiconified(WindowEvent ev) { }

    public void windowIconified(WindowEvent ev) { }

    public void windowOpened(WindowEvent ev) { }
}
