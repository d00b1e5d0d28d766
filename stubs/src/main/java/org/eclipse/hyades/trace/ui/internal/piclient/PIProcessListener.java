// Stand-in for the TPTP class org.eclipse.hyades.trace.ui.internal.piclient.PIProcessListener: only
// the members this project calls.
package org.eclipse.hyades.trace.ui.internal.piclient;

import org.eclipse.hyades.internal.execution.local.common.CommandElement;
import org.eclipse.hyades.internal.execution.local.control.Agent;
import org.eclipse.hyades.internal.execution.local.control.AgentListener;
import org.eclipse.hyades.models.hierarchy.TRCNode;
import org.eclipse.hyades.models.hierarchy.TRCProcessProxy;

/**
 * Listens to the agents of a profiled process. Subclasses handle the commands they care for; the
 * stand-in itself does nothing with them.
 */
public class PIProcessListener implements AgentListener {
	protected TRCNode node;

	protected TRCProcessProxy process;

	public PIProcessListener(TRCNode node, TRCProcessProxy process) {
		this.node = node;
		this.process = process;
	}

	/**
	 * A command from an agent of the process: nothing here.
	 */
	public void handleCommand(Agent agent, CommandElement command) {
	}
}
