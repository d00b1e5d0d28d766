package com.ibm.rational.pd.linelevelcoverage.internal.core;

import com.ibm.rational.pd.linelevelcoverage.LineLevelCoveragePlugin;

/**
 * Help context ids of the line-level coverage views.
 */
public interface LLCContextIds {
	public static final String PREFIX = LineLevelCoveragePlugin.PLUGIN_ID + "."; //$NON-NLS-1$

	/**
	 * The coverage navigator (observed object view).
	 */
	public static final String OBSERVED_OBJECT_VIEW = PREFIX + "llc_observed_object_view"; //$NON-NLS-1$
}
