/*
 * Declares a type accessor and an equality overload for type-based comparison.
 */
package com.ibm.leakbot.entities;

public interface TypeIntensionalChangeProxyComparable {
	LBClass getType();
	boolean equals(TypeIntensionalChangeProxyComparable that);
}
