/*
 * Hash key pairing two JElement values with an Integer type; equals compares all three by
 * reference, and key() refills and returns one shared static instance instead of allocating.
 */
package torrerio.util;

import torrerio.entities.JElement;

public final class LineKey {

	private JElement _e1, _e2;
	private Integer _type;
	private static LineKey _key = new LineKey(null, null, null);
	
	public LineKey( JElement e1, JElement e2, Integer type ) {
		_e1 = e1;
		_e2 = e2;
		_type = type;
	}
	
	public JElement e1() { return _e1; }
	public JElement e2() { return _e2; }

	public boolean equals( Object other ) {
		LineKey key = (LineKey)other;
		return (key._e1 == _e1) && (key._e2 == _e2) && (key._type == _type);
	}
	
	public int hashCode() {
		// All three parts are dereferenced, so a key holding any null cannot be hashed.
		return _e1.hashCode() + 7 * _type.hashCode() * _e2.hashCode();
	}
	
	/**
	 * Each call overwrites the shared instance, so a key returned earlier changes too.
	 */
	public static LineKey key( JElement e1, JElement e2, Integer type ) {
		_key._e1 = e1;
		_key._e2 = e2;
		_key._type = type;
		return _key;
	}
	
	public Integer type() { return _type; }
	
}
