// Stand-in for the TPTP class org.eclipse.hyades.trace.internal.ui.PDProjectViewer: only the
// members this project calls.
package org.eclipse.hyades.trace.internal.ui;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * The tree of the profiling navigator (PDProjectExplorer): monitors, nodes, process proxies,
 * agent proxies and the items navigator contributions add under them.
 */
public class PDProjectViewer extends TreeViewer {
	public PDProjectViewer(Composite parent) {
		super(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
	}
}
