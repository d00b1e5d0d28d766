/*
 * Three-valued truth (false, true, not sure) held as three shared instances handed out by static
 * factories. The private constructor limits it to these three, and equals compares the stored
 * byte.
 */
package torrerio.util;

public class TrinaryLogic {
	static final byte FALSE = 0x00;
	static final byte TRUE = 0x01;
	static final byte NOTSURE = 0x02;

	static TrinaryLogic _false = new TrinaryLogic(FALSE);
	static TrinaryLogic _true = new TrinaryLogic(TRUE);
	static TrinaryLogic _notsure = new TrinaryLogic(NOTSURE);

	final byte _value;

	private TrinaryLogic(byte i) {
		_value = i;
	}

	public boolean equals(Object o) {
		return (o instanceof TrinaryLogic) && (((TrinaryLogic)o)._value == _value);
	}

	public static TrinaryLogic False() {
		return _false;
	}

	public boolean isFalse() {
		return _value == FALSE;
	}

	public boolean isTrue() {
		return _value == TRUE;
	}

	public boolean isNotsure() {
		return _value == NOTSURE;
	}

	public static TrinaryLogic notsure() {
		return _notsure;
	}

	/**
	 * Maps a known boolean to the shared true or false instance, never to not sure.
	 */
	public static TrinaryLogic sure(boolean b) {
		return b ? True() : False();
	}

	public String toString() {
		switch(_value) {
			case FALSE:
				return "false";
			case TRUE:
				return "true";
			// Any value other than FALSE or TRUE prints as not sure.
			default:
				return "not sure";
		}
	}

	public static TrinaryLogic True() {
		return _true;
	}
}
