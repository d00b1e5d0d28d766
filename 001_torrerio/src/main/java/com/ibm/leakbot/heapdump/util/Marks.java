package com.ibm.leakbot.heapdump.util;

/**
 * A set of marked ints, such as the nodes visited by a search.
 */
public interface Marks {

	void mark(int n);

	boolean marked(int n);

	void unmark(int n);

	void clear();

	/**
	 * @return the number of marked ints
	 */
	int cardinality();

}
