// Stand-in for the class com.ibm.rational.jscrib.core.DStyleRegistry of the charting library the views draw
// their pie charts with, which no registry serves: only the members this project calls.
package com.ibm.rational.jscrib.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Styles by name, in the order they were put. Several styles may have one name.
 */
public class DStyleRegistry {
	private final ArrayList styles = new ArrayList();

	public void putStyle(IDStyle style) {
		if (style != null)
			styles.add(style);
	}

	/**
	 * @return the styles of that name, in their order; an empty list if none
	 */
	public List getStyles(String name) {
		List found = new ArrayList();
		for (int i = 0; i < styles.size(); i++) {
			IDStyle style = (IDStyle) styles.get(i);
			if (name == null ? style.getName() == null : name.equals(style.getName()))
				found.add(style);
		}
		return found;
	}

	/**
	 * @return the first style of that name, null if none
	 */
	public IDStyle getFirstStyle(String name) {
		List found = getStyles(name);
		return found.isEmpty() ? null : (IDStyle) found.get(0);
	}

	/**
	 * @return the styles (IDStyle), in their order
	 */
	public Iterator iterator() {
		return styles.iterator();
	}
}
