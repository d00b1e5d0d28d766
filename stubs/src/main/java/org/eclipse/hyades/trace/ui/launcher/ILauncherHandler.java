// Stand-in for the TPTP class org.eclipse.hyades.trace.ui.launcher.ILauncherHandler: only the members this
// project calls.
package org.eclipse.hyades.trace.ui.launcher;

import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.hierarchy.TRCProcessProxy;

/**
 * Told by the profiling launcher of the life of the processes it launches and of their agents.
 */
public interface ILauncherHandler {
	void handleProcessLaunched(TRCProcessProxy process);

	void handleProcessExited(TRCProcessProxy process);

	/**
	 * The agent is about to become active: its options can still be sent.
	 */
	void handlePreAgentActive(TRCAgentProxy agent);

	void handlePostAgentActive(TRCAgentProxy agent);

	void handleAgentInactive(TRCAgentProxy agent);
}
