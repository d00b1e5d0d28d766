package torrerio.values;

import torrerio.util.TrinaryLogic;

/**
 * A value observed in the trace: an argument, field or return value.
 */
public interface Value {

	public Object value();

	/** Whether this value equals another, or notsure when either is unknown. */
	public TrinaryLogic maybeEquals(Value v);

	/** Returns the size in bytes required to store the value. */
	public int size();

	public boolean isJObject();
}
