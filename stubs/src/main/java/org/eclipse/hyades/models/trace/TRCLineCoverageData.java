// Stand-in for the TPTP class org.eclipse.hyades.models.trace.TRCLineCoverageData: only the members this
// project calls.
package org.eclipse.hyades.models.trace;

import org.eclipse.emf.ecore.EObject;

/**
 * The line coverage of one method in one run: for each executable unit (basic block) of the
 * method, the source line it starts on and whether it ran. A line with several units appears
 * several times; the line table is ascending.
 */
public interface TRCLineCoverageData extends EObject {
	int[] getLineTable();

	void setLineTable(int[] value);

	/**
	 * @return per unit, as the line table: whether the unit ran
	 */
	boolean[] getHitTable();

	void setHitTable(boolean[] value);

	TRCMethod getMethod();

	void setMethod(TRCMethod value);
}
