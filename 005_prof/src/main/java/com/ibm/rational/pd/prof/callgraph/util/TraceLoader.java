package com.ibm.rational.pd.prof.callgraph.util;

import com.ibm.rational.pd.prof.directedgraph.util.Log;
import com.ibm.rational.pd.prof.loaders.traceext.TraceLoaderUtils;

import java.io.File;
import java.io.IOException;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * Reads and writes trace model files (XMI) for the command-line tools.
 */
public class TraceLoader
{
    /**
     * @param create for a file that does not exist: true gives a new, empty resource for it (not
     *            loaded), false gives null
     * @return the loaded resource; null if the file cannot be read
     */
    public static Resource Load(String fileName, boolean create)
    {
        if (new File(fileName).exists())
            return TraceLoaderUtils.Load(fileName);
        if (!create)
            return null;
        Resource resource = TraceLoaderUtils.New();
        resource.setURI(URI.createFileURI(new File(fileName).getAbsolutePath()));
        return resource;
    }

    /**
     * Writes the resource to the file as XMI; a null resource writes nothing, a failure is logged.
     */
    public static void Save(Resource resource, String fileName)
    {
        if (resource == null)
            return;
        resource.setURI(URI.createFileURI(new File(fileName).getAbsolutePath()));
        try
        {
            resource.save(null);
        }
        catch (IOException e)
        {
            Log.error("Cannot save the trace " + fileName + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
}
