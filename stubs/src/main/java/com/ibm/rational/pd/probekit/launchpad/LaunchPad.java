// Stand-in for the class com.ibm.rational.pd.probekit.launchpad.LaunchPad of the probe kit of the
// profiling host, which no registry serves: only the members this project calls.
package com.ibm.rational.pd.probekit.launchpad;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.hyades.internal.execution.local.control.Agent;

/**
 * Sends classes to the process an agent runs in, before it starts. This stand-in has no agent
 * controller to send them through: it keeps the classes it is given.
 */
public class LaunchPad {
	private Agent agent;
	private final List deployed = new ArrayList();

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
		deployed.add(name);
	}

	/**
	 * @return the names of the classes deployed, in order
	 */
	public List getDeployedClasses() {
		return deployed;
	}
}
