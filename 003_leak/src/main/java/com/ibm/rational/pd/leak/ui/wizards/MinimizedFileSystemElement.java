package com.ibm.rational.pd.leak.ui.wizards;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.ui.dialogs.FileSystemElement;
import org.eclipse.ui.model.AdaptableList;

/**
 * A file or directory of this machine as an import page lists it. Its file system object is the
 * java.io.File. The children of a directory are made only the first time they are asked for, by
 * name order.
 */
class MinimizedFileSystemElement extends FileSystemElement {

	private boolean populated = false;

	/**
	 * @param file the file or directory
	 * @param parent the directory's element, null for none; the new element is added to it
	 */
	MinimizedFileSystemElement(File file, MinimizedFileSystemElement parent) {
		super(file.getName(), parent, file.isDirectory());
		setFileSystemObject(file);
	}

	public AdaptableList getFiles() {
		populate();
		return super.getFiles();
	}

	public AdaptableList getFolders() {
		populate();
		return super.getFolders();
	}

	/**
	 * Makes the elements of the directory's files and directories, once; an unreadable directory
	 * has none.
	 */
	private void populate() {
		if (populated || !isDirectory()) {
			return;
		}
		populated = true;
		File[] children = ((File) getFileSystemObject()).listFiles();
		if (children == null) {
			return;
		}
		Arrays.sort(children, new Comparator() {
			public int compare(Object o1, Object o2) {
				return ((File) o1).getName().compareToIgnoreCase(((File) o2).getName());
			}
		});
		for (int i = 0; i < children.length; i++) {
			new MinimizedFileSystemElement(children[i], this);
		}
	}
}
