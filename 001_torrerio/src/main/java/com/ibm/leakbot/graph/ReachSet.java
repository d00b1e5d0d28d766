/*
 * Common contract for reach sets: self and empty markers, clearing and size.
 */
package com.ibm.leakbot.graph;

public interface ReachSet {
	boolean isSelf();
	boolean isEmpty();
	void clear();
	int size();
}
