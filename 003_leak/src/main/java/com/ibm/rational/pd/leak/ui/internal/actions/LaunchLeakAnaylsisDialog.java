package com.ibm.rational.pd.leak.ui.internal.actions;

import com.ibm.rational.pd.leak.ui.LeakbotConstants;
import com.ibm.rational.pd.leak.ui.LeakbotUIPlugin;
import com.ibm.rational.pd.leak.ui.Messages;

import java.util.ArrayList;

import org.eclipse.hyades.models.hierarchy.impl.TRCAgentProxyImpl;
import org.eclipse.hyades.models.trace.TRCHeapDump;
import org.eclipse.hyades.trace.ui.HyadesUtil;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Lets the user pick the two heap dumps of a process a leak analysis compares: the first (the
 * earlier in the list) is the baseline, the second the one whose growth is looked at. OK is
 * enabled while exactly two are checked and these two are not being analyzed already (at the
 * threshold of the preferences).
 */
public class LaunchLeakAnaylsisDialog extends Dialog {

	private final String _title;
	private final ArrayList _dumps;
	private final ArrayList _preselected;
	private final TRCAgentProxyImpl _agent;

	private Table _table;
	private Label _status;
	private ArrayList _data = null;

	/**
	 * @param parent the parent shell, may be null
	 * @param title the dialog's title
	 * @param dumps the TRCHeapDump to choose from, in the order of their process
	 * @param preselected Integer indices into dumps of those checked at first; null to check the
	 *        first and the last
	 * @param agent the profiling agent of the dumps, may be null
	 */
	public LaunchLeakAnaylsisDialog(Shell parent, String title, ArrayList dumps,
			ArrayList preselected, TRCAgentProxyImpl agent) {
		super(parent);
		_title = title;
		_dumps = dumps != null ? dumps : new ArrayList();
		_preselected = preselected;
		_agent = agent;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (_title != null) {
			shell.setText(_title);
		}
	}

	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);

		Label message = new Label(area, SWT.WRAP);
		message.setText(Messages.getString("LaunchLeakAnaylsisDialog.STR_MESSAGE")); //$NON-NLS-1$
		GridData messageData = new GridData(GridData.FILL_HORIZONTAL);
		messageData.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
		message.setLayoutData(messageData);
		if (_agent != null) {
			Label process = new Label(area, SWT.NONE);
			process.setText(Messages.getString("LaunchLeakAnaylsisDialog.STR_PROCESS", //$NON-NLS-1$
				HyadesUtil.getProcessName(_agent.getProcessProxy())));
		}

		_table = new Table(area, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		_table.setHeaderVisible(true);
		_table.setLinesVisible(true);
		GridData tableData = new GridData(GridData.FILL_BOTH);
		tableData.heightHint = _table.getItemHeight() * Math.min(Math.max(_dumps.size(), 4), 12);
		_table.setLayoutData(tableData);
		TableColumn idColumn = new TableColumn(_table, SWT.RIGHT);
		idColumn.setText(Messages.getString("LaunchLeakAnaylsisDialog.STR_COLUMN_ID")); //$NON-NLS-1$
		TableColumn nameColumn = new TableColumn(_table, SWT.LEFT);
		nameColumn.setText(Messages.getString("LaunchLeakAnaylsisDialog.STR_COLUMN_NAME")); //$NON-NLS-1$

		for (int i = 0; i < _dumps.size(); i++) {
			Object dump = _dumps.get(i);
			TableItem item = new TableItem(_table, SWT.NONE);
			item.setData(dump);
			if (dump instanceof TRCHeapDump) {
				TRCHeapDump hd = (TRCHeapDump) dump;
				item.setText(new String[] { String.valueOf(hd.getId()), hd.getName() != null ? hd.getName() : "" }); //$NON-NLS-1$
			} else {
				item.setText(new String[] { "", String.valueOf(dump) }); //$NON-NLS-1$
			}
			item.setChecked(isPreselected(i));
		}
		idColumn.pack();
		nameColumn.pack();

		_status = new Label(area, SWT.WRAP);
		_status.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		_table.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (event.detail == SWT.CHECK) {
					validate();
				}
			}
		});
		applyDialogFont(area);
		return area;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		validate();
	}

	private boolean isPreselected(int index) {
		if (_preselected == null) {
			return index == 0 || index == _dumps.size() - 1;
		}
		return _preselected.contains(Integer.valueOf(index));
	}

	/**
	 * @return the objects checked, in list order
	 */
	private ArrayList getChecked() {
		ArrayList checked = new ArrayList();
		TableItem[] items = _table.getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].getChecked()) {
				checked.add(items[i].getData());
			}
		}
		return checked;
	}

	/**
	 * Enables OK and says why not.
	 */
	private void validate() {
		Button ok = getButton(IDialogConstants.OK_ID);
		if (ok == null || _table == null) {
			return;
		}
		ArrayList checked = getChecked();
		String problem = null;
		if (checked.size() != 2) {
			problem = Messages.getString("LaunchLeakAnaylsisDialog.STR_SELECT_TWO"); //$NON-NLS-1$
		} else if (checked.get(0) instanceof TRCHeapDump && checked.get(1) instanceof TRCHeapDump
				&& LeakAnalyzeActionDelegate.isAnalysisInProgress((TRCHeapDump) checked.get(0),
					(TRCHeapDump) checked.get(1), getThreshold())) {
			problem = Messages.getString("LaunchLeakAnaylsisDialog.STR_IN_PROGRESS"); //$NON-NLS-1$
		}
		_status.setText(problem != null ? problem : ""); //$NON-NLS-1$
		ok.setEnabled(problem == null);
	}

	/**
	 * @return the threshold of the preferences, as the analysis action reads it
	 */
	private static int getThreshold() {
		int threshold = LeakbotUIPlugin.getDefault().getPreferenceStore().getInt(LeakbotConstants.ANALYZE_SETTING_THRESHOLD);
		return threshold == -1 ? 20 : threshold;
	}

	protected void okPressed() {
		_data = getChecked();
		super.okPressed();
	}

	/**
	 * @return the two heap dumps chosen, the baseline first; null unless OK was pressed
	 */
	public ArrayList getData() {
		return _data;
	}
}
