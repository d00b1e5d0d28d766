/*
 * Viewer filter that keeps only heap dump navigator items and drops every other element, whatever
 * the viewer or parent.
 */
package com.ibm.rational.pd.leak.ui.internal.actions;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class HeapDumpNavigatorFilterSet extends ViewerFilter {

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer,
	 *      java.lang.Object, java.lang.Object)
	 */
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		
		return element instanceof HeapDumpNavigatorItem;
	}

}
