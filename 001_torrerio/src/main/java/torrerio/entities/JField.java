/*
 * Field entry holding access flags, name and type signature. Flags are decoded through Access and
 * type questions through SignatureParser.
 */
package torrerio.entities;

import com.ibm.leakbot.entities.LBClass;

import torrerio.util.SignatureParser;

public class JField extends JElement {
	public JField(int index, short access, String fieldName, String signature) {
		super(index);
		_access = access;
		_name = fieldName;
		_signature = signature;
	}

	public short access() {
		return _access;
	}

	public boolean isFinal() {
		return Access.isFinal(access());
	}

	public boolean isStatic() {
		return Access.isStatic(access());
	}

	public String name() {
		return _name;
	}

	public String signature() {
		return _signature;
	}

	public boolean isArray() {
		return (SignatureParser.isArray(this));
	}

	/**
	 * Writes the signature and class name to standard error on every call, then asks
	 * SignatureParser whether they denote the same type.
	 */
	public boolean isSameType(LBClass type) {
		System.err.println("YO: " + signature() + " " + type.name());
		return SignatureParser.equivalent(signature(), type.name());
	}

	private short _access;
	private String _name;
	private String _signature;
}
