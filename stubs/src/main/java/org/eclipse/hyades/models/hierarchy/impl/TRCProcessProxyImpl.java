// Stand-in for the TPTP class org.eclipse.hyades.models.hierarchy.impl.TRCProcessProxyImpl: a
// plain holder of the values this project reads.
package org.eclipse.hyades.models.hierarchy.impl;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.hyades.models.hierarchy.TRCNode;
import org.eclipse.hyades.models.hierarchy.TRCProcessProxy;

/**
 * Holds the node and a modifiable list of agent proxies.
 */
public class TRCProcessProxyImpl extends EObjectImpl implements TRCProcessProxy {
	protected TRCNode node = null;

	protected EList agentProxies = null;

	public TRCProcessProxyImpl() {
		super();
	}

	public TRCNode getNode() {
		return node;
	}

	public void setNode(TRCNode newNode) {
		node = newNode;
	}

	public EList getAgentProxies() {
		if (agentProxies == null) {
			agentProxies = new BasicEList();
		}
		return agentProxies;
	}
}
