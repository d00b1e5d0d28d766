package com.ibm.rational.pd.leak.ui.wizards;

import com.ibm.rational.pd.leak.ui.LeakbotConstants;
import com.ibm.rational.pd.leak.ui.LeakbotUIPlugin;
import com.ibm.rational.pd.leak.ui.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;

/**
 * A wizard page that imports files of this machine into a monitor: the user picks a directory,
 * checks files of it (those whose names match the file filters) and names the destination, a
 * project and a monitor in it. The subclass gives the initial filters and the texts, and does the
 * import on finish with the checked files (listFiles) and the destination (destination).
 * <p>
 * Texts are read from Messages under the subclass's prefix (getMessagePrefix): STR_DESCRIPTION,
 * STR_SOURCE, STR_FILES; and under getFilterDialogMessagePrefix: STR_TITLE, STR_MESSAGE for the
 * dialog that edits the filters. The rest are those of AbstractImportSelectFile.
 * <p>
 * The directories used, the destination and the filters are kept in the wizard's dialog
 * settings by saveSettings and offered again the next time. Until the user has edited the
 * filters, they are those saved in the preferences (getPreferenceName, ';' separated) if any,
 * else the subclass's initial filters (getFiltersList).
 */
public abstract class AbstractImportSelectFile extends WizardPage {

	/**
	 * The number of source directories remembered.
	 */
	private static final int HISTORY_SIZE = 10;

	private static final String FILTER_SEPARATOR = ";"; //$NON-NLS-1$

	/**
	 * The files of the source directory that match the filters; the checked ones are imported.
	 */
	protected ImportFileTableViewer listFiles;

	/**
	 * Where the files are imported to.
	 */
	protected DestinationGroup destination;

	private final String helpId;

	private Combo sourceCombo;

	private Label filtersLabel;

	/**
	 * The file name patterns shown, as "*.hprof.txt"; read from the settings in createControl.
	 */
	private ArrayList filters = null;

	/**
	 * Whether the filters were set by the user, now or on an earlier run (then read from the settings).
	 */
	private boolean filtersEdited = false;

	/**
	 * @param pageName the page's name
	 * @param helpId the page's help context, without the plug-in id
	 */
	protected AbstractImportSelectFile(String pageName, String helpId) {
		super(pageName);
		this.helpId = helpId;
	}

	/**
	 * The destination of an import: a project (a path) and the name of a monitor in it.
	 */
	protected static class DestinationGroup {
		private final Text destinationText;

		private final Text monitorText;

		DestinationGroup(Composite parent, ModifyListener listener) {
			Group group = new Group(parent, SWT.NONE);
			group.setText(Messages.getString("AbstractImportSelectFile.STR_DESTINATION_GROUP")); //$NON-NLS-1$
			group.setLayout(new GridLayout(2, false));
			group.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));

			new Label(group, SWT.NONE).setText(Messages.getString("AbstractImportSelectFile.STR_DESTINATION")); //$NON-NLS-1$
			destinationText = new Text(group, SWT.SINGLE | SWT.BORDER);
			destinationText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			destinationText.addModifyListener(listener);

			new Label(group, SWT.NONE).setText(Messages.getString("AbstractImportSelectFile.STR_MONITOR")); //$NON-NLS-1$
			monitorText = new Text(group, SWT.SINGLE | SWT.BORDER);
			monitorText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			monitorText.addModifyListener(listener);
		}

		/**
		 * @return the field of the project's path
		 */
		public Text getDestination() {
			return destinationText;
		}

		/**
		 * @return the field of the monitor's name
		 */
		public Text getMonitor() {
			return monitorText;
		}
	}

	public void createControl(Composite parent) {
		setDescription(Messages.getString(getMessagePrefix() + ".STR_DESCRIPTION")); //$NON-NLS-1$

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));

		// Source directory
		new Label(composite, SWT.NONE).setText(Messages.getString(getMessagePrefix() + ".STR_SOURCE")); //$NON-NLS-1$
		sourceCombo = new Combo(composite, SWT.DROP_DOWN);
		sourceCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		sourceCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateFileList();
			}
		});
		Button browse = new Button(composite, SWT.PUSH);
		browse.setText(Messages.getString("AbstractImportSelectFile.STR_BROWSE")); //$NON-NLS-1$
		browse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				browseForDirectory();
			}
		});

		// Files
		Label filesLabel = new Label(composite, SWT.NONE);
		filesLabel.setText(Messages.getString(getMessagePrefix() + ".STR_FILES")); //$NON-NLS-1$
		filesLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		listFiles = new ImportFileTableViewer(composite);
		GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		tableData.heightHint = 150;
		tableData.widthHint = 400;
		listFiles.getTable().setLayoutData(tableData);
		listFiles.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				validatePage();
			}
		});

		// Buttons under the files
		Composite buttons = new Composite(composite, SWT.NONE);
		buttons.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		buttons.setLayout(new GridLayout(4, false));
		Button selectAll = new Button(buttons, SWT.PUSH);
		selectAll.setText(Messages.getString("AbstractImportSelectFile.STR_SELECT_ALL")); //$NON-NLS-1$
		selectAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				listFiles.setAllChecked(true);
				validatePage();
			}
		});
		Button deselectAll = new Button(buttons, SWT.PUSH);
		deselectAll.setText(Messages.getString("AbstractImportSelectFile.STR_DESELECT_ALL")); //$NON-NLS-1$
		deselectAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				listFiles.setAllChecked(false);
				validatePage();
			}
		});
		Button filtersButton = new Button(buttons, SWT.PUSH);
		filtersButton.setText(Messages.getString("AbstractImportSelectFile.STR_FILTERS")); //$NON-NLS-1$
		filtersButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editFilters();
			}
		});
		filtersLabel = new Label(buttons, SWT.NONE);
		filtersLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// Destination
		destination = new DestinationGroup(composite, new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validatePage();
			}
		});

		restoreSettings();
		setControl(composite);
		setHelp(composite);
		updateFileList();
	}

	/**
	 * Keeps the source directories, the destination and the filters in the dialog settings.
	 */
	public void saveSettings() {
		IDialogSettings settings = getDialogSettings();
		if (settings == null || sourceCombo == null || sourceCombo.isDisposed()) {
			return;
		}
		String source = sourceCombo.getText().trim();
		List history = new ArrayList();
		if (source.length() > 0) {
			history.add(source);
		}
		String[] items = sourceCombo.getItems();
		for (int i = 0; i < items.length && history.size() < HISTORY_SIZE; i++) {
			if (!history.contains(items[i])) {
				history.add(items[i]);
			}
		}
		settings.put(LeakbotConstants.WIZ_SETTING_SRC_COMBO_LIST, (String[]) history.toArray(new String[history.size()]));
		settings.put(LeakbotConstants.WIZ_SETTING_SRC_COMBO_SELECTION, source);
		settings.put(LeakbotConstants.WIZ_SETTING_PROJECT_NAME, destination.getDestination().getText().trim());
		settings.put(LeakbotConstants.WIZ_SETTING_MONITOR_NAME, destination.getMonitor().getText().trim());
		if (filtersEdited) {
			settings.put(getFiltersSettingKey(), joinFilters());
		}
	}

	/**
	 * @return the initial file name patterns, as "*.hprof.txt"
	 */
	protected abstract ArrayList getFiltersList();

	/**
	 * @return the file name patterns saved in the preferences, ';' separated; "" or null if none
	 */
	protected abstract String getPreferenceName();

	/**
	 * @return the prefix of the page's texts in Messages
	 */
	protected abstract String getMessagePrefix();

	/**
	 * @return the prefix of the texts of the filter dialog in Messages
	 */
	protected abstract String getFilterDialogMessagePrefix();

	private String getFiltersSettingKey() {
		return getMessagePrefix() + ".filters"; //$NON-NLS-1$
	}

	private void restoreSettings() {
		IDialogSettings settings = getDialogSettings();
		String savedFilters = null;
		if (settings != null) {
			String[] history = settings.getArray(LeakbotConstants.WIZ_SETTING_SRC_COMBO_LIST);
			if (history != null) {
				sourceCombo.setItems(history);
			}
			String source = settings.get(LeakbotConstants.WIZ_SETTING_SRC_COMBO_SELECTION);
			if (source != null) {
				sourceCombo.setText(source);
			}
			String project = settings.get(LeakbotConstants.WIZ_SETTING_PROJECT_NAME);
			if (project != null && project.length() > 0) {
				destination.getDestination().setText(project);
			}
			String monitor = settings.get(LeakbotConstants.WIZ_SETTING_MONITOR_NAME);
			if (monitor != null && monitor.length() > 0) {
				destination.getMonitor().setText(monitor);
			}
			savedFilters = settings.get(getFiltersSettingKey());
			filtersEdited = savedFilters != null && savedFilters.trim().length() > 0;
		}
		if (destination.getDestination().getText().length() == 0) {
			destination.getDestination().setText(Messages.getString("AbstractImportSelectFile.STR_DEFAULT_PROJECT")); //$NON-NLS-1$
		}
		if (destination.getMonitor().getText().length() == 0) {
			destination.getMonitor().setText(Messages.getString("AbstractImportSelectFile.STR_DEFAULT_MONITOR")); //$NON-NLS-1$
		}
		if (savedFilters == null || savedFilters.trim().length() == 0) {
			savedFilters = getPreferenceName();
		}
		if (savedFilters != null && savedFilters.trim().length() > 0) {
			filters = splitFilters(savedFilters);
		} else {
			filters = new ArrayList(getFiltersList());
		}
		showFilters();
	}

	private void browseForDirectory() {
		DirectoryDialog dialog = new DirectoryDialog(getShell());
		dialog.setMessage(Messages.getString("AbstractImportSelectFile.STR_SELECT_DIRECTORY")); //$NON-NLS-1$
		String current = sourceCombo.getText().trim();
		if (current.length() > 0) {
			dialog.setFilterPath(current);
		}
		String chosen = dialog.open();
		if (chosen != null) {
			sourceCombo.setText(chosen);
		}
	}

	private void editFilters() {
		String prefix = getFilterDialogMessagePrefix();
		InputDialog dialog = new InputDialog(getShell(), Messages.getString(prefix + ".STR_TITLE"), //$NON-NLS-1$
				Messages.getString(prefix + ".STR_MESSAGE"), joinFilters(), null); //$NON-NLS-1$
		if (dialog.open() == Window.OK) {
			ArrayList edited = splitFilters(dialog.getValue());
			filters = edited.isEmpty() ? new ArrayList(getFiltersList()) : edited;
			filtersEdited = true;
			showFilters();
			updateFileList();
		}
	}

	private void showFilters() {
		if (filtersLabel != null && !filtersLabel.isDisposed()) {
			filtersLabel.setText(joinFilters());
			filtersLabel.getParent().layout(true);
		}
	}

	private String joinFilters() {
		StringBuffer joined = new StringBuffer();
		for (int i = 0; filters != null && i < filters.size(); i++) {
			if (i > 0) {
				joined.append(FILTER_SEPARATOR);
			}
			joined.append(filters.get(i));
		}
		return joined.toString();
	}

	private static ArrayList splitFilters(String text) {
		ArrayList list = new ArrayList();
		String[] parts = text.split(FILTER_SEPARATOR);
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i].trim();
			if (part.length() > 0 && !list.contains(part)) {
				list.add(part);
			}
		}
		return list;
	}

	/**
	 * Lists the files of the source directory whose names match a filter; those that were checked
	 * stay checked.
	 */
	private void updateFileList() {
		if (listFiles == null || filters == null) {
			return;
		}
		ArrayList checked = new ArrayList();
		Object[] wasChecked = listFiles.getCheckedElements();
		for (int i = 0; i < wasChecked.length; i++) {
			checked.add(((MinimizedFileSystemElement) wasChecked[i]).getFileSystemObject());
		}

		File directory = new File(sourceCombo.getText().trim());
		ArrayList files = new ArrayList();
		if (sourceCombo.getText().trim().length() > 0 && directory.isDirectory()) {
			Pattern[] patterns = new Pattern[filters.size()];
			for (int i = 0; i < patterns.length; i++) {
				patterns[i] = globPattern((String) filters.get(i));
			}
			Object[] children = new MinimizedFileSystemElement(directory, null).getFiles().getChildren();
			for (int i = 0; i < children.length; i++) {
				MinimizedFileSystemElement element = (MinimizedFileSystemElement) children[i];
				String name = ((File) element.getFileSystemObject()).getName();
				for (int j = 0; j < patterns.length; j++) {
					if (patterns[j].matcher(name).matches()) {
						files.add(element);
						break;
					}
				}
			}
		}
		listFiles.setInput(files.toArray());
		for (int i = 0; i < files.size(); i++) {
			MinimizedFileSystemElement element = (MinimizedFileSystemElement) files.get(i);
			if (checked.contains(element.getFileSystemObject())) {
				listFiles.setChecked(element, true);
			}
		}
		validatePage();
	}

	/**
	 * @return the pattern of a file name filter: '*' stands for any characters, '?' for one
	 */
	private static Pattern globPattern(String filter) {
		StringBuffer regex = new StringBuffer();
		for (int i = 0; i < filter.length(); i++) {
			char c = filter.charAt(i);
			if (c == '*') {
				regex.append(".*"); //$NON-NLS-1$
			} else if (c == '?') {
				regex.append('.');
			} else {
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);
	}

	/**
	 * The page is complete when the source directory exists, a file is checked, and a project and
	 * a monitor are named.
	 */
	private void validatePage() {
		if (sourceCombo == null || destination == null) {
			return;
		}
		String error = null;
		String source = sourceCombo.getText().trim();
		if (source.length() > 0 && !new File(source).isDirectory()) {
			error = Messages.getString("AbstractImportSelectFile.STR_ERR_NO_DIRECTORY", source); //$NON-NLS-1$
		} else if (destination.getDestination().getText().trim().length() == 0) {
			error = Messages.getString("AbstractImportSelectFile.STR_ERR_NO_DESTINATION"); //$NON-NLS-1$
		} else if (destination.getMonitor().getText().trim().length() == 0) {
			error = Messages.getString("AbstractImportSelectFile.STR_ERR_NO_MONITOR"); //$NON-NLS-1$
		}
		setErrorMessage(error);
		setPageComplete(error == null && listFiles.getCheckedElements().length > 0);
	}

	/**
	 * Gives the page its help context when a workbench runs.
	 */
	private void setHelp(Composite composite) {
		// Only inside a platform, as LeakbotUIPlugin.setHelp: outside one, a workbench given by
		// the host has no help system (that needs org.eclipse.help)
		IWorkbench workbench = LeakbotUIPlugin.getDefault().getBundle() != null ? LeakbotUIPlugin.getDefault().getWorkbench() : null;
		if (workbench != null && helpId != null) {
			workbench.getHelpSystem().setHelp(composite, LeakbotUIPlugin.makeHelpString(helpId));
		}
	}
}
