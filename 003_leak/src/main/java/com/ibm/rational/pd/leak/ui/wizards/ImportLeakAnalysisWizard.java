package com.ibm.rational.pd.leak.ui.wizards;

import com.ibm.rational.pd.leak.models.leak.LeakPackage;
import com.ibm.rational.pd.leak.ui.LBPluginImages;
import com.ibm.rational.pd.leak.ui.Messages;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.eclipse.hyades.models.hierarchy.HierarchyPackage;
import org.eclipse.hyades.models.trace.TracePackage;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Imports saved leak analyses (.leaks files) into a monitor, with one ImportLeakAnalysisPage1.
 * Before the page loads a file, the models such a file uses are registered, and .leaks files are
 * read as XMI if nothing else reads them.
 */
public class ImportLeakAnalysisWizard extends Wizard implements IImportWizard {

	private ImportLeakAnalysisPage1 page;

	public ImportLeakAnalysisWizard() {
		super();
		setNeedsProgressMonitor(true);
		setDialogSettings(ImportHeapDumpWizard.getSettingsSection("ImportLeakAnalysisWizard")); //$NON-NLS-1$
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle(Messages.getString("ImportLeakAnalysisWizard.STR_WINDOW_TITLE")); //$NON-NLS-1$
		setDefaultPageImageDescriptor(LBPluginImages.getImageDescriptor("impleakan_wizban.gif")); //$NON-NLS-1$
	}

	public void addPages() {
		HierarchyPackage.eINSTANCE.getName();
		TracePackage.eINSTANCE.getName();
		LeakPackage.eINSTANCE.getName();
		Resource.Factory.Registry registry = Resource.Factory.Registry.INSTANCE;
		if (registry.getFactory(URI.createFileURI("analysis.leaks")) == null) { //$NON-NLS-1$
			registry.getExtensionToFactoryMap().put("leaks", new XMIResourceFactoryImpl()); //$NON-NLS-1$
		}

		page = new ImportLeakAnalysisPage1("ImportLeakAnalysisPage1"); //$NON-NLS-1$
		page.setTitle(Messages.getString("ImportLeakAnalysisWizard.STR_PAGE_TITLE")); //$NON-NLS-1$
		addPage(page);
	}

	public boolean performFinish() {
		return page.finish();
	}
}
