package com.ibm.leakbot.entities;

import com.ibm.leakbot.io.ObjectPrinter;

import java.util.ArrayList;

/**
 * An OwnerProxy backed by a single owning object.
 * <br>
 *
 */
public class DefaultOwnerProxy implements OwnerProxy {

	final LBObject _owner;

	/**
	 * Creates a DefaultOwnerProxy for the object <code>owner</code>.
	 */
	public DefaultOwnerProxy(LBObject owner) {

		_owner = owner;

	}

	/**
	 *	@return class of the owning object.
	 */
	public LBClass ownerType() {

		return _owner.instanceOf();

	}
	
	/**
	 * Returns true if and only if both owners have the same type.
	 * <br>
	 * @param set2 the other OwnerProxy.
	 * @return true if and only if both owners have the same type.
	 *
	 */
	public boolean equalsIntensional(OwnerProxy set2) {

		// Types are compared by identity, not by name.
		return ownerType() == set2.ownerType();

	}

	/**
	 * Same as calling <code>equals(set2).</code>
	 * <br>
	 * @param set2 the other OwnerProxy.
	 * @return true if and only if both refer to the same owner.
	 */
	public boolean equalsExtensional(OwnerProxy set2) {

		// Delegates to equals, so two proxies are extensionally equal only when they hold the very
		// same owner.
		return this.equals(set2);

	}
	
	/**
	 * Returns true if and only if <code>o</code> is a
	 * DefaultOwnerProxy referring to the same owner.
	 * <br>
	 * @param o another object.
	 * @return true if and only if both refer to the same owner.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof DefaultOwnerProxy))
			return false;
		else
			return equals((DefaultOwnerProxy)o);
	}

	public boolean equals( DefaultOwnerProxy set2 ) {
		// Identity comparison of owners; hashCode delegates to the owner so equal proxies hash
		// alike.
		return _owner == set2._owner;
	}
	
	/**
	 * Prints out an <code>DefaultOwnerProxy</code>
	 * in an appropriate, human-friendly manner.
	 * <br>
	 * @return a string representation of this
		 <code>DefaultOwnerProxy</code>.
	 */
	public String toString(ObjectPrinter printer) {

		return printer.toString(_owner);

	}

	public String toString() {

		return ObjectPrinter.shortName(_owner);

	}

	public int hashCode() {

		return _owner.hashCode();

	}

	public void gatherLockdowns(ArrayList set) {
		// Class objects are never locked down; other owners contribute their boxed JVM id.
		if (!_owner.isClassObject())
			set.add(new Integer(_owner.jvmID()));
	}

	public void publish(StringBuffer handle) {
		// Class objects are published by type, others by JVM id
		if (_owner.isClassObject()) {
			// Format is "1 <type>" for class objects and "0 <JVM id>" otherwise; the leading digit
			// tells readers which follows.
			handle.append('1');
			handle.append(' ');
			handle.append(_owner.instanceOf());
		}
		else {
			handle.append('0');
			handle.append(' ');
			handle.append(_owner.jvmID());
		}

	}

}
