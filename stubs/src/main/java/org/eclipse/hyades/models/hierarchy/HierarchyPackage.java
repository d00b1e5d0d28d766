// Stand-in for the TPTP class org.eclipse.hyades.models.hierarchy.HierarchyPackage: only the
// members this project calls, with a namespace URI of its own, so files saved with it load only
// with it.
package org.eclipse.hyades.models.hierarchy;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.hyades.models.hierarchy.impl.HierarchyPackageImpl;

/**
 * The hierarchy model: monitors containing nodes, nodes containing process proxies, process proxies
 * holding agent proxies, each with its agent, which contains the agent's process. Nodes and
 * process proxies may be kept in resources of their own. Features are numbered per class from 0,
 * inherited ones first.
 */
public interface HierarchyPackage extends EPackage {
	String eNAME = "hierarchy";

	String eNS_URI = "http:///org/eclipse/hyades/models/hierarchy.standin";

	String eNS_PREFIX = "Hierarchy";

	HierarchyPackage eINSTANCE = HierarchyPackageImpl.init();

	int ABSTRACT_TRC_PROCESS = 0;

	int ABSTRACT_TRC_PROCESS__PID = 0;

	/**
	 * The container: the agent whose process this is.
	 */
	int ABSTRACT_TRC_PROCESS__AGENT = 1;

	int ABSTRACT_TRC_PROCESS_FEATURE_COUNT = 2;

	int TRC_AGENT = 1;

	int TRC_AGENT__AGENT_PROXY = 0;

	int TRC_AGENT__PROCESS = 1;

	int TRC_AGENT__NAME = 2;

	int TRC_AGENT__TYPE = 3;

	int TRC_AGENT__RUNTIME_ID = 4;

	int TRC_AGENT__COLLECTION_MODE = 5;

	int TRC_AGENT__START_TIME = 6;

	int TRC_AGENT__STOP_TIME = 7;

	int TRC_AGENT_FEATURE_COUNT = 8;

	int TRC_AGENT_PROXY = 2;

	int TRC_AGENT_PROXY__NAME = 0;

	int TRC_AGENT_PROXY__TYPE = 1;

	int TRC_AGENT_PROXY__COLLECTION_MODE = 2;

	int TRC_AGENT_PROXY__AGENT = 3;

	/**
	 * The container: the process proxy listing this agent proxy.
	 */
	int TRC_AGENT_PROXY__PROCESS_PROXY = 4;

	int TRC_AGENT_PROXY__CONFIGURATIONS = 5;

	int TRC_AGENT_PROXY__RUNTIME_ID = 6;

	int TRC_AGENT_PROXY__ACTIVE = 7;

	int TRC_AGENT_PROXY__ATTACHED = 8;

	int TRC_AGENT_PROXY__MONITORED = 9;

	int TRC_AGENT_PROXY__START_TIME = 10;

	int TRC_AGENT_PROXY__STOP_TIME = 11;

	int TRC_AGENT_PROXY_FEATURE_COUNT = 12;

	int TRC_PROCESS_PROXY = 3;

	/**
	 * The container: the node listing this process proxy.
	 */
	int TRC_PROCESS_PROXY__NODE = 0;

	int TRC_PROCESS_PROXY__AGENT_PROXIES = 1;

	int TRC_PROCESS_PROXY__NAME = 2;

	int TRC_PROCESS_PROXY__PID = 3;

	int TRC_PROCESS_PROXY__RUNTIME_ID = 4;

	int TRC_PROCESS_PROXY_FEATURE_COUNT = 5;

	int TRC_NODE = 4;

	int TRC_NODE__NAME = 0;

	int TRC_NODE__PORT = 1;

	int TRC_NODE__IP_ADDRESS = 2;

	int TRC_NODE__RUNTIME_ID = 3;

	/**
	 * The container: the monitor listing this node.
	 */
	int TRC_NODE__MONITOR = 4;

	int TRC_NODE__PROCESS_PROXIES = 5;

	int TRC_NODE_FEATURE_COUNT = 6;

	int TRC_CONFIGURATION = 5;

	int TRC_CONFIGURATION__OPTIONS = 0;

	int TRC_CONFIGURATION__NAME = 1;

	int TRC_CONFIGURATION__ACTIVE = 2;

	int TRC_CONFIGURATION_FEATURE_COUNT = 3;

	int TRC_OPTION = 6;

	int TRC_OPTION__KEY = 0;

	int TRC_OPTION__VALUE = 1;

	/**
	 * The container: the configuration listing this option.
	 */
	int TRC_OPTION__CONFIGURATION = 2;

	int TRC_OPTION_FEATURE_COUNT = 3;

	/**
	 * Data type of TRCCollectionMode values, saved as their number.
	 */
	int TRC_COLLECTION_MODE = 7;

	int TRC_MONITOR = 8;

	int TRC_MONITOR__NAME = 0;

	int TRC_MONITOR__NODES = 1;

	int TRC_MONITOR_FEATURE_COUNT = 2;

	EClass getAbstractTRCProcess();

	EAttribute getAbstractTRCProcess_Pid();

	EReference getAbstractTRCProcess_Agent();

	EClass getTRCAgent();

	EReference getTRCAgent_AgentProxy();

	EReference getTRCAgent_Process();

	EAttribute getTRCAgent_Name();

	EAttribute getTRCAgent_Type();

	EAttribute getTRCAgent_RuntimeId();

	EAttribute getTRCAgent_CollectionMode();

	EAttribute getTRCAgent_StartTime();

	EAttribute getTRCAgent_StopTime();

	EClass getTRCAgentProxy();

	EAttribute getTRCAgentProxy_Name();

	EAttribute getTRCAgentProxy_Type();

	EAttribute getTRCAgentProxy_CollectionMode();

	EReference getTRCAgentProxy_Agent();

	EReference getTRCAgentProxy_ProcessProxy();

	EReference getTRCAgentProxy_Configurations();

	EAttribute getTRCAgentProxy_RuntimeId();

	EAttribute getTRCAgentProxy_Active();

	EAttribute getTRCAgentProxy_Attached();

	EAttribute getTRCAgentProxy_Monitored();

	EAttribute getTRCAgentProxy_StartTime();

	EAttribute getTRCAgentProxy_StopTime();

	EClass getTRCProcessProxy();

	EReference getTRCProcessProxy_Node();

	EReference getTRCProcessProxy_AgentProxies();

	EAttribute getTRCProcessProxy_Name();

	EAttribute getTRCProcessProxy_Pid();

	EAttribute getTRCProcessProxy_RuntimeId();

	EClass getTRCNode();

	EAttribute getTRCNode_Name();

	EAttribute getTRCNode_Port();

	EAttribute getTRCNode_IpAddress();

	EAttribute getTRCNode_RuntimeId();

	EReference getTRCNode_Monitor();

	EReference getTRCNode_ProcessProxies();

	EClass getTRCConfiguration();

	EReference getTRCConfiguration_Options();

	EAttribute getTRCConfiguration_Name();

	EAttribute getTRCConfiguration_Active();

	EClass getTRCOption();

	EAttribute getTRCOption_Key();

	EAttribute getTRCOption_Value();

	EReference getTRCOption_Configuration();

	EClass getTRCMonitor();

	EAttribute getTRCMonitor_Name();

	EReference getTRCMonitor_Nodes();

	EDataType getTRCCollectionMode();

	HierarchyFactory getHierarchyFactory();
}
