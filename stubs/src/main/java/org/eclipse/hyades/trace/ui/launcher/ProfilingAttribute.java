// Stand-in for the TPTP class org.eclipse.hyades.trace.ui.launcher.ProfilingAttribute: only the members this
// project calls.
package org.eclipse.hyades.trace.ui.launcher;

/**
 * A name and value a profiling set holds, like "SETOPTION_..." = "true".
 */
public class ProfilingAttribute {
	private final String name;
	private final String value;

	public ProfilingAttribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
