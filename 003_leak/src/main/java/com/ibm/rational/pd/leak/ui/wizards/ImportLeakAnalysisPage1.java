/*
 * Imports saved leak analysis (.leaks) XMI files into a workspace monitor as profiling model
 * resources. finish walks the checked files and calls doImport, which checks that each file
 * exists, is readable and has a TRCAgent element on its second or third line. loadXMITraceFile
 * then resolves the destination container and monitor, and createModel stores the monitor and file
 * path in fields before running this page's run method through the wizard container. run loads the
 * XMI, finds the leak candidates agent and the Java Profiling Agent, and attaches both to
 * workspace resources through createWsProcess and createWsAgent. The fError field carries the
 * outcome back: null is success, an empty string is a failure with no further dialog, and any
 * other text is shown in an error dialog.
 */
package com.ibm.rational.pd.leak.ui.wizards;

import com.ibm.rational.pd.leak.models.leak.LeakPackage;
import com.ibm.rational.pd.leak.models.leak.TRCLeakCandidateProcess;
import com.ibm.rational.pd.leak.ui.LBPluginImages;
import com.ibm.rational.pd.leak.ui.LeakbotUIPlugin;
import com.ibm.rational.pd.leak.ui.Messages;
import com.ibm.rational.pd.leak.ui.internal.actions.HeapDumpNavigatorExtension;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.hyades.loaders.trace.TString;
import org.eclipse.hyades.loaders.util.HierarchyContext;
import org.eclipse.hyades.loaders.util.LoadersUtils;
import org.eclipse.hyades.models.hierarchy.AbstractTRCProcess;
import org.eclipse.hyades.models.hierarchy.HierarchyFactory;
import org.eclipse.hyades.models.hierarchy.TRCAgent;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.hierarchy.TRCMonitor;
import org.eclipse.hyades.models.hierarchy.TRCNode;
import org.eclipse.hyades.models.hierarchy.TRCProcessProxy;
import org.eclipse.hyades.models.trace.TRCHeapDump;
import org.eclipse.hyades.models.trace.TRCProcess;
import org.eclipse.hyades.trace.ui.HyadesUtil;
import org.eclipse.hyades.trace.ui.ProfileEvent;
import org.eclipse.hyades.trace.ui.UIPlugin;
import org.eclipse.hyades.trace.ui.internal.util.PDCoreUtil;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Wizard page that imports saved leak analysis files into the workspace
 * model.
 *  
 */
public class ImportLeakAnalysisPage1 extends AbstractImportSelectFile
		implements IRunnableWithProgress {

	/**
	 * Path of the file being loaded, written by createModel just before the wizard container calls
	 * run, which reads it.
	 */
	private String fInputFile;
	/**
	 * Null means the last import succeeded; an empty string means it failed after a dialog was
	 * already posted or the user cancelled; other text is shown by loadXMITraceFile.
	 */
	protected String fError; // error message to display
	/**
	 * File name patterns handed to the superclass through getFiltersList; the constructor seeds it
	 * with the .leaks pattern.
	 */
	private ArrayList initialFiltersList = new ArrayList();

	/**
	 * Add initial filters
	 */ 
	private void addInitialFilters() {
		initialFiltersList.add(new String("*.leaks")); //$NON-NLS-1$
	}

	/**
	 * Monitor set by createModel and read by run to build the node and the hierarchy context, so
	 * it must be assigned before the runnable starts.
	 */
	protected TRCMonitor fMonitor;

	/**
	 * Constructs the page
	 *  
	 */
	protected ImportLeakAnalysisPage1(String pageName) {
		super(pageName, "pd_lb_wiz_import_leakfile"); //$NON-NLS-1$
		setImageDescriptor(LBPluginImages
				.getImageDescriptor("impleakan_wizban.gif")); //$NON-NLS-1$
		addInitialFilters();
	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException,
			InterruptedException {
		
		// Reads the path that createModel stored; run takes no file argument because it is driven
		// as an IRunnableWithProgress.
		String inputFile = fInputFile;
		
		IPath filePath = new Path(inputFile);
		
		// Files with the heaps extension are skipped without loading, and fError is left
		// untouched.
		if (filePath.getFileExtension().equals("heaps")) { //$NON-NLS-1$
			return;
		}
		
		// A private resource set is used for loading; the loaded agents are later added to new
		// resources in the UI plugin's shared resource set by createWsAgent.
		ResourceSet wsResourceSet = new ResourceSetImpl();
		URI wsXmiResourceUri = URI.createFileURI(new File(inputFile)
				.getAbsolutePath());
		Resource wsXmiResource = wsResourceSet.createResource(wsXmiResourceUri);

		Map options = new HashMap();
		// Dangling hrefs are discarded, so references that cannot be resolved in the loaded file
		// are dropped rather than failing the load.
		options.put(org.eclipse.emf.ecore.xmi.XMLResource.OPTION_DECLARE_XML,
				Boolean.TRUE);
		options.put(org.eclipse.emf.ecore.xmi.XMLResource.OPTION_PROCESS_DANGLING_HREF,
				org.eclipse.emf.ecore.xmi.XMLResource.OPTION_PROCESS_DANGLING_HREF_DISCARD);

		// Loading reports 40 units; the proxy lookup and the three attach steps report the rest.
		monitor.beginTask(inputFile, 100);
		try {
			TRCAgent leakCandidateAgent = null;
			TRCAgent policyAgent = null;
			TRCProcess process = null;

			// Make sure the leak package is initialized before loading
			LeakPackage leakPackage = LeakPackage.eINSTANCE;
			// A read or parse failure surfaces as IOException and is handled by the catch at the
			// end of run.
			wsXmiResource.load(options);
			monitor.worked(40);

			// Snapshot of the top-level objects, scanned for TRCAgent instances.
			List contents = new ArrayList();
			contents.addAll(wsXmiResource.getContents());
			// Build the TRCHierarchies and TRCProcesses tree
			TRCNode node = PDCoreUtil.createNode(this.fMonitor, "", "0"); //$NON-NLS-1$ //$NON-NLS-2$
			leakCandidateAgent = null;
			// If several agents own a TRCLeakCandidateProcess, the last one in the file is kept.
			for (int i = 0; i < contents.size(); i++) {
				Object wsXmiModel = contents.get(i);
				if(wsXmiModel instanceof org.eclipse.hyades.models.hierarchy.TRCAgent){
					TRCAgent agent = (TRCAgent)wsXmiModel;
					if (agent != null) {
						AbstractTRCProcess p = agent.getProcess();
						if (p instanceof TRCLeakCandidateProcess) {
							TRCLeakCandidateProcess leakCandidateProcess = ((TRCLeakCandidateProcess) p);
							leakCandidateAgent = agent;
						}
					}
				}
			}
			


			// The dialog is posted asynchronously through ReportErrorDialog, and run then returns
			// without raising an exception.
			if (leakCandidateAgent == null) {
				ReportErrorDialog.reportError(
						 Messages.getString("ImportHeapDumpWizard.PROFILING_LEGEND"), //$NON-NLS-1$
						 Messages.getString("ImportLeakAnalysisSelectFile.IMPORT_ERROR"), //$NON-NLS-1$
						 Messages.getString("ImportLeakAnalysisPage1.STR_ERR_AGENT_FOR_HD_NOTFOUND")); //$NON-NLS-1$
				return;
			}

			if (policyAgent == null) {

				// Use the process proxy associated with the leak candidates
				// agent to locate the java profiling agent and its process.
				// If no process proxy exists, report an error.

				TRCLeakCandidateProcess lcp = (TRCLeakCandidateProcess) leakCandidateAgent
						.getProcess();
				// Navigates from the leak candidates process to its agent, agent proxy and owning
				// process proxy, whose sibling agent proxies are searched next.
				TRCProcessProxy pxy = lcp.getAgent().getAgentProxy()
						.getProcessProxy();

				if (pxy == null) {
					ReportErrorDialog.reportError(
							 Messages.getString("ImportHeapDumpWizard.PROFILING_LEGEND"), //$NON-NLS-1$
							 Messages.getString("ImportLeakAnalysisSelectFile.IMPORT_ERROR"), //$NON-NLS-1$
									Messages
											.getString("ImportLeakAnalysisPage1.STR_ERR_PROCESSPROXY_FOR_HD_NOTFOUND")); //$NON-NLS-1$
					return;
				} else {
					// Takes the first agent proxy whose name equals "Java Profiling Agent"
					// exactly; compareTo is case-sensitive.
					Iterator agentsPxyIter = pxy.getAgentProxies().iterator();
					while (agentsPxyIter.hasNext()) {
						TRCAgentProxy agentProxy = (TRCAgentProxy) agentsPxyIter
								.next();
						if ("Java Profiling Agent".compareTo(agentProxy //$NON-NLS-1$
								.getName()) == 0) {
							policyAgent = agentProxy.getAgent();
							break;
						}
					}
					if (policyAgent != null) {
						process = (TRCProcess) policyAgent.getProcess();
					}
					// This happens when no matching agent proxy exists or its agent has no
					// process; createModel unwraps the exception and returns its message, which
					// loadXMITraceFile shows.
					if (process == null) {
						throw new InvocationTargetException(new Exception(
								Messages
										.getString("ImportLeakAnalysisPage1.STR_ERR_IMPORT_PROCESS_MISSING"))); //$NON-NLS-1$
					}
				}
				monitor.worked(40);
			}

			// The process proxy is created or reused first because createWsAgent derives the
			// monitor, the node and the target folder from it.
			TRCProcessProxy wsProcessProxy = createWsProcess(process, node);
			monitor.worked(10);
			// The profiling agent is attached before the leak candidates agent, and both hang off
			// the same workspace process proxy.
			createWsAgent(policyAgent, wsProcessProxy);
			monitor.worked(10);
			TRCAgentProxy wsLeakCandidatesAgentProxy = createWsAgent(
					leakCandidateAgent, wsProcessProxy);
			// Set after createWsAgent, so it overrides whatever type the proxy had in the file.
			wsLeakCandidatesAgentProxy
					.setType("LeakCandidates"); //$NON-NLS-1$
			HeapDumpNavigatorExtension
					.setContributors(wsLeakCandidatesAgentProxy);
			monitor.worked(10);
			// Points the policy agent's loader context at the workspace node, monitor and process
			// proxy so later loading into that agent lands in this hierarchy.
			HierarchyContext hierarchyContext = LoadersUtils
					.locateHierarchyContext(policyAgent);
			hierarchyContext.setNode(node);
			hierarchyContext.setMonitor(this.fMonitor);
			hierarchyContext.setProcessProxy(wsProcessProxy);
			// The node gets the placeholder host, IP and node id strings only after all proxies
			// are attached.
			resetProcessIdentificationStrings(node);

			monitor.done();

		} catch (IOException e) {

			// The dialog is posted here, and fError becomes empty so loadXMITraceFile treats the
			// import as failed without opening a second dialog.
			ReportErrorDialog.reportError(
					 Messages.getString("ImportHeapDumpWizard.PROFILING_LEGEND"), //$NON-NLS-1$
					 Messages.getString("ImportLeakAnalysisSelectFile.IMPORT_ERROR"), //$NON-NLS-1$
							Messages
									.getString("ImportLeakAnalysisPage1.STR_ERR_IMPORT_IO_ERROR")); //$NON-NLS-1$
			e.printStackTrace();
			fError = ""; //$NON-NLS-1$
		}

	}

	/**
	 * Uses the same message keys that InvokeConverter passes for heap dump imports, so both kinds
	 * of import show matching node identity.
	 */
	private void resetProcessIdentificationStrings(TRCNode node) {

		// Mark the node with the placeholder strings used for heap dump
		// import, where the node, process and runtime ids are unknown
		node.setName(Messages
				.getString("LeakbotConverter.STR_HD_IMPORT_HOST_NAME")); //$NON-NLS-1$
		node.setIpAddress(Messages
				.getString("LeakbotConverter.STR_HD_IMPORT_IP_ADDRESS")); //$NON-NLS-1$
		node.setRuntimeId(Messages
				.getString("LeakbotConverter.STR_HD_IMPORT_NODE_ID")); //$NON-NLS-1$
	}

	/**
	 * Either merges the incoming agent into an agent already under the process proxy (same name
	 * and runtime id) or stores it in a new agent resource beside the process resource, and
	 * returns the agent proxy to use.
	 */
	private TRCAgentProxy createWsAgent(TRCAgent wsAgentInModel,
			TRCProcessProxy wsProcessProxy) {

		TRCMonitor restoredMonitor = wsProcessProxy.getNode().getMonitor();
		TRCNode restoredNode = wsProcessProxy.getNode();


		String importAgentRuntimeId = wsAgentInModel.getRuntimeId();

		// Query for an existing Agent that matches the incoming agent
		// to use for importing the heap dumps appropriately
		TRCAgent restoredAgent = LoadersUtils.locateAgentFromProcess(
				wsProcessProxy, wsAgentInModel.getName(), wsAgentInModel
						.getRuntimeId());

		// For a TRCProcess, heap dumps are merged. For a leak candidates process, the existing
		// proxy is returned as is. For any other process type, control falls through and a new
		// resource is created.
		if (restoredAgent != null) {
			AbstractTRCProcess p = wsAgentInModel.getProcess();
			if (p instanceof TRCProcess) {
				List newHeapDumpList = ((TRCProcess) p).getHeapDumps();
				TRCProcess existingProcess = (TRCProcess) restoredAgent
						.getProcess();
				List existingHeapDumpList = existingProcess.getHeapDumps();
				// Ensure we're not re-inserting the same heapdump again
				HashMap dupChecker = new HashMap();
				TRCHeapDump tmpDump = null;
				Double key = null;
				boolean myFlag = false;

				for (int i = 0; i < existingHeapDumpList.size(); i++) {
					tmpDump = (TRCHeapDump) existingHeapDumpList.get(i);
					key = new Double(tmpDump.getEntryTime());
					dupChecker.put(key, key);
				}

				for (int x = 0; x < newHeapDumpList.size(); x++) {
					tmpDump = (TRCHeapDump) newHeapDumpList.get(x);
					key = new Double(tmpDump.getEntryTime());
					if (!dupChecker.containsKey(key)) {
						myFlag = true;
						// Reparents the dump to the existing process before appending, so it no
						// longer belongs to the imported process.
						tmpDump.setProcess(existingProcess);
						existingHeapDumpList.add(tmpDump);
					}
				}

				// Flag resort
				if (myFlag) {
					// Sort properly if needed
					Object[] tmpSortArr = existingHeapDumpList.toArray();
					// Entry times are compared as doubles. Equal times keep their list order
					// because Arrays.sort on objects is stable.
					Arrays.sort(tmpSortArr, new Comparator() {

						public int compare(Object arg0, Object arg1) {
							TRCHeapDump d1 = (TRCHeapDump) arg0;
							TRCHeapDump d2 = (TRCHeapDump) arg1;
							return Double.compare(d1.getEntryTime(), d2.getEntryTime());
						}
					});
					// The list is refilled in sorted order, so later callers see dumps in
					// ascending entry time.
					existingHeapDumpList.clear();
					for (int w = 0; w < tmpSortArr.length; w++) {
						existingHeapDumpList.add(tmpSortArr[w]);
					}
				}

				dupChecker.clear();
				dupChecker = null;

				// The imported agent itself is not placed in any new resource in this branch; only
				// its new heap dumps move over.
				return restoredAgent.getAgentProxy();

				// Leak candidate process - just return the agent proxy
			} else if (p instanceof TRCLeakCandidateProcess) {
				return restoredAgent.getAgentProxy();
			}
		}

		// No matching agent exists yet; create a new resource for it

		String wsAgentFilename = TString.change( //$NON-NLS-1$
				new StringBuffer(restoredMonitor.getName()).append("_").append( //$NON-NLS-1$
						restoredNode.getName()).append("_").append( //$NON-NLS-1$
						wsProcessProxy.getPid()).append("_").append( //$NON-NLS-1$
						wsProcessProxy.getRuntimeId()).append("_").append( //$NON-NLS-1$
						wsAgentInModel.getName()).append(".").append( //$NON-NLS-1$
						(wsAgentInModel.getName().equals("LeakCandidates") ? "trclxmi" //$NON-NLS-1$ //$NON-NLS-2$
								: "trcaxmi")).toString(), " ", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		// The agent file name above joins monitor, node, pid, runtime id and agent name with
		// underscores and then strips spaces. For example, M, host, 12, r1 and Java Profiling
		// Agent give M_host_12_r1_JavaProfilingAgent.trcaxmi; an agent named LeakCandidates gets
		// the trclxmi extension instead.
		String wsProcessUriAsString = wsProcessProxy.eResource().getURI()
				.toString();
		IPath wsProcessUriAsPluralPath = new Path(wsProcessUriAsString);
		// Dropping the last segment turns the process resource URI into its folder, so the agent
		// file is created next to the process file.
		if (wsProcessUriAsPluralPath.segmentCount() > 1) {
			wsProcessUriAsString = wsProcessUriAsPluralPath
					.removeLastSegments(1).toString();
		}

		URI wsAgentUri = URI.createURI(new Path(wsProcessUriAsString).append(
				wsAgentFilename).toString());

		// The factory is chosen by the registry from the URI, and the resource joins the UI
		// plugin's shared set so it is found alongside the other workspace models.
		Resource wsAgentResource = Resource.Factory.Registry.INSTANCE
				.getFactory(wsAgentUri).createResource(wsAgentUri);
		UIPlugin.getDefault().getResourceSet().getResources().add(
				wsAgentResource);

		TRCAgentProxy wsAgentProxy;
		HierarchyFactory pf;
		pf = HierarchyFactory.eINSTANCE;
		// A proxy carried in the imported model is reused; otherwise a new one copies collection
		// mode, name and type from the agent.
		wsAgentProxy = wsAgentInModel.getAgentProxy();
		if (wsAgentProxy == null) {
			wsAgentProxy = pf.createTRCAgentProxy();
			wsAgentProxy
					.setCollectionMode(wsAgentInModel.getCollectionMode());
			wsAgentProxy.setName(wsAgentInModel.getName());
			wsAgentProxy.setType(wsAgentInModel.getType());
		}
		// Links agent and proxy in both directions and registers the proxy under the process proxy
		// before the runtime id and times are copied.
		wsAgentProxy.setAgent(wsAgentInModel);
		wsAgentInModel.setAgentProxy(wsAgentProxy);
		wsAgentProxy.setProcessProxy(wsProcessProxy);
		wsProcessProxy.getAgentProxies().add(wsAgentProxy);
		wsAgentProxy.setRuntimeId(wsAgentInModel.getRuntimeId());
		wsAgentProxy.setStartTime(wsAgentInModel.getStartTime());
		wsAgentProxy.setStopTime(wsAgentInModel.getStopTime());

		// Adding the agent to the new resource and marking it modified allows the agent model to
		// be written out when the resource set is saved.
		wsAgentResource.getContents().add(wsAgentInModel);
		wsAgentResource.setModified(true);
		return wsAgentProxy;
	}

	/**
	 * Looks up an existing process proxy on the node by pid and process id; when one exists it is
	 * reused with its runtime id refreshed, and no new resource is created.
	 */
	private TRCProcessProxy createWsProcess(TRCProcess importedProcess,
			TRCNode node) {

		TRCMonitor restoredMonitor = node.getMonitor();
		TRCProcessProxy wsProcessProxy = null;
		TRCProcessProxy paProcessProxy = null;

		wsProcessProxy = LoadersUtils.locateProcessFromNode(node,
				importedProcess.getPid(), importedProcess.getId());
		if (wsProcessProxy != null) {
			wsProcessProxy.setRuntimeId(importedProcess.getId());
			return wsProcessProxy;
		}

		// Produces names like M_host_12_0.trcpxmi for monitor M, node host and pid 12; unlike the
		// agent file name, spaces are not stripped here.
		String wsProcessFilename = new StringBuffer(restoredMonitor.getName())
				.append("_").append(node.getName()).append("_").append(
						importedProcess.getPid()).append("_").append("0.")
				.append("trcpxmi").toString(); //$NON-NLS-1$

		// The process file is placed in the same folder as the node's resource.
		String wsNodeBaseUriAsString = node.eResource().getURI().toString();
		IPath wsNodeBaseUriAsPluralPath = new Path(wsNodeBaseUriAsString);
		if (wsNodeBaseUriAsPluralPath.segmentCount() > 1) {
			wsNodeBaseUriAsString = wsNodeBaseUriAsPluralPath
					.removeLastSegments(1).toString();
		}

		URI wsProcessUri = URI.createURI(new Path(wsNodeBaseUriAsString)
				.append(wsProcessFilename).toString());

		Resource wsProcessResource = Resource.Factory.Registry.INSTANCE
				.getFactory(wsProcessUri).createResource(wsProcessUri);
		UIPlugin.getDefault().getResourceSet().getResources().add(
				wsProcessResource);

		wsProcessResource.setModified(true);
		// CommonCore Factory reference
		HierarchyFactory pf = UIPlugin.getDefault().getPerftraceFactory();

		// Get process name from model
		String procName = null;
		// The process proxy name from the imported model is preferred over the process name; an
		// empty name is used if both are null.
		TRCProcessProxy pxy = (TRCProcessProxy) importedProcess.getAgent()
				.getAgentProxy().getProcessProxy();

		if (pxy != null) {
			procName = pxy.getName();
		} else {
			procName = importedProcess.getName();
		}

		wsProcessProxy = pf.createTRCProcessProxy();
		wsProcessProxy.setPid(importedProcess.getPid());
		wsProcessProxy.setRuntimeId(importedProcess.getId());
		if (procName != null) {
			wsProcessProxy.setName(procName);
		} else {
			wsProcessProxy.setName(""); //$NON-NLS-1$
		}
		// Links node and proxy in both directions before the proxy is stored in its new resource.
		node.getProcessProxies().add(wsProcessProxy);
		wsProcessProxy.setNode(node);

		wsProcessResource.getContents().add(wsProcessProxy);
		return wsProcessProxy;
	}


	/*
	 * Finish button
	 */
	public boolean finish() {
		// Settings are saved before the checked-file check, so they persist even when finish
		// returns false.
		saveSettings(); //save the initial destination and all combo
						// history/contents
		Object[] checkedFilesObjArray = listFiles.getCheckedElements();
		// With nothing checked the wizard stays open.
		if (checkedFilesObjArray.length == 0) { //check if no files were checked
			return false;
		}
		MinimizedFileSystemElement mfse;
		int importSuccess = 0;
		String fullPath;
		//parse through checked files
		for (int i = 0; i < checkedFilesObjArray.length; i++) {
			mfse = (MinimizedFileSystemElement) checkedFilesObjArray[i];
			// Directory entries are skipped and count neither as success nor failure.
			if (mfse != null && !mfse.isDirectory()) {
				File f = (File) mfse.getFileSystemObject();
				fullPath = f.getPath();
				// Leading and trailing spaces are removed so the existence and read checks use the
				// trimmed path.
				fullPath = fullPath.trim(); // Make sure we strip leading and trailing spaces.
				f = new File(fullPath.trim());
				boolean success = doImport(f);
				if (success) {
					importSuccess++;
				}
			}
		}
		// One success is enough to finish: with three files checked and one imported, finish
		// returns true even though two failed.
		if (importSuccess > 0) {
			return true;
		}
		return false; // unable to import any files
	}

	/**
	 * doImport
	 * @param inputFile
	 */
	private boolean doImport(File inputFile) {

		// Runs the checks cheapest first, and each failure opens its own dialog and returns false
		// before any model loading starts.
		if (inputFile == null) {
			return false; // do nothing
		}

		if (!inputFile.exists()) {
			fError = Messages
					.getString("ImportLeakAnalysisSelectFile.STR_ERR_LEAK_ANALYSIS_IMPORT_FILE_NOTFOUND"); //$NON-NLS-1$
			// The %1 placeholder in the message is replaced by the missing file's path.
			fError = HyadesUtil.change(fError, "%1", inputFile.getPath()); //$NON-NLS-1$
			String dialogMessage = Messages
					.getString("ImportLeakAnalysisSelectFile.STR_ERR_LEAK_ANALYSIS_IMPORT_BAD_LOAD"); //$NON-NLS-1$

			// Builds the same WARNING status, plugin id and code 566 as ReportErrorDialog, but
			// opens the dialog directly on this page's shell.
			IStatus status = new Status(IStatus.WARNING, "org.eclipse.core.resources", //$NON-NLS-1$
					566, fError, null);
			ErrorDialog.openError(getShell(), Messages
					.getString("ImportHeapDumpWizard.PROFILING_LEGEND"), //$NON-NLS-1$
					dialogMessage, status);

			return false;
		}

		if (!inputFile.canRead()) {

			fError = Messages
					.getString("ImportLeakAnalysisSelectFile.STR_ERR_LEAK_ANALYSIS_IMPORT_BAD_READ"); //$NON-NLS-1$

			IStatus status = new Status(IStatus.WARNING, "org.eclipse.core.resources", //$NON-NLS-1$
					566, fError, null);
			ErrorDialog
					.openError(
							getShell(),
							Messages
									.getString("ImportHeapDumpWizard.PROFILING_LEGEND"), //$NON-NLS-1$
							fError, status);

			return false;
		}

		// Validate that the file contains a model
		String errorCheckString = isValidFile(inputFile.getPath());
		if (errorCheckString != null) {
			fError = errorCheckString;

			IStatus status = new Status(IStatus.WARNING, "org.eclipse.core.resources", //$NON-NLS-1$
					566, fError, null);
			ErrorDialog
					.openError(
							getShell(),
							Messages
									.getString("ImportLeakAnalysisSelectFile.IMPORT_ERROR"), //$NON-NLS-1$
							fError, status);
			return false;
		}

		// Cleared so a message left by an earlier file is not mistaken for a failure of this one.
		fError = null;

		return loadXMITraceFile(inputFile.getPath());
	}

	/**
	 * isValidFile Checks that this file contains a TRCAgent model
	 * @param inputFileString
	 * @return Error message if not valid
	 */
	private String isValidFile(String inputFileString) {

		// Reads at most three lines of the file and never parses the full XMI.
		BufferedReader fileReader = null;
		try {
			fileReader = new BufferedReader(new FileReader(inputFileString));
			// The first line is read and discarded; only the second and third lines are searched
			// for the TRCAgent element.
			String line = fileReader.readLine();

			// Skip the first line and look for the agent on the second line
			line = fileReader.readLine();
			if (line != null && line.indexOf("<Hierarchy:TRCAgent") != -1) { //$NON-NLS-1$
				return null; // no error - valid file
			}

			// Try the next line
			line = fileReader.readLine();
			if (line != null && line.indexOf("<Hierarchy:TRCAgent") != -1) { //$NON-NLS-1$
				return null;
			}

			// Both lines lacked the element, including when the file has fewer than three lines
			// and readLine returns null.
			return Messages.getString(
					"ImportLeakAnalysisSelectFile.FILENOTCORRECTFORMAT", inputFileString); //$NON-NLS-1$
		} catch (FileNotFoundException e) {

			return Messages.getString(
					"ImportLeakAnalysisSelectFile.FILEOPENINGERROR", inputFileString); //$NON-NLS-1$

		} catch (IOException e) {

			return Messages.getString(
					"ImportLeakAnalysisSelectFile.FILEOPENINGERROR", inputFileString); //$NON-NLS-1$
		} finally {

			// A failure to close the reader is ignored, so the result computed above is still
			// returned.
			try {
				if (fileReader != null) {
					fileReader.close();
				}
			} catch (IOException e) {
			}

		}
	}

	/**
	 * loadXMITraceFile Loads an XMI leak analysis file into the selected monitor
	 */
	private boolean loadXMITraceFile(String filename) {
		// Without an active workbench page the import fails with no dialog.
		IWorkbenchPage page = UIPlugin.getActivePage();
		destination.getDestination();
		if (page == null) {
			return false;
		}

		// The trimmed destination text is turned into a workspace container; when that fails,
		// false is returned with no dialog.
		IContainer wsContainer = PDCoreUtil.createContainer(new Path(
				destination.getDestination().getText().trim()));
		if (wsContainer == null) {
			return false;
		}

		// This local shadows the fMonitor field; createModel copies it into the field for run.
		TRCMonitor fMonitor = PDCoreUtil.createMonitor(wsContainer, destination
				.getMonitor().getText().trim());

		fError = createModel(fMonitor, filename.trim());
		// Listeners are notified after every load attempt, whether or not it failed, with a null
		// source.
		ProfileEvent profileEvent = UIPlugin.getDefault().getProfileEvent();
		profileEvent.setSource(null);
		profileEvent
				.setType(128);
		UIPlugin.getDefault().notifyProfileEventListener(profileEvent);

		if (fError != null) {
			// An empty message means the user cancelled or the error was already reported. No
			// dialog is shown, but the import still counts as failed.
			if (!fError.equals("")) { //$NON-NLS-1$
				String dialogMessage = Messages
						.getString("ImportHeapDumpSelectFile.STR_ERR_HEAP_DUMP_IMPORT_BAD_LOAD"); //$NON-NLS-1$

				IStatus status = new Status(IStatus.WARNING,
						"org.eclipse.core.resources", //$NON-NLS-1$
						566, fError, null);
				ErrorDialog
						.openError(
								getShell(),
								Messages
										.getString("ImportHeapDumpWizard.PROFILING_LEGEND"), //$NON-NLS-1$
								dialogMessage, status);

			}
			return false;
		}
		// Import succeeded
		return true;
	}

	/**
	 * createModel
	 */
	private String createModel(TRCMonitor fMonitor, String inputFile) {
		// Both fields must be set before the container runs this page, because run reads them
		// instead of taking arguments.
		this.fMonitor = fMonitor;
		try {
			fInputFile = inputFile;
			// Runs this page's run method forked and cancelable; the call returns only after run
			// has finished.
			getWizard().getContainer().run(true, true, this);
		} catch (InterruptedException e) {
			// Cancellation maps to the empty string, so the import counts as failed without a
			// dialog.
			return ""; //$NON-NLS-1$
		} catch (InvocationTargetException e) {
			// Errors thrown inside run arrive wrapped, and the message of the wrapped exception
			// becomes the dialog text.
			return e.getTargetException().getMessage();
		}
		return fError;
	}

	protected ArrayList getFiltersList() {
		return initialFiltersList;
	}

	protected String getPreferenceName(){
		// Returns the preference value stored under savedleakanalysisfilters, not the key itself.
		return LeakbotUIPlugin.getDefault().getPreferenceStore().getString("savedleakanalysisfilters"); //$NON-NLS-1$
	}

	/**
	 * Matches the ImportLeakAnalysisSelectFile prefix of the message keys this class uses.
	 */
	protected String getMessagePrefix() {
		return "ImportLeakAnalysisSelectFile"; //$NON-NLS-1$
	}	

	protected String getFilterDialogMessagePrefix() {
		return "ImportLeakAnalysisFilterDialog";  //$NON-NLS-1$
	}	
}
