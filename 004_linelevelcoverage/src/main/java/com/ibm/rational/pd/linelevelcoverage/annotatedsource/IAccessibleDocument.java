package com.ibm.rational.pd.linelevelcoverage.annotatedsource;

/**
 * A document builder that also gives its content as plain text, for screen readers.
 */
public interface IAccessibleDocument {
	/**
	 * @return the text of what was built so far
	 */
	String getAccessibleText();
}
