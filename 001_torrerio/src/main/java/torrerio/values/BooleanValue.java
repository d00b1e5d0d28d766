package torrerio.values;

/**
 * BooleanValue represents a boolean value in the target Java system.  The
 * class provides a single value for the TORRERIO representation of the
 * truth value "true" and another for the TORRERIO representation of
 * "false".
 */
public class BooleanValue extends AbstractValue {
    /**
     * Shared instances returned by create(); the constructor is public too, so equality must not
     * rely on identity.
     */
    static final BooleanValue _TRUE = new BooleanValue(true);

    static final BooleanValue _FALSE = new BooleanValue(false);

    /**
     * 1 for true, 0 for false.
     */
    byte _value;

    public BooleanValue (boolean b) {
	if (b)
	    _value = 1;
	else
	    _value = 0;
    }

    public boolean booleanValue () {
	if (_value == 1)
	    return true;
	else
	    return false;
    }

    public static BooleanValue create (boolean b) {
	if (b)
	    return _TRUE;
	else
	    return _FALSE;
    }

    public boolean equals (Object o) {
	// Equal to java.lang.Boolean objects and to other BooleanValues with the same truth value.
	if (o instanceof Boolean)
	    return ((Boolean) o).booleanValue() == booleanValue();
	else if (o instanceof BooleanValue)
	    return ((BooleanValue) o)._value == _value;
	else
	    return false;
    }
    
    /**
     * Return the size in bytes required to store the value.
     */
    public int size () {
	return 4;
    }

    public String toString () {
	return booleanValue() + "";
    }

    public Object value () {
	// A new Boolean is built on every call.
	return new Boolean(booleanValue());
    }
}
