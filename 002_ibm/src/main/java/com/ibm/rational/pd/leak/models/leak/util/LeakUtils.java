package com.ibm.rational.pd.leak.models.leak.util;

import com.ibm.rational.pd.leak.models.leak.LeakHeapDump;

import java.util.Iterator;

import org.eclipse.hyades.models.hierarchy.TRCAgent;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.trace.TRCHeapDump;
import org.eclipse.hyades.models.trace.TRCProcess;

/**
 * A static class for relating leakhound agents and dumps.
 */
public class LeakUtils {

	/**
	 * Pass in a leak agent and a name of the heapdump and returns the Java
	 * profiling agent whose process has a heapdump of that name.
	 */
	public static TRCAgent getTraceAgentFromLeakAgent(TRCAgent agent, String heapDumpName){
		TRCProcess trcProcess = null;
		Iterator iter = agent.getAgentProxy().getProcessProxy().getAgentProxies().iterator();
		while (iter.hasNext()){
			TRCAgentProxy trcProxy = (TRCAgentProxy)iter.next();
			// Names must match exactly, case included; the first such agent whose process holds a
			// dump with this name wins.
			if ("Java Profiling Agent".compareTo(trcProxy.getName()) == 0){
				trcProcess = (TRCProcess)trcProxy.getAgent().getProcess();
				Iterator it = trcProcess.getHeapDumps().iterator();
				while(it.hasNext()){
					TRCHeapDump dump = (TRCHeapDump)it.next();
					if (heapDumpName.compareTo(dump.getName()) == 0){
						return trcProxy.getAgent();
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * For a given leak heapdump, return the matching Trace heapdump
	 * based on the id.
	 */
	public static TRCHeapDump getTraceHeapDumpFromLeakHeapDump(LeakHeapDump hd){
		String heapDumpName = hd.getName();
		TRCAgent tAgent = getTraceAgentFromLeakAgent(hd.getRun().getProcess().getAgent(), heapDumpName);
		if (tAgent == null){
			return null;
		}
		TRCProcess process = (TRCProcess)tAgent.getProcess();
		Iterator iter = process.getHeapDumps().iterator();
		while(iter.hasNext()){
			TRCHeapDump dump = (TRCHeapDump)iter.next();
			// The name only locates the agent; within its process the dump is chosen by id, so a
			// same-named dump with a different id is not returned.
			if (hd.getId() == dump.getId()){
				return dump;
			}
		}
		return null;		
	}
	
	/**
	 * This method takes a class name that may be fully qualified and strips
	 * off the package or whatever indicates a fully qualified parent.
	 */
	public static String stripClassName(String className, char stripChar){
		int pos = className.lastIndexOf(stripChar);
		if (pos != -1){
			// For example "java.lang.String" with '.' gives "String"; a name ending in stripChar
			// gives an empty string.
			String simpleName = className.substring(pos + 1);
			return simpleName;
		}
		return className;
	}

	/**
	 * Maps a reference graph viewer name to the related object detail viewer
	 * name and vice versa; other names are returned unchanged.
	 */
	public static String getLinkedView(String viewName){
		if (viewName.endsWith("ReferenceGraphViewer")){
			// replaceAll swaps every occurrence, not only the suffix; the pattern has no regex
			// metacharacters, so it matches literally.
			return viewName.replaceAll("ReferenceGraphViewer", "ObjectDetailViewer");
		}
		if (viewName.endsWith("ObjectDetailViewer")){
			return viewName.replaceAll("ObjectDetailViewer", "ReferenceGraphViewer");
		}
		return viewName;
	}
}
