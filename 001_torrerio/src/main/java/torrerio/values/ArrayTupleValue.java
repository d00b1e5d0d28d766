package torrerio.values;

import torrerio.entities.JObject;

/**
 * ArrayTupleValue represents a data-parameter of a method, which is passed
 * by value as a reference to a Java-level vector.  A value of this type is
 * therefore a reference to a Java-level object, which contains a tuple of 
 * references to Java-level objects.
 */

public class ArrayTupleValue extends TupleValue implements JObjectValue {
    final Value _JObjectValue;

    /**
     * Array length in the traced program, kept apart from the number of recorded elements in the
     * tuple.
     */
    final int _actualSize;

    final short _numDimensions;

    public ArrayTupleValue (Value JObjectValue, Value[] values, short numDim, int arraySize) {
	super(values);
	_JObjectValue = JObjectValue;
	_actualSize = arraySize;
	_numDimensions = numDim;
    }

    public int actualNumElements () {
	return _actualSize;
    }

    public static ArrayTupleValue create (Value JObjectValue, Value[] values, short numDim, int arraySize) {
	return new ArrayTupleValue(JObjectValue, values, numDim, arraySize);
    }

    /**
     * Return the JObject represented by this value.
     */
    public JObject getJObject () {
	// Throws ClassCastException unless isJObject() is true.
	return ((JObjectValue) _JObjectValue).getJObject();
    }

    public boolean isJObject () {
	// True only when the wrapped reference is itself a JObjectValue.
	return _JObjectValue instanceof JObjectValue;
    }

    public String toString () {
	// Printed as [a,b,...], truncated as in TupleValue.toString.
	return toString("[",",","]");
    }
}
