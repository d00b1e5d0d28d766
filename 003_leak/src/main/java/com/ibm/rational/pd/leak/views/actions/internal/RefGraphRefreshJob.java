/*
 * Background job that LeakTraceUtil.launchRefGraphRefresh schedules as a system job, after 50 ms
 * or 3000 ms for large dumps. On the UI thread it tells profile event listeners that the heap dump
 * changed. If a view id was given, it then opens the object references view.
 */
package com.ibm.rational.pd.leak.views.actions.internal;

import com.ibm.rational.pd.leak.ui.internal.actions.ShowObjectReferencesAction;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.hyades.models.trace.TRCHeapDump;
import org.eclipse.hyades.trace.ui.ProfileEvent;
import org.eclipse.hyades.trace.ui.UIPlugin;
import org.eclipse.swt.widgets.Display;

/**
 * Notifies the profile event listeners about an updated heap dump in the UI
 * thread and optionally shows the object references view.
 */
class RefGraphRefreshJob extends Job
{
    private final TRCHeapDump hd;
    private final String viewToLaunch;
    private final boolean getLeakCandidateObject;

    RefGraphRefreshJob ( String jobName, final TRCHeapDump hDump,
			 final String finalBlockingView, final boolean getLCObj )
    {
        super(jobName);
        hd = hDump;
        viewToLaunch = finalBlockingView;
        this.getLeakCandidateObject = getLCObj;
    }

    protected IStatus run(IProgressMonitor monitor)
    {
		// syncExec blocks the job thread until the runnable has finished, so OK is returned only
		// after the listeners and the view have run.
		Display.getDefault().syncExec(new Runnable() {

			public void run() {

				ProfileEvent refreshEvent = UIPlugin.getDefault()
						.getUpdateModelEvent(hd);

				UIPlugin.getDefault().notifyProfileEventListener(refreshEvent);

				if (viewToLaunch != null) {
				    Object toShow = hd;
					EObject mofObj = null;
					// When set, the view shows the object selected in the references table instead
					// of the heap dump.
					if (getLeakCandidateObject) {
						mofObj = (EObject) (new ShowObjectReferencesAction())
								.getCurrentTableObject();
						toShow = mofObj;
					}
					new ShowObjectReferencesAction().showObjectRefView(
							viewToLaunch, (EObject) toShow);

				}
	            }
		    }
		    );
    
	return Status.OK_STATUS;
    }

}
