/*
 * Base class for non-numeric values: equality compares the objects that value() returns. Its
 * three-way maybeEquals gives not-sure only when the other side is UnknownValue. Subclasses get a
 * null adapter, a no-op reset, and a slice-membership int that starts at 0.
 */
package torrerio.values;

import torrerio.data.DataAdapter;
import torrerio.data.Slice;
import torrerio.util.TrinaryLogic;

/**
 * AbstractValue provides an abstract implementation for basic Value
 * functionality.
 */

public abstract class AbstractValue implements Value {
    protected int _sliceMembershipInfo = 0;

    public DataAdapter adapter () {
        return null;
    }

    public boolean equals (Object o) {
        return (o instanceof AbstractValue) && equals((Value) o);
    }
    
    public boolean equals (Value v) {
        // Delegates to the wrapped objects' equals, so two values of different subclasses are
        // equal whenever their value() results are equal.
        return this.value().equals(v.value());
    }

    public boolean isJObject () {
        return false;
    }

    public boolean isNumeric () {
        return false;
    }
    
    /**
     * Gives a definite answer from equals except against UnknownValue, which gives not-sure.
     */
    public TrinaryLogic maybeEquals(Value v) {
        if (v instanceof UnknownValue) {
            return TrinaryLogic.notsure();
        } else {
            return TrinaryLogic.sure(equals(v));
        }
    }

    public void reset (Slice s) {
    }

    public void setSliceMembershipInfo (int info) {
        _sliceMembershipInfo = info;
    }
    
    public int sliceMembershipInfo () {
        return _sliceMembershipInfo;
    }
}
