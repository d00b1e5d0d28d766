// Stand-in for the TPTP class org.eclipse.hyades.models.hierarchy.impl.TRCAgentImpl: a plain
// holder of the values this project reads.
package org.eclipse.hyades.models.hierarchy.impl;

import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.hyades.models.hierarchy.AbstractTRCProcess;
import org.eclipse.hyades.models.hierarchy.TRCAgent;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;

/**
 * Holds the agent proxy and the process; each setter sets one side only.
 */
public class TRCAgentImpl extends EObjectImpl implements TRCAgent {
	protected TRCAgentProxy agentProxy = null;

	protected AbstractTRCProcess process = null;

	public TRCAgentImpl() {
		super();
	}

	public TRCAgentProxy getAgentProxy() {
		return agentProxy;
	}

	public void setAgentProxy(TRCAgentProxy newAgentProxy) {
		agentProxy = newAgentProxy;
	}

	public AbstractTRCProcess getProcess() {
		return process;
	}

	public void setProcess(AbstractTRCProcess newProcess) {
		process = newProcess;
	}
}
