/*
 * Groups change proxies by class alone: hashing, equality and proxyClass all use the stored
 * LBClass. Because equals(Object) accepts any TypeIntensionalChangeProxyComparable, LBClass
 * included, the same type rule applies to those objects too.
 */
package com.ibm.leakbot.entities;

import com.ibm.leakbot.io.ObjectPrinter;

/**
 *
 * Classifies mutations into equivalence classes by the
 * declared type of the offending parent.
 */
public class TypeIntensionalChangeProxy extends IntensionalChangeProxy implements TypeIntensionalChangeProxyComparable {
	
	final LBClass _type;

	public TypeIntensionalChangeProxy(LBClass type){
		_type = type;
	}

	public LBClass getType(){
		return _type;
	}
	
	public LBClass proxyClass(){
		return _type;
	}

	public int hashCode(){
		return getType().hashCode();
	}

	public boolean equals(Object that){
		return
			(that instanceof TypeIntensionalChangeProxyComparable) &&
			equals((TypeIntensionalChangeProxyComparable)that);
	}

	public boolean equals(TypeIntensionalChangeProxyComparable that){
		// Compares by reference identity, so two proxies are equal only when they hold the same
		// LBClass instance.
		return getType() == that.getType();
	}

	public String toString(ObjectPrinter usePrinter, boolean elementsOnly){
		if(elementsOnly) return "elements of type "+usePrinter.toString(getType());
		return usePrinter.toString(getType());
	}

	public String toString(){
		return ObjectPrinter.shortName(getType());
	}

	public void publish(StringBuffer sb){
		// Writes a 0 before the class name, as in "0 a/B".
		sb.append(0);
		sb.append(" ");
		sb.append(getType().name());
	}

	public void evolve(ChangeProxy newProxy){
	}

}
