/*
 * Walks the Hyades trace model from a selection (agent proxy, process proxy, navigator item or
 * heap dump) to its agent, process or heap dump. It also manages converted heap dumps. Work on the
 * conversion is handed to the leak UI plug-in: its methods are looked up by name and invoked by
 * reflection with the heap dump. loadHeap reads the converted ".hd" file through HeapDumpLoader
 * and caches the model in a static map keyed by the heap dump. getConvertedHeap reads that cache
 * and removeConvertedHeap clears an entry. Small string helpers split a class name into package
 * and leaf.
 */
package com.ibm.rational.pd.prof.directedgraph.util;

import com.ibm.rational.pd.prof.loaders.heap.HeapDumpLoader;
import com.ibm.rational.pd.prof.models.heap.ORGHeapDump;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.hyades.models.hierarchy.TRCAgent;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.hierarchy.TRCProcessProxy;
import org.eclipse.hyades.models.trace.TRCHeapDump;
import org.eclipse.hyades.models.trace.impl.TRCHeapDumpImpl;
import org.eclipse.hyades.models.trace.impl.TRCProcessImpl;
import org.eclipse.hyades.ui.extension.INavigatorItem;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class Trace
{
    /**
     * Gives null when the agent's process is not of the TRCProcessImpl class, so callers must
     * check the result.
     */
    public static TRCProcessImpl getProcess(TRCAgent agent)
    {
        if (agent.getProcess() instanceof TRCProcessImpl)
             return (TRCProcessImpl) agent.getProcess();
        else
             return null;
    }

    /**
     * An agent proxy gives its own agent. A process proxy gives the agent of its first agent proxy
     * that is non-null and already resolved. A heap dump, or a navigator item that wraps one,
     * gives the agent of the dump's process. Anything else, or a process proxy with no usable
     * agent proxy, gives null.
     */
    public static TRCAgent getAgent(Object o)
    {
        TRCAgent agent = null;
        EList list = null;
        
        if (o instanceof TRCAgentProxy)
	    {
					
	        return ((TRCAgentProxy) o).getAgent();
        }
						
        else if (o instanceof TRCProcessProxy)
				{
					list = ((TRCProcessProxy)o).getAgentProxies();
					TRCAgentProxy tmp;
					for (int i =0; i < list.size(); i++)
					{
						tmp = (TRCAgentProxy)list.get(i);
						
						// eIsProxy is true for an EMF proxy that has not been resolved yet; such
						// entries are skipped.
						if ((tmp != null) && (!tmp.eIsProxy()))
						{
							agent = tmp.getAgent();
							return agent;
						}
					}
				}
						
        if (o instanceof INavigatorItem)
				{
        	Object data = ((INavigatorItem)o).getData();
        	if (data instanceof TRCHeapDumpImpl)
						{
        		// The cast expects the dump's process to be a TRCProcessImpl; any other process
        		// class throws ClassCastException.
        		TRCProcessImpl proc = (TRCProcessImpl)((TRCHeapDumpImpl)data).getProcess();
							return proc.getAgent();
						}
				}
        
        if (o instanceof TRCHeapDump)
        {
        	 TRCProcessImpl proc = (TRCProcessImpl) ((TRCHeapDump) o).getProcess();
                return proc.getAgent();
        }
		
        return null;
    }
    
    /**
     * Follows the same resolution order as getAgent but returns the process. The proxy paths go
     * through getProcess(TRCAgent), so they give null when the process is not a TRCProcessImpl.
     */
    public static TRCProcessImpl getProcess(Object  o)
    {
        if (o instanceof TRCAgentProxy)
            return getProcess(((TRCAgentProxy)o).getAgent());
        else if (o instanceof TRCProcessProxy)
        {
            EList list = ((TRCProcessProxy)o).getAgentProxies();
            TRCAgentProxy tmp;
            for (int i =0; i < list.size(); i++)
            {
                tmp = (TRCAgentProxy)list.get(i);
                
                if ((tmp != null) && (!tmp.eIsProxy()))
                {
                    return getProcess(tmp.getAgent());
                }
            }
            
        }
        
        if (o instanceof INavigatorItem)
        {
            Object data = ((INavigatorItem)o).getData();
            if (data instanceof TRCHeapDumpImpl)
                return (TRCProcessImpl)(((TRCHeapDumpImpl)data).getProcess());
        }
        
        if (o instanceof TRCHeapDump)
        {
                return (TRCProcessImpl) ((TRCHeapDump) o).getProcess();
        }
        
        return null;
    }
    
    /**
     * Type 1 keys the graph on the agent found from a proxy. Type 2 keys it on a heap dump. Any
     * other type, or a type-1 object that is not a proxy, gives null.
     */
    public static EObject getGraphKey(int type, EObject obj)
    {
        Object data;
        TRCHeapDump hd = null;
        EList 		list;
        TRCProcessImpl proc;
        
        if (type == 1)
        {
        	if (obj instanceof TRCAgentProxy)
	        {
        		return  ((TRCAgentProxy) obj).getAgent();
	        }
        	
	        else if (obj instanceof TRCProcessProxy)
					{
						TRCAgentProxy proxy;
						
						list = ((TRCProcessProxy) obj).getAgentProxies();
						for (int i = 0; i < list.size(); i++)
						{
							proxy = (TRCAgentProxy)list.get(i);
							if (proxy != null && (!proxy.eIsProxy()))
							{
								return proxy.getAgent();
							}
						}
						return null;
					}
        }
        
        else if (type == 2)
        {
        	if (obj instanceof INavigatorItem)
	        {
        		data = ((INavigatorItem) obj).getData();
        		if (data instanceof TRCHeapDumpImpl)
        		{
        			hd = (TRCHeapDump)data;
        		}
	        }
        	else if (obj instanceof TRCHeapDump)
					{
        		hd = (TRCHeapDump)obj;
					}
        	else
        	{
        		// fall back to the most recent heap dump of the process
        		proc = getProcess(obj);
        		if (proc != null)
        		{
        			// An empty list leaves hd null. The last entry is at index size - 1, so with
        			// three dumps index 2 is taken.
        			if (proc.getHeapDumps().size() > 0)
        				hd = (TRCHeapDump) proc.getHeapDumps().get(proc.getHeapDumps().size() - 1);
        		}
        	}
        	return hd;
		  }
			
        return null;
    }
    
    /**
     * Holds the loaded ORGHeapDump models keyed by their TRCHeapDump. loadHeap fills it,
     * getConvertedHeap reads it and removeConvertedHeap removes entries. The map is static, so
     * every caller shares it.
     */
    static private HashMap heapDumpMap = new HashMap();
    
    /**
     * A dump whose model is already cached is never abbreviated. Otherwise it is abbreviated when
     * the plug-in's check returns a status other than OK, or when no converted file name can be
     * obtained. A null status skips the status test. A missing plug-in gives a null file name and
     * therefore true.
     */
    public static boolean isAbbreviated(TRCHeapDump hd)
    {
    	ORGHeapDump hdmp = getConvertedHeap(hd);
    	if (hdmp != null)
    		return false;
    	
    	Status status = checkHeapStatus(hd);
    	
    	if (status != null)
    	{
    		if (status.getSeverity() != Status.OK)
    			return true;
    	}
    	
    	String fileName = getConvertedHeapFileName(hd);
    	if (fileName == null)
    		return true;
    	else 
    		return false;
    }
    
    /**
     * Asks the leak UI plug-in for the converted file name of hd. Returns null when the plug-in is
     * not found, when the method is missing or returns something other than a String, or when an
     * exception was logged.
     */
    public static String getConvertedHeapFileName(TRCHeapDump hd)
    {
    	IPluginDescriptor desc = null;
    	String fileName = null;
    	
		desc = CompatibilityHelper.getPluginDescriptor("com.ibm.rational.pd.leak.ui");
		try 
		{
			if (desc != null)
			{
				Object of = desc.getPlugin();
				
				Object o = null;
				
				Object varargs[] = new Object[1];
	    		varargs[0] = hd;
			        
			    o = findAndInvoke(of, "getConvertedHeapFileName", varargs);
			    
			    if (o != null && (o instanceof String))
			    	fileName = (String)o;
			}
		}
		catch (Exception e) 
		{
			Log.error("Error when checking the heap dump : " + e.getMessage());
		}	
		
		return fileName;
    }
    
    /**
     * Tells the plug-in to drop its record of the converted file name for hd. Failures are only
     * logged and do not reach the caller.
     */
    public static void removedConvertedHeapFileName(TRCHeapDump hd)
    {
    	IPluginDescriptor desc = null;
    	
		desc = CompatibilityHelper.getPluginDescriptor("com.ibm.rational.pd.leak.ui");
		try 
		{
			if (desc != null)
			{
				Object of = desc.getPlugin();
				
				Object varargs[] = new Object[1];
	    		varargs[0] = hd;
			        
			    findAndInvoke(of, "removedConvertedHeapFileName", varargs);
			}
		}
		catch (Exception e) 
		{
			Log.error("Error removing the converted heap dump : " + e.getMessage());
		}	
		
		return;
    }
    
    /**
     * Returns the Status from the plug-in's checkExpandHeapDump. Returns null when there is no
     * plug-in, no such method or no Status result.
     */
    public static Status checkHeapStatus(TRCHeapDump hd)
    {
    	IPluginDescriptor desc = null;
    	Status status = null;
    	
		desc = CompatibilityHelper.getPluginDescriptor("com.ibm.rational.pd.leak.ui");
		try 
		{
			if (desc != null)
			{
				Object of = desc.getPlugin();
				
				Object o = null;
				
				Object varargs[] = new Object[1];
	    		varargs[0] = hd;
			        
			    o = findAndInvoke(of, "checkExpandHeapDump", varargs);
			    
			    if (o != null && (o instanceof Status))
			    	status = (Status)o;
			}
		}
		catch (Exception e) 
		{
			Log.error("Error when checking the heap dump : " + e.getMessage());
		}	
		
		return status;
    }
    
    /**
     * Returns true at once when no expansion is needed. Otherwise it invokes the plug-in's
     * expandHeapDump(hd, fileName). A missing plug-in or method also gives true, because
     * findAndInvoke returns null. false comes only from an exception that escapes this block, such
     * as the String cast on a non-String result.
     */
    public static boolean expandHeap(TRCHeapDump hd, String fileName)
    {
    	if (!isAbbreviated(hd))
    		return true;
    	
    	IPluginDescriptor desc = CompatibilityHelper.getPluginDescriptor("com.ibm.rational.pd.leak.ui");
    	
    	Object o = null;
		try
		{
			if (desc != null)
			{
				Object of = desc.getPlugin();
				
				Object varargs[] = new Object[2];
	    		varargs[0] = hd;
			    varargs[1] = fileName;
			    
			    o = (String) findAndInvoke(of, "expandHeapDump", varargs);	
			    return true;
			}
		}
    	catch (Exception e) 
    	{
    		Log.error("Error expanding the heap dump : " + e.getMessage());
    		return false;
    	}
		
		return true;
    }
    
    /**
     * File.delete reports failure by returning false rather than by throwing, so a missing file is
     * simply ignored here.
     */
    private static void deleteFile(String fileName)
    {
    	File file = new File(fileName);
    	if (file != null)
    		file.delete();
    }
    
    /**
     * Returns the cached model if there is one. Otherwise it loads the file name the plug-in
     * reports with ".hd" appended, so a reported name "heap" is loaded from "heap.hd". A null file
     * name gives null and skips all the steps below.
     */
    public static ORGHeapDump loadHeap(TRCHeapDump hd, IProgressMonitor monitor)
    {
    	ORGHeapDump hdmp = getConvertedHeap(hd);
    	if (hdmp != null)
    		return hdmp;
    	
    	String fileName = getConvertedHeapFileName(hd);
    	if (fileName != null)
    	{
    		String targetFile = fileName + ".hd";
    		
    		Log.start("Loading heap");
            hdmp = HeapDumpLoader.loadHeap(targetFile, monitor);
            Log.finish("Loading heap");
            
            // A cancelled load is discarded and not cached. A failed load returns null from
            // HeapDumpLoader and that null is cached, which getConvertedHeap also treats as "not
            // loaded".
            if (monitor != null && monitor.isCanceled())
            {
                hdmp = null;
            }
            else
            {
                heapDumpMap.put(hd, hdmp);
            }
            
            // Removing the retrieved temporary files.
            if (System.getProperty("RADLEAKNOCLEAN") == null)
            {
    	        deleteFile(fileName);
    	        deleteFile(targetFile);
            }
            
            // Runs whether the load succeeded, failed or was cancelled.
            removedConvertedHeapFileName(hd);
    	}
    	
        return hdmp;
    }
    
    /**
     * Null when the dump was never loaded, was removed, or its load was cancelled or failed.
     */
    public static ORGHeapDump getConvertedHeap(TRCHeapDump hd)
    {
    	return (ORGHeapDump)heapDumpMap.get(hd);
    }
    
    public static void removeConvertedHeap(TRCHeapDump hd)
    {
	// Do Disposal of the Actual hp dump.
	ORGHeapDump hdmp = getConvertedHeap(hd);
    	// A dump with no cached model skips dispose but still has its map entry and the plug-in's
    	// file-name record removed.
    	if (hdmp != null)
    		hdmp.dispose();
	heapDumpMap.remove(hd);
	removedConvertedHeapFileName(hd);
    }
    
    public static Object findAndInvoke(Object o,
            String meth,
            Object[] args)
    {
	
	// Only methods declared on the object's own class are searched; inherited methods are not
	// found. The first method whose name matches exactly is invoked, in the order reflection lists
	// them, without looking at parameter types.
	Method[] ms = o.getClass().getDeclaredMethods();
	
	for (int i = 0; i < ms.length; i++)
	{
	    if (ms[i].getName().compareTo(meth) == 0)
	    {
		try
		{
		    // IllegalAccessException (for example on a private method) and
		    // InvocationTargetException are logged and the search goes on. No match, or only
		    // failing matches, gives null. Other reflection errors, such as
		    // IllegalArgumentException for a wrong argument count, reach the caller.
		    return ms[i].invoke(o, args);
		} catch (IllegalAccessException e)
		{
		    Log.warn("RGViewer:invoke " + meth + " "
			    + e.toString());
		} catch (InvocationTargetException e)
		{
		    Log.warn("RGViewer:invoke " + meth + " "
			    + e.toString());
		}
	    }
	}
	
	return null;
    }
     
    public static int getLogFlags()
    {
        int logFlags = 0;
        // The comparison ignores case. "verbose" gives Log.LOG_VERBOSE. Any other value, including
        // "none" and the "default" used when the property is unset, gives 0.
        String logKey = System.getProperty("PD_PROF_LOG", "default");
        
        if (logKey.compareToIgnoreCase("verbose") == 0)
            logFlags = Log.LOG_VERBOSE;
        else if (logKey.compareToIgnoreCase("none") == 0)
            logFlags = 0;
        else
            logFlags = 0; 
        return logFlags;
    }
    
    private static int getLastIndexOfSeparator(String s)
    {
	// The last '/' is used if there is one; only a name with no slash falls back to the last '.'.
	// Neither gives -1.
	int last = s.lastIndexOf('/');
	if (last == -1)
	    last = s.lastIndexOf('.');
	return last;
    }

    public static String getPackage(String fn)
    {
	// "java/util/HashMap" and "java.util.HashMap" both give "java.util"; "int" gives "".
	int last = getLastIndexOfSeparator(fn);
	if (last == -1)
	    return "";

	String pkg = fn.substring(0, last);
	return pkg.replace('/', '.');
    }

    public static String getLeafName(String fn)
    {
	// "java/util/HashMap" gives "HashMap"; a name with no separator is returned unchanged.
	int last = getLastIndexOfSeparator(fn);
	if (last == -1)
	    return fn;

	return fn.substring(last + 1);
    }

    /**
     * Takes the place of the plug-in descriptor of the removed compatibility API: gives the plug-in
     * object the methods above are invoked on.
     */
    interface IPluginDescriptor
    {
        Object getPlugin();
    }

    /**
     * Takes the place of the removed compatibility API's descriptor lookup. The plug-in's class,
     * the leak UI plug-in class com.ibm.rational.pd.leak.ui.LeakbotUIPlugin, is loaded through the
     * bundle of that id when a platform runs, from the class path otherwise. The plug-in is what
     * the class's public static getDefault() returns; no class, no getDefault, or null returned
     * gives null.
     */
    static class CompatibilityHelper
    {
        static IPluginDescriptor getPluginDescriptor(String id)
        {
            try
            {
                String name = "com.ibm.rational.pd.leak.ui.LeakbotUIPlugin";
                // Platform is touched only inside a framework: outside, its package's classes come
                // from two differently signed jars and loading it would break the others
                Bundle bundle = FrameworkUtil.getBundle(Trace.class) != null ? Platform.getBundle(id) : null;
                Class pluginClass = bundle != null ? bundle.loadClass(name) : Class.forName(name);
                final Object plugin = pluginClass.getMethod("getDefault").invoke(null);
                if (plugin == null)
                    return null;
                // The descriptor holds the plug-in instance found by this call. Every call to
                // getPluginDescriptor does a new lookup.
                return new IPluginDescriptor()
                {
                    public Object getPlugin()
                    {
                        return plugin;
                    }
                };
            }
            catch (Exception | LinkageError e)
            {
                // Catching LinkageError as well covers NoClassDefFoundError and
                // ExceptionInInitializerError thrown while the plug-in class is loaded or
                // initialised.
                return null;
            }
        }
    }

}
