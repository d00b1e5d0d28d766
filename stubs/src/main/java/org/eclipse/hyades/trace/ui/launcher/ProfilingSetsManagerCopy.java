// Stand-in for the TPTP class org.eclipse.hyades.trace.ui.launcher.ProfilingSetsManagerCopy: only the members this
// project calls.
package org.eclipse.hyades.trace.ui.launcher;

import java.util.HashMap;
import java.util.Map;

/**
 * The profiling sets a launch configuration page edits; here only the default one.
 */
public class ProfilingSetsManagerCopy {
	/**
	 * A profiling set: its attributes by name.
	 */
	public static class ProfilingSet {
		private final Map attributes = new HashMap();

		/**
		 * @return the attributes (ProfilingAttribute) by name; can be changed
		 */
		public Map getAttributes() {
			return attributes;
		}
	}

	private final ProfilingSet defaultSet = new ProfilingSet();

	public ProfilingSet getDefaultSet() {
		return defaultSet;
	}
}
