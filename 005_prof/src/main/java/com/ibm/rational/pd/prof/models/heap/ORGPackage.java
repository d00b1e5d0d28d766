package com.ibm.rational.pd.prof.models.heap;

import java.util.ArrayList;

/**
 * A package of a heap dump, named like "java.lang" ("" for the default package), with the number
 * of instances of its classes.
 */
public interface ORGPackage {
	public String getName();

	/**
	 * Returns the classes of the package, as ORGClass objects, or null if the loader did not
	 * record them.
	 */
	public ArrayList getClasses();

	public int getNumInstances();

	public void setNumInstances(int instances);
}
