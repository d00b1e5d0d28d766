package com.ibm.leakbot.entities;

import com.ibm.leakbot.io.ObjectPrinter;

/**
 * 
 * A ChangeProxy that refers to a single Java
 * object instance.
 * <br>
 * 
 *
 */
public class ExtensionalChangeProxy implements ChangeProxy, ExtensionalChangeProxyComparable {

	/**
	 * The LBObject to which this ChangeProxy refers.
	 */
	final LBObject _object;

	/** Creates an instance that refers to the LBObject <code>obj</code>. 
	 * <br>
	 */
	public ExtensionalChangeProxy(LBObject obj) {
		// The proxy holds this exact object; equality and class both follow from it.
		_object = obj;
	}


	/**
	 * Returns class of LBObject instance to which this ChangeProxy refers.
	 * <br>
	 * @return class of LBObject instance to which this ChangeProxy refers.
	 */
	public LBClass proxyClass() {
		return _object.instanceOf();

	}

	/**
	 * Intensional comparison; always false for an extensional proxy.
	 * <br>
	 *	@param proxy other instance to compare.
	 */
	public boolean equalsIntensional(ChangeProxy proxy) {
		// Always false, even when compared with itself; extensional proxies are matched only
		// through equalsExtensional.
		return false;
	}

	/**
	 * By explicit extensional analysis, determine if two
	 * ChangeProxy instances will always reference the same underlying
	 * object.
	 * <br>
	 *	@param proxy other instance to compare.
	 */
	public boolean equalsExtensional(ChangeProxy proxy) {
		// True only for another ExtensionalChangeProxy holding the identical object.
		return equals(proxy);
	}

	/**
	 * Returns true if and only if the objects are equal.
	 * <br>
	 *	@param o other object to compare.
	 *	@return true if and only if <code>o</code> is an ExtensionalChangeProxy
	 *		referring to the same LBObject.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof ExtensionalChangeProxy))
			return false;
		else
			return equals((ExtensionalChangeProxy)o);
	}

	public boolean equals(ExtensionalChangeProxy obj) {
		// Identity comparison of the referenced objects, not LBObject.equals.
		return _object == obj._object;

	}
	public String toString(ObjectPrinter printer, boolean ambiguous) { 
		// The ambiguous form labels the text as this exact instance; otherwise it reads as matched
		// by object.
		if (ambiguous) {
			return new StringBuffer().append("this instance:")
				.append(printer.toString( _object)).toString();
		}
		else
			return new StringBuffer().append("by object:")
				.append(printer.toString( _object)).toString();
	}

	public String toString() { 
		return new StringBuffer().append("by object:")
			.append(ObjectPrinter.shortName( _object)).toString();
	}

	/**
	 * Not supported; always throws UnsupportedOperationException.
	 * <br>
	 */
	public void publish(StringBuffer handle) {

		// Always throws, so this proxy kind must not reach code that publishes change proxies.
		throw new UnsupportedOperationException("Not implemented, yet");

	}

	/**
	 * A single-object proxy cannot widen to cover another proxy, so it stays unchanged.
	 */
	public void evolve(ChangeProxy proxy) {
		// No-op
	}

}
