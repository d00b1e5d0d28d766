package com.ibm.rational.pd.prof.models.heap.util;

import com.ibm.rational.pd.prof.models.heap.ORGHeapDump;

/**
 * Iterates the object indices of a reference path, from its first object to its last. The
 * reference graph keeps reading the path, instead of an object's own references, while the path
 * has values left, so each object on it leads to the next one only.
 */
public class ORGPathIterator extends ORGIterator {
	/**
	 * A null path iterates nothing.
	 */
	public ORGPathIterator(ORGHeapDump heapDump, int[] path) {
		super(heapDump);

		this.values	= path;
		this.base	= 0;
		this.count	= (path == null) ? 0 : path.length;
	}
}
