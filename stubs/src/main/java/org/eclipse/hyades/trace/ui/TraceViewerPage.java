// Stand-in for the TPTP class org.eclipse.hyades.trace.ui.TraceViewerPage: only the members this
// project calls, and the hooks through which TraceViewer hands events on to its pages.
package org.eclipse.hyades.trace.ui;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.part.Page;

/**
 * A page of a trace view: it shows one model object.
 */
public abstract class TraceViewerPage extends Page {

	/** the model object shown */
	protected EObject _mofObject;

	/** the view the page belongs to */
	protected TraceViewer _viewer;

	public TraceViewerPage(EObject mofObject, TraceViewer viewer) {
		_mofObject = mofObject;
		_viewer = viewer;
	}

	public EObject getMOFObject() {
		return _mofObject;
	}

	/**
	 * Called by the view each time it shows the page.
	 *
	 * @param justLoaded true the first time, right after the page was made
	 */
	public void update(boolean justLoaded) {
	}

	/**
	 * Called by the view, before update, when a profile event concerns the page's object or the
	 * page is asked for again: the page reads its data again if it has to.
	 */
	public void refreshPage() {
	}

	/**
	 * Fills the context menu of the page each time it opens; nothing here.
	 */
	public void fillContextMenu(IMenuManager manager) {
	}

	/**
	 * Gives the canvas a context menu filled by fillContextMenu each time it opens.
	 */
	public void setContextMenu(Canvas canvas, TraceViewer viewer) {
		setContextMenu((Control) canvas);
	}

	/**
	 * Gives the table a context menu filled by fillContextMenu each time it opens.
	 */
	public void setContextMenu(Table table, TableViewer tableViewer) {
		setContextMenu((Control) table);
	}

	private void setContextMenu(Control control) {
		MenuManager menuManager = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		control.setMenu(menuManager.createContextMenu(control));
	}
}
