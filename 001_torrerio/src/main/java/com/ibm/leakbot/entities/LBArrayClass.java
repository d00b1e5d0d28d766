/*
 * Lets an array class report whether its elements are primitive values.
 */
package com.ibm.leakbot.entities;

public interface LBArrayClass {
	boolean isPrimitiveArray();
}
