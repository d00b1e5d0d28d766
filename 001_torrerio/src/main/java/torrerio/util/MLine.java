/*
 * Mutable record of two JMessage values, an Integer type and an int value.
 */
package torrerio.util;

import torrerio.entities.JMessage;

public class MLine {
	
	public JMessage	_m1, _m2;
	public Integer _type;
	public int _value;
	
	public MLine() {}
	
	public MLine( JMessage m1, JMessage m2, Integer type ) {
		_m1 = m1;
		_m2 = m2;
		_type = type;
	}
	
}
