// Stand-in for the TPTP interface org.eclipse.hyades.internal.execution.local.control.AgentListener:
// only the members this project calls.
package org.eclipse.hyades.internal.execution.local.control;

import org.eclipse.hyades.internal.execution.local.common.CommandElement;

/**
 * Told of the commands an agent sends to the workbench, on the agent's thread.
 */
public interface AgentListener {
	void handleCommand(Agent agent, CommandElement command);
}
