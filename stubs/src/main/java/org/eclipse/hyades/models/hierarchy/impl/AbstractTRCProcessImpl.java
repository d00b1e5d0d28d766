// Stand-in for the TPTP class org.eclipse.hyades.models.hierarchy.impl.AbstractTRCProcessImpl: a
// plain holder of the values this project reads.
package org.eclipse.hyades.models.hierarchy.impl;

import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.hyades.models.hierarchy.AbstractTRCProcess;
import org.eclipse.hyades.models.hierarchy.TRCAgent;

/**
 * Holds the pid and the agent. Setting the agent does not set the agent's process.
 */
public abstract class AbstractTRCProcessImpl extends EObjectImpl implements AbstractTRCProcess {
	protected static final int PID_EDEFAULT = 0;
	protected int pid = PID_EDEFAULT;

	protected TRCAgent agent = null;

	protected AbstractTRCProcessImpl() {
		super();
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int newPid) {
		pid = newPid;
	}

	public TRCAgent getAgent() {
		return agent;
	}

	public void setAgent(TRCAgent newAgent) {
		agent = newAgent;
	}
}
