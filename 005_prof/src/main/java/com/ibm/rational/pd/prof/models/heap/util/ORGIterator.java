package com.ibm.rational.pd.prof.models.heap.util;

import com.ibm.rational.pd.prof.models.heap.ORGHeapDump;

import java.util.Iterator;

/**
 * Walks values[base] through values[base + count - 1]. Use nextValue, because next() returns null
 * and remove() does nothing.
 */
public class ORGIterator implements Iterator {
	private ORGHeapDump hd		= null;
	protected int base			= 0;
	/**
	 * Number of values to iterate over in the given array.
	 */
	protected int count			= 0;	
	private int cur				= 0;
	protected int []values		= null;
	
	/**
	 * count is zero, so hasNext is false at once and the null values array is never read.
	 */
	public ORGIterator() {
		//
		// No values to iterate over
		//
		hd		= null;
		count	= 0;
		base	= 0;
		cur		= 0;
	}
	
	public ORGIterator(ORGHeapDump hd, int []values) {
		this.hd		= hd;
		this.values	= values;
		this.count	= values.length;
	}
	public ORGIterator(ORGHeapDump hd) {
		this.hd		= hd;
	}
	
	/**
	 * Returns true if the iteration has more elements.
	 */
	public boolean hasNext() {
		return cur < count;
	}
	
	/**
	 * Not supported; use nextValue() instead.
	 */
	public Object next() {
		return null;
	}
	
	//
	// Access to values
	//
	public int nextValue() {
		int cur		= this.cur;
		this.cur++;
		return values[base + cur];
	}
	public int getBase() {
		return base;
	}
	public int getPos() {
		return cur;
	}
	public int getIndex() {
		return base + cur;
	}
	public int getCount() {
		return count;
	}

	/**
	 * Not supported.
	 */
	public void remove() {
	}
}
