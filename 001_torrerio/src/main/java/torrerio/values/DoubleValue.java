/*
 * Double-precision numeric value. create shares fixed instances for 0 and 1 and routes every other
 * double through a 20-entry Cache. Conversions to the narrower Number types use Java casts, and
 * size() reports 8 bytes.
 */
package torrerio.values;

import torrerio.util.Cache;

/**
 * DoubleValue represents a double-precision floating-point value in the
 * target Java system.
 */

public class DoubleValue extends AbstractNumberValue {
    static final DoubleValue _ZERO = new DoubleValue(0);

    static final DoubleValue _ONE = new DoubleValue(1);

    static final Cache _valueCache = new Cache(20);

    double _value;

    public DoubleValue(double doubleValue) {
        _value = doubleValue;
    }

    /**
     * The cast goes through int first: 300.7 truncates to 300, which wraps to the byte 44.
     */
    public byte byteValue() {
        return (byte) _value;
    }

    /**
     * -0.0 == 0 is true, so negative zero maps to the shared _ZERO and prints as "0.0".
     */
    public static DoubleValue create(double d) {
        if (d == 0)
            return _ZERO;
        else if (d == 1)
            return _ONE;
        else {
            // The result is whatever Cache.cache returns for a fresh instance holding d, cast back
            // to DoubleValue.
            return (DoubleValue) Cache.cache(_valueCache, new DoubleValue(d));
        }
    }

    public double doubleValue() {
        return _value;
    }

    public float floatValue() {
        return (float) _value;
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
        return 8;
    }

    public String toString() {
        return _value + "";
    }

    public Object value() {
        return new Double(doubleValue());
    }
}
