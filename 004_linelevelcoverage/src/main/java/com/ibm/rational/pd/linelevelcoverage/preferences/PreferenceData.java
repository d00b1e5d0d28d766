package com.ibm.rational.pd.linelevelcoverage.preferences;

import com.ibm.rational.jscrib.signals.Signal;

/**
 * Signals of changes to the preferences of the annotated source view, emitted by
 * LineLevelCoveragePlugin once the styles cached from the old value are dropped.
 */
public class PreferenceData {
	/**
	 * The styles of the source (preference "ASsourcepreference") changed.
	 */
	public static Signal sig_asv_source_style_chgd = new Signal("sourceStyleChanged()"); //$NON-NLS-1$

	/**
	 * The styles of the charts and tables (preference "ASgraphicpreference") changed.
	 */
	public static Signal sig_asv_graphic_style_chgd = new Signal("graphicStyleChanged()"); //$NON-NLS-1$

	private PreferenceData() {
	}
}
