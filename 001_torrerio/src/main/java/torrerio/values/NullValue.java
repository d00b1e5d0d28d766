package torrerio.values;

/**
 * NullValue represents the "null" reference of the target Java system.
 */

public class NullValue extends UniqueValue {
    static {
        // Registers the single shared instance when the class is initialized.
        UniqueValue.register(NullValue.class);
    }

    public static Value sharedInstance() {
        return UniqueValue.sharedInstance(NullValue.class);
    }

    public int size() {
        return 0;
    }

    public String toString() {
        return "null";
    }
    
    public Object value () {
        // The string "null" rather than a Java null, so AbstractValue.equals can call equals on
        // it.
        return toString();
    }
}
