/*
 * Mutable long holder extending Number, changed in place through incr or setValue.
 */
package torrerio.util;

public class MyLong extends Number {
	
	long	_val;
	
	public MyLong() {
		_val = 0l;
	}
	
	public MyLong( long val ) {
		_val = val;
	}
	
	public double doubleValue() { return (double)getValue(); }

	public boolean equals( Object objarg ) {
		if (objarg == null || !(objarg instanceof MyLong))
			return false;
		else {
			MyLong m = (MyLong)objarg;
			return _val == m.getValue();
		}
	}
	
	public double getDoubleValue() { return (double)_val; }

	public long getValue() { return _val; }
	
	public void incr( long i ) { _val += i; }
	
	/**
	 * The narrowing cast keeps the low 32 bits, so 4294967297 yields 1.
	 */
	public int intValue() { return (int)getValue(); }

	public float floatValue() { return (float)getValue(); }

	/**
	 * The hash is the low 32 bits, so 1 and 4294967297 share a hash.
	 */
	public int hashCode() { return (int)_val; }

	public long longValue() { return getValue(); }
	
	public void setValue( long val ) { _val = val; }
	
	public String toString() {
		return ""+_val;
	}

}
