package com.ibm.rational.pd.linelevelcoverage.observedobject;

import com.ibm.rational.pd.linelevelcoverage.internal.core.SelectionManager;
import com.ibm.rational.pd.linelevelcoverage.internal.model.LLCData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.hyades.models.trace.TRCClass;
import org.eclipse.hyades.models.trace.TRCMethod;
import org.eclipse.hyades.models.trace.TRCPackage;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Shows the packages, classes and methods with line coverage data of the hierarchy node selected
 * (the input), as SelectionManager keeps them: one node per name, standing for the objects of
 * that name in every run. Its selection holds the TreeItems selected, whose data are NodeItems.
 */
public class OOTreeViewer extends TreeViewer {
	public static final int PACKAGE = 0;
	public static final int CLASS = 1;
	public static final int METHOD = 2;

	/**
	 * A node of the tree: the trace objects (TRCPackage, TRCClass or TRCMethod) it stands for, one
	 * per run. Nodes are equal when their kind and names up to the root are.
	 */
	public static class NodeItem {
		public List tracenodes;
		public final int kind;
		public final String name;
		public final NodeItem parent;
		private int[] lineCounts;

		public NodeItem(NodeItem parent, int kind, String name, List tracenodes) {
			this.parent = parent;
			this.kind = kind;
			this.name = name;
			this.tracenodes = tracenodes;
		}

		/**
		 * @return the numbers of lines {covered, partially covered, uncovered} over all runs
		 */
		public int[] getLineCounts() {
			if (lineCounts == null && kind != PACKAGE)
				lineCounts = LLCData.getLineCounts(tracenodes.toArray());
			if (lineCounts == null) {
				// the classes of a package are added up; a class over several runs is merged line by line
				Map byName = new LinkedHashMap();
				for (Iterator i = tracenodes.iterator(); i.hasNext();) {
					for (Iterator j = ((TRCPackage) i.next()).getClasses().iterator(); j.hasNext();) {
						TRCClass cls = (TRCClass) j.next();
						ContentProvider.add(byName, cls.getName(), cls);
					}
				}
				lineCounts = new int[3];
				for (Iterator i = byName.values().iterator(); i.hasNext();) {
					int[] counts = LLCData.getLineCounts(((List) i.next()).toArray());
					for (int k = 0; k < 3; k++)
						lineCounts[k] += counts[k];
				}
			}
			return lineCounts;
		}

		public boolean equals(Object other) {
			if (!(other instanceof NodeItem))
				return false;
			NodeItem node = (NodeItem) other;
			return kind == node.kind && name.equals(node.name)
					&& (parent == null ? node.parent == null : parent.equals(node.parent));
		}

		public int hashCode() {
			return name.hashCode() * 31 + kind + (parent == null ? 0 : parent.hashCode() * 7);
		}

		public String toString() {
			return name;
		}
	}

	private static class ContentProvider implements ITreeContentProvider {
		public Object[] getElements(Object input) {
			List nodes = new ArrayList();
			if (input == null)
				return nodes.toArray();
			Collection packages = SelectionManager.manager().getAllPackages();
			for (Iterator i = packages.iterator(); i.hasNext();) {
				List list = (List) i.next();
				if (list.isEmpty())
					continue;
				String name = ((TRCPackage) list.get(0)).getName();
				nodes.add(new NodeItem(null, PACKAGE, name == null ? "" : name, new ArrayList(list))); //$NON-NLS-1$
			}
			return nodes.toArray();
		}

		public Object[] getChildren(Object parent) {
			if (!(parent instanceof NodeItem))
				return new Object[0];
			NodeItem node = (NodeItem) parent;
			Map byName = new LinkedHashMap();
			for (Iterator i = node.tracenodes.iterator(); i.hasNext();) {
				Object trace = i.next();
				if (node.kind == PACKAGE) {
					for (Iterator j = ((TRCPackage) trace).getClasses().iterator(); j.hasNext();) {
						TRCClass cls = (TRCClass) j.next();
						ContentProvider.add(byName, cls.getName(), cls);
					}
				} else if (node.kind == CLASS) {
					for (Iterator j = ((TRCClass) trace).getMethods().iterator(); j.hasNext();) {
						TRCMethod method = (TRCMethod) j.next();
						add(byName, method.getName() + method.getSignature(), method);
					}
				}
			}
			List children = new ArrayList();
			for (Iterator i = byName.entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				NodeItem child = new NodeItem(node, node.kind + 1, (String) entry.getKey(), (List) entry.getValue());
				// nodes without data are not shown
				int[] counts = child.getLineCounts();
				if (counts[0] + counts[1] + counts[2] > 0)
					children.add(child);
			}
			return children.toArray();
		}

		private static void add(Map byName, String name, Object trace) {
			List list = (List) byName.get(name);
			if (list == null) {
				list = new ArrayList();
				byName.put(name, list);
			}
			list.add(trace);
		}

		public Object getParent(Object element) {
			return element instanceof NodeItem ? ((NodeItem) element).parent : null;
		}

		public boolean hasChildren(Object element) {
			return element instanceof NodeItem && ((NodeItem) element).kind != METHOD;
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	public OOTreeViewer(OOTree tree) {
		super(tree);
		setContentProvider(new ContentProvider());
		setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				if (element instanceof NodeItem && ((NodeItem) element).kind == PACKAGE
						&& ((NodeItem) element).name.length() == 0)
					return "(default package)"; //$NON-NLS-1$
				return super.getText(element);
			}
		});
		setUseHashlookup(true);
	}

	/**
	 * @return the TreeItems selected
	 */
	public ISelection getSelection() {
		if (getTree() == null || getTree().isDisposed())
			return StructuredSelection.EMPTY;
		return new StructuredSelection(getTree().getSelection());
	}

	/**
	 * @return the height of the tree's horizontal scroll bar, 0 when it is not shown
	 */
	public int getHorizontalBarHeight() {
		ScrollBar bar = getTree().getHorizontalBar();
		return bar != null && bar.isVisible() ? bar.getSize().y : 0;
	}

	public void setBounds(int x, int y, int width, int height) {
		getTree().setBounds(x, y, width, height);
	}

	public boolean setFocus() {
		return getTree().setFocus();
	}

	/**
	 * Selects (without telling SelectionManager) the node standing for the first trace object of
	 * the list that is a package, class or method shown; nothing if none is.
	 */
	public void seteSelection(List traceObjects) {
		for (int i = 0; i < traceObjects.size(); i++) {
			NodeItem node = nodeOf(traceObjects.get(i));
			if (node != null) {
				setSelection(new StructuredSelection(node), true);
				if (getTree().getSelectionCount() > 0)
					return;
			}
		}
	}

	private static NodeItem nodeOf(Object trace) {
		if (trace instanceof TRCPackage) {
			String name = ((TRCPackage) trace).getName();
			return new NodeItem(null, PACKAGE, name == null ? "" : name, null); //$NON-NLS-1$
		}
		if (trace instanceof TRCClass) {
			NodeItem pkg = nodeOf(((TRCClass) trace).getPackage());
			return pkg == null ? null : new NodeItem(pkg, CLASS, ((TRCClass) trace).getName(), null);
		}
		if (trace instanceof TRCMethod) {
			TRCMethod method = (TRCMethod) trace;
			NodeItem cls = nodeOf(method.getDefiningClass());
			return cls == null ? null : new NodeItem(cls, METHOD, method.getName() + method.getSignature(), null);
		}
		return null;
	}

	/**
	 * Slot of the tree's selection: makes the objects of the node selected the trace selection of
	 * SelectionManager.
	 */
	public void widgetSelected(SelectionEvent e) {
		if (!(e.item instanceof TreeItem) || !(e.item.getData() instanceof NodeItem))
			return;
		NodeItem node = (NodeItem) e.item.getData();
		if (node.tracenodes != null)
			SelectionManager.manager().setCurrentSelection(this, new ArrayList(node.tracenodes));
	}
}
