// Stand-in for the TPTP class org.eclipse.hyades.models.hierarchy.TRCAgentProxy: only the members
// this project calls.
package org.eclipse.hyades.models.hierarchy;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * An agent as seen from the workbench: name, type ("Profiler", ...), runtime id, configurations,
 * process proxy, and the state of the live agent: active (it runs), attached (the workbench is
 * connected to it) and monitored (its data is being collected).
 */
public interface TRCAgentProxy extends EObject {
	TRCAgent getAgent();

	/**
	 * @return list of TRCConfiguration
	 */
	EList getConfigurations();

	String getName();

	TRCProcessProxy getProcessProxy();

	/**
	 * The process proxy contains its agent proxies: this also adds the agent proxy to its list.
	 */
	void setProcessProxy(TRCProcessProxy value);

	String getType();

	TRCCollectionMode getCollectionMode();

	/**
	 * Also sets the agent's proxy.
	 */
	void setAgent(TRCAgent value);

	void setName(String value);

	void setType(String value);

	void setCollectionMode(TRCCollectionMode value);

	String getRuntimeId();

	void setRuntimeId(String value);

	boolean isActive();

	void setActive(boolean value);

	boolean isAttached();

	void setAttached(boolean value);

	boolean isMonitored();

	void setMonitored(boolean value);

	double getStartTime();

	void setStartTime(double value);

	double getStopTime();

	void setStopTime(double value);
}
