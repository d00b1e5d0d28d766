package com.ibm.rational.pd.prof.models.heap;

import com.ibm.rational.pd.prof.models.heap.util.ORGIterator;

/**
 * A class in a heap dump. Instances of a class are iterated by object index through
 * getObjIterator, and the three array predicates describe what the class instantiates.
 */
public interface ORGClass {
	public int getId();
	
	public String getName();
	
	public ORGPackage getPackage();
	
	public int getNumInstances();
	
	public int getSize();
	
	public int getTotalSize();
	
	/**
	 * Returns an iterator over object indices; read its elements with nextValue, because next()
	 * returns null.
	 */
	public ORGIterator getObjIterator();
	
	/**
	 * Determines if the receiving class can be instantiated to create
	 * new primitive array objects.
	 * @return true if the receiving class can be instantiated to create
	 * primitive array objects, false otherwise
	 */
	public boolean isPrimArray();

	/**
	 * Determines if the receiving class can be instantiated to create
	 * new array objects containing object references.
	 * @return true if the receiving class can be instantiated to create
	 * object array objects, false otherwise
	 */
	public boolean isObjArray();
	
	/**
	 * Determines if the receiving class can be instantiated
	 * to create new array objects.
	 * @return true if the receiving class can be instantiated
	 * to create new array objects, false otherwise
	 */
	public boolean isArray();

}
