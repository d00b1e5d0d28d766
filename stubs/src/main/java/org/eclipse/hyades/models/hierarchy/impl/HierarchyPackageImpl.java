// Stand-in for the TPTP class org.eclipse.hyades.models.hierarchy.impl.HierarchyPackageImpl: builds
// the stand-in hierarchy model at run time and registers it under its namespace URI.
package org.eclipse.hyades.models.hierarchy.impl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;
import org.eclipse.hyades.models.hierarchy.AbstractTRCProcess;
import org.eclipse.hyades.models.hierarchy.HierarchyFactory;
import org.eclipse.hyades.models.hierarchy.HierarchyPackage;
import org.eclipse.hyades.models.hierarchy.TRCAgent;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.hierarchy.TRCCollectionMode;
import org.eclipse.hyades.models.hierarchy.TRCConfiguration;
import org.eclipse.hyades.models.hierarchy.TRCMonitor;
import org.eclipse.hyades.models.hierarchy.TRCNode;
import org.eclipse.hyades.models.hierarchy.TRCOption;
import org.eclipse.hyades.models.hierarchy.TRCProcessProxy;

/**
 * The hierarchy EPackage. Features are created in the order of their ids in HierarchyPackage.
 * Container references (a process's agent, an agent proxy's process proxy, a process proxy's node,
 * a node's monitor, an option's configuration) are transient: the containment saves them. The
 * containments of nodes and process proxies resolve proxies, so those can be kept in resources of
 * their own and stay contained.
 */
public class HierarchyPackageImpl extends EPackageImpl implements HierarchyPackage {
	private EClass abstractTRCProcessEClass = null;

	private EClass trcAgentEClass = null;

	private EClass trcAgentProxyEClass = null;

	private EClass trcProcessProxyEClass = null;

	private EClass trcNodeEClass = null;

	private EClass trcConfigurationEClass = null;

	private EClass trcOptionEClass = null;

	private EDataType trcCollectionModeEDataType = null;

	private EClass trcMonitorEClass = null;

	private HierarchyPackageImpl() {
		super(eNS_URI, HierarchyFactory.eINSTANCE);
	}

	private static boolean isInited = false;

	/**
	 * Creates, registers and returns the package on first use; later calls return the registered
	 * one.
	 */
	public static HierarchyPackage init() {
		if (isInited)
			return (HierarchyPackage) EPackage.Registry.INSTANCE.getEPackage(HierarchyPackage.eNS_URI);

		HierarchyPackageImpl theHierarchyPackage = new HierarchyPackageImpl();
		isInited = true;

		theHierarchyPackage.createPackageContents();
		theHierarchyPackage.initializePackageContents();
		theHierarchyPackage.freeze();

		EPackage.Registry.INSTANCE.put(HierarchyPackage.eNS_URI, theHierarchyPackage);
		return theHierarchyPackage;
	}

	public EClass getAbstractTRCProcess() {
		return abstractTRCProcessEClass;
	}

	public EAttribute getAbstractTRCProcess_Pid() {
		return (EAttribute) abstractTRCProcessEClass.getEStructuralFeatures().get(0);
	}

	public EReference getAbstractTRCProcess_Agent() {
		return (EReference) abstractTRCProcessEClass.getEStructuralFeatures().get(1);
	}

	public EClass getTRCAgent() {
		return trcAgentEClass;
	}

	public EReference getTRCAgent_AgentProxy() {
		return (EReference) trcAgentEClass.getEStructuralFeatures().get(0);
	}

	public EReference getTRCAgent_Process() {
		return (EReference) trcAgentEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getTRCAgent_Name() {
		return (EAttribute) trcAgentEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getTRCAgent_Type() {
		return (EAttribute) trcAgentEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getTRCAgent_RuntimeId() {
		return (EAttribute) trcAgentEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getTRCAgent_CollectionMode() {
		return (EAttribute) trcAgentEClass.getEStructuralFeatures().get(5);
	}

	public EAttribute getTRCAgent_StartTime() {
		return (EAttribute) trcAgentEClass.getEStructuralFeatures().get(6);
	}

	public EAttribute getTRCAgent_StopTime() {
		return (EAttribute) trcAgentEClass.getEStructuralFeatures().get(7);
	}

	public EClass getTRCAgentProxy() {
		return trcAgentProxyEClass;
	}

	public EAttribute getTRCAgentProxy_Name() {
		return (EAttribute) trcAgentProxyEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getTRCAgentProxy_Type() {
		return (EAttribute) trcAgentProxyEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getTRCAgentProxy_CollectionMode() {
		return (EAttribute) trcAgentProxyEClass.getEStructuralFeatures().get(2);
	}

	public EReference getTRCAgentProxy_Agent() {
		return (EReference) trcAgentProxyEClass.getEStructuralFeatures().get(3);
	}

	public EReference getTRCAgentProxy_ProcessProxy() {
		return (EReference) trcAgentProxyEClass.getEStructuralFeatures().get(4);
	}

	public EReference getTRCAgentProxy_Configurations() {
		return (EReference) trcAgentProxyEClass.getEStructuralFeatures().get(5);
	}

	public EAttribute getTRCAgentProxy_RuntimeId() {
		return (EAttribute) trcAgentProxyEClass.getEStructuralFeatures().get(6);
	}

	public EAttribute getTRCAgentProxy_Active() {
		return (EAttribute) trcAgentProxyEClass.getEStructuralFeatures().get(7);
	}

	public EAttribute getTRCAgentProxy_Attached() {
		return (EAttribute) trcAgentProxyEClass.getEStructuralFeatures().get(8);
	}

	public EAttribute getTRCAgentProxy_Monitored() {
		return (EAttribute) trcAgentProxyEClass.getEStructuralFeatures().get(9);
	}

	public EAttribute getTRCAgentProxy_StartTime() {
		return (EAttribute) trcAgentProxyEClass.getEStructuralFeatures().get(10);
	}

	public EAttribute getTRCAgentProxy_StopTime() {
		return (EAttribute) trcAgentProxyEClass.getEStructuralFeatures().get(11);
	}

	public EClass getTRCProcessProxy() {
		return trcProcessProxyEClass;
	}

	public EReference getTRCProcessProxy_Node() {
		return (EReference) trcProcessProxyEClass.getEStructuralFeatures().get(0);
	}

	public EReference getTRCProcessProxy_AgentProxies() {
		return (EReference) trcProcessProxyEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getTRCProcessProxy_Name() {
		return (EAttribute) trcProcessProxyEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getTRCProcessProxy_Pid() {
		return (EAttribute) trcProcessProxyEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getTRCProcessProxy_RuntimeId() {
		return (EAttribute) trcProcessProxyEClass.getEStructuralFeatures().get(4);
	}

	public EClass getTRCNode() {
		return trcNodeEClass;
	}

	public EAttribute getTRCNode_Name() {
		return (EAttribute) trcNodeEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getTRCNode_Port() {
		return (EAttribute) trcNodeEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getTRCNode_IpAddress() {
		return (EAttribute) trcNodeEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getTRCNode_RuntimeId() {
		return (EAttribute) trcNodeEClass.getEStructuralFeatures().get(3);
	}

	public EReference getTRCNode_Monitor() {
		return (EReference) trcNodeEClass.getEStructuralFeatures().get(4);
	}

	public EReference getTRCNode_ProcessProxies() {
		return (EReference) trcNodeEClass.getEStructuralFeatures().get(5);
	}

	public EClass getTRCConfiguration() {
		return trcConfigurationEClass;
	}

	public EReference getTRCConfiguration_Options() {
		return (EReference) trcConfigurationEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getTRCConfiguration_Name() {
		return (EAttribute) trcConfigurationEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getTRCConfiguration_Active() {
		return (EAttribute) trcConfigurationEClass.getEStructuralFeatures().get(2);
	}

	public EClass getTRCOption() {
		return trcOptionEClass;
	}

	public EAttribute getTRCOption_Key() {
		return (EAttribute) trcOptionEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getTRCOption_Value() {
		return (EAttribute) trcOptionEClass.getEStructuralFeatures().get(1);
	}

	public EReference getTRCOption_Configuration() {
		return (EReference) trcOptionEClass.getEStructuralFeatures().get(2);
	}

	public EClass getTRCMonitor() {
		return trcMonitorEClass;
	}

	public EAttribute getTRCMonitor_Name() {
		return (EAttribute) trcMonitorEClass.getEStructuralFeatures().get(0);
	}

	public EReference getTRCMonitor_Nodes() {
		return (EReference) trcMonitorEClass.getEStructuralFeatures().get(1);
	}

	public EDataType getTRCCollectionMode() {
		return trcCollectionModeEDataType;
	}

	public HierarchyFactory getHierarchyFactory() {
		return (HierarchyFactory) getEFactoryInstance();
	}

	private boolean isCreated = false;

	/**
	 * Creates the classes and their features, without names or types yet.
	 */
	public void createPackageContents() {
		if (isCreated)
			return;
		isCreated = true;

		// Only these nine classifiers and the features below are made, fewer than the TPTP
		// hierarchy package defines, so any other class or feature of that model has no
		// counterpart in this stub.
		abstractTRCProcessEClass = createEClass(ABSTRACT_TRC_PROCESS);
		createEAttribute(abstractTRCProcessEClass, ABSTRACT_TRC_PROCESS__PID);
		createEReference(abstractTRCProcessEClass, ABSTRACT_TRC_PROCESS__AGENT);

		trcAgentEClass = createEClass(TRC_AGENT);
		createEReference(trcAgentEClass, TRC_AGENT__AGENT_PROXY);
		createEReference(trcAgentEClass, TRC_AGENT__PROCESS);
		createEAttribute(trcAgentEClass, TRC_AGENT__NAME);
		createEAttribute(trcAgentEClass, TRC_AGENT__TYPE);
		createEAttribute(trcAgentEClass, TRC_AGENT__RUNTIME_ID);
		createEAttribute(trcAgentEClass, TRC_AGENT__COLLECTION_MODE);
		createEAttribute(trcAgentEClass, TRC_AGENT__START_TIME);
		createEAttribute(trcAgentEClass, TRC_AGENT__STOP_TIME);

		trcAgentProxyEClass = createEClass(TRC_AGENT_PROXY);
		createEAttribute(trcAgentProxyEClass, TRC_AGENT_PROXY__NAME);
		createEAttribute(trcAgentProxyEClass, TRC_AGENT_PROXY__TYPE);
		createEAttribute(trcAgentProxyEClass, TRC_AGENT_PROXY__COLLECTION_MODE);
		createEReference(trcAgentProxyEClass, TRC_AGENT_PROXY__AGENT);
		createEReference(trcAgentProxyEClass, TRC_AGENT_PROXY__PROCESS_PROXY);
		createEReference(trcAgentProxyEClass, TRC_AGENT_PROXY__CONFIGURATIONS);
		createEAttribute(trcAgentProxyEClass, TRC_AGENT_PROXY__RUNTIME_ID);
		createEAttribute(trcAgentProxyEClass, TRC_AGENT_PROXY__ACTIVE);
		createEAttribute(trcAgentProxyEClass, TRC_AGENT_PROXY__ATTACHED);
		createEAttribute(trcAgentProxyEClass, TRC_AGENT_PROXY__MONITORED);
		createEAttribute(trcAgentProxyEClass, TRC_AGENT_PROXY__START_TIME);
		createEAttribute(trcAgentProxyEClass, TRC_AGENT_PROXY__STOP_TIME);

		trcProcessProxyEClass = createEClass(TRC_PROCESS_PROXY);
		createEReference(trcProcessProxyEClass, TRC_PROCESS_PROXY__NODE);
		createEReference(trcProcessProxyEClass, TRC_PROCESS_PROXY__AGENT_PROXIES);
		createEAttribute(trcProcessProxyEClass, TRC_PROCESS_PROXY__NAME);
		createEAttribute(trcProcessProxyEClass, TRC_PROCESS_PROXY__PID);
		createEAttribute(trcProcessProxyEClass, TRC_PROCESS_PROXY__RUNTIME_ID);

		trcNodeEClass = createEClass(TRC_NODE);
		createEAttribute(trcNodeEClass, TRC_NODE__NAME);
		createEAttribute(trcNodeEClass, TRC_NODE__PORT);
		createEAttribute(trcNodeEClass, TRC_NODE__IP_ADDRESS);
		createEAttribute(trcNodeEClass, TRC_NODE__RUNTIME_ID);
		createEReference(trcNodeEClass, TRC_NODE__MONITOR);
		createEReference(trcNodeEClass, TRC_NODE__PROCESS_PROXIES);

		trcConfigurationEClass = createEClass(TRC_CONFIGURATION);
		createEReference(trcConfigurationEClass, TRC_CONFIGURATION__OPTIONS);
		createEAttribute(trcConfigurationEClass, TRC_CONFIGURATION__NAME);
		createEAttribute(trcConfigurationEClass, TRC_CONFIGURATION__ACTIVE);

		trcOptionEClass = createEClass(TRC_OPTION);
		createEAttribute(trcOptionEClass, TRC_OPTION__KEY);
		createEAttribute(trcOptionEClass, TRC_OPTION__VALUE);
		createEReference(trcOptionEClass, TRC_OPTION__CONFIGURATION);

		trcCollectionModeEDataType = createEDataType(TRC_COLLECTION_MODE);

		trcMonitorEClass = createEClass(TRC_MONITOR);
		createEAttribute(trcMonitorEClass, TRC_MONITOR__NAME);
		createEReference(trcMonitorEClass, TRC_MONITOR__NODES);
	}

	private boolean isInitialized = false;

	/**
	 * Names and types the classes and features, and links the opposite references.
	 */
	public void initializePackageContents() {
		if (isInitialized)
			return;
		isInitialized = true;

		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);

		initEClass(abstractTRCProcessEClass, AbstractTRCProcess.class, "AbstractTRCProcess", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getAbstractTRCProcess_Pid(), ecorePackage.getEInt(), "pid", null, 0, 1, AbstractTRCProcess.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getAbstractTRCProcess_Agent(), getTRCAgent(), getTRCAgent_Process(), "agent", null, 0, 1, AbstractTRCProcess.class, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(trcAgentEClass, TRCAgent.class, "TRCAgent", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getTRCAgent_AgentProxy(), getTRCAgentProxy(), getTRCAgentProxy_Agent(), "agentProxy", null, 0, 1, TRCAgent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTRCAgent_Process(), getAbstractTRCProcess(), getAbstractTRCProcess_Agent(), "process", null, 0, 1, TRCAgent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTRCAgent_Name(), ecorePackage.getEString(), "name", null, 0, 1, TRCAgent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTRCAgent_Type(), ecorePackage.getEString(), "type", null, 0, 1, TRCAgent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTRCAgent_RuntimeId(), ecorePackage.getEString(), "runtimeId", null, 0, 1, TRCAgent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTRCAgent_CollectionMode(), getTRCCollectionMode(), "collectionMode", null, 0, 1, TRCAgent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTRCAgent_StartTime(), ecorePackage.getEDouble(), "startTime", null, 0, 1, TRCAgent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTRCAgent_StopTime(), ecorePackage.getEDouble(), "stopTime", null, 0, 1, TRCAgent.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(trcAgentProxyEClass, TRCAgentProxy.class, "TRCAgentProxy", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getTRCAgentProxy_Name(), ecorePackage.getEString(), "name", null, 0, 1, TRCAgentProxy.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTRCAgentProxy_Type(), ecorePackage.getEString(), "type", null, 0, 1, TRCAgentProxy.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTRCAgentProxy_CollectionMode(), getTRCCollectionMode(), "collectionMode", null, 0, 1, TRCAgentProxy.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTRCAgentProxy_Agent(), getTRCAgent(), getTRCAgent_AgentProxy(), "agent", null, 0, 1, TRCAgentProxy.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTRCAgentProxy_ProcessProxy(), getTRCProcessProxy(), getTRCProcessProxy_AgentProxies(), "processProxy", null, 0, 1, TRCAgentProxy.class, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTRCAgentProxy_Configurations(), getTRCConfiguration(), null, "configurations", null, 0, -1, TRCAgentProxy.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTRCAgentProxy_RuntimeId(), ecorePackage.getEString(), "runtimeId", null, 0, 1, TRCAgentProxy.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTRCAgentProxy_Active(), ecorePackage.getEBoolean(), "active", null, 0, 1, TRCAgentProxy.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTRCAgentProxy_Attached(), ecorePackage.getEBoolean(), "attached", null, 0, 1, TRCAgentProxy.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTRCAgentProxy_Monitored(), ecorePackage.getEBoolean(), "monitored", null, 0, 1, TRCAgentProxy.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTRCAgentProxy_StartTime(), ecorePackage.getEDouble(), "startTime", null, 0, 1, TRCAgentProxy.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTRCAgentProxy_StopTime(), ecorePackage.getEDouble(), "stopTime", null, 0, 1, TRCAgentProxy.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(trcProcessProxyEClass, TRCProcessProxy.class, "TRCProcessProxy", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getTRCProcessProxy_Node(), getTRCNode(), getTRCNode_ProcessProxies(), "node", null, 0, 1, TRCProcessProxy.class, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTRCProcessProxy_AgentProxies(), getTRCAgentProxy(), getTRCAgentProxy_ProcessProxy(), "agentProxies", null, 0, -1, TRCProcessProxy.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTRCProcessProxy_Name(), ecorePackage.getEString(), "name", null, 0, 1, TRCProcessProxy.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTRCProcessProxy_Pid(), ecorePackage.getEInt(), "pid", null, 0, 1, TRCProcessProxy.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTRCProcessProxy_RuntimeId(), ecorePackage.getEString(), "runtimeId", null, 0, 1, TRCProcessProxy.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(trcNodeEClass, TRCNode.class, "TRCNode", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getTRCNode_Name(), ecorePackage.getEString(), "name", null, 0, 1, TRCNode.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTRCNode_Port(), ecorePackage.getEInt(), "port", null, 0, 1, TRCNode.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTRCNode_IpAddress(), ecorePackage.getEString(), "ipAddress", null, 0, 1, TRCNode.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTRCNode_RuntimeId(), ecorePackage.getEString(), "runtimeId", null, 0, 1, TRCNode.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTRCNode_Monitor(), getTRCMonitor(), getTRCMonitor_Nodes(), "monitor", null, 0, 1, TRCNode.class, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTRCNode_ProcessProxies(), getTRCProcessProxy(), getTRCProcessProxy_Node(), "processProxies", null, 0, -1, TRCNode.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(trcConfigurationEClass, TRCConfiguration.class, "TRCConfiguration", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getTRCConfiguration_Options(), getTRCOption(), getTRCOption_Configuration(), "options", null, 0, -1, TRCConfiguration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTRCConfiguration_Name(), ecorePackage.getEString(), "name", null, 0, 1, TRCConfiguration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTRCConfiguration_Active(), ecorePackage.getEBoolean(), "active", null, 0, 1, TRCConfiguration.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(trcOptionEClass, TRCOption.class, "TRCOption", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getTRCOption_Key(), ecorePackage.getEString(), "key", null, 0, 1, TRCOption.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTRCOption_Value(), ecorePackage.getEString(), "value", null, 0, 1, TRCOption.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTRCOption_Configuration(), getTRCConfiguration(), getTRCConfiguration_Options(), "configuration", null, 0, 1, TRCOption.class, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEDataType(trcCollectionModeEDataType, TRCCollectionMode.class, "TRCCollectionMode", IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(trcMonitorEClass, TRCMonitor.class, "TRCMonitor", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getTRCMonitor_Name(), ecorePackage.getEString(), "name", null, 0, 1, TRCMonitor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTRCMonitor_Nodes(), getTRCNode(), getTRCNode_Monitor(), "nodes", null, 0, -1, TRCMonitor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		createResource(eNS_URI);
	}
}
