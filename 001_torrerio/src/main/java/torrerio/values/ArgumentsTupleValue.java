package torrerio.values;

import torrerio.tree.Invocation;
import torrerio.util.SignatureParser;

/**
 * ArgumentsTupleValue is the value of the "argument" variable,
 * corresponding to the array of arguments in the message received
 * by a method.
 */
public class ArgumentsTupleValue extends TupleValue {
    /**
     * Shared empty tuple for messages that take no arguments.
     */
    final static TupleValue _emptyTuple = new ArgumentsTupleValue();

    protected ArgumentsTupleValue () {
	super(new Value[0]);
    }

    public ArgumentsTupleValue (Value[] values) {
	super(values);
    }

    /**
     * Returns the empty tuple when the signature declares no arguments, otherwise the unknown
     * value.
     */
    public static Value defaultValueIfUnknown (Invocation inv) {
	try {
	    if (SignatureParser.numArgs(inv.message().signature()) == 0) {
		return _emptyTuple;
	    } else
		return UnknownValue.sharedInstance();
	} catch (Exception e) {
	    // Any failure reading or parsing the signature also gives the unknown value.
	    return UnknownValue.sharedInstance();
	}
    }
    
    public String toString () {
	return toString("", ",", "");
    }
}
