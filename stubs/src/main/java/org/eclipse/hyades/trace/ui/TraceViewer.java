// Stand-in for the TPTP class org.eclipse.hyades.trace.ui.TraceViewer: only the members this
// project calls, and the page factory the views implement. It holds one page per model object in
// a page book, hands profile events on to them, and follows the selection of the workbench page.
package org.eclipse.hyades.trace.ui;

import java.util.Enumeration;
import java.util.Hashtable;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.ViewPart;

/**
 * A trace view: a page book with a default page and one page for each model object shown.
 * <p>
 * Inside a workbench it listens to the selection of its workbench page (selectionChanged) and
 * to whether it is visible (fPartVisible); a view made without one counts as visible from
 * createPartControl on, and is told of selections by whoever shows it.
 */
public abstract class TraceViewer extends ViewPart implements ISelectionListener, IProfileEventListener {

	private PageBook book;

	private IPage defaultPage;

	private IPage currentPage;

	/** model object -> TraceViewerPage, by the object each page was made for */
	protected Hashtable _pages = new Hashtable();

	/** true while the view is visible */
	protected boolean fPartVisible = false;

	private boolean menuInitialized = false;

	private IWorkbenchPage listenedPage;

	private final IPartListener2 partListener = new IPartListener2() {
		public void partVisible(IWorkbenchPartReference ref) {
			if (ref.getPart(false) == TraceViewer.this) {
				fPartVisible = true;
			}
		}

		public void partHidden(IWorkbenchPartReference ref) {
			if (ref.getPart(false) == TraceViewer.this) {
				fPartVisible = false;
			}
		}
	};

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
	 * Makes the page book with the default page shown, after makeActions; then listens to the
	 * selection and visibility of the view inside its workbench page, if it has one.
	 */
	public void createPartControl(Composite parent) {
		book = new PageBook(parent, SWT.NONE);
		makeActions();
		defaultPage = createDefaultPage(book);
		showPage(defaultPage);
		UIPlugin.getDefault().addProfileEventListener(this);
		fPartVisible = true;
		IWorkbenchPage page = getSite() == null ? null : getSite().getPage();
		if (page != null) {
			listenedPage = page;
			page.addSelectionListener(this);
			page.addPartListener(partListener);
		}
	}

	/**
	 * Makes the view's actions; nothing here.
	 */
	public void makeActions() {
	}

	/**
	 * @return true once initializedMenu(true) was called: the view's menu and tool bar are made
	 */
	public boolean isInitializedMenu() {
		return menuInitialized;
	}

	public void initializedMenu(boolean initialized) {
		menuInitialized = initialized;
	}

	/**
	 * @return true if the view shows pages for the object: here any model object
	 */
	public boolean isValidObject(Object object) {
		return object instanceof EObject;
	}

	/**
	 * @return the object whose page shows the selected object: here the object itself
	 */
	public EObject getObjectToView(EObject selected) {
		return selected;
	}

	/**
	 * A selection in the workbench page: while the view is visible and the first selected element
	 * is valid (isValidObject), the page of its object to view (getObjectToView) is shown.
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		if (!fPartVisible || part == this || !(selection instanceof IStructuredSelection)) {
			return;
		}
		Object first = ((IStructuredSelection) selection).getFirstElement();
		if (!(first instanceof EObject) || !isValidObject(first)) {
			return;
		}
		EObject object = getObjectToView((EObject) first);
		if (object != null) {
			addViewPage(object);
		}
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
			_pages.put(page.getMOFObject(), page);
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
		return mofObject == null ? null : (TraceViewerPage) _pages.get(mofObject);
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
		TraceViewerPage page = mofObject == null ? null : (TraceViewerPage) _pages.remove(mofObject);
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
		if (listenedPage != null) {
			listenedPage.removeSelectionListener(this);
			listenedPage.removePartListener(partListener);
			listenedPage = null;
		}
		for (Enumeration e = _pages.elements(); e.hasMoreElements();) {
			((TraceViewerPage) e.nextElement()).dispose();
		}
		_pages.clear();
		if (defaultPage != null) {
			defaultPage.dispose();
		}
		super.dispose();
	}
}
