/*
 * The tuple of field values of an invoked object. It shares one empty instance for implementors
 * without fields. diff fills in FinalValue placeholders from another tuple of fields.
 */
package torrerio.values;

import torrerio.tree.Invocation;

/**
 * FieldsTupleValue represents the tuple of field values of the object
 * on which a method was invoked.
 */

public class FieldsTupleValue extends TupleValue {
    final static TupleValue _emptyTuple = new FieldsTupleValue();

    protected FieldsTupleValue() {
        super(new Value[0]);
    }

    public FieldsTupleValue(Value[] values) {
        super(values);
    }

    /**
     * With no fields the shared empty tuple is a known answer; any fields at all make the value
     * UnknownValue.
     */
    public static Value defaultValueIfUnknown(Invocation inv) {
        if (inv.implementor().numFields() == 0) {
            return _emptyTuple;
        } else
            return UnknownValue.sharedInstance();
    }

    /**
     * Replaces, in place, each entry whose class is exactly FinalValue with the entry at the same
     * index in fields. fields must have at least as many elements.
     */
    public void diff(FieldsTupleValue fields) {
        for (int i = 0; i < numElements(); i++) {
            if (value(i).getClass() == FinalValue.class) {
                setValueAt(fields.value(i), i);
            }
        }
    }

    public String toString() {
        return toString("{", ",", "}");
    }
}
