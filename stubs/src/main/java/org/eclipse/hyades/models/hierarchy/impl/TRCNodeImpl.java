// Stand-in for the TPTP class org.eclipse.hyades.models.hierarchy.impl.TRCNodeImpl: a plain holder
// of the values this project reads.
package org.eclipse.hyades.models.hierarchy.impl;

import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.hyades.models.hierarchy.TRCNode;

/**
 * Holds a host name and a port.
 */
public class TRCNodeImpl extends EObjectImpl implements TRCNode {
	protected static final String NAME_EDEFAULT = null;
	protected String name = NAME_EDEFAULT;

	protected static final int PORT_EDEFAULT = 0;
	protected int port = PORT_EDEFAULT;

	public TRCNodeImpl() {
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(String newName) {
		name = newName;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int newPort) {
		port = newPort;
	}
}
