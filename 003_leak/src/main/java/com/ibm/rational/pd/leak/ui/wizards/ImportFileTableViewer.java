package com.ibm.rational.pd.leak.ui.wizards;

import java.io.File;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

/**
 * The list of files an import page offers, each with a check box: its input is an array of
 * MinimizedFileSystemElement, shown by file name (see ImportFileLabelProvider for the texts of
 * optimized heap dump files) in name order.
 */
class ImportFileTableViewer extends CheckboxTableViewer {

	ImportFileTableViewer(Composite parent) {
		super(new Table(parent, SWT.CHECK | SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL));
		setContentProvider(ArrayContentProvider.getInstance());
		setLabelProvider(new ImportFileLabelProvider(this, new FileNameLabelProvider(), null));
		setComparator(new ViewerComparator() {
			public int compare(Viewer viewer, Object e1, Object e2) {
				return name(e1).compareToIgnoreCase(name(e2));
			}
		});
	}

	private static String name(Object element) {
		if (element instanceof MinimizedFileSystemElement) {
			Object file = ((MinimizedFileSystemElement) element).getFileSystemObject();
			if (file instanceof File) {
				return ((File) file).getName();
			}
		}
		return String.valueOf(element);
	}

	/**
	 * The file's name.
	 */
	private static class FileNameLabelProvider extends LabelProvider {
		public String getText(Object element) {
			return name(element);
		}
	}
}
