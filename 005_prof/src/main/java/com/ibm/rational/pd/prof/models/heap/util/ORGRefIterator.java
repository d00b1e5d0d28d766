/*
 * Walks one object's outgoing references: values is the dump's references array, starting at that
 * object's reference index, for its reference count.
 */
package com.ibm.rational.pd.prof.models.heap.util;

import com.ibm.rational.pd.prof.models.heap.impl.ORGHeapDumpImpl;

public class ORGRefIterator extends ORGIterator {
	//
	// Object for which the iterator was created
	//
	private int objIdx	= -1;
	
	public ORGRefIterator(ORGHeapDumpImpl heapDump, int objIdx) {
		super(heapDump);
	
		this.objIdx	= objIdx;
		this.values	= heapDump.getReferences();
		this.base	= heapDump.getObjectRefIdx(objIdx);
		this.count	= heapDump.getObjectNumRefs(objIdx);
	}
}
