// Stand-in for the TPTP class org.eclipse.hyades.loaders.util.XMLLoader: only the members this
// project calls.
package org.eclipse.hyades.loaders.util;

import com.ibm.rational.pd.leak.models.leak.impl.LeakHeapDumpImpl;
import com.ibm.rational.pd.leak.models.leak.impl.TRCLeakCandidateProcessImpl;
import com.ibm.rational.pd.leak.models.leak.impl.TRCLeakCandidateRunImpl;
import com.ibm.rational.pd.leak.models.leak.impl.TRCLeakGroupRegionImpl;
import com.ibm.rational.pd.leak.models.leak.impl.TRCLeakLeafRegionImpl;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.hyades.models.hierarchy.TRCAgent;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.hierarchy.TRCProcessProxy;
import org.eclipse.hyades.models.hierarchy.impl.TRCAgentImpl;
import org.eclipse.hyades.models.hierarchy.impl.TRCAgentProxyImpl;
import org.eclipse.hyades.models.trace.TRCHeapDump;
import org.eclipse.hyades.models.trace.TRCProcess;

/**
 * Takes trace-XML event lines for an agent. The stand-in keeps each event line, in order, for
 * getEvents, and builds the leak model from the events of a leak analysis (the lines
 * com.ibm.leakbot.heapdump.XMLMatchReporter writes):
 * <code>leakCandidateRun</code> adds a TRCLeakCandidateRun, with its heap dumps and threshold, to
 * the process of the "LeakCandidates" agent beside the agent (made if there is none);
 * <code>leakGroupRegion</code> and <code>leakLeafRegion</code> add leak regions, with their rank
 * and enclosing group, to the last run.
 */
public class XMLLoader {
	private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	private final TRCAgent agent;

	private final HierarchyContext context = new HierarchyContext();

	private final List events = new ArrayList();

	private TRCLeakCandidateRunImpl run;

	private final Map groups = new HashMap();

	public XMLLoader(TRCAgent agent) {
		this.agent = agent;
	}

	public HierarchyContext getContext() {
		return context;
	}

	/**
	 * Loads one event: the first length bytes of buffer, read as UTF-8.
	 *
	 * @throws InvalidXMLException if the trimmed text does not start with '&lt;' and end with '&gt;'
	 */
	public void loadEvent(byte[] buffer, int length) throws InvalidXMLException {
		String event = new String(buffer, 0, Math.min(length, buffer.length), StandardCharsets.UTF_8).trim();
		if (!event.startsWith("<") || !event.endsWith(">")) {
			throw new InvalidXMLException(event);
		}
		events.add(event);
		applyToLeakModel(event);
	}

	/**
	 * @return the event lines loaded so far, as Strings
	 */
	public List getEvents() {
		return events;
	}

	private void applyToLeakModel(String event) {
		Map a = new HashMap();
		Matcher m = ATTRIBUTE.matcher(event);
		while (m.find()) {
			a.put(m.group(1), m.group(2).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
		}
		if (event.startsWith("<leakCandidateRun")) {
			TRCLeakCandidateProcessImpl process = leakCandidateProcess(Integer.parseInt((String) a.get("pid")));
			run = new TRCLeakCandidateRunImpl();
			run.setProcess(process);
			run.setThreshold(Double.parseDouble((String) a.get("threshold")));
			run.setHeapDump1(heapDump(Integer.parseInt((String) a.get("heapDumpId1"))));
			run.setHeapDump2(heapDump(Integer.parseInt((String) a.get("heapDumpId2"))));
			process.getRun().add(run);
			groups.clear();
		} else if (event.startsWith("<leakGroupRegion") && run != null) {
			TRCLeakGroupRegionImpl region = new TRCLeakGroupRegionImpl();
			region.setOfflineRank(Double.parseDouble((String) a.get("offlineRank")));
			groups.put(a.get("regionKey"), region);
			run.getLeakEntry().add(region);
		} else if (event.startsWith("<leakLeafRegion") && run != null) {
			TRCLeakLeafRegionImpl region = new TRCLeakLeafRegionImpl();
			region.setOfflineRank(Double.parseDouble((String) a.get("offlineRank")));
			region.setEnclosingRegion((TRCLeakGroupRegionImpl) groups.get(a.get("enclosingRegion")));
			run.getLeakEntry().add(region);
		}
	}

	/**
	 * @return the process of the LeakCandidates agent of the agent's process proxy
	 */
	private TRCLeakCandidateProcessImpl leakCandidateProcess(int pid) {
		TRCProcessProxy processProxy = agent.getAgentProxy() == null ? null : agent.getAgentProxy().getProcessProxy();
		if (processProxy != null) {
			for (Iterator it = processProxy.getAgentProxies().iterator(); it.hasNext();) {
				TRCAgentProxy proxy = (TRCAgentProxy) it.next();
				if ("LeakCandidates".equals(proxy.getType()) && proxy.getAgent() != null
						&& proxy.getAgent().getProcess() instanceof TRCLeakCandidateProcessImpl) {
					return (TRCLeakCandidateProcessImpl) proxy.getAgent().getProcess();
				}
			}
		}
		TRCAgentProxyImpl proxy = new TRCAgentProxyImpl();
		proxy.setName("LeakCandidates");
		proxy.setType("LeakCandidates");
		TRCAgentImpl leakAgent = new TRCAgentImpl();
		leakAgent.setAgentProxy(proxy);
		if (proxy.getAgent() != leakAgent) proxy.setAgent(leakAgent);
		TRCLeakCandidateProcessImpl process = new TRCLeakCandidateProcessImpl();
		process.setPid(pid);
		leakAgent.setProcess(process);
		if (process.getAgent() != leakAgent) process.setAgent(leakAgent);
		if (processProxy != null) {
			proxy.setProcessProxy(processProxy);
			if (!processProxy.getAgentProxies().contains(proxy)) processProxy.getAgentProxies().add(proxy);
		}
		return process;
	}

	/**
	 * @return a leak heap dump for the agent's heap dump of that id, named after it
	 */
	private LeakHeapDumpImpl heapDump(int id) {
		LeakHeapDumpImpl dump = new LeakHeapDumpImpl();
		dump.setId(id);
		dump.setRun(run);
		if (agent.getProcess() instanceof TRCProcess) {
			for (Iterator it = ((TRCProcess) agent.getProcess()).getHeapDumps().iterator(); it.hasNext();) {
				TRCHeapDump traceDump = (TRCHeapDump) it.next();
				if (traceDump.getId() == id) dump.setName(traceDump.getName());
			}
		}
		return dump;
	}
}
