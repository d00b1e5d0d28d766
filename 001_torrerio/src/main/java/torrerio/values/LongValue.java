/*
 * Long numeric value. create shares instances for 0 and 1 and caches the rest in a 20-entry Cache.
 * Unlike the other numeric types, it overrides equality to compare through longValue rather than
 * doubleValue. size() reports 8 bytes.
 */
package torrerio.values;

import torrerio.util.Cache;

/**
 * LongValue represents a long-integer value in the target Java system.
 */
public class LongValue extends AbstractNumberValue {
    static final LongValue _ZERO = new LongValue(0);

    static final LongValue _ONE = new LongValue(1);

    static final Cache _valueCache = new Cache(20);

    long _value;

    public LongValue (long longValue) {
	_value = longValue;
    }

    public byte byteValue() {
	return (byte) _value;
    }

    public static LongValue create(long s64) {
	if (s64 == 0)
	    return _ZERO;
	else if (s64 == 1)
	    return _ONE;
	else {
	    return (LongValue) Cache.cache(_valueCache, 
			    new LongValue(s64));
	}
    }

    /**
     * Longs above 2^53 in magnitude lose precision here, which is why equality uses longValue
     * instead.
     */
    public double doubleValue () {
	return _value;
    }

    /**
     * Comparing longs keeps 2^53 and 2^53+1 distinct. The other side is truncated by its
     * longValue, so DoubleValue 2.5 compares as 2.
     */
    public boolean equals (Value v) {
	if (v instanceof Number) {
	    return ((Number) v).longValue() == longValue();
	} else
	    return false;
    }
    
    public float floatValue () {
	return _value;
    }
    
    /**
     * Keeps the low 32 bits; 2^32 + 5 becomes 5.
     */
    public int intValue () {
	return (int) _value;
    }
    
    public long longValue () {
	return _value;
    }
    
    public short shortValue () {
	return (short) _value;
    }

    /**
     * Return the size in bytes required to store the value.
     */
    public int size () {
	return 8;
    }

    public String toString () {
	return _value + "";
    }

    public Object value () {
	return new Long(longValue());
    }
}
