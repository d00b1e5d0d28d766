/*
 * Interns one JObjectValue per JObject through a static Hashtable so repeated create calls share
 * an instance. toString shows the JObject's full name in angle brackets. size() delegates to the
 * JObject.
 */
package torrerio.values;

import java.util.Hashtable;

import torrerio.entities.JObject;

/**
 * DefaultJObjectValue represents an ordinary JObjectValue.
 */

public class DefaultJObjectValue extends AbstractValue implements JObjectValue {
    /**
     * Interning table from JObject to its DefaultJObjectValue, shared by every create call;
     * lookups depend on JObject's equals and hashCode.
     */
    static final Hashtable _allValues = new Hashtable();

    protected JObject _value;

    public DefaultJObjectValue(JObject j) {
        _value = j;
    }

    /**
     * Returns the stored instance if present; otherwise builds one, records it and returns it. The
     * constructor used directly bypasses this table.
     */
    public static DefaultJObjectValue create(JObject j) {
        DefaultJObjectValue newValue;

        newValue = (DefaultJObjectValue) _allValues.get(j);
        if (newValue == null) {
            newValue = new DefaultJObjectValue(j);
            _allValues.put(j, newValue);
            return newValue;
        } else
            return newValue;
    }

    public JObject getJObject() {
        return _value;
    }

    public boolean isJObject() {
        return true;
    }

    /**
     * Return the size in bytes required to store the value.
     */
    public int size() {
        return _value.size();
    }

    public String toString() {
        return toString(_value);
    }

    /**
     * Static form so a bare JObject can be rendered without first wrapping it.
     */
    public static String toString(JObject j) {
        return "<" + j.fullName() + ">";
    }
    
    public Object value() {
        return _value;
    }
}
