// Stand-in for the TPTP class org.eclipse.hyades.loaders.util.HierarchyContext: only the members
// this project calls.
package org.eclipse.hyades.loaders.util;

import org.eclipse.hyades.models.hierarchy.TRCAgent;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.hierarchy.TRCCollectionMode;
import org.eclipse.hyades.models.hierarchy.TRCMonitor;
import org.eclipse.hyades.models.hierarchy.TRCNode;
import org.eclipse.hyades.models.hierarchy.TRCProcessProxy;

/**
 * Loading state shared by the loaders of one agent: where loaded data goes (monitor, node,
 * process proxy, agent proxy and agent) and the collection mode. LoadersUtils keeps one context
 * per agent; a loader over a monitor fills its own as the events name the node, process and
 * agent.
 */
public class HierarchyContext {
	private TRCCollectionMode collectionMode = null;

	private TRCMonitor monitor = null;

	private TRCNode node = null;

	private TRCProcessProxy processProxy = null;

	private TRCAgentProxy agentProxy = null;

	private TRCAgent agent = null;

	public TRCCollectionMode getCollectionMode() {
		return collectionMode;
	}

	public void setCollectionMode(TRCCollectionMode collectionMode) {
		this.collectionMode = collectionMode;
	}

	public TRCMonitor getMonitor() {
		return monitor;
	}

	public void setMonitor(TRCMonitor monitor) {
		this.monitor = monitor;
	}

	public TRCNode getNode() {
		return node;
	}

	public void setNode(TRCNode node) {
		this.node = node;
	}

	public TRCProcessProxy getProcessProxy() {
		return processProxy;
	}

	public void setProcessProxy(TRCProcessProxy processProxy) {
		this.processProxy = processProxy;
	}

	public TRCAgentProxy getAgentProxy() {
		return agentProxy;
	}

	public void setAgentProxy(TRCAgentProxy agentProxy) {
		this.agentProxy = agentProxy;
	}

	public TRCAgent getAgent() {
		return agent;
	}

	public void setAgent(TRCAgent agent) {
		this.agent = agent;
	}
}
