/*
 * Wraps another owner proxy and exposes only its owner class. Hashing and printing use that class,
 * and intensional equality is delegated to the wrapped proxy. Extensional equality always returns
 * false, and lockdown gathering and publishing add nothing.
 */
package com.ibm.leakbot.entities;

import com.ibm.leakbot.io.ObjectPrinter;

import java.util.ArrayList;

public class TypeIntensionalOwnerProxy implements OwnerProxy {
	OwnerProxy _extensionalVersion;
	
	public TypeIntensionalOwnerProxy(OwnerProxy extensionalVersion) {
		_extensionalVersion = extensionalVersion;
	}

	public LBClass ownerType() {
		return _extensionalVersion.ownerType();
	}

	public void gatherLockdowns(ArrayList lockdowns) {
	}

	public void publish(StringBuffer sb) {
	}

	public int hashCode(){
		return _extensionalVersion.ownerType().hashCode();
	}

	public String toString(){
		return ObjectPrinter.shortName(_extensionalVersion.ownerType());
	}
	
	public String toString(ObjectPrinter usePrinter) {
		return usePrinter.toString(_extensionalVersion.ownerType());
	}

	public boolean equalsIntensional(OwnerProxy newOwnerProxy){
		// The result follows the wrapped proxy's own rule, not a comparison of this wrapper's
		// owner type.
		return _extensionalVersion.equalsIntensional(newOwnerProxy);
	}
	public boolean equalsExtensional(OwnerProxy newOwnerProxy) {return false;}
}
