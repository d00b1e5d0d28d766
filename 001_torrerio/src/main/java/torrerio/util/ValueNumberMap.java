/*
 * Gives each distinct value, compared by equals and hashCode, a number counting up from 0 in
 * first-seen order. A parallel list indexed by that number maps numbers back to values.
 */
package torrerio.util;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This structure keeps track of unique values in an ordered map.
 */
public class ValueNumberMap {
	private int	_nextNumber	= 0;
	private final Hashtable	_valueNumberer	= new Hashtable();
	private final Vector _viceversa = new Vector();

	public Object getObject(int i) {
		return _viceversa.elementAt(i);
	}

	public int getValueNumber(Object value) {
		Integer	valueNumber	= (Integer) _valueNumberer.get(value);

		if(valueNumber == null) {
			valueNumber = new Integer(_nextNumber++);
			_valueNumberer.put(value, valueNumber);
			_viceversa.addElement(value);
		}
		return valueNumber.intValue();
	}

	public int numNumbers() {
		return _nextNumber;
	}
}
