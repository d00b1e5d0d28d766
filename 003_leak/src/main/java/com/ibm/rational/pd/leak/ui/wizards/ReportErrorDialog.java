package com.ibm.rational.pd.leak.ui.wizards;

import com.ibm.rational.pd.leak.ui.LeakbotUIPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Utility to display an error dialog provided a Shell instance a message and
 * exception. This allows for in-non-UI thread context, an error dialog can be
 * displayed by first toggling to the UI thread, then determining the most
 * appropriate Shell instance to parent the dialog with.
 */
public class ReportErrorDialog {

    /**
     * Uses the shell of the first workbench window that has one. Returns without showing anything
     * if no shell is found or any text argument is null.
     */
    public static void reportError(final String dialogTitle,
            final String message, final String newExceptionDetailMessage) {

        // Find an appropriate shell to parent the error dialog with.
        final IWorkbench workbench = LeakbotUIPlugin.getDefault()
                .getWorkbench();
        final IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();

        Shell shell = null;
        for (int i = 0; i < workbench.getWorkbenchWindowCount(); i++) {
            final IWorkbenchWindow window = windows[i];
            if (window != null) {
                shell = window.getShell();
                if (shell != null)
                    break;
            }
        }

        final Shell shellToSet;

        final Shell defaultShell = shell;
        if (defaultShell == null || newExceptionDetailMessage == null
                || dialogTitle == null || message == null)
            return;
        else
            shellToSet = defaultShell;

        reportError(shellToSet, dialogTitle, message, newExceptionDetailMessage);

    }

    public static void reportError(final Shell shell, final String dialogTitle,
            final String message, final String newExceptionDetailMessage) {

        // A warning status with the same plugin id and code as the dialogs in
        // ImportLeakAnalysisPage1.
        final Status newExcStatus = new Status(IStatus.WARNING,
                /*
                 * The status uses the resources plugin ID rather than the
                 * Leakbot plugin ID.
                 */
                "org.eclipse.core.resources", //$NON-NLS-1$
                566,
                newExceptionDetailMessage, null);

        // Queued to the UI thread and not awaited, so this can be called from a worker thread. The
        // dialog appears after the caller has moved on. shell must not be null.
        shell.getDisplay().asyncExec(new Runnable() {

            public void run() {
                ErrorDialog.openError(shell, dialogTitle, message,
                        newExcStatus);
            }
        });

    }

}
