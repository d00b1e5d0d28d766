package com.ibm.rational.pd.leak.analysis;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Plugin;

/**
 * The plug-in of the leak analysis API. Its bundle holds leakAnalysis.jar.
 */
public class LeakAnalysisPlugin extends Plugin {
	//The shared instance.
	private static LeakAnalysisPlugin plugin;

	/**
	 * The constructor; the platform creates the one instance.
	 */
	public LeakAnalysisPlugin() {
		super();
		plugin = this;
	}

	/**
	 * Returns the shared instance, or null before the platform has created it.
	 */
	public static LeakAnalysisPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the root of the open workspace.
	 */
	public static IWorkspaceRoot getWorkspaceRoot() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}
}
