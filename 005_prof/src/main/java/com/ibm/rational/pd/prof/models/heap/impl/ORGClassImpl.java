/*
 * Holds one class's figures from a heap dump, all set once by the constructor and only read
 * afterwards. The kind code sets the two array flags, which isArray combines. getObjIterator uses
 * the stored object index and instance count to build an iterator over consecutive object indices
 * in the owning dump.
 */
package com.ibm.rational.pd.prof.models.heap.impl;

import com.ibm.rational.pd.prof.models.heap.ORGClass;
import com.ibm.rational.pd.prof.models.heap.ORGHeapDump;
import com.ibm.rational.pd.prof.models.heap.ORGPackage;
import com.ibm.rational.pd.prof.models.heap.util.ORGIterator;

public class ORGClassImpl implements ORGClass {
	private ORGHeapDump hd			= null;
	private int clsIdx				= 0;
	private int id					= 0;
	private String name 			= null;
	private ORGPackage pkg			= null;
	private int size				= 0;
	private int instances			= 0;
	private int totalSize			= 0;
	private boolean primArray		= false;
	private boolean objArray		= false;
	private int objIdx				= 0;
	
	public ORGClassImpl(
		ORGHeapDump				hd,
		ORGPackage				pkg,
		int						clsIdx,
		int						objIdx,
		int						id,
		String					name,
		int						instances,
		int						size,
		int						totalSize,
		String					kind) {
		
		this.hd				= hd;
		this.pkg			= pkg;
		this.clsIdx			= clsIdx;
		this.objIdx			= objIdx;
		this.id				= id;
		this.name			= name;
		this.size			= size;
		this.instances		= instances;
		this.totalSize		= totalSize;
		// kind must be non-null, since compareTo is called on it. "P" marks a primitive-array
		// class and "A" an object-array class; any other code leaves both flags false.
		if(kind.compareTo("P") == 0) {
			this.primArray	= true;
		} else if(kind.compareTo("A") == 0) {
			this.objArray	= true;
		}
	} 
	
	public int getId() {
		return id;
	}

	public int getObjectIdx() {
		return objIdx;
	}
	
	public String getName() {
		return name;
	}

	public ORGPackage getPackage() {
		return pkg;
	}

	public int getNumInstances() {
		return instances;
	}

	public int getSize() {
		return size;
	}

	/**
	 * The total size of all instances objects of the class,
	 * in bytes.
	 * 
	 * @return The total size of all instances objects of the
	 * class, may be zero if the information is not available.
	 */
	public int getTotalSize() {
		return totalSize;
	}

	public ORGIterator getObjIterator() {
		// Holds instances + 1 consecutive indices starting at objIdx. For example, objIdx 10 with
		// 2 instances gives 10, 11, 12.
		int []indices = new int[instances + 1];
		for(int i=0;i < indices.length;i++) {
			indices[i] = objIdx + i;
		}
		return new ORGIterator(this.hd, indices);
		
	}

	public boolean isArray() {
		return objArray || primArray;
	}
	
	public boolean isPrimArray() {
		return primArray;
	}
	
	public boolean isObjArray() {
		return objArray;
	}
}
