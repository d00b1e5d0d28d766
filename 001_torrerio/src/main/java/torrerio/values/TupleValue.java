/*
 * Abstract base for an ordered array of Values. Equality and three-way comparison go element by
 * element and require equal lengths. size() sums the sizes of the elements. toString(sep1, sep2,
 * sep3) builds a shortened display that subclasses wrap with their own brackets, and value()
 * returns that display string.
 */
package torrerio.values;

import torrerio.util.TrinaryLogic;

/**
 * TupleValue represents a collection of other Values.  It is the superclass
 * of ArrayTupleValue, ArgumentsTupleValue and FieldsTupleValue.
 */

public abstract class TupleValue extends AbstractValue {
    /**
     * Caps the rendered elements at four leading ones plus the last, with an ellipsis between them
     * when any are skipped.
     */
    final static int _displayLimit = 5;

    /**
     * Holds the array passed to the constructor without copying it, so setValueAt changes what the
     * caller's array holds.
     */
    final Value[] _values;

    public TupleValue(Value[] values) {
        _values = values;
    }

    public int actualNumElements() {
        return numElements();
    }

    /**
     * Tuples of different lengths, or non-tuples, are unequal. Otherwise elements are compared in
     * order and the first mismatch decides.
     */
    public boolean equals(Value value) {
        if (value instanceof TupleValue) {
            TupleValue tuple = (TupleValue) value;

            if (tuple.numElements() == numElements()) {
                for (int i = 0; i < numElements(); i++) {
                    if (!value(i).equals(tuple.value(i)))
                        return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first element result that is not true, so a not-sure at index 0 hides a definite
     * false at a later index. Any length mismatch is false.
     */
    public TrinaryLogic maybeEquals(Value value) {
        if (value instanceof TupleValue) {
            TupleValue tuple = (TupleValue) value;

            if (tuple.numElements() == numElements()) {
                for (int i = 0; i < numElements(); i++) {
                    TrinaryLogic cmpResult = value(i).maybeEquals(tuple.value(i));

                    if (!cmpResult.isTrue())
                        return cmpResult;
                }
                return TrinaryLogic.True();
            } else
                return TrinaryLogic.False();
        } else
            return TrinaryLogic.False();
    }

    /**
     * Return the number of values contained.
     */
    public int numElements() {
        return _values.length;
    }

    protected void setValueAt(Value value, int index) {
        _values[index] = value;
    }

    /**
     * Sums element sizes; an empty tuple gives 0.
     */
    public int size() {
        int s = 0;

        for (int i = 0; i < numElements(); i++) {
            s += value(i).size();
        }
        return s;
    }

    public abstract String toString();

    /**
     * With 7 elements a..g and separators "[", ",", "]", the loop adds a,b,c,d, stops at i=4,
     * appends "...,", then g, giving "[a,b,c,d,...,g]". With exactly 5 elements all are shown. An
     * empty tuple gives "" with no brackets.
     */
    public String toString(String sep1, String sep2, String sep3) {
        String result;

        if (numElements() > 0) {
            result = sep1;
            int i;

            for (i = 0; i < numElements() - 1 && i < _displayLimit - 1; i++) {
                result += value(i).toString() + sep2;
            }
            // True only when elements between the fourth and the last were skipped.
            if (i < numElements() - 1)
                result += "..." + sep2;
            // The last element is always shown, even after the ellipsis.
            result += value(numElements() - 1).toString();
            result += sep3;
        } else
            result = "";
        return result;
    }
    
    public Object value () {
        return toString();
    }

    /**
     * Return the indexed member of this tuple.
     * 
     * @retval the indexed member value
     */
    public Value value(int index) {
        return _values[index];
    }
}
