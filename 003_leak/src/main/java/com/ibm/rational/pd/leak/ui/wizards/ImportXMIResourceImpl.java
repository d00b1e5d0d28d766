package com.ibm.rational.pd.leak.ui.wizards;

import com.ibm.rational.pd.leak.models.leak.LeakPackage;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.eclipse.hyades.models.hierarchy.HierarchyPackage;
import org.eclipse.hyades.models.trace.TracePackage;

/**
 * An XMI resource for a file being imported. It registers the packages such files use (the
 * hierarchy, trace and leak models) before it is loaded, keeps the elements and attributes it
 * does not know instead of failing on them, and drops references to objects the file does not
 * have.
 */
class ImportXMIResourceImpl extends XMIResourceImpl {

	ImportXMIResourceImpl(URI uri) {
		super(uri);
		HierarchyPackage.eINSTANCE.getName();
		TracePackage.eINSTANCE.getName();
		LeakPackage.eINSTANCE.getName();
		getDefaultLoadOptions().put(XMLResource.OPTION_RECORD_UNKNOWN_FEATURE, Boolean.TRUE);
		getDefaultLoadOptions().put(XMLResource.OPTION_PROCESS_DANGLING_HREF, XMLResource.OPTION_PROCESS_DANGLING_HREF_DISCARD);
	}
}
