// Stand-in for the TPTP class org.eclipse.hyades.models.hierarchy.impl.TRCAgentProxyImpl: a plain
// holder of the values this project reads.
package org.eclipse.hyades.models.hierarchy.impl;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.hyades.models.hierarchy.TRCAgent;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.hierarchy.TRCProcessProxy;

/**
 * Holds name, type, agent, process proxy and a modifiable list of configurations.
 */
public class TRCAgentProxyImpl extends EObjectImpl implements TRCAgentProxy {
	protected static final String NAME_EDEFAULT = null;
	protected String name = NAME_EDEFAULT;

	protected static final String TYPE_EDEFAULT = null;
	protected String type = TYPE_EDEFAULT;

	protected TRCAgent agent = null;

	protected TRCProcessProxy processProxy = null;

	protected EList configurations = null;

	public TRCAgentProxyImpl() {
		super();
	}

	public TRCAgent getAgent() {
		return agent;
	}

	public void setAgent(TRCAgent newAgent) {
		agent = newAgent;
	}

	public EList getConfigurations() {
		if (configurations == null) {
			configurations = new BasicEList();
		}
		return configurations;
	}

	public String getName() {
		return name;
	}

	public void setName(String newName) {
		name = newName;
	}

	public TRCProcessProxy getProcessProxy() {
		return processProxy;
	}

	public void setProcessProxy(TRCProcessProxy newProcessProxy) {
		processProxy = newProcessProxy;
	}

	public String getType() {
		return type;
	}

	public void setType(String newType) {
		type = newType;
	}
}
