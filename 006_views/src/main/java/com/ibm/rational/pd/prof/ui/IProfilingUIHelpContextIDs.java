package com.ibm.rational.pd.prof.ui;

/**
 * Help context ids of the graph views and their preference page.
 */
public interface IProfilingUIHelpContextIDs {

	public static final String CALL_GRAPH_PREFERENCE_PAGE = "com.ibm.rational.pd.prof.ui.callGraphPreferencePage"; //$NON-NLS-1$

	public static final String CALL_GRAPH_VIEW = "com.ibm.rational.pd.prof.ui.callGraphView"; //$NON-NLS-1$

	public static final String METHOD_DETAILS_VIEW = "com.ibm.rational.pd.prof.ui.methodDetailsView"; //$NON-NLS-1$

	public static final String REFERENCE_GRAPH_VIEW = "com.ibm.rational.pd.prof.ui.referenceGraphView"; //$NON-NLS-1$
}
