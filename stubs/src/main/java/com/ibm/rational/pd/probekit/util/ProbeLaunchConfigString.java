// Stand-in for the class com.ibm.rational.pd.probekit.util.ProbeLaunchConfigString of the probe kit
// of the profiling host, which no registry serves: only the members this project calls.
package com.ibm.rational.pd.probekit.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The value of a probe option of a launch: the probe scripts to insert, and whether the default
 * filters (no probes in the classes of the Java runtime) apply.
 */
public class ProbeLaunchConfigString {
	/**
	 * The filter rules that useDefaultFilters adds, before the scripts.
	 */
	public static final String[] DEFAULT_FILTERS = { "java.* * * * exclude", "javax.* * * * exclude", //$NON-NLS-1$ //$NON-NLS-2$
			"sun.* * * * exclude", "com.sun.* * * * exclude" }; //$NON-NLS-1$ //$NON-NLS-2$

	private final List scripts = new ArrayList();
	private boolean defaultFilters;

	public void addProbescript(String script) {
		scripts.add(script);
	}

	public void useDefaultFilters() {
		defaultFilters = true;
	}

	/**
	 * @return "FILTER rule" lines (with the default filters), then each script after a
	 *         "PROBESCRIPT n" line giving its length
	 */
	public String toString() {
		StringBuffer text = new StringBuffer();
		if (defaultFilters) {
			for (int i = 0; i < DEFAULT_FILTERS.length; i++)
				text.append("FILTER ").append(DEFAULT_FILTERS[i]).append('\n'); //$NON-NLS-1$
		}
		for (int i = 0; i < scripts.size(); i++) {
			String script = (String) scripts.get(i);
			text.append("PROBESCRIPT ").append(script.length()).append('\n').append(script); //$NON-NLS-1$
		}
		return text.toString();
	}
}
