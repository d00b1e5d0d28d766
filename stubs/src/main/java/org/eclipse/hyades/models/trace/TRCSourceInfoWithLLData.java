// Stand-in for the TPTP class org.eclipse.hyades.models.trace.TRCSourceInfoWithLLData: only the members this
// project calls.
package org.eclipse.hyades.models.trace;

import org.eclipse.emf.common.util.EList;

/**
 * A source file with the line coverage recorded in it during one run.
 */
public interface TRCSourceInfoWithLLData extends TRCSourceInfo {
	/**
	 * @return list of TRCLineCoverageData, one per method, in the order of their first lines
	 */
	EList getLLDatas();
}
