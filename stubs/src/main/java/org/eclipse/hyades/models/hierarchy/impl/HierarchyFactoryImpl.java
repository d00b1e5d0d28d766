// Stand-in for the TPTP class org.eclipse.hyades.models.hierarchy.impl.HierarchyFactoryImpl: creates
// the stand-in hierarchy objects.
package org.eclipse.hyades.models.hierarchy.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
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
 * Creates the hierarchy objects, and reads and writes collection modes as their number.
 */
public class HierarchyFactoryImpl extends EFactoryImpl implements HierarchyFactory {
	/**
	 * Returns the factory of the registered package, or a new one before the package exists.
	 */
	public static HierarchyFactory init() {
		EPackage registered = EPackage.Registry.INSTANCE.getEPackage(HierarchyPackage.eNS_URI);
		if (registered != null && registered.getEFactoryInstance() instanceof HierarchyFactory)
			return (HierarchyFactory) registered.getEFactoryInstance();
		return new HierarchyFactoryImpl();
	}

	public HierarchyFactoryImpl() {
		super();
	}

	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
		case HierarchyPackage.TRC_AGENT:
			return createTRCAgent();
		case HierarchyPackage.TRC_AGENT_PROXY:
			return createTRCAgentProxy();
		case HierarchyPackage.TRC_PROCESS_PROXY:
			return createTRCProcessProxy();
		case HierarchyPackage.TRC_NODE:
			return createTRCNode();
		case HierarchyPackage.TRC_CONFIGURATION:
			return createTRCConfiguration();
		case HierarchyPackage.TRC_OPTION:
			return createTRCOption();
		case HierarchyPackage.TRC_MONITOR:
			return createTRCMonitor();
		// Only the seven classes this stub builds are created. Other classes of the TPTP hierarchy
		// package, which defines more, reach this default and throw here instead of being created.
		default:
			throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * A collection mode is read from its number; an empty string gives null.
	 */
	public Object createFromString(EDataType eDataType, String initialValue) {
		switch (eDataType.getClassifierID()) {
		case HierarchyPackage.TRC_COLLECTION_MODE:
			if (initialValue == null || initialValue.length() == 0)
				return null;
			return TRCCollectionMode.get(Integer.parseInt(initialValue.trim()));
		default:
			throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	public String convertToString(EDataType eDataType, Object instanceValue) {
		switch (eDataType.getClassifierID()) {
		case HierarchyPackage.TRC_COLLECTION_MODE:
			return instanceValue == null ? null : Integer.toString(((TRCCollectionMode) instanceValue).getValue());
		default:
			throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	public TRCAgent createTRCAgent() {
		return new TRCAgentImpl();
	}

	public TRCAgentProxy createTRCAgentProxy() {
		return new TRCAgentProxyImpl();
	}

	public TRCProcessProxy createTRCProcessProxy() {
		return new TRCProcessProxyImpl();
	}

	public TRCNode createTRCNode() {
		return new TRCNodeImpl();
	}

	public TRCConfiguration createTRCConfiguration() {
		return new TRCConfigurationImpl();
	}

	public TRCOption createTRCOption() {
		return new TRCOptionImpl();
	}

	public TRCMonitor createTRCMonitor() {
		return new TRCMonitorImpl();
	}

	public HierarchyPackage getHierarchyPackage() {
		return (HierarchyPackage) getEPackage();
	}
}
