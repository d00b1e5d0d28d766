// Stand-in for the TPTP class
// org.eclipse.hyades.internal.execution.local.control.AgentConfigurationEntry: only the members
// this project calls.
package org.eclipse.hyades.internal.execution.local.control;

/**
 * One option an agent was started with: its type (as "SETOPTION"), name and value.
 */
public class AgentConfigurationEntry {
	private String type;

	private String name;

	private String value;

	public AgentConfigurationEntry() {
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
