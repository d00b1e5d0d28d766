/*
 * Single shared marker for a value that was not recorded. It is registered with UniqueValue when
 * the class loads. Its equals(Value) is false against every value, itself included, and
 * maybeEquals always answers not-sure.
 */
package torrerio.values;

import torrerio.util.TrinaryLogic;

/**
 * UnknownValue represents an unknown but non-null value.
 */
public class UnknownValue extends VoidValue {
    static {
	UniqueValue.register(UnknownValue.class);
    }

    public boolean equals (Value v) {
	return false;
    }
    
    public TrinaryLogic maybeEquals(Value v) {
	return TrinaryLogic.notsure();
    }

    public static Value sharedInstance () {
	return UniqueValue.sharedInstance(UnknownValue.class);
    }
    
    public String toString () {
	return "not recorded";
    }
}
