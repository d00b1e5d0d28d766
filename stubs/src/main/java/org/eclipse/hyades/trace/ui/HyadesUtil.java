// Stand-in for the TPTP class org.eclipse.hyades.trace.ui.HyadesUtil: only the members this
// project calls.
package org.eclipse.hyades.trace.ui;

import org.eclipse.emf.common.util.EList;
import org.eclipse.hyades.models.hierarchy.AbstractTRCProcess;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.hierarchy.TRCProcessProxy;
import org.eclipse.hyades.models.trace.TRCProcess;
import org.eclipse.jface.viewers.Viewer;

/**
 * Helpers of the trace views.
 */
public class HyadesUtil {

	/**
	 * A navigator view, as far as the views use it: its viewer.
	 */
	public interface Navigator {
		Viewer getViewer();
	}

	/**
	 * @return the profiling navigator of the active window; this stand-in has none: null
	 */
	public static Navigator getActiveNavigator() {
		return null;
	}

	/**
	 * @return " name [pid]" of the process, from its first agent that has a process; "" if none
	 */
	public static String getProcessName(TRCProcessProxy processProxy) {
		if (processProxy == null) {
			return ""; //$NON-NLS-1$
		}
		EList proxies = processProxy.getAgentProxies();
		for (int i = 0; i < proxies.size(); i++) {
			TRCAgentProxy proxy = (TRCAgentProxy) proxies.get(i);
			if (proxy == null || proxy.getAgent() == null) {
				continue;
			}
			AbstractTRCProcess process = proxy.getAgent().getProcess();
			if (process instanceof TRCProcess) {
				TRCProcess p = (TRCProcess) process;
				return " " + p.getName() + " [" + p.getPid() + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
		return ""; //$NON-NLS-1$
	}
}
