/*
 * Opens the leak candidates view for the object currently selected in the trace UI, adds a page
 * for that object to the view, then records the same object as the new agent in the plugin's
 * status map. The workbench reaches this through run(IAction), which forwards to run(). Any
 * exception in that sequence is printed and shown in an error dialog instead of propagating.
 * run(IProgressMonitor) only keeps the monitor and opens a task on it.
 */
package com.ibm.rational.pd.leak.views.actions.internal;

import com.ibm.rational.pd.leak.ui.LeakbotUIPlugin;
import com.ibm.rational.pd.leak.ui.Messages;
import com.ibm.rational.pd.leak.ui.views.adapter.internal.LeakCandidatesViewer;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.hyades.trace.ui.HyadesUtil;
import org.eclipse.hyades.trace.ui.UIPlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * This class provides method to open a Leak Candidates view.
 * 
 */
public class OpenLeakCandidatesViewAction extends Action implements IWorkbenchWindowActionDelegate, IViewActionDelegate, IRunnableWithProgress
{
	/**
	 * Set only by run(IProgressMonitor).
	 */
	IProgressMonitor _mon;
	public OpenLeakCandidatesViewAction()
	{
		super("");
	}
	
	public OpenLeakCandidatesViewAction(String text)
	{
		super(text);
	}

	public OpenLeakCandidatesViewAction(String text, ImageDescriptor image)
	{
		super(text, image);
	}

	public EObject getMofObject()
	{
		return HyadesUtil.getMofObject();
	}

	public void run()
	{
			try
			{
				IWorkbenchWindow win;
				win = LeakbotUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
				
				// The part is found by its view id and cast to LeakCandidatesViewer; if that id
				// yields another part type the cast throws and the catch block below reports it.
				LeakCandidatesViewer lctView =  (LeakCandidatesViewer) UIPlugin.getActivePage().showView( "com.ibm.rational.pd.leak.ui.views.adapter.internal.LeakCandidatesViewer" ); //$NON-NLS-1$
				if( lctView != null )
					lctView.addViewPage( getMofObject() );

				// This runs even when showView returned null, so the status map records the
				// selected object whether or not a page was added.
				LeakbotUIPlugin.getStatusMap().setNewAgent(getMofObject());
				
			}
			catch(Exception exc)
			{
				exc.printStackTrace();
				String title = Messages.getString("OpenLeakCandidatesViewAction.STR_ERROR_LCT_VIEW"); //$NON-NLS-1$
				// A WARNING status with no exception attached; ErrorDialog shows exc.toString() as
				// the message and this status as the details.
				Status status = new Status( IStatus.WARNING,
                                        "org.eclipse.core.resources", //$NON-NLS-1$
                                        566,
                                        title,
                                        null);

				ErrorDialog.openError(
							LeakbotUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(),
							title,
							exc.toString(),
							status);
			}
	}

	
	/**
	 * Called for menu and toolbar contributions; the action argument is not used.
	 */
	public void run(IAction action)
	{
		this.run();
	}


	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
	{
		_mon = monitor;  
		// Opens a task of 100 work units labelled with the startup legend; no worked() or done()
		// follows in this method.
		_mon.beginTask(Messages.getString("OpenLeakCandidatesViewAction.STR_VIEW_STARTUP_LEGEND") , 100); //$NON-NLS-1$

	}


	public void selectionChanged(IAction action, ISelection selection)
	{

		Object obj = selection.toString();

	}

	public void init(IWorkbenchWindow window)
	{
	}

    public void init(IViewPart view)
    {
    }

    public void dispose()
    {
    }

}
