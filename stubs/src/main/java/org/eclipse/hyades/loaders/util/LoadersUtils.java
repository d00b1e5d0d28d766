// Stand-in for the TPTP class org.eclipse.hyades.loaders.util.LoadersUtils: only the members this
// project calls.
package org.eclipse.hyades.loaders.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.hyades.models.hierarchy.TRCAgent;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.hierarchy.TRCMonitor;
import org.eclipse.hyades.models.hierarchy.TRCNode;
import org.eclipse.hyades.models.hierarchy.TRCProcessProxy;

/**
 * Lookups of the loaders: the loading context of each agent, the live agent behind an agent
 * proxy, and nodes, processes and agents by their identification. Names and ids are compared
 * exactly, a null the same as "".
 */
public class LoadersUtils {
	/** TRCAgent -> HierarchyContext */
	private static final Map contexts = new WeakHashMap();

	/** TRCAgentProxy -> the live agent (an Agent of the agent controller) */
	private static final Map agentInstances = new HashMap();

	/**
	 * @return the loading context of the agent, made on first use with the agent, its proxy,
	 *         process proxy, node and monitor, and the proxy's collection mode (else the
	 *         agent's); null for a null agent
	 */
	public static synchronized HierarchyContext locateHierarchyContext(TRCAgent agent) {
		if (agent == null) {
			return null;
		}
		HierarchyContext context = (HierarchyContext) contexts.get(agent);
		if (context == null) {
			context = new HierarchyContext();
			context.setAgent(agent);
			TRCAgentProxy proxy = agent.getAgentProxy();
			context.setAgentProxy(proxy);
			context.setCollectionMode(proxy != null && proxy.getCollectionMode() != null ? proxy.getCollectionMode()
					: agent.getCollectionMode());
			TRCProcessProxy processProxy = proxy == null ? null : proxy.getProcessProxy();
			context.setProcessProxy(processProxy);
			TRCNode node = processProxy == null ? null : processProxy.getNode();
			context.setNode(node);
			context.setMonitor(node == null ? null : node.getMonitor());
			contexts.put(agent, context);
		}
		return context;
	}

	/**
	 * Records the live agent behind an agent proxy, as the code that attaches to an agent does;
	 * null forgets it.
	 */
	public static synchronized void registerAgentInstance(TRCAgentProxy proxy, Object agent) {
		if (agent == null) {
			agentInstances.remove(proxy);
		} else {
			agentInstances.put(proxy, agent);
		}
	}

	/**
	 * @return the live agent recorded for the proxy, null if none (no agent is attached)
	 */
	public static synchronized Object locateAgentInstance(TRCAgentProxy proxy) {
		return agentInstances.get(proxy);
	}

	/**
	 * @return the first node of the monitor with that name, IP address and runtime id, null if
	 *         none
	 */
	public static TRCNode locateNodeFromMonitor(TRCMonitor monitor, String name, String ipAddress, String runtimeId) {
		if (monitor == null) {
			return null;
		}
		for (Iterator it = monitor.getNodes().iterator(); it.hasNext();) {
			TRCNode node = (TRCNode) it.next();
			if (same(node.getName(), name) && same(node.getIpAddress(), ipAddress) && same(node.getRuntimeId(), runtimeId)) {
				return node;
			}
		}
		return null;
	}

	/**
	 * @return the first process proxy of the node with that pid and runtime id, null if none
	 */
	public static TRCProcessProxy locateProcessFromNode(TRCNode node, int pid, String runtimeId) {
		if (node == null) {
			return null;
		}
		for (Iterator it = node.getProcessProxies().iterator(); it.hasNext();) {
			TRCProcessProxy process = (TRCProcessProxy) it.next();
			if (process.getPid() == pid && same(process.getRuntimeId(), runtimeId)) {
				return process;
			}
		}
		return null;
	}

	/**
	 * @return the agent of the first agent proxy of the process with that name and runtime id,
	 *         null if none
	 */
	public static TRCAgent locateAgentFromProcess(TRCProcessProxy process, String agentName, String runtimeId) {
		if (process == null) {
			return null;
		}
		for (Iterator it = process.getAgentProxies().iterator(); it.hasNext();) {
			TRCAgentProxy proxy = (TRCAgentProxy) it.next();
			if (proxy.getAgent() != null && same(proxy.getName(), agentName) && same(proxy.getRuntimeId(), runtimeId)) {
				return proxy.getAgent();
			}
		}
		return null;
	}

	private static boolean same(String a, String b) {
		return (a == null ? "" : a).equals(b == null ? "" : b); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
