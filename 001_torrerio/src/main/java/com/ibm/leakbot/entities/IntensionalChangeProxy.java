package com.ibm.leakbot.entities;

public abstract class IntensionalChangeProxy implements ChangeProxy {
	
	/**
	 * Intensional equality falls back to the subclass's equals.
	 */
	public boolean equalsIntensional(ChangeProxy other){
		return equals(other);
	}

	// TODO: need to figure out how to ignore what I don't want in extensional comparison without having to implement both in all instances
	public boolean equalsExtensional(ChangeProxy other){
		// Always false, so these proxies never match extensionally.
		return false;
	}

	
}
