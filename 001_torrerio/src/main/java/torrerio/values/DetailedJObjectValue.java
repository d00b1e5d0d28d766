package torrerio.values;

import torrerio.entities.JObject;

/**
 * DetailedJObjectValue is a JObjectValue with a more detailed
 * representation than that of JObject.
 */

public class DetailedJObjectValue extends DefaultJObjectValue {
    /**
     * Richer form of the object; value() and toString() use it, while getJObject() still returns
     * the JObject.
     */
    protected Object _detailedValue;

    public DetailedJObjectValue(JObject o, Object detailedValue) {
        super(o);
        _detailedValue = detailedValue;
    }

    public String toString() {
        return _detailedValue.toString();
    }

    public Object value () {
        return _detailedValue;
    }
}
