// Stand-in for the TPTP class org.eclipse.hyades.trace.ui.HyadesUtil: only the members this
// project calls.
package org.eclipse.hyades.trace.ui;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.hyades.loaders.trace.TString;
import org.eclipse.hyades.models.hierarchy.AbstractTRCProcess;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.hierarchy.TRCProcessProxy;
import org.eclipse.hyades.models.trace.TRCProcess;
import org.eclipse.hyades.ui.internal.navigator.INavigator;

/**
 * Helpers of the trace views, and the model object they show: the one selected last in the
 * profiling navigator, or set by a program showing the views without one.
 */
public class HyadesUtil {

	private static EObject mofObject;

	/**
	 * @return the profiling navigator shown (UIPlugin's), null if none
	 */
	public static INavigator getActiveNavigator() {
		return UIPlugin.getDefault().getViewer();
	}

	/**
	 * @return the model object selected last in the profiling navigator, or set last by
	 *         setMofObject; null if none
	 */
	public static EObject getMofObject() {
		return mofObject;
	}

	/**
	 * Sets the model object the trace views show; the profiling navigator calls it each time its
	 * selection changes.
	 */
	public static void setMofObject(EObject object) {
		mofObject = object;
	}

	/**
	 * @return the text with every occurrence of oldPart replaced by newPart
	 */
	public static String change(String text, String oldPart, String newPart) {
		return TString.change(text, oldPart, newPart);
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
