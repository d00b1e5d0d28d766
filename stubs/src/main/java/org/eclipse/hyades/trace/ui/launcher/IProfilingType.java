// Stand-in for the TPTP class org.eclipse.hyades.trace.ui.launcher.IProfilingType: only the members this
// project calls.
package org.eclipse.hyades.trace.ui.launcher;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A kind of data a profiling launch can collect, with the page that sets it up.
 */
public interface IProfilingType {
	Control createControl(Composite parent, ProfilingSetsManagerCopy manager);

	/**
	 * @return an error message, null if the settings are valid
	 */
	String validateConfiguration(ProfilingSetsManagerCopy manager);

	/**
	 * @return the settings, as the options sent to the agent
	 */
	ProfilingAttribute[] getAttributes();

	String getDescription(ProfilingSetsManagerCopy manager);

	Control getControl(String profilingSetId);

	/**
	 * @return an error message, null if the launch may go on
	 */
	String launch(ILaunchConfiguration configuration);
}
