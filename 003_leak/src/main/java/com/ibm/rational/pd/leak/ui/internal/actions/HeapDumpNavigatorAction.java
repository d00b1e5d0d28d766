package com.ibm.rational.pd.leak.ui.internal.actions;

import com.ibm.rational.pd.leak.ui.LBPluginImages;
import com.ibm.rational.pd.leak.ui.Messages;

import java.util.ArrayList;

import org.eclipse.hyades.models.trace.TRCProcess;
import org.eclipse.hyades.models.trace.impl.TRCHeapDumpImpl;
import org.eclipse.hyades.trace.internal.ui.PDProjectExplorer;
import org.eclipse.hyades.trace.ui.UIPlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * The "analyze for leaks" action of heap dump items in the profiling navigator: opens the choice
 * of the two heap dumps to compare with the selected ones checked, then runs the analysis.
 */
public class HeapDumpNavigatorAction extends Action {

	/**
	 * getData() of the selected heap dump items; null until setObject gets some.
	 */
	private ArrayList _list = null;

	public HeapDumpNavigatorAction() {
		super(Messages.getString("LeakCandidatesBaseView.STR_ANALYZE_ACTION")); //$NON-NLS-1$
		LBPluginImages.setImageDescriptors(this, "lcl16", "analyze_menu.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Takes the heap dumps of the heap dump items of the selection; other objects are left out.
	 * An empty selection keeps the dumps taken before.
	 */
	public void setObject(IStructuredSelection selection) {
		Object[] objects = selection.toArray();
		if (objects.length > 0) {
			_list = new ArrayList();
			for (int i = 0; i < objects.length; ++i) {
				if (objects[i] instanceof HeapDumpNavigatorItem) {
					_list.add(((HeapDumpNavigatorItem) objects[i]).getData());
				}
			}
		}
	}

	/**
	 * Takes the heap dump of the item; null keeps the dumps taken before.
	 */
	public void setObject(HeapDumpNavigatorItem item) {
		if (item != null) {
			_list = new ArrayList();
			_list.add(item.getData());
		}
	}

	/**
	 * @return true when the dumps taken are heap dumps of one process, and that process has at
	 *         least the two an analysis compares
	 */
	public boolean isEnabledFor() {
		if (_list == null || _list.isEmpty()) {
			return false;
		}
		TRCProcess process = null;
		for (int i = 0; i < _list.size(); i++) {
			Object obj = _list.get(i);
			if (!(obj instanceof TRCHeapDumpImpl)) {
				return false;
			}
			TRCProcess p = ((TRCHeapDumpImpl) obj).getProcess();
			if (p == null || (process != null && p != process)) {
				return false;
			}
			process = p;
		}
		int count = 0;
		for (int i = 0; i < process.getHeapDumps().size(); i++) {
			if (process.getHeapDumps().get(i) instanceof TRCHeapDumpImpl) {
				count++;
			}
		}
		return count >= 2;
	}

	/**
	 * Analyzes the process of the dumps taken: the choice of the two dumps opens with them
	 * checked. Does nothing when no dump was taken.
	 */
	public void run() {
		if (_list == null || _list.isEmpty() || !(_list.get(0) instanceof TRCHeapDumpImpl)) {
			return;
		}
		LeakAnalyzeActionDelegate delegate = new LeakAnalyzeActionDelegate();
		PDProjectExplorer navigator = UIPlugin.getDefault().getViewer();
		if (navigator != null) {
			delegate.setView(navigator);
		}
		try {
			delegate.doAction(new ArrayList(_list));
		} catch (Exception e) {
			e.printStackTrace();
			MessageDialog.openError(null, getText(), e.toString());
		}
	}
}
