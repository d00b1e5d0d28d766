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
 * The hierarchy model: process proxies holding agent proxies, each with its agent, which contains
 * the agent's process. Features are numbered per class from 0, inherited ones first.
 */
public interface HierarchyPackage extends EPackage {
	String eNAME = "hierarchy";

	String eNS_URI = "http:///org/eclipse/hyades/models/hierarchy.standin";

	String eNS_PREFIX = "hierarchy";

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

	int TRC_AGENT_FEATURE_COUNT = 2;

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

	int TRC_AGENT_PROXY_FEATURE_COUNT = 6;

	int TRC_PROCESS_PROXY = 3;

	int TRC_PROCESS_PROXY__NODE = 0;

	int TRC_PROCESS_PROXY__AGENT_PROXIES = 1;

	int TRC_PROCESS_PROXY_FEATURE_COUNT = 2;

	int TRC_NODE = 4;

	int TRC_NODE__NAME = 0;

	int TRC_NODE__PORT = 1;

	int TRC_NODE_FEATURE_COUNT = 2;

	int TRC_CONFIGURATION = 5;

	int TRC_CONFIGURATION__OPTIONS = 0;

	int TRC_CONFIGURATION_FEATURE_COUNT = 1;

	int TRC_OPTION = 6;

	int TRC_OPTION__KEY = 0;

	int TRC_OPTION__VALUE = 1;

	int TRC_OPTION_FEATURE_COUNT = 2;

	/**
	 * Data type of TRCCollectionMode values, saved as their number.
	 */
	int TRC_COLLECTION_MODE = 7;

	EClass getAbstractTRCProcess();

	EAttribute getAbstractTRCProcess_Pid();

	EReference getAbstractTRCProcess_Agent();

	EClass getTRCAgent();

	EReference getTRCAgent_AgentProxy();

	EReference getTRCAgent_Process();

	EClass getTRCAgentProxy();

	EAttribute getTRCAgentProxy_Name();

	EAttribute getTRCAgentProxy_Type();

	EAttribute getTRCAgentProxy_CollectionMode();

	EReference getTRCAgentProxy_Agent();

	EReference getTRCAgentProxy_ProcessProxy();

	EReference getTRCAgentProxy_Configurations();

	EClass getTRCProcessProxy();

	EReference getTRCProcessProxy_Node();

	EReference getTRCProcessProxy_AgentProxies();

	EClass getTRCNode();

	EAttribute getTRCNode_Name();

	EAttribute getTRCNode_Port();

	EClass getTRCConfiguration();

	EReference getTRCConfiguration_Options();

	EClass getTRCOption();

	EAttribute getTRCOption_Key();

	EAttribute getTRCOption_Value();

	EDataType getTRCCollectionMode();

	HierarchyFactory getHierarchyFactory();
}
