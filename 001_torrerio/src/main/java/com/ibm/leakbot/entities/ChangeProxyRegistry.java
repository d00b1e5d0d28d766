package com.ibm.leakbot.entities;

/**
*
* Kinds of ChangeProxy kept by ChangeProxy repositories.
*
*/
public class ChangeProxyRegistry
{

	/**
	 * Index of each ChangeProxy kind: by type or by object.
	 */
	static final int TYPE_INTENSIONAL = 0;
	static final int OBJECT_EXTENSIONAL = 1;

}
