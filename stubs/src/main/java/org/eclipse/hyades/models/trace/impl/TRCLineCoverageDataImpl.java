// Stand-in for the TPTP class org.eclipse.hyades.models.trace.impl.TRCLineCoverageDataImpl: only the members this
// project calls.
package org.eclipse.hyades.models.trace.impl;

import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.hyades.models.trace.TRCLineCoverageData;
import org.eclipse.hyades.models.trace.TRCMethod;

/**
 * A plain object: tables and method, not EMF features.
 */
public class TRCLineCoverageDataImpl extends EObjectImpl implements TRCLineCoverageData {
	private int[] lineTable = new int[0];
	private boolean[] hitTable = new boolean[0];
	private TRCMethod method;

	public int[] getLineTable() {
		return lineTable;
	}

	public void setLineTable(int[] value) {
		lineTable = value;
	}

	public boolean[] getHitTable() {
		return hitTable;
	}

	public void setHitTable(boolean[] value) {
		hitTable = value;
	}

	public TRCMethod getMethod() {
		return method;
	}

	public void setMethod(TRCMethod value) {
		method = value;
	}
}
