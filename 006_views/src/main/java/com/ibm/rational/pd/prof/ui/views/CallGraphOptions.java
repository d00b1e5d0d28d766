package com.ibm.rational.pd.prof.ui.views;

import com.ibm.rational.pd.prof.directedgraph.command.COMMAND;
import com.ibm.rational.pd.prof.ui.Messages;
import com.ibm.rational.pd.prof.ui.UiPlugin;
import com.ibm.rational.pd.prof.ui.views.adapter.GraphLabelsUI;

import org.eclipse.hyades.security.util.GridUtil;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * The Options tab of the call graph preference page: the method labels (GraphLabelsUI), the time
 * units, the digits after the decimal point and the digit grouping of times, the arc thickness and
 * the overview of the call graph view.
 * <p>
 * The time preferences are stored as the views read them: "TimeUnits" is the localized name of
 * the unit, "TimePrecision" the localized "none" text or a pattern like "0.000" whose length less
 * two is the number of digits.
 */
public class CallGraphOptions
{
	/**
	 * The precision patterns offered after the "none" text, 1 to 6 digits.
	 */
	private static final String[] PRECISIONS = { "0.0", "0.00", "0.000", "0.0000", "0.00000", "0.000000" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	private IPreferenceStore _store;
	private PreferencePage _page;

	private GraphLabelsUI _labels;
	private Combo _comboUnits;
	private Combo _comboPrecision;
	private Button _btnGrouping;
	private Button _btnUnweighted;
	private Button _btnLinear;
	private Button _btnOverview;

	/**
	 * @param store where the options are read from and stored
	 * @param page shows the errors of the label width
	 */
	public CallGraphOptions(IPreferenceStore store, PreferencePage page)
	{
		_store = store;
		_page = page;
	}

	public Control createContents(Composite parent)
	{
		Composite top = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		top.setLayout(layout);
		top.setLayoutData(GridUtil.createFill());

		// method labels
		_labels = new GraphLabelsUI(_page, true);
		_labels.createControl(top);

		// times
		Group times = new Group(top, SWT.NONE);
		times.setText(Messages.getString("VIEWER.STR_TIME_GROUP")); //$NON-NLS-1$
		GridLayout timesLayout = new GridLayout();
		timesLayout.numColumns = 2;
		times.setLayout(timesLayout);
		times.setLayoutData(GridUtil.createHorizontalFill());

		new Label(times, SWT.NONE).setText(Messages.getString("VIEWER.STR_TIME_UNITS_LABEL")); //$NON-NLS-1$
		_comboUnits = new Combo(times, SWT.DROP_DOWN | SWT.READ_ONLY);
		_comboUnits.add(Messages.getString("VIEWER.STR_SECONDS")); //$NON-NLS-1$
		_comboUnits.add(Messages.getString("VIEWER.STR_MILLISECONDS")); //$NON-NLS-1$
		_comboUnits.add(Messages.getString("VIEWER.STR_MICROSECONDS")); //$NON-NLS-1$

		new Label(times, SWT.NONE).setText(Messages.getString("VIEWER.STR_TIME_PRECISION_LABEL")); //$NON-NLS-1$
		_comboPrecision = new Combo(times, SWT.DROP_DOWN | SWT.READ_ONLY);
		_comboPrecision.add(Messages.getString("VIEWER.STR_NONE_TEXT")); //$NON-NLS-1$
		for (int i = 0; i < PRECISIONS.length; i++)
			_comboPrecision.add(PRECISIONS[i]);

		_btnGrouping = new Button(times, SWT.CHECK);
		_btnGrouping.setText(Messages.getString("VIEWER.STR_SHOW_GROUPING")); //$NON-NLS-1$

		// arcs
		Group arcs = new Group(top, SWT.NONE);
		arcs.setText(Messages.getString("VIEWER.STR_LINE_THICKNESS_GROUP")); //$NON-NLS-1$
		GridLayout arcsLayout = new GridLayout();
		arcsLayout.numColumns = 1;
		arcs.setLayout(arcsLayout);
		arcs.setLayoutData(GridUtil.createHorizontalFill());
		_btnUnweighted = new Button(arcs, SWT.RADIO);
		_btnUnweighted.setText(COMMAND.LINETHICKNESS_NONE_LITERAL.getName());
		_btnUnweighted.setToolTipText(COMMAND.LINETHICKNESS_NONE_LITERAL.getDescription());
		_btnLinear = new Button(arcs, SWT.RADIO);
		_btnLinear.setText(COMMAND.LINETHICKNESS_LINEAR_LITERAL.getName());
		_btnLinear.setToolTipText(COMMAND.LINETHICKNESS_LINEAR_LITERAL.getDescription());

		_btnOverview = new Button(top, SWT.CHECK);
		_btnOverview.setText(Messages.getString("VIEWER.STR_SHOW_OVERVIEW")); //$NON-NLS-1$

		showValues(_store.getString("TimeUnits"), _store.getString("TimePrecision"), //$NON-NLS-1$ //$NON-NLS-2$
				_store.getBoolean("ShowGrouping"), _store.getInt("CgLineThickness"), //$NON-NLS-1$ //$NON-NLS-2$
				_store.getBoolean("CgShowOverview")); //$NON-NLS-1$
		return top;
	}

	/**
	 * Shows the given values; units and precision are matched the way the views read them, so an
	 * unknown unit shows seconds and a precision pattern its number of digits.
	 */
	private void showValues(String units, String precision, boolean grouping, int lineThickness, boolean overview)
	{
		int unit = 0;
		for (int i = 0; i < _comboUnits.getItemCount(); i++)
		{
			if (units != null && units.compareToIgnoreCase(_comboUnits.getItem(i)) == 0)
				unit = i;
		}
		_comboUnits.select(unit);

		int digits;
		if (precision == null || precision.compareTo(Messages.getString("VIEWER.STR_NONE_TEXT")) == 0) //$NON-NLS-1$
			digits = 0;
		else if (precision.length() > 2)
			digits = precision.length() - 2;
		else
			digits = 2;
		_comboPrecision.select(Math.min(digits, PRECISIONS.length));

		_btnGrouping.setSelection(grouping);
		_btnUnweighted.setSelection(lineThickness == COMMAND.LINETHICKNESS_NONE);
		_btnLinear.setSelection(lineThickness != COMMAND.LINETHICKNESS_NONE);
		_btnOverview.setSelection(overview);
	}

	/**
	 * Shows the default values without storing them.
	 */
	public void performDefaults()
	{
		_labels.performDefaults();
		showValues(_store.getDefaultString("TimeUnits"), _store.getDefaultString("TimePrecision"), //$NON-NLS-1$ //$NON-NLS-2$
				_store.getDefaultBoolean("ShowGrouping"), _store.getDefaultInt("CgLineThickness"), //$NON-NLS-1$ //$NON-NLS-2$
				_store.getDefaultBoolean("CgShowOverview")); //$NON-NLS-1$
	}

	/**
	 * Stores the values shown and saves the preferences.
	 *
	 * @return false if the label width is not valid (it is then not stored, the rest is)
	 */
	public boolean performOk()
	{
		boolean ok = _labels.performOk();
		_store.setValue("TimeUnits", _comboUnits.getText()); //$NON-NLS-1$
		_store.setValue("TimePrecision", _comboPrecision.getText()); //$NON-NLS-1$
		_store.setValue("ShowGrouping", _btnGrouping.getSelection()); //$NON-NLS-1$
		_store.setValue("CgLineThickness", _btnUnweighted.getSelection() ? COMMAND.LINETHICKNESS_NONE : COMMAND.LINETHICKNESS_LINEAR); //$NON-NLS-1$
		_store.setValue("CgShowOverview", _btnOverview.getSelection()); //$NON-NLS-1$
		UiPlugin.getDefault().savePreferences();
		return ok;
	}
}
