package torrerio.values;

import torrerio.entities.JObject;
import torrerio.util.Cache;
import torrerio.util.Sizer;

/**
 * StringValue represents an instance of java.lang.String in the traced system.
 */

public class StringValue extends DetailedJObjectValue {
    
    static final Cache _valueCache = new Cache(20);

    public StringValue (JObject j, String s) {
        super(j, s);
    }
    
    /**
     * Return a StringValue representing the String represented by the
     * given JObject.
     */
    public static StringValue create(JObject j, String s) {
        // A new StringValue is built on every call; the cache's returned instance is used.
        return (StringValue) Cache.cache(_valueCache, new StringValue(j, s));
    }

    /**
     * Return the size in bytes required to store the value.
     */
    public int size() {
        // value() is the String given at construction.
        return Sizer.stringSize((String) value());
    }
    
    public String toString () {
        // Wrapped in double quotes; quotes inside the string are not escaped.
        return "\"" + super.toString() + "\"";
    }
}
