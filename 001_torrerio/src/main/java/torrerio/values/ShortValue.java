/*
 * Short numeric value. create shares instances for 0 and 1 and routes other shorts through a
 * 20-entry Cache. Conversions to wider types sign-extend, the byte conversion wraps, and size()
 * reports 2 bytes.
 */
package torrerio.values;

import torrerio.util.Cache;

/**
 * ShortValue represents a short integer value in the target Java system.
 */

public class ShortValue extends AbstractNumberValue {
    static final ShortValue _ZERO = new ShortValue((short) 0);

    static final ShortValue _ONE = new ShortValue((short) 1);

    static final Cache _valueCache = new Cache(20);

    short _value;

    public ShortValue(short shortValue) {
        _value = shortValue;
    }

    /**
     * Keeps the low 8 bits: 200 becomes -56 and 300 becomes 44.
     */
    public byte byteValue() {
        return (byte) _value;
    }

    /**
     * Only 0 and 1 skip the cache and always return the same objects.
     */
    public static ShortValue create(short s16) {
        switch (s16) {
            case 0:
                return _ZERO;
            case 1:
                return _ONE;
            default:
                return (ShortValue) Cache.cache(_valueCache, new ShortValue(s16));
        }
    }

    public double doubleValue() {
        return _value;
    }

    public float floatValue() {
        return _value;
    }

    /**
     * Widening sign-extends, so -1 stays -1 as an int.
     */
    public int intValue() {
        return _value;
    }

    public long longValue() {
        return _value;
    }

    public short shortValue() {
        return _value;
    }

    /**
     * Return the size in bytes required to store the value.
     */
    public int size() {
        return 2;
    }

    public String toString() {
        return _value + "";
    }

    public Object value() {
        return new Short(shortValue());
    }
}
