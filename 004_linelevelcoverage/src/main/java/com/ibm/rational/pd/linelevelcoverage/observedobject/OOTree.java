package com.ibm.rational.pd.linelevelcoverage.observedobject;

import com.ibm.rational.jscrib.signals.Signal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Tree;

/**
 * The tree of the coverage navigator. It passes its events on as signals, so that the cover bar
 * beside it follows its rows.
 */
public class OOTree extends Tree {
	/** (SelectionEvent) on double-click or Enter */
	public Signal sig_TreeDefaultSelected = new Signal("treeDefaultSelected(org.eclipse.swt.events.SelectionEvent)"); //$NON-NLS-1$

	/** (SelectionEvent) when an item is selected */
	public Signal sig_TreeSelected = new Signal("treeSelected(org.eclipse.swt.events.SelectionEvent)"); //$NON-NLS-1$

	/** (TreeEvent) when an item is expanded */
	public Signal sig_TreeExpanded = new Signal("treeExpanded(org.eclipse.swt.events.TreeEvent)"); //$NON-NLS-1$

	/** (TreeEvent) when an item is collapsed */
	public Signal sig_TreeCollapsed = new Signal("treeCollapsed(org.eclipse.swt.events.TreeEvent)"); //$NON-NLS-1$

	/** (PaintEvent) when the tree is painted */
	public Signal sig_PaintTree = new Signal("paintTree(org.eclipse.swt.events.PaintEvent)"); //$NON-NLS-1$

	/** (SelectionEvent) when the tree scrolls vertically */
	public Signal sig_VScrollTree = new Signal("vScrollTree(org.eclipse.swt.events.SelectionEvent)"); //$NON-NLS-1$

	public OOTree(Composite parent) {
		super(parent, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
		addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				sig_TreeSelected.emit(e);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				sig_TreeDefaultSelected.emit(e);
			}
		});
		addTreeListener(new TreeListener() {
			public void treeExpanded(TreeEvent e) {
				sig_TreeExpanded.emit(e);
			}

			public void treeCollapsed(TreeEvent e) {
				sig_TreeCollapsed.emit(e);
			}
		});
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				sig_PaintTree.emit(e);
			}
		});
		ScrollBar vertical = getVerticalBar();
		if (vertical != null) {
			vertical.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					sig_VScrollTree.emit(e);
				}

				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});
		}
	}

	protected void checkSubclass() {
		// subclassed to add the signals only
	}
}
