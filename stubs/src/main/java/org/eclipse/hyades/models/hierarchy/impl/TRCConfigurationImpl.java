// Stand-in for the TPTP class org.eclipse.hyades.models.hierarchy.impl.TRCConfigurationImpl: a
// plain holder of the values this project reads.
package org.eclipse.hyades.models.hierarchy.impl;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.hyades.models.hierarchy.TRCConfiguration;

/**
 * Holds a modifiable list of options.
 */
public class TRCConfigurationImpl extends EObjectImpl implements TRCConfiguration {
	protected EList options = null;

	public TRCConfigurationImpl() {
		super();
	}

	public EList getOptions() {
		if (options == null) {
			options = new BasicEList();
		}
		return options;
	}
}
