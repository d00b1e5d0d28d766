/*
 * Offers two radio actions, sort by name and sort by coverage, for the toolbar and the drop-down
 * menu, and installs the matching ViewerComparator on the navigator's tree viewer. The constructor
 * reads the stored order, checks the action at that index and applies its comparator. Choosing an
 * action stores the order, re-sorts the tree and has the cover bar redraw so its rows follow the
 * tree's new order.
 */
package com.ibm.rational.pd.linelevelcoverage.observedobject;

import com.ibm.rational.pd.linelevelcoverage.LineLevelCoveragePlugin;
import com.ibm.rational.pd.linelevelcoverage.internal.core.LLCResourceText;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.ui.actions.ActionGroup;

/**
 * The sort orders of the coverage navigator: by name, or by coverage (the least covered first).
 * The order chosen is kept in the preference OO_SORT_TREE_VIEW (0 by name, 1 by coverage).
 */
public class SortingActionGroup extends ActionGroup {
	private static final String PREFERENCE = "OO_SORT_TREE_VIEW"; //$NON-NLS-1$

	private final OOTreeViewer viewer;
	private final OOCoverBar bar;
	private final SortAction[] actions;

	private class SortAction extends Action {
		private final int order;

		SortAction(int order, String key) {
			super(LLCResourceText.getString(key), IAction.AS_RADIO_BUTTON);
			this.order = order;
			setToolTipText(getText());
		}

		public void run() {
			// Only the action that ends up checked sorts, so a switch between the radio actions
			// sorts once, with the order of the new choice.
			if (isChecked())
				sortBy(order);
		}
	}

	/**
	 * Orders nodes by their share of covered lines, then by name.
	 */
	private static class CoverageComparator extends ViewerComparator {
		public int compare(Viewer v, Object a, Object b) {
			if (a instanceof OOTreeViewer.NodeItem && b instanceof OOTreeViewer.NodeItem) {
				double ca = share(((OOTreeViewer.NodeItem) a).getLineCounts());
				double cb = share(((OOTreeViewer.NodeItem) b).getLineCounts());
				// Equal shares fall back to the plain ViewerComparator, which orders by label
				// text, so ties stay in name order.
				if (ca != cb)
					return ca < cb ? -1 : 1;
			}
			return super.compare(v, a, b);
		}

		private static double share(int[] counts) {
			int total = counts[0] + counts[1] + counts[2];
			// A partially covered line counts as half a covered one. For example, 5/1/4 gives (5 +
			// 0.5) / 10 = 0.55, 1/1/1 gives 0.5, and 0/0/2 gives 0, so that last node sorts first;
			// no lines at all also gives 0.
			return total == 0 ? 0 : (counts[0] + counts[1] / 2.0) / total;
		}
	}

	public SortingActionGroup(OOTreeViewer viewer, OOCoverBar bar) {
		this.viewer = viewer;
		this.bar = bar;
		actions = new SortAction[] { new SortAction(0, "STR_SORT_BY_NAME"), //$NON-NLS-1$
				new SortAction(1, "STR_SORT_BY_COVERAGE") }; //$NON-NLS-1$
		// An unset int preference reads as 0, and any value other than 1 is treated as by name, so
		// order can index the two-element array.
		int order = LineLevelCoveragePlugin.getDefault().getPreferenceStore().getInt(PREFERENCE);
		if (order != 1)
			order = 0;
		actions[order].setChecked(true);
		// Applied without redrawing the bar, since the constructor only sets up the order the tree
		// starts in.
		apply(order);
	}

	public void enableActionGroup(boolean enable) {
		for (int i = 0; i < actions.length; i++)
			actions[i].setEnabled(enable);
	}

	public void contributeToToolBar(IToolBarManager manager) {
		for (int i = 0; i < actions.length; i++)
			manager.add(actions[i]);
	}

	public void addInDropDownMenu(IMenuManager manager) {
		for (int i = 0; i < actions.length; i++)
			manager.add(actions[i]);
	}

	private void sortBy(int order) {
		LineLevelCoveragePlugin.getDefault().getPreferenceStore().setValue(PREFERENCE, order);
		apply(order);
		// The bar's rows follow the tree's rows, so it is marked for redraw and redrawn after the
		// re-sort.
		bar.setNeedRedraw(true);
		bar.redraw();
	}

	private void apply(int order) {
		// Order 1 is the index of the coverage action in the array; every other order gets plain
		// label order.
		viewer.setComparator(order == 1 ? new CoverageComparator() : new ViewerComparator());
	}
}
