package com.ibm.rational.pd.leak.ui.wizards;

import com.ibm.leakbot.heapdump.util.HeapDumpFormatDetector;
import com.ibm.rational.pd.leak.ui.LBPluginImages;
import com.ibm.rational.pd.leak.ui.LeakbotUIPlugin;
import com.ibm.rational.pd.leak.ui.Messages;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.hyades.loaders.trace.TString;
import org.eclipse.hyades.loaders.util.HierarchyContext;
import org.eclipse.hyades.loaders.util.LoadersUtils;
import org.eclipse.hyades.loaders.util.XMLLoader;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class ImportHeapDumpSelectFile extends AbstractImportSelectFile implements IRunnableWithProgress {
	
	private MinimizedFileSystemElement currentDirectory = null;
	private boolean abbrvHeapDump;
	/**
	 * Error starting the import.
	 */
	protected String fError = null;
	/**
	 * The fMonitor this heap dump will be added to.
	 */
	protected TRCMonitor fMonitor;
	/**
	 * The name of the file being imported.
	 */
	protected String fFileName;
	private ArrayList initialFiltersList = new ArrayList();
	/**
	 * PID used for import. 
	 * <p>
	 * Set to a random four digit number before each import.
	 */
	protected int fPID = 0;

	/** The list of heap dump file names that will be imported. 
	 * <p>Used in single Process conversion.
	 */
	protected List fFileList = null;
	
	/** The mode of conversion. */
	protected int fConverterMode = 0;
	
	
	/** import multiple processes **/
	protected final int MULTIPLE_PROCESS_MODE = 1;
	
	/** import one process from complex of optimized heap dumps **/
	protected final int OPT_HEAP_MODE = 2;
	
	/** import single process **/
	protected final int SINGLE_PROCESS_MODE = 3;
	
	/**
	 * Add the initial file filters to the filter list.
	 */private void addInitialFilters() {
		 initialFiltersList.add(new String("*.hprof.txt"));
		 initialFiltersList.add(new String("*.jvm"));
		 initialFiltersList.add(new String("*.trcxmi"));//import leakbot heap dump
	}
	
	/**
	 * Construct this class and sets the title to the parameter passed in.
	 * @param pageName The title of the page.
	 */
	protected ImportHeapDumpSelectFile(String pageName) {
		super(pageName, "pd_lb_wiz_import_heapdump_2");
		
		addInitialFilters();
		
		setImageDescriptor(LBPluginImages.getImageDescriptor("imphdump_wizban.gif"));
		
		// The page stays incomplete until a file is selected.
		setPageComplete(false); /// until we have selected something
	}

	/** 
	 * Grab the heap dump files.
	 * 
	 * @return boolean True if no problems occurred and false otherwise.
	 */
	public boolean finish(boolean abbrvHeapDump){
		// Kept in a field because run() reads it on the worker thread.
		this.abbrvHeapDump = abbrvHeapDump;
		/** save path list **/
		saveSettings();
		
		/** import heap dumps **/
		Object [] fileList = listFiles.getCheckedElements();
		// With nothing checked, false is returned without any dialog.
		if (fileList.length == 0) {
			return false;
		}
		
		int processesImported = 0;
		
		// The -optHeap check must come first. multipleHeapsInFile returns false for -optHeap, so
		// that format would otherwise fall into the single-process path.
		if ("-optHeap".equals(getParamFromTitle())) {
			/** import a "complex" of optimized heap dumps **/
			if (doOptHeapImport(fileList)) {
				processesImported = 1;
			} else {
				processesImported = 0;
			}
		} 
		else if (multipleHeapsInFile()) {
			/** import multiple processes **/
			processesImported = doMultipleProcessImport(fileList);
		} else {
		
			/** create monitor and process **/
			if (doSingleProcessImport(fileList)) {
				processesImported = 1;
			} else {
				processesImported = 0;
			}
		}
		
		// Listeners are notified only when at least one process was imported.
		if (processesImported > 0) {
			//notify listeners that the profiled trace needs to be refreshed
			ProfileEvent profileEvent = UIPlugin.getDefault().getProfileEvent();
			profileEvent.setSource(null);
			profileEvent.setType(128);
			UIPlugin.getDefault().notifyProfileEventListener(profileEvent);
		}
		
		return (processesImported > 0);
	}

	/** 
	 * Build a list containing the file system paths of each element of the specified array. 
	 * Ensure that no element is a directory.
	 */
	private ArrayList buildFileList(Object [] fileList) {
		ArrayList list = new ArrayList();
		MinimizedFileSystemElement currentElement;
		for (int i=0; i<fileList.length; i++) {
			currentElement = (MinimizedFileSystemElement)fileList[i];
			if (currentElement != null) {
				if (!currentElement.isDirectory()) {
					list.add(((java.io.File)currentElement.getFileSystemObject()).getPath());
				}
			}
		}
		
		return list;
	}

	/**
	 * Perform a single process import.
	 * 
	 * @param : Object [] fileList - an array of minimized file system elements.
	 * 
	 * @return boolean true if successful, else false.
	 */
	private boolean doSingleProcessImport(Object [] fileList) {
		
		List list = buildFileList(fileList);
		for (int i=0; i<list.size(); i++) {
			// A single invalid file aborts the whole import before any monitor is created.
			if (!validateFile((String)list.get(i))) {
				return false;
			}
		}
		
		// save the list of file paths and sort them.
		String [] sortedList = new String[list.size()];
		list.toArray(sortedList);
		// The sort is lexicographic, so "dump10" comes before "dump9". The converter receives the
		// files in this order.
		java.util.Arrays.sort(sortedList);
		java.util.List trimmedList = new java.util.ArrayList();
		for (int i=0; i<sortedList.length; i++) {
			trimmedList.add(sortedList[i]);
		}
		
		// create monitor and process
		TRCMonitor tempMonitor = createMonitor();
		if (tempMonitor == null) {
			return false;
		}
		
		java.util.Random rand = new java.util.Random();
		// Worked example: nextInt() returns -12345, -12345 % 7000 is -5345, abs gives 5345, and
		// adding 1000 gives 6345. Because the remainder keeps the sign of the dividend, abs is
		// needed to keep the result at or above 1000.
		int tempPID = Math.abs(rand.nextInt() % 7000) + 1000; // random number [1000, 7999]
		
		// set all our data members
		fMonitor = tempMonitor;
		fFileList = trimmedList;
		fConverterMode = SINGLE_PROCESS_MODE;
		fPID = tempPID;

		// run converter
		if (doRun()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Ensure that this file exists, can be read and has a valid header
	 * 
	 * @param : String fileName 
	 * 
	 * @return boolean true if no error occurred, else false;
	 */
	private boolean validateFile(String fileName) {
		File tempFile = new File(fileName);
		if (tempFile == null) { // no file to process
			return false;
		}
		
		if (!tempFile.exists()) { // if the file doesn't exist, error; no pun intended
			Object[] tempObj = {(new String(tempFile.getName()))};
			fError = MessageFormat.format(Messages.getString("ImportHeapDumpSelectFile.STR_ERR_HEAP_DUMP_IMPORT_FILE_NOTFOUND"), tempObj);
			String errorMsg = Messages.getString("ImportHeapDumpSelectFile.STR_ERR_HEAP_DUMP_IMPORT_BAD_LOAD");
			IStatus errorStatus = new org.eclipse.core.runtime.Status(IStatus.WARNING, org.eclipse.core.resources.ResourcesPlugin.PI_RESOURCES, 566, fError, null);
			org.eclipse.jface.dialogs.ErrorDialog.openError(this.getShell(), Messages.getString("ImportHeapDumpWizard.PROFILING_LEGEND"), errorMsg, errorStatus); //$NON-NLS-1$
			return false;
		}
		
		if (!tempFile.canRead()) { // if we can't read the file, error
			fError = Messages.getString("ImportHeapDumpSelectFile.STR_ERR_HEAP_DUMP_IMPORT_BAD_READ");
			IStatus errorStatus = new org.eclipse.core.runtime.Status(IStatus.WARNING, org.eclipse.core.resources.ResourcesPlugin.PI_RESOURCES, 566, fError, null);
			org.eclipse.jface.dialogs.ErrorDialog.openError(this.getShell(), Messages.getString("ImportHeapDumpWizard.PROFILING_LEGEND"), fError, errorStatus); //$NON-NLS-1$
			return false;
		}
						
		// check header
		String paramToTest = getParamFromTitle();
		
		String importError = checkFileFormat(tempFile.getPath(), paramToTest);
		
		if (importError != null) {
			fError = importError;
			IStatus errorStatus = new org.eclipse.core.runtime.Status(IStatus.WARNING, org.eclipse.core.resources.ResourcesPlugin.PI_RESOURCES, 566, fError, null);
			org.eclipse.jface.dialogs.ErrorDialog.openError(this.getShell(), Messages.getString("ImportHeapDumpSelectFile.IMPORT_ERROR"), fError, errorStatus); //$NON-NLS-1$
			return false;
		}
		
		// the file parsed fine
		fError = null;
		return true;
	}

	/**
	 * Create a single process from a complex of optimized heap dump files
	 * 
	 * @param Object[] fileList
	 * 
	 * @return boolean True if import succeeded, false otherwise
	 */
	private boolean doOptHeapImport(Object[] fileList) {
		
		List list = buildFileList(fileList);
		Iterator itt = list.iterator();
		String s;
		//validate each file
		while (itt.hasNext()) {
			s = (String)itt.next();
			if (!validateOptHeapFile(s)) {
				// The first file that fails stops the whole import, and no monitor is created for
				// it.
				fError = Messages.getString("ImportHeapDumpPage1.FILENOTBINARYOPTIMIZED", s);
				IStatus errorStatus = new org.eclipse.core.runtime.Status(IStatus.WARNING, org.eclipse.core.resources.ResourcesPlugin.PI_RESOURCES, 566, fError, null);
				org.eclipse.jface.dialogs.ErrorDialog.openError(this.getShell(), Messages.getString("ImportHeapDumpSelectFile.IMPORT_ERROR"), fError, errorStatus); //$NON-NLS-1$
				return false;
			}
		}
		
		//see if a monitor can be created successfully
		TRCMonitor tempMonitor = createMonitor();
		if (tempMonitor == null) { // no monitor to fill in
			return false;
		}
		
		java.util.Random rand = new java.util.Random();
		int tempPID = Math.abs(rand.nextInt() % 7000) + 1000; // random number [1000, 7999]
		
		// set all our data members
		fMonitor = tempMonitor;
		// Unlike the single-process path, the list is passed on in the user's selection order
		// without sorting.
		fFileList = list;
		fConverterMode = OPT_HEAP_MODE;
		fPID = tempPID;
		
		return doRun();
	}

	/**
	 * 
	 * @param fileName The path of the file to be tested
	 * @param format The converter parameter of the expected format
	 * @return String An error message if one occurred; null otherwise
	 */
	private String checkFileFormat(String fileName, String format) {
		
		byte[] header = new byte[64]; /// header length 64 bytes
		InputStream in = null;
		DataInputStream dataIn = null;
		BufferedReader br = null;
		
		try {
			in = new FileInputStream(fileName);
			// Up to 64 bytes are read. A read of -1 (end of file) or 0 counts as an empty file. A
			// shorter but non-empty read is still checked against the prefix.
			int headerlength = in.read(header);
			if (headerlength <= 0)
				return Messages.getString("ImportHeapDumpPage1.EMPTYFILEERROR", fileName); //$NON-NLS-1$
			// The string always has 64 characters, with zero bytes after a short read. Only
			// startsWith is applied to it, so the padding does not matter.
			String headerstring = new String(header);
			
			if ("-hprof".equals(format)) { //$NON-NLS-1$
				if (headerstring.startsWith("JAVA PROFILE")) { //$NON-NLS-1$
					return null;
				}
				return Messages.getString("ImportHeapDumpPage1.FILENOTHPROFERROR", fileName); //$NON-NLS-1$
			}
			else
			if ("-ibm".equals(format)) { //$NON-NLS-1$
				HeapDumpFormatDetector hdfd = new HeapDumpFormatDetector(fileName);
				int formatid = hdfd.getFormat();
				if (formatid != HeapDumpFormatDetector.UNKNOWN_HEAP_DUMP_FORMAT) 
					return null;
				return Messages.getString("ImportHeapDumpPage1.FILENOTIBMERROR", fileName); //$NON-NLS-1$
			} 
			else if ("-svc".equals(format)) { //$NON-NLS-1$
				dataIn = new DataInputStream(new FileInputStream(fileName));
				// readUTF reads a two-byte length and then that many bytes. A file too short for
				// this throws EOFException, which is reported as a file-opening error.
				String aString = dataIn.readUTF(); /// we're only checking the first one
				dataIn.close();
				if (aString.equals("binary heap dump")) { //$NON-NLS-1$
					return null;
				}
				return Messages.getString("ImportHeapDumpPage1.FILENOTSVC", fileName); //$NON-NLS-1$
			}
			else
			if ("-tcmxml".equals(format)) { //$NON-NLS-1$
				br = new BufferedReader(new FileReader(fileName));
				// The marker is accepted only on the second or third line. Any later position is
				// rejected.
				br.readLine();/// skip the first line
				String aLine = br.readLine();
				if (aLine != null && aLine.indexOf("<Hierarchy:TRCAgent") != -1) { //$NON-NLS-1$
					return null;
				}
				aLine = br.readLine();
				if (aLine != null && aLine.indexOf("<Hierarchy:TRCAgent") != -1) { //$NON-NLS-1$
					return null;
				}
				return Messages.getString("ImportHeapDumpPage1.FILENOTHYADESFORMAT", fileName); //$NON-NLS-1$
			}
			else if ("-optHeap".equals(format)) { //$NON-NLS-1$
				///// nothing to check for this format
				return null;
			}
			/// we're doing a file of unknown type; let the backend work this out
		}
		catch (FileNotFoundException e) {
			return Messages.getString("ImportHeapDumpPage1.FILEOPENINGERROR", fileName); //$NON-NLS-1$
		}
		catch (IOException e) {
			return Messages.getString("ImportHeapDumpPage1.FILEOPENINGERROR", fileName); //$NON-NLS-1$
		}
		finally {
			if (in != null) {
				try {
					in.close();
					in = null;
				} catch (Exception e) {}
			}
			if (dataIn != null) {
				try {
					dataIn.close();
					dataIn = null;
				} catch (Exception e) {}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {}
			}
		}
		return null;
	}

	/**
	 *  Validate the extension is correct and is not an even numbered file
	 * 
	 * @param String fileName - the fully qualified path of the file to test
	 * 
	 * @return boolean True if file is an odd numbered optimized heap dump file, false otherwise
	 */
	private boolean validateOptHeapFile(String fileName) {
		String extension = "";
		int loc = fileName.lastIndexOf(".");
		
		try{
			// no extension?
			if(loc == -1) {
				return false;
			}
			extension = fileName.substring(loc);
			// invalid extension?
			if(!extension.equals(".trchoh")){
				return false;
			}
	
			// look at end for number e.g *.n.trchoh  and grab the n
			String file = fileName.substring(0,loc);
			loc = fileName.substring(0,loc).lastIndexOf(".");
			if(loc == -1) {
				return false;
			}
			
			String number = file.substring(loc+1,file.length());
			
				// Worked example: "dump.3.trchoh" gives the extension ".trchoh", the stem "dump.3"
				// and the number "3", which is odd, so the file goes on to validateFile.
				// "dump.4.trchoh" is rejected as even. "dump.trchoh" is rejected because its stem
				// has no dot. "/a.b/dump.trchoh" yields "b/dump", which fails to parse and is
				// rejected through the NumberFormatException handler.
				if( java.lang.Integer.parseInt(number) % 2 == 0){
					return false;
				} else {
					return validateFile(fileName);
				}
			}
		catch(java.lang.NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Import each file as its own process into the monitor selected
	 * in the destination fields.
	 * 
	 * @param : Object [] fileList - an array of minimized file system elements.
	 * 
	 * @return int the number of processes imported.
	 */
	private int doMultipleProcessImport(Object [] fileList) {
		
		/// build a list of file paths
		List list = buildFileList(fileList);
		//// validate files one by one:
		/// let's validate just in case user's trying to import something bogus
		for (int i=0; i<list.size(); i++) {
			if (!validateFile((String)list.get(i))) {
				return 0;
			}
		}
		
		/// build/update monitor (TRCMonitor)
		TRCMonitor tempMonitor = createMonitor();
		if (tempMonitor == null) { // no monitor to fill in
			return 0;
		}
		
		int processesImported = 0;
		
		// Each file becomes its own process with its own PID. The loop stops at the first failed
		// file, and the count returned covers only the files before it. finish still reports
		// success if that count is above zero.
		for (int i=0; i<list.size(); i++) {
			
			// create a process to house these items
			java.util.Random rand = new java.util.Random();
			int tempPID = Math.abs(rand.nextInt() % 7000) + 1000; // random number [1000, 7999]
			
			// set all our data members
			fMonitor = tempMonitor;
			fFileName = (String)list.get(i);
			fConverterMode = MULTIPLE_PROCESS_MODE;
			fPID = tempPID;

			// doRun forks this object's run() onto a worker thread. fMonitor, fFileName,
			// fConverterMode and fPID must therefore all be set before the call, because run()
			// reads them from there.
			if (doRun()) {
				processesImported++;
			} else {
				/// let's stop after the first failed import
				break;
			}
		}
		return processesImported;
	}
		
	/**
	 * Create a monitor
	 *
	 * @return: A TRCMonitor that corresponds to the selected destination.
	 */
	private TRCMonitor createMonitor() {
		IWorkbenchPage page = UIPlugin.getActivePage();
		this.destination.getDestination();
		
		if (page == null) {
			return null;
		}		
		
		// get the container from the path in the destination field
		IContainer destinationContainer = PDCoreUtil.createContainer(new Path(this.destination.getDestination().getText().trim()));
		if (destinationContainer == null) {
			return null;
		}		
		
		/// build/update monitor model (trcaxmi, TRCMonitor)
		TRCMonitor foundMonitor = PDCoreUtil.createMonitor(destinationContainer, this.destination.getMonitor().getText().trim());
		
		/// create node on monitor if needed
		if (foundMonitor != null) {
			// The node is looked up using the fixed import host name, IP address and node id, and
			// its resource is marked modified.
			TRCNode node = LoadersUtils.locateNodeFromMonitor(foundMonitor, Messages.getString("LeakbotConverter.STR_HD_IMPORT_HOST_NAME"), Messages.getString("LeakbotConverter.STR_HD_IMPORT_IP_ADDRESS"), Messages.getString("LeakbotConverter.STR_HD_IMPORT_NODE_ID")); //$NON-NLS-1$ //$NON-NLS-2$
			if (node != null) {
				node.eResource().setModified(true);
			}
		}		
		
		return foundMonitor;
	}    
	
	/**
	 * @return boolean true if the import ran without error, false otherwise
	 */
	private boolean doRun() {
		try {
			getWizard().getContainer().run(true, true, this);
		}
		catch (InterruptedException e) {
			// progress monitor canceled nothing to report
			fError = ""; //$NON-NLS-1$
		}
		catch (InvocationTargetException e) {
			fError = e.getTargetException().getMessage();
		}

		// fError has three states after the run. Null means success. An empty string means the
		// user cancelled, so false is returned without a dialog. Any other text means failure and
		// shows the generic bad-load dialog.
		if (fError != null && !fError.equals("")) { //$NON-NLS-1$
			String errorMsg = Messages.getString("ImportHeapDumpSelectFile.STR_ERR_HEAP_DUMP_IMPORT_BAD_LOAD");
			IStatus errorStatus = new org.eclipse.core.runtime.Status(IStatus.WARNING, org.eclipse.core.resources.ResourcesPlugin.PI_RESOURCES, 566, errorMsg, null);
			org.eclipse.jface.dialogs.ErrorDialog.openError(this.getShell(), Messages.getString("ImportHeapDumpWizard.PROFILING_LEGEND"), errorMsg, errorStatus); //$NON-NLS-1$
			return false;
		} else if (fError != null && fError.equals("")) { //$NON-NLS-1$
			return false;
		} else 
		/// normal/not all that normal
		return true;
	}    	

    
    /**
     * Import contents of a monitor XMI into the current monitor
     * @param progressMonitor
     */
    private void doLeakBotImport(IProgressMonitor progressMonitor)
	{
    	String pathToFile = fFileName; 
    	progressMonitor.beginTask(fFileName, 100);
    	progressMonitor.subTask(Messages.getString("ImportHeapDumpSelectFile.STR_STATUS_HEAP_DUMP_IMPORT_READING"));
		progressMonitor.worked(1);
		
        // parse file
		ImportXMIResourceImpl impResource = new ImportXMIResourceImpl(org.eclipse.emf.common.util.URI.createFileURI(pathToFile));
		FileInputStream fis = null;
		try
		{	
			fis = new FileInputStream(pathToFile);
			impResource.setUseZip(false);
			impResource.setEncoding("UTF-8");
			progressMonitor.worked(10);
			impResource.load(fis, new HashMap());
		} 
		catch (Exception ex)
		{
			// A load failure is printed and recorded in fError, and the import stops.
			System.err.println(Messages.getString("ImportHeapDumpSelectFile.ERROR_IMPORT_LEAKBOT_HEAP_DUMP_FAIL")); //$NON-NLS-1$
			fError = Messages.getString("ImportHeapDumpSelectFile.ERROR_IMPORT_LEAKBOT_HEAP_DUMP_FAIL"); //$NON-NLS-1$
			return;
		}
		finally
		{
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {}
			}
		}
		progressMonitor.worked(60);            

        // create generic node
		TRCNode node = PDCoreUtil.createNode(fMonitor, "", "0"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// loop through agents
		List agentsList = impResource.getContents();
		TRCProcess process = null;
		TRCAgent monitorAgent = null;
		// Only the last TRCAgent among the top-level contents is kept, together with its process.
		for (int i = 0; i < agentsList.size(); i++)
		{
			Object eObject = agentsList.get(i);

			if (eObject instanceof TRCAgent)
			{
				monitorAgent = (TRCAgent)eObject;
				if (monitorAgent != null)
				{
					process = (TRCProcess)monitorAgent.getProcess();
				}
					
			}
		} 

		if (monitorAgent == null || process == null) {
			fError = Messages.getString("ImportHeapDumpSelectFile.ERROR_IMPORT_LEAKBOT_HEAP_DUMP_FAIL"); //$NON-NLS-1$
			return;
		}

		createAgent(monitorAgent, createProcess(process, node));
		
		progressMonitor.worked(30);
	}    
    
    private TRCAgentProxy createAgent(TRCAgent monitorAgent, TRCProcessProxy pcsProxy)
    {
        // Create Agent
        TRCAgentProxy agentProxy = null;
        
        TRCAgent agent = null;
        
		TRCMonitor fMonitor = (pcsProxy).getNode().getMonitor();
		TRCNode fNode = (pcsProxy).getNode();
		
		String runTimeIdString = monitorAgent.getRuntimeId();
		 
		agent = LoadersUtils.locateAgentFromProcess(pcsProxy, monitorAgent.getName(), runTimeIdString);
		if (agent != null)
		{
			List nHeapDumps = new ArrayList(((TRCProcess)monitorAgent.getProcess()).getHeapDumps());
			TRCProcess pcs = (TRCProcess)agent.getProcess();
			List heapDumps = pcs.getHeapDumps();
			
			boolean updated = false;
			TRCHeapDump hd = null;
			
			/// get a handle of current heap dumps
			Double timeStamp = null;
			HashMap heapDumpTimeStamps = new HashMap();
			for (int i=0; i<heapDumps.size(); i++) {
				hd = (TRCHeapDump)heapDumps.get(i);
				timeStamp = new Double(hd.getEntryTime());
				heapDumpTimeStamps.put(timeStamp, timeStamp);
			}
			
			/// filter out pre-existing heap dumps
			for (int i=0; i<nHeapDumps.size(); i++) {
				hd = (TRCHeapDump)nHeapDumps.get(i);
				timeStamp = new Double(hd.getEntryTime());
				// Existing dumps are matched by entry time only. An incoming dump whose time is
				// already present is dropped. The map is not updated inside this loop, so two
				// incoming dumps sharing a new time are both added.
				if (!heapDumpTimeStamps.containsKey(timeStamp)) {
					updated = true;/// new heap dump created, set flag so we'll sort later
					/// explicitly set other side of bidi relationship:
					hd.setProcess(pcs);
					heapDumps.add(hd);
				}
				
			}
			
			if (updated) {
				/// we have a new list of heap dumps, need to sort again:
				Object [] htArr = heapDumps.toArray();
				java.util.Arrays.sort (htArr, new Comparator() {
					public int compare(Object object1, Object object2) {
						TRCHeapDump hd1 = (TRCHeapDump)object1;
						TRCHeapDump hd2 = (TRCHeapDump)object2;
						/// heap dumps with earlier timestamps come first
						return Double.compare(hd1.getEntryTime(), hd2.getEntryTime());
					}
				});
				/// set the sorted list as our heap dumps:
				heapDumps.clear();
				for (int i=0; i<htArr.length; i++) { 
					heapDumps.add(htArr[i]);
				}
			}
			
			heapDumpTimeStamps.clear();heapDumpTimeStamps = null; /// no longer using the hash table, set it up for gc
	        agentProxy = agent.getAgentProxy();
		}
		else
		{
			//create agent file
			String fileName = TString.change(new StringBuffer(fMonitor
					.getName()).append("_").append(fNode.getName()).append("_")
					.append(pcsProxy.getPid()).append("_").append(pcsProxy.getRuntimeId()).append("_")
					.append(monitorAgent.getName()).append(".").append("trcaxmi").toString(), " ", ""); //$NON-NLS-1$

			String folderPath = pcsProxy.eResource().getURI().toString();
			
			IPath folderPathPath = new Path(folderPath);
			/**
			 * update folderPath to not include file name of monitor
			 */
			if (folderPathPath.segmentCount() > 1)
			{
				folderPath = folderPathPath.removeLastSegments(1).toString();
			}
			
			folderPathPath = new Path(folderPath);
			String pd = folderPathPath.append(fileName).toString();

			URI agentURI = URI.createURI(pd);
			Resource.Factory.Registry reg = Resource.Factory.Registry.INSTANCE;
			Resource aResource = reg.getFactory(agentURI).createResource(agentURI);

			org.eclipse.emf.ecore.resource.ResourceSet rs = UIPlugin.getDefault().getResourceSet();

			rs.getResources().add(aResource);
			
	        // create a proxy
	        agentProxy = HierarchyFactory.eINSTANCE.createTRCAgentProxy();
	        agentProxy.setAgent(monitorAgent);
	        agentProxy.setCollectionMode(monitorAgent.getCollectionMode());
	        agentProxy.setName(monitorAgent.getName());
	        //link to parent
	        agentProxy.setProcessProxy(pcsProxy);
	        // no children
	        agentProxy.setRuntimeId(monitorAgent.getRuntimeId());
	        agentProxy.setStartTime(monitorAgent.getStartTime());
	        agentProxy.setStopTime(monitorAgent.getStopTime());
	        agentProxy.setType(monitorAgent.getType());
	        
	        // link this to the agent
	        monitorAgent.setAgentProxy(agentProxy);
	        // Adding monitorAgent to the new resource's contents moves it out of the imported
	        // resource, because an EMF object has one containing resource.
	        aResource.getContents().add(monitorAgent);
	        aResource.setModified(true); 
		}
        return agentProxy;
    }
    
    private TRCProcessProxy createProcess(TRCProcess process, TRCNode node)
    {
    	TRCProcessProxy pcsProxy = null;

		TRCMonitor fMonitor = node.getMonitor();
		// An existing proxy with the same pid and id is reused and only its runtime id is
		// refreshed. No new process file is created in that case.
		pcsProxy = LoadersUtils.locateProcessFromNode(node, process.getPid(), process.getId());
		if (pcsProxy != null)
		{
			pcsProxy.setRuntimeId(process.getId());
			return pcsProxy;
		}

		// Create Process
		TRCProcessProxy pcs = null;

		// The process file is named monitor_node_pid_0.trcpxmi, for example "m_n_4321_0.trcpxmi".
		String fileName = new StringBuffer(fMonitor.getName()).append("_")
				.append(node.getName()).append("_").append(process.getPid())
				.append("_").append("0.").append("trcpxmi").toString();

		String folderPath = node.eResource().getURI().toString();
		
		IPath folderPathPath = new Path(folderPath);
		/**
		 * update folderPath to not include file name of monitor
		 */
		if (folderPathPath.segmentCount() > 1)
		{
			folderPath = folderPathPath.removeLastSegments(1).toString();
		}
		
		folderPathPath = new Path(folderPath);
		String pd = folderPathPath.append(fileName).toString();
		
		URI processURI = URI.createURI(pd);
		Resource.Factory.Registry reg = Resource.Factory.Registry.INSTANCE;
		Resource pResource = reg.getFactory(processURI).createResource(processURI);

		org.eclipse.emf.ecore.resource.ResourceSet rs = UIPlugin.getDefault().getResourceSet();

		rs.getResources().add(pResource);
		pResource.setModified(true);

		// create a process
		pcs = UIPlugin.getDefault().getPerftraceFactory().createTRCProcessProxy();

        node.getProcessProxies().add(pcs);

		pcs.setNode(node);
		pcs.setPid(process.getPid()); 
		pcs.setRuntimeId(process.getId());
		
		// A null process name is stored as an empty string.
		if (process.getName() != null)
		{
			pcs.setName(process.getName());
		}
		else
		{
			pcs.setName(""); //$NON-NLS-1$
		}
		pResource.getContents().add(pcs);


        
        return pcs;
    }
		
	
	/**
	 * The heart of the class. 
	 * Implement the run method to parse the heap dump file, 
	 * build metadata objects and create the necessary models.
	 * 
	 * @param iProgressMonitor.
	 */
	public void run(IProgressMonitor progressMonitor) {
		
		// A -tcmxml import reaches this point only through doMultipleProcessImport, because
		// multipleHeapsInFile returns true for -tcmxml. So fFileName holds the file and
		// fConverterMode is not consulted.
		if ("-tcmxml".equals(getParamFromTitle())) {
			doLeakBotImport(progressMonitor);
		} else {
			
			XMLLoader aLoader = null;
			try {
				switch (fConverterMode) {
					case MULTIPLE_PROCESS_MODE: 			// import multiple processes
														progressMonitor.beginTask("", 100); //$NON-NLS-1$
			
														aLoader = new XMLLoader(fMonitor);
			
														InvokeConverter.runSingleFileArg(aLoader, getParamFromTitle(), abbrvHeapDump, fFileName, fPID, progressMonitor);
			
														aLoader.cleanUp();
														break;
													
					case OPT_HEAP_MODE: 			// merge into a single process multiple heap dumps that comprise a single optimized heap dump for a process
						 								progressMonitor.beginTask("", 100);
			
															aLoader = new XMLLoader(fMonitor);
													
															InvokeConverter.runMultipleFileArgs(aLoader, getParamFromTitle(), abbrvHeapDump, fFileList, fPID, progressMonitor);
													
															aLoader.cleanUp();
														break;
								
					case SINGLE_PROCESS_MODE: 			// combine heap dumps into the same process
														// Work is 100 units per file. The 1-based file index
														// is passed so that each file reports its own share.
														progressMonitor.beginTask("", 100*fFileList.size()); //$NON-NLS-1$
			
														for (int i=0; i<fFileList.size(); i++) {
			
															aLoader = new XMLLoader(fMonitor);
			
															InvokeConverter.runSingleFileArg(aLoader, getParamFromTitle(), abbrvHeapDump, (String)fFileList.get(i), fPID, progressMonitor, i+1);
			
															aLoader.cleanUp();
														}			
														break;
				}
			}catch (OutOfMemoryError err) {
				handleOutOfMemoryError();
				throw err;
			} catch (IOException exception) { 
				fError = UIPlugin.getResourceString("STR_IMPORT_EXCEPTION_ERROR_"); //$NON-NLS-1$
				fError = HyadesUtil.change(fError, "%1", fFileName); //$NON-NLS-1$
				fError = HyadesUtil.change(fError, "%2", Messages.getString("ImportHeapDumpSelectFile.STR_IMPORT_CANCELED")); //$NON-NLS-1$ //$NON-NLS-2$
			}catch (Exception e) {
				fError = UIPlugin.getResourceString("STR_IMPORT_EXCEPTION_ERROR_"); //$NON-NLS-1$
				fError = HyadesUtil.change(fError, "%1", fFileName); //$NON-NLS-1$
				fError = HyadesUtil.change(fError, "%2", e.getMessage()); //$NON-NLS-1$
			} finally {
				if (aLoader != null) {
					aLoader.cleanUp();
				}
	        	aLoader = null;
			}
		}	
	}
	
	/**
	 * Set the node, process and agent identification strings used for heap dump imports.
	 * @param context
	 */
	private void setProcessIdentificationStrings(HierarchyContext context) {
		context.getNode().setName(Messages.getString("LeakbotConverter.STR_HD_IMPORT_HOST_NAME")); //$NON-NLS-1$
		context.getNode().setIpAddress(Messages.getString("LeakbotConverter.STR_HD_IMPORT_IP_ADDRESS")); //$NON-NLS-1$
		context.getProcessProxy().setName(Messages.getString("LeakbotConverter.STR_HD_IMPORT_PROCESS_NAME"));
		context.getNode().setRuntimeId(Messages.getString("LeakbotConverter.STR_HD_IMPORT_NODE_ID")); //$NON-NLS-1$
		// These runtime ids are set to a two-character string of double quotes, not to an empty
		// string.
		context.getProcessProxy().setRuntimeId("\"\""); //$NON-NLS-1$
		context.getAgent().setRuntimeId("\"\""); //$NON-NLS-1$
		context.getAgentProxy().setRuntimeId("\"\""); //$NON-NLS-1$
	}
		
	/**
	 * Map this title to an input parameter type.
 	 * @return Strin the parameter that will be passed to the converter
	 */
	private String getParamFromTitle() {
		String param = null;
		String title = getTitle();
		
		// Titles are matched case-insensitively against the localized page titles. An unmatched
		// title leaves the parameter null.
		if( title.compareToIgnoreCase(Messages.getString("ImportHeapDumpPage1.IBM_JVM_HEAPDUMP")) == 0 ) {
			param = "-ibm"; //$NON-NLS-1$
		}
		else if( title.compareToIgnoreCase(Messages.getString("ImportHeapDumpPage1.SUN_JVM_HEAPDUMP")) == 0 ) {
			param = "-hprof"; //$NON-NLS-1$
		}
		else if( title.compareToIgnoreCase(Messages.getString("ImportHeapDumpPage1.LEAKBOT_HEAPDUMP")) == 0 ) {
			param = "-tcmxml"; //$NON-NLS-1$
		}
		else if( title.compareToIgnoreCase(Messages.getString("ImportHeapDumpPage1.IBM_390_HEAPDUMP")) == 0 ) {
			param = "-ibm390"; //$NON-NLS-1$
		}
		else if( title.compareToIgnoreCase(Messages.getString("ImportHeapDumpPage1.IBM_390_HEAPDUMP_PORTABLE")) == 0 ) {
			param = "-svc"; //$NON-NLS-1$
		}
		else if( title.compareToIgnoreCase(Messages.getString("ImportHeapDumpPage1.BINARY_OPTIMIZED")) == 0 ) {
			param = "-optHeap"; //$NON-NLS-1$
		}

		return param;		
	}
	
	/**
	 * Handle starved memory resource appropriately.
	 */
	private void handleOutOfMemoryError() {
		final String errMsg = Messages.getString("ImportHeapDumpSelectFile.STR_ERR_HEAP_DUMP_IMPORT_OUT_OF_MEM"); //$NON-NLS-1$
		final Shell shell = this.getShell();
		if (shell != null) {
			final IStatus err = new Status(IStatus.WARNING, 
						  ResourcesPlugin.PI_RESOURCES, 
						  566, 
						  errMsg, null);
			
			// shell is captured as final so the queued dialog can use it on the UI thread.
			shell.getDisplay().asyncExec(new Runnable() {
				public void run() {
					ErrorDialog.openError(shell, Messages.getString("ImportHeapDumpWizard.PROFILING_LEGEND"), //$NON-NLS-1$
							   Messages.getString("ImportHeapDumpSelectFile.STR_ERR_HEAP_DUMP_IMPORT_OUT_OF_MEM"), err); //$NON-NLS-1$
				}
			});
		}
	}

	
	/**
	 * Determine whether this format supports multiple contributing source heap dumps.
	 * 
	 * @return boolean True if multiple source heap dumps may be loaded into a single
	 * process, false otherwise.
	 */
	boolean multipleHeapsInFile() {
		boolean results = false;
		String paramToCheck = getParamFromTitle();
		
		// Only -hprof and -tcmxml select the multiple-process import. Every other parameter
		// returns false.
		results = Boolean.valueOf( (paramToCheck.equals("-svc") ? "false" :
									(paramToCheck.equals("-ibm") ? "false" : 
											(paramToCheck.equals("-hprof") ? "true" :
												(paramToCheck.equals("-optHeap") ? "false" :
													(paramToCheck.equals("-ibm390") ? "false" :
														(paramToCheck.equals("-tcmxml") ? "true" : "false"))))))).booleanValue();
		return 	results;
	}

	protected ArrayList getFiltersList() {
		return initialFiltersList;
	}

	protected String getPreferenceName() {
		return LeakbotUIPlugin.getDefault().getPreferenceStore().getString("savedheapdumpfilters");
	}

	protected String getMessagePrefix() {
		return ImportHeapDumpSelectFile.class.getSimpleName();
	}
	
	protected String getFilterDialogMessagePrefix() {
		return "ImportHeapDumpFilterDialog"; //$NON-NLS-1$
	}
}
