// Stand-in for the TPTP class org.eclipse.hyades.models.trace.impl.TRCProcessImpl: a plain holder
// of the values this project reads.
package org.eclipse.hyades.models.trace.impl;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.hyades.models.hierarchy.impl.AbstractTRCProcessImpl;
import org.eclipse.hyades.models.trace.TRCProcess;

/**
 * Adds a modifiable list of heap dumps to the pid and agent.
 */
public class TRCProcessImpl extends AbstractTRCProcessImpl implements TRCProcess {
	protected EList heapDumps = null;

	public TRCProcessImpl() {
		super();
	}

	public EList getHeapDumps() {
		if (heapDumps == null) {
			heapDumps = new BasicEList();
		}
		return heapDumps;
	}
}
