// Stand-in for the TPTP class org.eclipse.hyades.models.trace.impl.TRCSourceInfoWithLLDataImpl: only the members this
// project calls.
package org.eclipse.hyades.models.trace.impl;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.hyades.models.trace.TRCSourceInfoWithLLData;

/**
 * A plain object: location and list, not EMF features.
 */
public class TRCSourceInfoWithLLDataImpl extends EObjectImpl implements TRCSourceInfoWithLLData {
	private String location;
	private final EList llDatas = new BasicEList();

	public String getLocation() {
		return location;
	}

	public void setLocation(String value) {
		location = value;
	}

	public EList getLLDatas() {
		return llDatas;
	}
}
