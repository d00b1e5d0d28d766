/*
 * Mutable int holder extending Number, changed in place through incr or setValue.
 */
package torrerio.util;

public class MyInteger extends Number{

	int			_val;

	public MyInteger() {
		_val = 0;
	}

	public MyInteger( int val ) {
		_val = val;
	}

	public double doubleValue() { return (double)getValue(); }

	/**
	 * Equal only to another MyInteger with the same value; an Integer with that value is not
	 * equal.
	 */
	public boolean equals( Object objarg ) {
		if (objarg == null || !(objarg instanceof MyInteger))
			return false;
		else {
			MyInteger m = (MyInteger)objarg;
			return _val == m.getValue();
		}
	}

	public double getDoubleValue() { return (double)_val; }

	public int getValue() { return _val; }

	/**
	 * The hash is the value itself, so changing it while stored in a hash collection strands the
	 * entry.
	 */
	public int hashCode() { return _val; }

	public void incr( int i ) { _val += i; }

	public int intValue() { return getValue(); }

	public float floatValue() { return (float)getValue(); }

	public long longValue() { return (long)getValue(); }

	public void setValue( int val ) { _val = val; }

	public String toString() {
		return ""+_val;
	}

}
