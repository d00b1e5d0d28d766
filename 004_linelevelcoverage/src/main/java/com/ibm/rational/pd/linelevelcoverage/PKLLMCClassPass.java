package com.ibm.rational.pd.linelevelcoverage;

/**
 * The static field the probe kit adds to each probed class and hands to every probe of it: it
 * carries the class's coverage data from its static initializer to its executable units.
 */
public class PKLLMCClassPass {
	/** the coverage data of the class, set by its static initializer's probe; null before */
	PKLLMCClass data;
}
