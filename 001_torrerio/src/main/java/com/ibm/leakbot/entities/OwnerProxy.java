/*
 * Declares an owner's class, lockdown gathering, publication and printing, with separate
 * intensional and extensional equality tests.
 */
package com.ibm.leakbot.entities;

import com.ibm.leakbot.io.ObjectPrinter;

import java.util.ArrayList;

public interface OwnerProxy {
	LBClass ownerType();
	void gatherLockdowns(ArrayList lockdowns);
	void publish(StringBuffer sb);
	String toString(ObjectPrinter usePrinter);

	boolean equalsIntensional(OwnerProxy newOwnerProxy);
	boolean equalsExtensional(OwnerProxy newOwnerProxy);
}
