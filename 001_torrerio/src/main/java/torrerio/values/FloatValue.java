/*
 * Single-precision numeric value that mirrors DoubleValue. create shares instances for 0 and 1 and
 * sends other floats through a 20-entry Cache. Narrowing conversions are Java casts, and size()
 * reports 4 bytes.
 */
package torrerio.values;

import torrerio.util.Cache;

/**
 * FloatValue represents a floating-point value in the target system.
 */

public class FloatValue extends AbstractNumberValue {
    static final FloatValue _ZERO = new FloatValue(0);

    static final FloatValue _ONE = new FloatValue(1);

    static final Cache _valueCache = new Cache(20);

    float _value;

    public FloatValue(float floatValue) {
        _value = floatValue;
    }

    public byte byteValue() {
        return (byte) _value;
    }

    /**
     * -0.0f == 0 holds, so negative zero returns the shared _ZERO.
     */
    public static FloatValue create(float f) {
        if (f == 0)
            return _ZERO;
        else if (f == 1)
            return _ONE;
        else {
            return (FloatValue) Cache.cache(_valueCache, new FloatValue(f));
        }
    }

    public double doubleValue() {
        // Widening is exact but shows the float's binary form: 0.1f becomes 0.10000000149011612,
        // which still matches a FloatValue compared by doubleValue.
        return _value;
    }

    public float floatValue() {
        return _value;
    }

    public int intValue() {
        return (int) _value;
    }

    public long longValue() {
        return (long) _value;
    }

    public short shortValue() {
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
        return new Float(floatValue());
    }
}
