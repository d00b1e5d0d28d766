// Stand-in for the TPTP class org.eclipse.hyades.trace.views.util.internal.PerftraceUtil: only the members this
// project calls.
package org.eclipse.hyades.trace.views.util.internal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.hyades.models.hierarchy.AbstractTRCProcess;
import org.eclipse.hyades.models.hierarchy.TRCAgent;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.hierarchy.TRCMonitor;
import org.eclipse.hyades.models.hierarchy.TRCNode;
import org.eclipse.hyades.models.hierarchy.TRCProcessProxy;
import org.eclipse.hyades.models.trace.TRCProcess;

/**
 * Helpers of the trace views.
 */
public class PerftraceUtil {
	/**
	 * @return the packages (TRCPackage) of the traced processes under a monitor, node, process
	 *         proxy or agent proxy, in the order of the hierarchy; empty for anything else
	 */
	public static Object[] getAllPackages(EObject node) {
		List packages = new ArrayList();
		collect(node, packages);
		return packages.toArray();
	}

	private static void collect(Object node, List packages) {
		if (node instanceof TRCMonitor) {
			for (Iterator i = ((TRCMonitor) node).getNodes().iterator(); i.hasNext();)
				collect(i.next(), packages);
		} else if (node instanceof TRCNode) {
			for (Iterator i = ((TRCNode) node).getProcessProxies().iterator(); i.hasNext();)
				collect(i.next(), packages);
		} else if (node instanceof TRCProcessProxy) {
			for (Iterator i = ((TRCProcessProxy) node).getAgentProxies().iterator(); i.hasNext();)
				collect(i.next(), packages);
		} else if (node instanceof TRCAgentProxy) {
			TRCAgent agent = ((TRCAgentProxy) node).getAgent();
			AbstractTRCProcess process = agent == null ? null : agent.getProcess();
			if (process instanceof TRCProcess)
				packages.addAll(((TRCProcess) process).getPackages());
		}
	}
}
