package com.ibm.leakbot.entities;

/**
 * Determine if a new ChangeProxy instance is redundant
 * with an already-created ChangeProxy instance.  
 * <br>
 *
 */
public interface ChangeProxyRedundancyChecker
{

	/**
	 * Given a ChangeProxy <code>proxy</code>, is it 
	 * redundant to an already-existing ChangeProxy?
	 * <br>
	 * @param proxy ChangeProxy to consider.
	 * @return TRUE if <code>proxy</code> is redundant.
	 */
	boolean redundantChangeProxy(ChangeProxy proxy);


}
