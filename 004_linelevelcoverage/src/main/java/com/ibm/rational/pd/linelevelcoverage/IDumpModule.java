package com.ibm.rational.pd.linelevelcoverage;

/**
 * Where the coverage runtime writes the coverage data of the probed classes.
 */
public interface IDumpModule {
	/**
	 * Writes the XML fragment of one class's coverage.
	 */
	void dump(String fragment) throws Exception;
}
