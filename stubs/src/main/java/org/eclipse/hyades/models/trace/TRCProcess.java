// Stand-in for the TPTP class org.eclipse.hyades.models.trace.TRCProcess: only the members this
// project calls.
package org.eclipse.hyades.models.trace;

import org.eclipse.emf.common.util.EList;
import org.eclipse.hyades.models.hierarchy.AbstractTRCProcess;

/**
 * A traced process and its heap dumps.
 */
public interface TRCProcess extends AbstractTRCProcess {
	/**
	 * @return list of TRCHeapDump
	 */
	EList getHeapDumps();
}
