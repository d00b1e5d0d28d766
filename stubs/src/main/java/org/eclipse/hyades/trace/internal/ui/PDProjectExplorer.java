// Stand-in for the TPTP class org.eclipse.hyades.trace.internal.ui.PDProjectExplorer: only the
// members this project calls. A view holding a tree of the profiling data.
package org.eclipse.hyades.trace.internal.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.hierarchy.TRCMonitor;
import org.eclipse.hyades.models.hierarchy.TRCNode;
import org.eclipse.hyades.models.hierarchy.TRCProcessProxy;
import org.eclipse.hyades.trace.ui.HyadesUtil;
import org.eclipse.hyades.trace.ui.IProfileEventListener;
import org.eclipse.hyades.trace.ui.ProfileEvent;
import org.eclipse.hyades.trace.ui.UIPlugin;
import org.eclipse.hyades.ui.extension.INavigatorContribution;
import org.eclipse.hyades.ui.extension.INavigatorItem;
import org.eclipse.hyades.ui.internal.navigator.INavigator;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.ViewPart;

/**
 * The profiling navigator: a tree (PDProjectViewer) of the monitors in UIPlugin's resource set,
 * their nodes, process proxies and agent proxies, and under each element the items of the
 * navigator contributions added with addNavigatorContribution. Its context menu holds the
 * contributions' actions.
 * <p>
 * It registers itself as UIPlugin's viewer. Each selection sets HyadesUtil's model object (the
 * first element, if it is a model object) and is told to TraceUIManager's selection listeners;
 * inside a workbench it is also the selection provider of its site. A profile event refreshes
 * the tree.
 */
public class PDProjectExplorer extends ViewPart implements INavigator, IProfileEventListener {

	/** INavigatorContribution, asked in the order added */
	private static final List contributions = new ArrayList();

	private PDProjectViewer viewer;

	public PDProjectExplorer() {
		super();
	}

	/**
	 * Adds a contribution of items and actions to every profiling navigator.
	 */
	public static void addNavigatorContribution(INavigatorContribution contribution) {
		synchronized (contributions) {
			if (!contributions.contains(contribution)) {
				contributions.add(contribution);
			}
		}
	}

	private static INavigatorContribution[] getContributions() {
		synchronized (contributions) {
			return (INavigatorContribution[]) contributions.toArray(new INavigatorContribution[contributions.size()]);
		}
	}

	public void createPartControl(Composite parent) {
		viewer = new PDProjectViewer(parent);
		viewer.setContentProvider(new ContentProvider());
		viewer.setLabelProvider(new NavigatorLabelProvider());
		viewer.setInput(UIPlugin.getDefault().getResourceSet());
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				Object first = selection.getFirstElement();
				if (first instanceof EObject) {
					HyadesUtil.setMofObject((EObject) first);
				}
				TraceUIManager.getTraceUIManager().notifySelectionListeners(PDProjectExplorer.this, selection);
			}
		});
		MenuManager menuManager = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				INavigatorContribution[] all = getContributions();
				for (int i = 0; i < all.length; i++) {
					all[i].fillContextMenu(manager, getStructuredSelection());
				}
			}
		});
		viewer.getControl().setMenu(menuManager.createContextMenu(viewer.getControl()));
		if (getSite() != null) {
			getSite().setSelectionProvider(viewer);
		}
		UIPlugin.getDefault().setViewer(this);
		UIPlugin.getDefault().addProfileEventListener(this);
	}

	/**
	 * @return the tree, null before createPartControl
	 */
	public StructuredViewer getViewer() {
		return viewer;
	}

	public IStructuredSelection getStructuredSelection() {
		if (viewer == null) {
			return StructuredSelection.EMPTY;
		}
		return (IStructuredSelection) viewer.getSelection();
	}

	/**
	 * Reads the tree again from the model.
	 */
	public void refresh() {
		if (viewer != null && !viewer.getControl().isDisposed()) {
			viewer.refresh();
		}
	}

	/**
	 * Selects the object in the tree, showing it, as if the user had selected it.
	 */
	public void selectObject(EObject object) {
		if (viewer == null || viewer.getControl().isDisposed() || object == null) {
			return;
		}
		viewer.setSelection(new StructuredSelection(object), true);
		HyadesUtil.setMofObject(object);
	}

	/**
	 * @return whether the trace views follow the navigator's selection: always here
	 */
	public boolean isLinkingEnabled() {
		return true;
	}

	/**
	 * Refreshes the tree, on the display's thread.
	 */
	public void handleProfileEvent(ProfileEvent event) {
		if (viewer == null || viewer.getControl().isDisposed()) {
			return;
		}
		Display display = viewer.getControl().getDisplay();
		if (display.getThread() == Thread.currentThread()) {
			refresh();
		} else {
			display.asyncExec(new Runnable() {
				public void run() {
					refresh();
				}
			});
		}
	}

	public void setFocus() {
		if (viewer != null && !viewer.getControl().isDisposed()) {
			viewer.getControl().setFocus();
		}
	}

	public void dispose() {
		UIPlugin.getDefault().removeProfileEventListener(this);
		if (UIPlugin.getDefault().getViewer() == this) {
			UIPlugin.getDefault().setViewer(null);
		}
		super.dispose();
	}

	/**
	 * Monitors of the resource set, then the hierarchy below them, then contributed items.
	 */
	private static class ContentProvider implements ITreeContentProvider {
		public Object[] getElements(Object input) {
			List monitors = new ArrayList();
			if (input instanceof org.eclipse.emf.ecore.resource.ResourceSet) {
				Object[] resources = ((org.eclipse.emf.ecore.resource.ResourceSet) input).getResources().toArray();
				for (int i = 0; i < resources.length; i++) {
					for (Iterator it = ((Resource) resources[i]).getContents().iterator(); it.hasNext();) {
						Object root = it.next();
						if (root instanceof TRCMonitor) {
							monitors.add(root);
						}
					}
				}
			}
			return monitors.toArray();
		}

		public Object[] getChildren(Object element) {
			List children = new ArrayList();
			EList model = null;
			if (element instanceof TRCMonitor) {
				model = ((TRCMonitor) element).getNodes();
			} else if (element instanceof TRCNode) {
				model = ((TRCNode) element).getProcessProxies();
			} else if (element instanceof TRCProcessProxy) {
				model = ((TRCProcessProxy) element).getAgentProxies();
			} else if (element instanceof INavigatorItem) {
				children.addAll(((INavigatorItem) element).getChildren());
			}
			if (model != null) {
				children.addAll(model);
			}
			if (!(element instanceof INavigatorItem)) {
				INavigatorContribution[] all = getContributions();
				for (int i = 0; i < all.length; i++) {
					List contributed = all[i].getChildren(element);
					if (contributed != null) {
						children.addAll(contributed);
					}
				}
			}
			return children.toArray();
		}

		public Object getParent(Object element) {
			if (element instanceof INavigatorItem) {
				return ((INavigatorItem) element).getParent();
			}
			if (element instanceof EObject) {
				return ((EObject) element).eContainer();
			}
			return null;
		}

		public boolean hasChildren(Object element) {
			return getChildren(element).length > 0;
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	/**
	 * Names of the model objects (monitor, node host name, process "name [pid]", agent proxy),
	 * texts and images of contributed items.
	 */
	private static class NavigatorLabelProvider extends LabelProvider {
		public String getText(Object element) {
			String text = null;
			if (element instanceof TRCMonitor) {
				text = ((TRCMonitor) element).getName();
			} else if (element instanceof TRCNode) {
				text = ((TRCNode) element).getName();
			} else if (element instanceof TRCProcessProxy) {
				TRCProcessProxy process = (TRCProcessProxy) element;
				text = process.getName() + " [" + process.getPid() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
			} else if (element instanceof TRCAgentProxy) {
				text = ((TRCAgentProxy) element).getName();
			} else if (element instanceof INavigatorItem) {
				text = ((INavigatorItem) element).getText();
			}
			return text != null ? text : ""; //$NON-NLS-1$
		}

		public Image getImage(Object element) {
			return element instanceof INavigatorItem ? ((INavigatorItem) element).getImage() : null;
		}
	}
}
