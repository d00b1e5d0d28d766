// Stand-in for the class com.ibm.rational.jscrib.core.DPropertyStore of the charting library the views draw
// their pie charts with, which no registry serves: only the members this project calls.
package com.ibm.rational.jscrib.core;

import java.util.HashMap;

/**
 * Named settings of an item, like "P_MAX_WIDTH.DGraphic.core.jscrib" = 300.
 */
public class DPropertyStore {
	private final HashMap values = new HashMap();

	public void store(String name, int value) {
		values.put(name, Integer.valueOf(value));
	}

	public void store(String name, boolean value) {
		values.put(name, Boolean.valueOf(value));
	}

	public void store(String name, float value) {
		values.put(name, Float.valueOf(value));
	}

	/**
	 * @return the number stored under the name, else dflt
	 */
	public int get(String name, int dflt) {
		Object value = values.get(name);
		return value instanceof Number ? ((Number) value).intValue() : dflt;
	}

	/**
	 * @return the boolean stored under the name, else dflt
	 */
	public boolean get(String name, boolean dflt) {
		Object value = values.get(name);
		return value instanceof Boolean ? ((Boolean) value).booleanValue() : dflt;
	}
}
