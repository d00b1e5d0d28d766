// Stand-in for the class com.ibm.rational.pd.probekit.launchpad.LaunchPad of the probe kit of the
// profiling host, which no registry serves: only the members this project calls.
package com.ibm.rational.pd.probekit.launchpad;

import org.eclipse.hyades.internal.execution.local.control.Agent;

/**
 * Sends classes to the process an agent runs in, before it starts: here, with no agent controller
 * between them, straight to the agent.
 */
public class LaunchPad {
	private Agent agent;

	public void setAgent(Agent agent) {
		this.agent = agent;
	}

	/**
	 * @param name the class name, slash separated, like "p/C"
	 * @throws IllegalStateException with no agent set
	 */
	public void deployClass(byte[] bytes, String name) {
		if (agent == null)
			throw new IllegalStateException("no agent to deploy " + name + " to"); //$NON-NLS-1$ //$NON-NLS-2$
		agent.deployClass(name, bytes);
	}
}
