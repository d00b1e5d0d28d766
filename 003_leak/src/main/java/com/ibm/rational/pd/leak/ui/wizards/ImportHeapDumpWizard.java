package com.ibm.rational.pd.leak.ui.wizards;

import com.ibm.rational.pd.leak.ui.LBPluginImages;
import com.ibm.rational.pd.leak.ui.LeakbotConstants;
import com.ibm.rational.pd.leak.ui.LeakbotUIPlugin;
import com.ibm.rational.pd.leak.ui.Messages;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Imports heap dump files into a monitor. The first page chooses the format of the files, and
 * whether their heap dumps are abbreviated; the second, an ImportHeapDumpSelectFile titled after
 * the format (the title is what tells the page the format), chooses the files and the monitor
 * and imports them on finish.
 */
public class ImportHeapDumpWizard extends Wizard implements IImportWizard {

	/**
	 * The keys, under ImportHeapDumpPage1, of the formats' titles, in the order they are offered.
	 */
	private static final String[] FORMAT_KEYS = {
		"ImportHeapDumpPage1.IBM_JVM_HEAPDUMP", //$NON-NLS-1$
		"ImportHeapDumpPage1.SUN_JVM_HEAPDUMP", //$NON-NLS-1$
		"ImportHeapDumpPage1.LEAKBOT_HEAPDUMP", //$NON-NLS-1$
		"ImportHeapDumpPage1.IBM_390_HEAPDUMP", //$NON-NLS-1$
		"ImportHeapDumpPage1.IBM_390_HEAPDUMP_PORTABLE", //$NON-NLS-1$
		"ImportHeapDumpPage1.BINARY_OPTIMIZED" //$NON-NLS-1$
	};

	private static final String SETTINGS_SECTION = "ImportHeapDumpWizard"; //$NON-NLS-1$

	/**
	 * Outside a platform the settings are kept here, for as long as the program runs.
	 */
	private static IDialogSettings memorySettings = null;

	private FormatPage formatPage;

	private ImportHeapDumpSelectFile filePage;

	public ImportHeapDumpWizard() {
		super();
		setNeedsProgressMonitor(true);
		setDialogSettings(getSettingsSection(SETTINGS_SECTION));
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle(Messages.getString("ImportHeapDumpWizard.STR_WINDOW_TITLE")); //$NON-NLS-1$
		setDefaultPageImageDescriptor(LBPluginImages.getImageDescriptor("imphdump_wizban.gif")); //$NON-NLS-1$
	}

	public void addPages() {
		formatPage = new FormatPage();
		filePage = new ImportHeapDumpSelectFile("ImportHeapDumpSelectFile"); //$NON-NLS-1$
		filePage.setTitle(Messages.getString(FORMAT_KEYS[formatPage.getFormat()]));
		addPage(formatPage);
		addPage(filePage);
	}

	public boolean canFinish() {
		return filePage != null && filePage.isPageComplete();
	}

	public boolean performFinish() {
		formatPage.saveSettings();
		return filePage.finish(formatPage.isAbbreviated());
	}

	/**
	 * @return the section of the plug-in's dialog settings; outside a platform, of settings in
	 *         memory
	 */
	static IDialogSettings getSettingsSection(String name) {
		IDialogSettings settings;
		if (LeakbotUIPlugin.getDefault().getBundle() != null) {
			settings = LeakbotUIPlugin.getDefault().getDialogSettings();
		} else {
			synchronized (ImportHeapDumpWizard.class) {
				if (memorySettings == null) {
					memorySettings = new DialogSettings("Workbench"); //$NON-NLS-1$
				}
			}
			settings = memorySettings;
		}
		IDialogSettings section = settings.getSection(name);
		return section != null ? section : settings.addNewSection(name);
	}

	/**
	 * The format of the files, one button for each, and whether their heap dumps are to be
	 * abbreviated. Choosing a format gives the file page its title.
	 */
	private class FormatPage extends WizardPage {
		private int format;

		private boolean abbreviated = false;

		FormatPage() {
			super("ImportHeapDumpFormatPage"); //$NON-NLS-1$
			setTitle(Messages.getString("ImportHeapDumpWizard.STR_FORMAT_PAGE_TITLE")); //$NON-NLS-1$
			setDescription(Messages.getString("ImportHeapDumpWizard.STR_FORMAT_PAGE_DESCRIPTION")); //$NON-NLS-1$
			format = 1; // HPROF
			IDialogSettings settings = ImportHeapDumpWizard.this.getDialogSettings();
			if (settings != null && settings.get(LeakbotConstants.WIZ_SETTING_HD_TYPE) != null) {
				try {
					int saved = settings.getInt(LeakbotConstants.WIZ_SETTING_HD_TYPE);
					if (saved >= 0 && saved < FORMAT_KEYS.length) {
						format = saved;
					}
				} catch (NumberFormatException e) {
					// keep the default
				}
			}
		}

		int getFormat() {
			return format;
		}

		boolean isAbbreviated() {
			return abbreviated;
		}

		void saveSettings() {
			IDialogSettings settings = ImportHeapDumpWizard.this.getDialogSettings();
			if (settings != null) {
				settings.put(LeakbotConstants.WIZ_SETTING_HD_TYPE, format);
			}
		}

		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout(1, false));

			Group group = new Group(composite, SWT.NONE);
			group.setText(Messages.getString("ImportHeapDumpWizard.STR_FORMAT_GROUP")); //$NON-NLS-1$
			group.setLayout(new GridLayout(1, false));
			group.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			for (int i = 0; i < FORMAT_KEYS.length; i++) {
				final int index = i;
				Button button = new Button(group, SWT.RADIO);
				button.setText(Messages.getString(FORMAT_KEYS[i]));
				button.setSelection(i == format);
				button.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						if (((Button) e.widget).getSelection()) {
							format = index;
							filePage.setTitle(Messages.getString(FORMAT_KEYS[index]));
						}
					}
				});
			}

			final Button abbreviate = new Button(composite, SWT.CHECK);
			abbreviate.setText(Messages.getString("ImportHeapDumpWizard.STR_ABBREVIATE")); //$NON-NLS-1$
			abbreviate.setSelection(abbreviated);
			abbreviate.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					abbreviated = abbreviate.getSelection();
				}
			});

			setControl(composite);
		}
	}
}
