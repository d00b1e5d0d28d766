package com.ibm.leakbot.entities;

import com.ibm.leakbot.io.ObjectPrinter;

/** 
 * 
 * Class interface for classes that represent change proxies
 * of a region.
 * <br>
 * 
 *
 */
public interface ChangeProxy
{

	/**
	 * Returns the class of this ChangeProxy.
	 * <br>
	 * @return the class of this ChangeProxy.
	 */
	public LBClass proxyClass();

	/**
	 * Appends a linearized form of this ChangeProxy to <code>sb</code>.
	 * <br>
	 */
	public void publish(StringBuffer sb);

	/**
	 * ambiguous selects a wording that names the exact instance rather than a generic reference.
	 */
	String toString(ObjectPrinter op, boolean ambiguous);

	boolean equalsIntensional(ChangeProxy proxy);

	/**
	 * Extensional equality means both refer to the same underlying object.
	 */
	boolean equalsExtensional(ChangeProxy proxy);

	/** 
	 *  Evolve the receiver so that it covers <code>proxy</code> as well. 
	 *	<br>
	 *
	 *  @param proxy ChangeProxy that the receiver must evolve to cover.
	 */
	public void evolve(ChangeProxy proxy);

}
