package torrerio.values;

/**
 * ByteValue represents a byte value in the target Java system. There are
 * 256 possible ByteValue's, and they are shared as such.
 */

public class ByteValue extends AbstractNumberValue {
    /**
     * One shared instance per byte, stored at index value + 128: index 0 holds -128, index 255
     * holds 127.
     */
    final static ByteValue[] _values = new ByteValue[256];
    static {
        for (int i = 0; i < 256; i++) {
            _values[i] = new ByteValue((byte) (i - 128));
        }
    }
    
    byte _value;

    public ByteValue (byte byteValue) {
        _value = byteValue;
    }

    public byte byteValue () {
        return _value;
    }
    
    public static ByteValue create (byte b) {
        // b + 128 is always 0..255, so create never allocates and never goes out of bounds; byte
        // -1 maps to index 127.
        return _values[b + 128];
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
    
    public short shortValue () {
        return _value;
    }
    
    /**
     * Return the size in bytes required to store the value.
     */
    public int size () {
        return 1;
    }
    
    public String toString() {
        return _value + "";
    }
    
    public Object value() {
        return new Byte(byteValue());
    }
}
