package torrerio.values;

/**
 * FinalValue represents an undefined value of a "final" field.
 */

public class FinalValue extends VoidValue {
    static {
        // Calling sharedInstance() initializes this class first, so the instance is registered
        // before it is looked up.
        UniqueValue.register(FinalValue.class);
    }

    public static Value sharedInstance() {
        return UniqueValue.sharedInstance(FinalValue.class);
    }
}
