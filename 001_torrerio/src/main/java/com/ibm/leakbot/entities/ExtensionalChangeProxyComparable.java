/*
 * Declares an equality test against an ExtensionalChangeProxy, alongside Object.equals.
 */
package com.ibm.leakbot.entities;

public interface ExtensionalChangeProxyComparable {
	
	boolean equals(ExtensionalChangeProxy comparable);
	
}
