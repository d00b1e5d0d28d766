package torrerio.values;

import torrerio.util.Sizer;

/**
 * DefaultValue represents an unknown but non-null value recorded in the
 * TORRERIO system.
 */

public class DefaultValue extends AbstractValue {
    private Object _value;

    /**
     * Return a DefaultValue representation of the given field.
     */
    public DefaultValue(Object o) {
        _value = o;
    }

    public int size() {
        // Measured on the wrapped object by Sizer.
        return Sizer.figureSize(value());
    }
    
    public String toString () {
        // Requires a non-null wrapped object.
        return _value.toString();
    }

    public Object value () {
        return _value;
    }
}
