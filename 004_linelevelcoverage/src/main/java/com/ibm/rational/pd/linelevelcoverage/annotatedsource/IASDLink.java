package com.ibm.rational.pd.linelevelcoverage.annotatedsource;

import com.ibm.rational.jscrib.core.IDLink;

/**
 * A link of an annotated source document to a line of the source shown beside it.
 */
public interface IASDLink extends IDLink {
	/**
	 * @return the source line linked to, 1 the first
	 */
	int getLine();
}
