// Stand-in for the TPTP class org.eclipse.hyades.loaders.util.HierarchyContext: only the members
// this project calls.
package org.eclipse.hyades.loaders.util;

import org.eclipse.hyades.models.hierarchy.TRCCollectionMode;

/**
 * Loading state shared by a loader; here only the collection mode.
 */
public class HierarchyContext {
	private TRCCollectionMode collectionMode = null;

	public TRCCollectionMode getCollectionMode() {
		return collectionMode;
	}

	public void setCollectionMode(TRCCollectionMode collectionMode) {
		this.collectionMode = collectionMode;
	}
}
