package com.ibm.rational.pd.leak.views.actions.internal;

import org.eclipse.core.runtime.Platform;

/**
 * The debug switches of the leak UI. They are off unless the plug-in runs in debug mode and its
 * .options file turns them on, as "com.ibm.rational.pd.leak.ui/debug/ui=true".
 */
public class LeakbotDebugConfig {

	/**
	 * Whether LeakTraceUtil.trace prints, and the expand bookkeeping is dumped.
	 */
	public static boolean TRACE_UI = false;

	private LeakbotDebugConfig() {
	}

	/**
	 * Reads the switches of the plug-in pluginId from the platform's debug options; called while
	 * the plug-in starts, only in debug mode.
	 */
	public static void configure(String pluginId) {
		TRACE_UI = "true".equalsIgnoreCase(Platform.getDebugOption(pluginId + "/debug/ui")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
