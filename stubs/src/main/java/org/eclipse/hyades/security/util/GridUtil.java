// Stand-in for the TPTP class org.eclipse.hyades.security.util.GridUtil: only the members this
// project calls.
package org.eclipse.hyades.security.util;

import org.eclipse.swt.layout.GridData;

/**
 * Grid layout data that are often needed.
 */
public class GridUtil {

	/**
	 * @return data filling the cell both ways and taking the space left
	 */
	public static GridData createFill() {
		return new GridData(GridData.FILL_BOTH);
	}

	/**
	 * @return data filling the cell's width and taking the width left
	 */
	public static GridData createHorizontalFill() {
		return new GridData(GridData.FILL_HORIZONTAL);
	}
}
