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

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.eclipse.hyades.models.hierarchy.HierarchyFactory;
import org.eclipse.hyades.models.hierarchy.TRCAgent;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.hierarchy.TRCCollectionMode;
import org.eclipse.hyades.models.hierarchy.TRCConfiguration;
import org.eclipse.hyades.models.hierarchy.TRCMonitor;
import org.eclipse.hyades.models.hierarchy.TRCNode;
import org.eclipse.hyades.models.hierarchy.TRCOption;
import org.eclipse.hyades.models.hierarchy.TRCProcessProxy;
import org.eclipse.hyades.models.hierarchy.impl.TRCAgentImpl;
import org.eclipse.hyades.models.hierarchy.impl.TRCAgentProxyImpl;
import org.eclipse.hyades.models.trace.TRCHeapDump;
import org.eclipse.hyades.models.trace.TRCProcess;
import org.eclipse.hyades.models.trace.TraceFactory;

/**
 * Takes trace-XML event lines for an agent, or for a monitor. The stand-in keeps each event line,
 * in order, for getEvents, and builds the model from these events:
 * <ul>
 * <li>the leak model from the events of a leak analysis (the lines
 * com.ibm.leakbot.heapdump.XMLMatchReporter writes): <code>leakCandidateRun</code> adds a
 * TRCLeakCandidateRun, with its heap dumps and threshold, to the process of the "LeakCandidates"
 * agent beside the agent (made if there is none); <code>leakGroupRegion</code> and
 * <code>leakLeafRegion</code> add leak regions, with their rank and enclosing group, to the last
 * run;</li>
 * <li>for a monitor only, the hierarchy from the events a heap dump converter writes first:
 * <code>node</code> (hostname, ipaddress, nodeId), <code>processCreate</code> (name, pid,
 * processId) and <code>agentCreate</code> (agentName, agentType, agentId) find the node, process
 * proxy and agent with that identification (LoadersUtils), or make them: a node in the monitor, a
 * process proxy in the node, an agent proxy in the process proxy with an agent and its TRCProcess.
 * New process proxies and agents get resources of their own beside the node's (as
 * monitor_node_pid_0.trcpxmi and monitor_node_pid_runtimeId_agentName.trcaxmi, blanks removed) in
 * its resource set; <code>option</code> (key, value) sets an option of the agent proxy's
 * "__JVMPI__" configuration;</li>
 * <li>heap dumps, into the TRCProcess of the agent: <code>heapDumpDef</code> (heapDumpId, name,
 * time) takes the dump of that id registered with LookupServiceExtensions for the context, else
 * the process's dump of that id, else adds a new one; <code>objReference</code> (ownerObjIdRef,
 * targetObjIdRef) and <code>gcRoot</code> (objIdRef) add to the references and GC roots of the
 * dump named by heapDumpIdRef, or of the last one defined. Classes and objects are not
 * built.</li>
 * </ul>
 * New agents and agent proxies take the context's collection mode, else the full heap.
 */
public class XMLLoader {
	private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	private static final Pattern ELEMENT = Pattern.compile("<\\s*(\\w+)");

	private TRCAgent agent;

	/** the monitor loaded into, null for a loader of an agent */
	private final TRCMonitor monitor;

	private final HierarchyContext context;

	/** Integer heap dump id -> TRCHeapDump defined by the events */
	private final Map heapDumps = new HashMap();

	private TRCHeapDump lastHeapDump;

	/** process of the last processCreate, for the agent made next: name, pid and id */
	private String processName;

	private int processPid;

	private String processId;

	private final List events = new ArrayList();

	private TRCLeakCandidateRunImpl run;

	private final Map groups = new HashMap();

	/**
	 * A loader of the agent's data, with the agent's context from LoadersUtils.
	 */
	public XMLLoader(TRCAgent agent) {
		this.agent = agent;
		this.monitor = null;
		this.context = agent == null ? new HierarchyContext() : LoadersUtils.locateHierarchyContext(agent);
	}

	/**
	 * A loader of data of any node, process and agent of the monitor, with a context of its own.
	 */
	public XMLLoader(TRCMonitor monitor) {
		this.agent = null;
		this.monitor = monitor;
		this.context = new HierarchyContext();
		this.context.setMonitor(monitor);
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
		Matcher element = ELEMENT.matcher(event);
		String name = element.lookingAt() ? element.group(1) : ""; //$NON-NLS-1$
		if (monitor != null || isHeapEvent(name)) {
			applyToHierarchy(name, attributes(event));
		}
		if (agent != null) {
			applyToLeakModel(event);
		}
	}

	/**
	 * Ends loading: forgets the heap dumps defined and the last process and agent named; the
	 * model stays as loaded. It may be called more than once.
	 */
	public void cleanUp() {
		heapDumps.clear();
		lastHeapDump = null;
		processName = null;
		processId = null;
		processPid = 0;
		run = null;
		groups.clear();
	}

	private static boolean isHeapEvent(String name) {
		return "heapDumpDef".equals(name) || "objReference".equals(name) || "gcRoot".equals(name); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private static Map attributes(String event) {
		Map a = new HashMap();
		Matcher m = ATTRIBUTE.matcher(event);
		while (m.find()) {
			a.put(m.group(1), m.group(2).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
		}
		return a;
	}

	private void applyToHierarchy(String name, Map a) {
		if ("node".equals(name)) { //$NON-NLS-1$
			String host = (String) a.get("hostname"); //$NON-NLS-1$
			String ip = (String) a.get("ipaddress"); //$NON-NLS-1$
			String nodeId = (String) a.get("nodeId"); //$NON-NLS-1$
			TRCNode node = LoadersUtils.locateNodeFromMonitor(monitor, host, ip, nodeId);
			if (node == null) {
				node = HierarchyFactory.eINSTANCE.createTRCNode();
				node.setName(host);
				node.setIpAddress(ip);
				node.setRuntimeId(nodeId);
				monitor.getNodes().add(node);
			}
			context.setNode(node);
		} else if ("processCreate".equals(name)) { //$NON-NLS-1$
			processName = (String) a.get("name"); //$NON-NLS-1$
			processPid = toInt((String) a.get("pid")); //$NON-NLS-1$
			processId = (String) a.get("processId"); //$NON-NLS-1$
			TRCProcessProxy process = LoadersUtils.locateProcessFromNode(node(), processPid, processId);
			if (process == null) {
				process = HierarchyFactory.eINSTANCE.createTRCProcessProxy();
				process.setName(processName);
				process.setPid(processPid);
				process.setRuntimeId(processId);
				node().getProcessProxies().add(process);
				addToOwnResource(process, node(), fileName(new Object[] { monitor.getName(), node().getName(),
						Integer.valueOf(processPid), "0" }, "trcpxmi")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			context.setProcessProxy(process);
		} else if ("agentCreate".equals(name)) { //$NON-NLS-1$
			createAgent((String) a.get("agentName"), (String) a.get("agentType"), (String) a.get("agentId")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} else if ("option".equals(name) && context.getAgentProxy() != null) { //$NON-NLS-1$
			setOption(context.getAgentProxy(), (String) a.get("key"), (String) a.get("value")); //$NON-NLS-1$ //$NON-NLS-2$
		} else if ("heapDumpDef".equals(name)) { //$NON-NLS-1$
			defineHeapDump(toInt((String) a.get("heapDumpId")), (String) a.get("name"), toDouble((String) a.get("time"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} else if ("objReference".equals(name)) { //$NON-NLS-1$
			TRCHeapDump dump = heapDump((String) a.get("heapDumpIdRef")); //$NON-NLS-1$
			if (dump != null) {
				dump.getReferences().add(new long[] { toLong((String) a.get("ownerObjIdRef")), toLong((String) a.get("targetObjIdRef")) }); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} else if ("gcRoot".equals(name)) { //$NON-NLS-1$
			TRCHeapDump dump = heapDump((String) a.get("heapDumpIdRef")); //$NON-NLS-1$
			if (dump != null) {
				dump.getGcRoots().add(Long.valueOf(toLong((String) a.get("objIdRef")))); //$NON-NLS-1$
			}
		}
	}

	/**
	 * @return the node named last; a node without name is made in the monitor if none was
	 */
	private TRCNode node() {
		if (context.getNode() == null) {
			TRCNode node = HierarchyFactory.eINSTANCE.createTRCNode();
			monitor.getNodes().add(node);
			context.setNode(node);
		}
		return context.getNode();
	}

	private void createAgent(String agentName, String agentType, String agentId) {
		if (context.getProcessProxy() == null) {
			applyToHierarchy("processCreate", new HashMap()); //$NON-NLS-1$
		}
		TRCProcessProxy process = context.getProcessProxy();
		TRCAgent found = LoadersUtils.locateAgentFromProcess(process, agentName, agentId);
		if (found == null) {
			TRCCollectionMode mode = context.getCollectionMode() != null ? context.getCollectionMode()
					: TRCCollectionMode.HEAP_FULL_LITERAL;
			TRCAgentProxy proxy = HierarchyFactory.eINSTANCE.createTRCAgentProxy();
			proxy.setName(agentName);
			proxy.setType(agentType);
			proxy.setRuntimeId(agentId);
			proxy.setCollectionMode(mode);
			found = HierarchyFactory.eINSTANCE.createTRCAgent();
			found.setName(agentName);
			found.setType(agentType);
			found.setRuntimeId(agentId);
			found.setCollectionMode(mode);
			TRCProcess trcProcess = TraceFactory.eINSTANCE.createTRCProcess();
			trcProcess.setName(processName);
			trcProcess.setPid(processPid);
			trcProcess.setId(processId);
			found.setProcess(trcProcess);
			proxy.setAgent(found);
			proxy.setProcessProxy(process);
			addToOwnResource(found, process, fileName(new Object[] { monitor.getName(), node().getName(),
					Integer.valueOf(process.getPid()), process.getRuntimeId(), agentName }, "trcaxmi")); //$NON-NLS-1$
		}
		context.setAgent(found);
		context.setAgentProxy(found.getAgentProxy());
		agent = found;
	}

	private static void setOption(TRCAgentProxy proxy, String key, String value) {
		TRCConfiguration configuration = null;
		for (Iterator it = proxy.getConfigurations().iterator(); it.hasNext();) {
			TRCConfiguration c = (TRCConfiguration) it.next();
			if ("__JVMPI__".equals(c.getName())) { //$NON-NLS-1$
				configuration = c;
			}
		}
		if (configuration == null) {
			configuration = HierarchyFactory.eINSTANCE.createTRCConfiguration();
			configuration.setName("__JVMPI__"); //$NON-NLS-1$
			configuration.setActive(true);
			proxy.getConfigurations().add(configuration);
		}
		for (Iterator it = configuration.getOptions().iterator(); it.hasNext();) {
			TRCOption option = (TRCOption) it.next();
			if (option.getKey() != null && option.getKey().equals(key)) {
				option.setValue(value);
				return;
			}
		}
		TRCOption option = HierarchyFactory.eINSTANCE.createTRCOption();
		option.setKey(key);
		option.setValue(value);
		configuration.getOptions().add(option);
	}

	private void defineHeapDump(int id, String name, double time) {
		TRCAgent owner = agent != null ? agent : context.getAgent();
		if (owner == null || !(owner.getProcess() instanceof TRCProcess)) {
			return;
		}
		TRCProcess process = (TRCProcess) owner.getProcess();
		TRCHeapDump dump = LookupServiceExtensions.getInstance().locateHeapDump(context, id);
		if (dump == null) {
			for (Iterator it = process.getHeapDumps().iterator(); it.hasNext();) {
				TRCHeapDump d = (TRCHeapDump) it.next();
				if (d.getId() == (short) id) {
					dump = d;
				}
			}
		}
		if (dump == null) {
			dump = TraceFactory.eINSTANCE.createTRCHeapDump();
			((org.eclipse.hyades.models.trace.impl.TRCHeapDumpImpl) dump).setId(id);
			dump.setName(name);
			dump.setEntryTime(time);
			process.getHeapDumps().add(dump);
		}
		heapDumps.put(Integer.valueOf(id), dump);
		lastHeapDump = dump;
	}

	private TRCHeapDump heapDump(String idRef) {
		if (idRef != null && idRef.length() > 0) {
			TRCHeapDump dump = (TRCHeapDump) heapDumps.get(Integer.valueOf(toInt(idRef)));
			if (dump != null) {
				return dump;
			}
		}
		return lastHeapDump;
	}

	/**
	 * Makes a resource for the object beside the resource of the other object, in the same
	 * resource set; nothing if the other object has no resource.
	 */
	private static void addToOwnResource(EObject object, EObject beside, String fileName) {
		Resource besideResource = beside.eResource();
		if (besideResource == null || besideResource.getURI() == null) {
			return;
		}
		URI uri = besideResource.getURI().trimSegments(1).appendSegment(fileName);
		Resource resource = besideResource.getResourceSet() != null ? besideResource.getResourceSet().getResource(uri, false) : null;
		if (resource == null) {
			resource = new XMIResourceImpl(uri);
			if (besideResource.getResourceSet() != null) {
				besideResource.getResourceSet().getResources().add(resource);
			}
		}
		resource.getContents().add(object);
		resource.setModified(true);
	}

	/**
	 * @return the parts joined by '_', blanks removed, and the extension
	 */
	private static String fileName(Object[] parts, String extension) {
		StringBuffer name = new StringBuffer();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				name.append('_');
			}
			name.append(parts[i] == null ? "" : parts[i].toString()); //$NON-NLS-1$
		}
		return name.append('.').append(extension).toString().replace(" ", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static int toInt(String value) {
		return (int) toLong(value);
	}

	private static long toLong(String value) {
		try {
			return value == null || value.length() == 0 ? 0 : Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return (long) toDouble(value);
		}
	}

	private static double toDouble(String value) {
		try {
			return value == null || value.length() == 0 ? 0 : Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * @return the event lines loaded so far, as Strings
	 */
	public List getEvents() {
		return events;
	}

	private void applyToLeakModel(String event) {
		Map a = attributes(event);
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
			describe(region, a);
			groups.put(a.get("regionKey"), region);
			run.getLeakEntry().add(region);
		} else if (event.startsWith("<leakLeafRegion") && run != null) {
			TRCLeakLeafRegionImpl region = new TRCLeakLeafRegionImpl();
			describe(region, a);
			region.setEnclosingRegion((TRCLeakGroupRegionImpl) groups.get(a.get("enclosingRegion")));
			run.getLeakEntry().add(region);
		}
	}

	/**
	 * Sets each attribute of the region that the event names (offlineRank, unitType, ownerChain,
	 * units, unitGrowth, objects, bytes, byteGrowth).
	 */
	private static void describe(EObject region, Map a) {
		for (Iterator it = region.eClass().getEAllAttributes().iterator(); it.hasNext();) {
			EAttribute feature = (EAttribute) it.next();
			String value = (String) a.get(feature.getName());
			if (value != null)
				region.eSet(feature, EcoreUtil.createFromString(feature.getEAttributeType(), value));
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
		leakAgent.setName("LeakCandidates");
		leakAgent.setType("LeakCandidates");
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
