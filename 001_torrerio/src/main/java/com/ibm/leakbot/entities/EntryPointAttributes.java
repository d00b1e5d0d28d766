package com.ibm.leakbot.entities;

/**
 * 
 * Attacheable interface for LBObject, that captures its status
 * as the dominant parent in the dominator tree.
 * <br>
 *
 */
public interface EntryPointAttributes {

	/**
	 * @return true if the object is an entry point.
	 */
	public boolean isEntryPoint();

}
