/*
 * Read-only view of a class in the analysed heap, giving its names, superclass, ids and
 * classification flags, and comparable by type.
 */
package com.ibm.leakbot.entities;

public interface LBClass extends TypeIntensionalChangeProxyComparable {
	String name();
	String shortName();
	LBClass superclass(); // return null if none
	boolean isArray();
	boolean isPrimitiveArray();
	boolean isInnerClass();
	boolean isNotStrong();
	int jvmID();
	int id();
	boolean isSunOrJava();
	boolean isApplication();
	boolean isSyntheticRoot();
}
