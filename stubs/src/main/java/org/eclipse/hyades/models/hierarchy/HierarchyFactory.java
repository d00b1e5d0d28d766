// Stand-in for the TPTP class org.eclipse.hyades.models.hierarchy.HierarchyFactory: only the
// members this project calls.
package org.eclipse.hyades.models.hierarchy;

import org.eclipse.emf.ecore.EFactory;
import org.eclipse.hyades.models.hierarchy.impl.HierarchyFactoryImpl;

/**
 * Creates the objects of the hierarchy model.
 */
public interface HierarchyFactory extends EFactory {
	HierarchyFactory eINSTANCE = HierarchyFactoryImpl.init();

	TRCAgent createTRCAgent();

	TRCAgentProxy createTRCAgentProxy();

	TRCProcessProxy createTRCProcessProxy();

	TRCNode createTRCNode();

	TRCConfiguration createTRCConfiguration();

	TRCOption createTRCOption();

	TRCMonitor createTRCMonitor();

	HierarchyPackage getHierarchyPackage();
}
