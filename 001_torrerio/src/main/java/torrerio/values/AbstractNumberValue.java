/*
 * Numeric base class that extends Number, so equality compares the doubleValue() of any two
 * numeric values whatever their subclass. maybeEquals answers not-sure only against UnknownValue
 * and a definite result otherwise. The slice-membership field is a plain int that the setter and
 * getter store and return unchanged.
 */
package torrerio.values;

import torrerio.data.DataAdapter;
import torrerio.data.Slice;
import torrerio.util.TrinaryLogic;

public abstract class AbstractNumberValue extends Number implements Value {
    protected int _sliceMembershipInfo;

    public DataAdapter adapter () {
        return null;
    }
    
    public boolean equals (Object o) {
        // Only AbstractNumberValue arguments reach the Value comparison, so a boxed
        // java.lang.Integer is never equal here even when its number matches.
        return (o instanceof AbstractNumberValue) && equals((Value) o);
    }
    
    /**
     * Compares by doubleValue, so IntegerValue 3 equals DoubleValue 3.0; a Value that is not a
     * Number is never equal.
     */
    public boolean equals (Value v) {
        if (v instanceof Number) {
            return ((Number) v).doubleValue() == doubleValue();
        } else
            return false;
    }

    public boolean isJObject () {
        return false;
    }

    public boolean isNumeric () {
        return true;
    }
    
    public void reset (Slice s) {
    }

    public void setSliceMembershipInfo (int info) {
        _sliceMembershipInfo = info;
    }

    public int sliceMembershipInfo () {
        return _sliceMembershipInfo;
    }
    
    public TrinaryLogic maybeEquals(Value v) {
        if (v instanceof UnknownValue) {
            return TrinaryLogic.notsure();
        } else {
            return TrinaryLogic.sure(equals(v));
        }
    }
}
