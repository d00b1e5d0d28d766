/*
 * Integer numeric value. create returns fixed instances for 0, 1, 2, 3 and 10, and sends every
 * other int through a 20000-entry Cache. Narrowing conversions wrap by Java cast rules, widening
 * is exact, and size() reports 4 bytes.
 */
package torrerio.values;

import torrerio.util.Cache;

/**
 * IntegerValue represents an integer value in the target Java system.
 */

public class IntegerValue extends AbstractNumberValue {
    static final IntegerValue _ZERO = new IntegerValue(0);

    static final IntegerValue _ONE = new IntegerValue(1);

    static final IntegerValue _TWO = new IntegerValue(2);

    static final IntegerValue _THREE = new IntegerValue(3);

    static final IntegerValue _TEN = new IntegerValue(10);

    /**
     * Much larger than the 20-entry caches of the other numeric types, so many more distinct ints
     * can be shared.
     */
    static final Cache _valueCache = new Cache(20000);

    int _value;

    public IntegerValue(int intValue) {
        _value = intValue;
    }

    /**
     * Keeps the low 8 bits: 300 becomes 44 and 200 becomes -56.
     */
    public byte byteValue() {
        return (byte) _value;
    }

    /**
     * The listed constants skip the cache entirely; for example, create(10) always returns _TEN.
     */
    public static IntegerValue create(int i32) {
        switch (i32) {
            case 0:
                return _ZERO;
            case 1:
                return _ONE;
            case 2:
                return _TWO;
            case 3:
                return _THREE;
            case 10:
                return _TEN;
            default:
                return (IntegerValue) Cache.cache(_valueCache, new IntegerValue(i32));
        }
    }

    public double doubleValue() {
        return _value;
    }

    public float floatValue() {
        return _value;
    }

    public int intValue() {
        return _value;
    }

    public long longValue() {
        return _value;
    }

    public short shortValue() {
        // Keeps the low 16 bits: 70000 becomes 4464.
        return (short) _value;
    }

    /**
     * Return the size in bytes required to store the value.
     */
    public int size() {
        return 4;
    }

    public String toString() {
        return _value + "";
    }

    public Object value() {
        return new Integer(intValue());
    }
}
