/*
 * Builds an SWT page where the user chooses between collecting coverage only when the program ends
 * or also at listed method events, and edits that list of methods. The specs list is the model:
 * fillTable rebuilds the table from it after every add, remove or initializeValues, so table row i
 * always matches specs element i, which Remove relies on. updateEnablement allows the table, the
 * entry row and Add only while the methods kind is chosen, and Remove only when rows are also
 * selected. initializeValues shows its values only once createControl has made the widgets.
 */
package com.ibm.rational.pd.linelevelcoverage.internal.launcher;

import com.ibm.rational.pd.linelevelcoverage.internal.core.LLCResourceText;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * The page of the line-level coverage profiling type: when the data is collected (kind 0, when
 * the program ends; kind 1, also on entry to or exit from the methods listed), and the list of
 * those methods.
 */
public class LineLevelProfilingTypeUI {
	private Button atExit;
	private Button atMethods;
	private Table table;
	private Combo event;
	private Text[] patterns;
	private Button add;
	private Button remove;
	/**
	 * MethodSpec objects in table order; they are kept even while the widgets are absent or
	 * disposed.
	 */
	private final List specs = new ArrayList();

	public Control createControl(Composite parent) {
		Composite page = new Composite(parent, SWT.NONE);
		page.setLayout(new GridLayout(1, false));

		atExit = new Button(page, SWT.RADIO);
		atExit.setText(LLCResourceText.getString("STR_LAUNCH_AT_EXIT")); //$NON-NLS-1$
		atMethods = new Button(page, SWT.RADIO);
		atMethods.setText(LLCResourceText.getString("STR_LAUNCH_AT_METHODS")); //$NON-NLS-1$
		// Both radio buttons share this listener, since choosing either one changes which controls
		// are usable.
		SelectionAdapter kindChanged = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateEnablement();
			}
		};
		atExit.addSelectionListener(kindChanged);
		atMethods.addSelectionListener(kindChanged);

		table = new Table(page, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		GridData tableData = new GridData(GridData.FILL_BOTH);
		tableData.heightHint = 100;
		table.setLayoutData(tableData);
		String[] titles = { "STR_LAUNCH_EVENT", "STR_LAUNCH_PACKAGE", "STR_LAUNCH_CLASS", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"STR_LAUNCH_METHOD", "STR_LAUNCH_SIGNATURE" }; //$NON-NLS-1$ //$NON-NLS-2$
		for (int i = 0; i < titles.length; i++) {
			TableColumn column = new TableColumn(table, SWT.LEFT);
			column.setText(LLCResourceText.getString(titles[i]));
			// The event column is 60 wide and the four pattern columns are 110 each.
			column.setWidth(i == 0 ? 60 : 110);
		}
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateEnablement();
			}
		});

		Composite row = new Composite(page, SWT.NONE);
		row.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Seven columns hold one row: the event combo, the four pattern fields, then Add and
		// Remove.
		row.setLayout(new GridLayout(7, false));
		event = new Combo(row, SWT.READ_ONLY);
		event.setItems(new String[] { LLCResourceText.getString("STR_LAUNCH_ENTRY"), //$NON-NLS-1$
				LLCResourceText.getString("STR_LAUNCH_EXIT") }); //$NON-NLS-1$
		// Index 0 is entry, and Add turns selection index 0 into entryEvent true.
		event.select(0);
		patterns = new Text[4];
		for (int i = 0; i < patterns.length; i++) {
			patterns[i] = new Text(row, SWT.BORDER);
			// "*" matches anything; MethodSpec also turns a blank field into "*".
			patterns[i].setText("*"); //$NON-NLS-1$
			patterns[i].setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
		add = new Button(row, SWT.PUSH);
		add.setText(LLCResourceText.getString("STR_LAUNCH_ADD")); //$NON-NLS-1$
		add.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// MethodSpec trims each pattern, so a field holding " Main " is listed as "Main".
				specs.add(new MethodSpec(event.getSelectionIndex() == 0, patterns[0].getText(), patterns[1].getText(),
						patterns[2].getText(), patterns[3].getText()));
				fillTable();
			}
		});
		remove = new Button(row, SWT.PUSH);
		remove.setText(LLCResourceText.getString("STR_LAUNCH_REMOVE")); //$NON-NLS-1$
		remove.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int[] selected = table.getSelectionIndices();
				// Walks the indices from last to first, so for a selection {1, 3} row 3 is removed
				// before row 1, and removing 1 cannot shift it to 2.
				for (int i = selected.length - 1; i >= 0; i--)
					specs.remove(selected[i]);
				fillTable();
			}
		});
		new Label(page, SWT.WRAP).setText(LLCResourceText.getString("STR_LAUNCH_PATTERNS")); //$NON-NLS-1$

		// The default kind until initializeValues sets one.
		atExit.setSelection(true);
		updateEnablement();
		return page;
	}

	/**
	 * @param appKind 0 or 1, see the class comment
	 * @param methodSpecs MethodSpec objects, copied
	 */
	public void initializeValues(int appKind, List methodSpecs) {
		specs.clear();
		if (methodSpecs != null)
			specs.addAll(methodSpecs);
		if (atExit != null && !atExit.isDisposed()) {
			// Any kind other than 1, such as 0 or 5, selects the at-exit button.
			atExit.setSelection(appKind != 1);
			atMethods.setSelection(appKind == 1);
			fillTable();
		}
	}

	/**
	 * @return 0 or 1, see the class comment
	 */
	public int getAppKind() {
		// Gives 0 when the page was never built or is disposed, whatever kind was passed to
		// initializeValues.
		return atMethods != null && !atMethods.isDisposed() && atMethods.getSelection() ? 1 : 0;
	}

	/**
	 * @return the methods listed (MethodSpec), whichever the kind
	 */
	public List getSpecs() {
		// A copy, so callers cannot change the page's own list.
		return new ArrayList(specs);
	}

	private void fillTable() {
		// Rebuilding every row clears the selection, which is why enablement is computed again at
		// the end.
		table.removeAll();
		for (int i = 0; i < specs.size(); i++) {
			MethodSpec spec = (MethodSpec) specs.get(i);
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(new String[] {
					LLCResourceText.getString(spec.isEntryEvent() ? "STR_LAUNCH_ENTRY" : "STR_LAUNCH_EXIT"), //$NON-NLS-1$ //$NON-NLS-2$
					spec.getPackageSpec(), spec.getClassSpec(), spec.getMethodNameSpec(),
					spec.getMethodSignatureSpec() });
		}
		updateEnablement();
	}

	private void updateEnablement() {
		boolean methods = atMethods.getSelection();
		table.setEnabled(methods);
		event.setEnabled(methods);
		for (int i = 0; i < patterns.length; i++)
			patterns[i].setEnabled(methods);
		add.setEnabled(methods);
		// Remove stays off until at least one row is selected, even in the methods kind.
		remove.setEnabled(methods && table.getSelectionCount() > 0);
	}
}
