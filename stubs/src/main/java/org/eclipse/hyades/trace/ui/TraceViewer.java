// Stand-in for the TPTP class org.eclipse.hyades.trace.ui.TraceViewer: only the members this
// project calls, and the page factory the views implement. It holds one page per model object in
// a page book and hands profile events on to them.
package org.eclipse.hyades.trace.ui;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.ViewPart;

/**
 * A trace view: a page book with a default page and one page for each model object shown.
 */
public abstract class TraceViewer extends ViewPart {

	private PageBook book;

	private IPage defaultPage;

	private IPage currentPage;

	/** model object -> TraceViewerPage, by the object each page was made for */
	private final HashMap pages = new HashMap();

	public TraceViewer() {
		super();
	}

	/**
	 * @return the page that shows the object, made here and not yet shown; null if the view
	 *         cannot show it
	 */
	protected abstract TraceViewerPage createPage(EObject mofObject);

	/**
	 * @return the page shown while there is no data
	 */
	protected abstract IPage createDefaultPage(PageBook book);

	/**
	 * @return the view's title without the object's details
	 */
	public abstract String getViewTitle();

	/**
	 * Makes the page book with the default page shown, after makeActions.
	 */
	public void createPartControl(Composite parent) {
		book = new PageBook(parent, SWT.NONE);
		makeActions();
		defaultPage = createDefaultPage(book);
		showPage(defaultPage);
		UIPlugin.getDefault().addProfileEventListener(this);
	}

	/**
	 * Makes the view's actions; nothing here.
	 */
	public void makeActions() {
	}

	/**
	 * Shows the page of the object, made by createPage if there is none yet, and brings it up to
	 * date.
	 */
	public void addViewPage(EObject object) {
		if (book == null || object == null) {
			return;
		}
		TraceViewerPage page = getPage(object);
		boolean justLoaded = page == null;
		if (justLoaded) {
			page = createPage(object);
			if (page == null || page.getMOFObject() == null) {
				return;
			}
			page.createControl(book);
			pages.put(page.getMOFObject(), page);
		} else {
			page.refreshPage();
		}
		setViewTitle(object);
		showPage(page);
		page.update(justLoaded);
	}

	/**
	 * @return the page made for the object, null if none
	 */
	public TraceViewerPage getPage(EObject mofObject) {
		return (TraceViewerPage) pages.get(mofObject);
	}

	/**
	 * @return the page shown, null while the default page is
	 */
	public TraceViewerPage getCurrentPage() {
		return currentPage instanceof TraceViewerPage ? (TraceViewerPage) currentPage : null;
	}

	public void showPage(IPage page) {
		if (book == null || page == null || page.getControl() == null) {
			return;
		}
		currentPage = page;
		book.showPage(page.getControl());
	}

	/**
	 * Disposes of the page made for the object; the default page is shown if it was shown.
	 */
	public void removePage(Object mofObject) {
		TraceViewerPage page = (TraceViewerPage) pages.remove(mofObject);
		if (page == null) {
			return;
		}
		if (page == currentPage) {
			showPage(defaultPage);
		}
		Control control = page.getControl();
		page.dispose();
		if (control != null && !control.isDisposed()) {
			control.dispose();
		}
	}

	/**
	 * Sets the view's title from getViewTitle.
	 */
	public void setViewTitle(Object object) {
		String title = getViewTitle();
		setTitle(title != null ? title : ""); //$NON-NLS-1$
	}

	/**
	 * The object is gone from the model: its page is removed.
	 */
	public void deregister(Object object) {
		if (object instanceof EObject) {
			TraceViewerPage page = getPage((EObject) object);
			if (page != null) {
				removePage(page.getMOFObject());
			}
		}
	}

	/**
	 * Hands the event on to the page of its source if that page is shown: refreshPage, then
	 * update.
	 */
	public void handleProfileEvent(ProfileEvent event) {
		if (!(event.getSource() instanceof EObject)) {
			return;
		}
		TraceViewerPage page = getPage((EObject) event.getSource());
		if (page != null && page == currentPage) {
			page.refreshPage();
			page.update(false);
		}
	}

	public void dispose() {
		UIPlugin.getDefault().removeProfileEventListener(this);
		for (Iterator it = pages.values().iterator(); it.hasNext();) {
			((TraceViewerPage) it.next()).dispose();
		}
		pages.clear();
		if (defaultPage != null) {
			defaultPage.dispose();
		}
		super.dispose();
	}
}
