// Stand-in for the TPTP class org.eclipse.hyades.models.hierarchy.TRCMonitor: only the members this
// project calls.
package org.eclipse.hyades.models.hierarchy;

import org.eclipse.emf.ecore.EObject;

/**
 * The top of the workbench's profiling tree. The views only test for the type.
 */
public interface TRCMonitor extends EObject {
}
