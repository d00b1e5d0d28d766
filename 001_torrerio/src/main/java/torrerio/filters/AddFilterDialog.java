/*
 * Shows a non-modal dialog with five checkboxes, which start unselected. On OK it passes itself,
 * with the selected items, to the live configuration's addFiltersFromSelection as the
 * AddFilterConfiguration. Its accessors report the checkbox states. Cancel or closing the window
 * disposes the dialog without adding anything.
 */
package torrerio.filters;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import torrerio.main.Torrerio;

public class AddFilterDialog extends JDialog implements AddFilterConfiguration {
	
	// Constants
	static final String TITLE_TEXT = "Configure tracing";
	static final String INTRO_TEXT = "Configure tracing";
	static final String METHODS_SINGULAR_LABEL = "this method";
	static final String METHODS_PLURAL_LABEL = "these methods";
	static final String TRIGGER_LABEL = "start with";
	static final String FILTER_LABEL = "restrict to";
	static final String ARGS_LABEL = "include argument values";
	static final String FIELDS_LABEL = "include field values";
	static final String RETURNS_LABEL = "include return values";
	static final String OK_LABEL = "Add/Update Filters";
	static final String CANCEL_LABEL = "Cancel";
	
	// Internals
	final JCheckBox _triggerOn;
	final JCheckBox _restrictTo;
	final JCheckBox _includeArgs;
	final JCheckBox _includeFields;
	final JCheckBox _includeReturns;

	// Constructors
	public AddFilterDialog(Frame parent, Enumeration selected, int numFilters) {
		super(parent, TITLE_TEXT);
		JPanel textPanel = new JPanel();
		textPanel.add(new JLabel(INTRO_TEXT));
		// The singular wording is used only when numFilters is exactly one; any other count gives
		// "these methods".
		String methodLabel = numFilters == 1 ? METHODS_SINGULAR_LABEL : METHODS_PLURAL_LABEL;
		_triggerOn = new JCheckBox(TRIGGER_LABEL + " " + methodLabel);
		_restrictTo = new JCheckBox(FILTER_LABEL + " " + methodLabel);
		_includeArgs = new JCheckBox(ARGS_LABEL);
		_includeFields = new JCheckBox(FIELDS_LABEL);
		_includeReturns = new JCheckBox(RETURNS_LABEL);
		JPanel configurationPanel = new JPanel();
		// There are five rows, one for each checkbox added below.
		configurationPanel.setLayout(new GridLayout(5, 1));
		configurationPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		configurationPanel.add(_triggerOn);
		configurationPanel.add(_restrictTo);
		configurationPanel.add(_includeArgs);
		configurationPanel.add(_includeFields);
		configurationPanel.add(_includeReturns);
		JButton ok = new JButton(OK_LABEL);
		JButton cancel = new JButton(CANCEL_LABEL);
		JPanel buttonPanel = new JPanel();
		ok.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The configuration is given this dialog before dispose(), while its
					// checkboxes still hold the user's choices.
					Torrerio.getLiveConfiguration().addFiltersFromSelection(AddFilterDialog.this, selected);
					AddFilterDialog.this.dispose();
				}
			}
		);
		cancel.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					AddFilterDialog.this.dispose();
				}
			}
		);
		buttonPanel.add(ok);
		buttonPanel.add(cancel);
		Box contentPanel = Box.createVerticalBox();
		contentPanel.add(textPanel);
		contentPanel.add(configurationPanel);
		contentPanel.add(buttonPanel);
		// Closing the window from its frame behaves like Cancel.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		getContentPane().add(contentPanel);
		// pack() sizes the dialog to its content; the constructor does not make it visible, so the
		// caller has to.
		pack();
	}
	
	// Access
	public boolean triggerOn() {
		// Each accessor reports the checkbox state at the moment it is called, not a snapshot
		// taken when OK was pressed.
		return _triggerOn.isSelected();
	}
	
	public boolean restrictTo() {
		return _restrictTo.isSelected();
	}
	
	public boolean includeArgs() {
		return _includeArgs.isSelected();
	}
	
	public boolean includeFields() {
		return _includeFields.isSelected();
	}

	public boolean includeReturns() {
		return _includeReturns.isSelected();
	}

}
