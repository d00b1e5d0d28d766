package com.ibm.rational.pd.prof.loaders.traceext;

import com.ibm.rational.pd.prof.directedgraph.util.Log;
import com.ibm.rational.pd.prof.models.traceext.TraceExtPackage;

import java.io.File;
import java.util.Iterator;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.eclipse.hyades.models.hierarchy.HierarchyPackage;
import org.eclipse.hyades.models.hierarchy.TRCAgent;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.trace.TracePackage;

/**
 * Reads trace model files (XMI, usually .trcaxmi) outside a workbench: each resource gets a
 * resource set of its own that knows the hierarchy, trace and aggregated trace models and reads
 * every file as XMI.
 */
public class TraceLoaderUtils
{
    /**
     * @return the loaded resource, or null if the file cannot be read as a trace model
     */
    public static Resource Load(String fileName)
    {
        Resource resource = newResourceSet().createResource(fileURI(fileName));
        try
        {
            resource.load(null);
        }
        catch (Exception e)
        {
            // IOException, or a RuntimeException wrapping the parser's error
            Log.error("Cannot load the trace " + fileName + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
            return null;
        }
        return resource;
    }

    /**
     * @return a new, empty resource in a resource set of its own, for models built in memory (the
     *         aggregated call chains); it has a relative URI and is saved only if given a file URI
     */
    public static Resource New()
    {
        return newResourceSet().createResource(URI.createURI("callchains.trcaxmi")); //$NON-NLS-1$
    }

    /**
     * @return the first agent proxy in the resource, or the proxy of the first agent in it; null
     *         if there is neither
     */
    public static EObject getAgentProxy(Resource resource)
    {
        TRCAgent agent = null;
        for (Iterator it = resource.getAllContents(); it.hasNext();)
        {
            Object o = it.next();
            if (o instanceof TRCAgentProxy)
                return (EObject) o;
            if (agent == null && o instanceof TRCAgent)
                agent = (TRCAgent) o;
        }
        return agent != null ? agent.getAgentProxy() : null;
    }

    static URI fileURI(String fileName)
    {
        return URI.createFileURI(new File(fileName).getAbsolutePath());
    }

    private static ResourceSet newResourceSet()
    {
        ResourceSet set = new ResourceSetImpl();
        set.getPackageRegistry().put(HierarchyPackage.eNS_URI, HierarchyPackage.eINSTANCE);
        set.getPackageRegistry().put(TracePackage.eNS_URI, TracePackage.eINSTANCE);
        set.getPackageRegistry().put(TraceExtPackage.eNS_URI, TraceExtPackage.eINSTANCE);
        set.getResourceFactoryRegistry().getExtensionToFactoryMap().put(
                Resource.Factory.Registry.DEFAULT_EXTENSION, new XMIResourceFactoryImpl());
        return set;
    }
}
