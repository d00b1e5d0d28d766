// Stand-in for the TPTP class org.eclipse.hyades.models.hierarchy.impl.TRCOptionImpl: a plain
// holder of the values this project reads.
package org.eclipse.hyades.models.hierarchy.impl;

import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.hyades.models.hierarchy.TRCOption;

/**
 * Holds a key and a value.
 */
public class TRCOptionImpl extends EObjectImpl implements TRCOption {
	protected static final String KEY_EDEFAULT = null;
	protected String key = KEY_EDEFAULT;

	protected static final String VALUE_EDEFAULT = null;
	protected String value = VALUE_EDEFAULT;

	public TRCOptionImpl() {
		super();
	}

	public String getKey() {
		return key;
	}

	public void setKey(String newKey) {
		key = newKey;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String newValue) {
		value = newValue;
	}
}
