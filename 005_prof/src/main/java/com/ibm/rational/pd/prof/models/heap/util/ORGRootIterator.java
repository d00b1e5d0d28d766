package com.ibm.rational.pd.prof.models.heap.util;

import com.ibm.rational.pd.prof.models.heap.impl.ORGHeapDumpImpl;

/**
 * Iterates the object indices of the GC roots of a heap dump, in the order of getGcRoots. Read
 * them with nextValue.
 */
public class ORGRootIterator extends ORGIterator {
	/**
	 * A dump without a root array iterates nothing.
	 */
	public ORGRootIterator(ORGHeapDumpImpl heapDump) {
		super(heapDump);

		this.values	= heapDump.getGcRoots();
		this.base	= 0;
		this.count	= (this.values == null) ? 0 : Math.min(heapDump.getNumGcRoots(), this.values.length);
	}
}
