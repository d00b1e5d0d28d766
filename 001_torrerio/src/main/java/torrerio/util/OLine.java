/*
 * Mutable record of two JObject values, an Integer type and value.
 */
package torrerio.util;

import torrerio.entities.JObject;

public class OLine {

	public JObject	_o1, _o2;
	public Integer _type;
	public int _value;

	public OLine() {}

	public OLine( JObject o1, JObject o2, Integer type ) {
		_o1 = o1;
		_o2 = o2;
		_type = type;
	}

}
