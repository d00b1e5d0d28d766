// Stand-in for the TPTP class org.eclipse.hyades.internal.execution.local.control.AgentConfiguration:
// only the members this project calls.
package org.eclipse.hyades.internal.execution.local.control;

import java.util.ArrayList;
import java.util.List;

/**
 * The options an agent was started with, in order.
 */
public class AgentConfiguration {
	private final List entries = new ArrayList();

	public synchronized int size() {
		return entries.size();
	}

	public synchronized AgentConfigurationEntry getEntryAt(int index) {
		return (AgentConfigurationEntry) entries.get(index);
	}

	public synchronized void addEntry(AgentConfigurationEntry entry) {
		entries.add(entry);
	}
}
