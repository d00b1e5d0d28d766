package com.ibm.rational.pd.leak.ui.internal.actions;

import com.ibm.rational.pd.leak.ui.views.adapter.internal.LeakCandidatesPage;
import com.ibm.rational.pd.leak.ui.views.internal.LeakStatusTracker;

import java.util.Iterator;
import java.util.List;

import org.eclipse.hyades.models.hierarchy.TRCAgent;
import org.eclipse.hyades.models.hierarchy.impl.TRCAgentProxyImpl;
import org.eclipse.hyades.trace.internal.ui.PDProjectExplorer;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Base of the leak actions that work on the objects selected in the profiling navigator: as a
 * pop-up menu (object) or view action delegate it follows the selection and enables its action
 * for it; as an action of its own (in the leak candidates view) it works on what it is given.
 * The status tracker, when set, is the one of the agent the action is for.
 */
public abstract class LeakAbstractListenerActionDelegate extends Action
		implements IObjectActionDelegate, IViewActionDelegate {

	private IStructuredSelection _selection = StructuredSelection.EMPTY;
	private IViewPart _view = null;
	private LeakStatusTracker _tracker = null;

	protected LeakAbstractListenerActionDelegate() {
		super();
	}

	/**
	 * Does the action for one selected object (a model object, a navigator item, or a list of
	 * heap dumps).
	 */
	public abstract void doAction(Object object) throws Exception;

	/**
	 * @return true if the action can be done for the object
	 */
	protected abstract boolean isEnabledFor(Object object);

	/**
	 * @return the selection last given, never null
	 */
	public IStructuredSelection getSelection() {
		return _selection;
	}

	/**
	 * @return the view the action works in (the profiling navigator), or null
	 */
	public IViewPart getView() {
		return _view;
	}

	public void setView(PDProjectExplorer view) {
		_view = view;
	}

	public LeakStatusTracker getTracker() {
		return _tracker;
	}

	public void setTracker(LeakStatusTracker tracker) {
		_tracker = tracker;
	}

	// IViewActionDelegate
	public void init(IViewPart view) {
		_view = view;
	}

	// IObjectActionDelegate
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		if (targetPart instanceof IViewPart) {
			_view = (IViewPart) targetPart;
		}
	}

	/**
	 * Keeps the selection and enables action when the action can be done for each selected
	 * object (and there is one).
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		_selection = selection instanceof IStructuredSelection
			? (IStructuredSelection) selection : StructuredSelection.EMPTY;
		if (action == null) {
			return;
		}
		boolean enabled = !_selection.isEmpty();
		for (Iterator it = _selection.iterator(); enabled && it.hasNext();) {
			enabled = isEnabledFor(it.next());
		}
		action.setEnabled(enabled);
	}

	/**
	 * Does the action for each selected object in turn; a failure is printed and the next object
	 * is done.
	 */
	public void run(IAction action) {
		for (Iterator it = getSelection().iterator(); it.hasNext();) {
			try {
				doAction(it.next());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * As an action of its own: the same as run(this).
	 */
	public void run() {
		run(this);
	}

	/**
	 * @return the profiling agent an object stands for: an agent (proxy) itself, the profiler
	 *         agent of a process, node or monitor, the agent of a heap dump (or of the first heap
	 *         dump of a list) or of a navigator item; null for anything else
	 */
	protected static TRCAgentProxyImpl agentOf(Object object) {
		if (object instanceof List) {
			List list = (List) object;
			object = list.isEmpty() ? null : list.get(0);
		}
		if (object instanceof TRCAgent) {
			object = ((TRCAgent) object).getAgentProxy();
		}
		return LeakCandidatesPage.findAgentObject(object);
	}

	/**
	 * Lets go of the selection, view and tracker.
	 */
	public void dispose() {
		_selection = StructuredSelection.EMPTY;
		_view = null;
		_tracker = null;
	}
}
