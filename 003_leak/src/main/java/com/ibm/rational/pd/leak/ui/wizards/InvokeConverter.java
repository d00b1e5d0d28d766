package com.ibm.rational.pd.leak.ui.wizards;

import com.ibm.rational.pd.leak.analysis.LeakAnalysisUtil;
import com.ibm.rational.pd.leak.analysis.leakbot.ConverterException;
import com.ibm.rational.pd.leak.analysis.leakbot.ExpandHeapDumpInvoker;
import com.ibm.rational.pd.leak.analysis.leakbot.LeakbotExecutor;
import com.ibm.rational.pd.leak.analysis.leakbot.LeakbotOperationCancelledException;
import com.ibm.rational.pd.leak.analysis.leakbot.LeakbotOperationException;
import com.ibm.rational.pd.leak.ui.Messages;
import com.ibm.rational.pd.leak.ui.internal.actions.ExpandHeapDumpXmlLoaderInvoker;
import com.ibm.rational.pd.leak.ui.internal.actions.LeakAnalysisProgressMonitor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.hyades.loaders.util.XMLLoader;

/**
 * InvokeConverter runs the Conversion logic 
 * 
 *
 */
public class InvokeConverter {

	/**
	 * runs the converter
	 * @param xmlLoader
	 * @param convType
	 * @param abbrvHeapDump
	 * @param inputFiles
	 * @param pid
	 * @param monitor
	 * @throws IOException
	 * @throws ConverterException
	 */
	public static void runMultipleFileArgs(XMLLoader xmlLoader, String convType,
			boolean abbrvHeapDump, List inputFiles, int pid,
			IProgressMonitor monitor) throws IOException, ConverterException{

		// Elements must be Strings; anything else throws ClassCastException here.
		String[] files = new String[inputFiles.size()];
		for (int i = 0; i < inputFiles.size(); i++){
			files[i]	= (String)inputFiles.get(i);
		}
		// Multi-file runs pass heapId 0 and no single file name.
		runConverter(xmlLoader, convType,
				abbrvHeapDump, files, pid,
				monitor, 0, null);
	}

	/** Create a variation on the above code to support a single filename
	 * 
	 * @param xmlLoader
	 * @param convType
	 * @param abbrvHeapDump
	 * @param inputFile
	 * @param pid
	 * @param monitor
	 * @throws IOException
	 * @throws ConverterException
	 */
	public static void runSingleFileArg(XMLLoader xmlLoader, String convType,
			boolean abbrvHeapDump, String inputFile, int pid,
			IProgressMonitor monitor) throws IOException, ConverterException{
		
		String[] files = new String[1];
		files[0] = inputFile;
		// The one file is also passed as the single file name, with heapId 0.
		runConverter(xmlLoader, convType,
				abbrvHeapDump, files, pid,
				monitor, 0, inputFile);
		
	}
	
	/** For heap dump imports
	 * @param xmlLoader
	 * @param convType
	 * @param abbrvHeapDump
	 * @param inputFile
	 * @param pid
	 * @param monitor
	 * @param heapId
	 * @throws IOException
	 * @throws ConverterException 
	 */
	public static void runSingleFileArg(XMLLoader xmlLoader, String convType,
			boolean abbrvHeapDump, String inputFile, int pid,
			IProgressMonitor monitor, int heapId) throws IOException, ConverterException{
		
		String[] files = new String[1];
		files[0] = inputFile;
		runConverter(xmlLoader, convType,
				abbrvHeapDump, files, pid,
				monitor, heapId, inputFile);		
	}
	
	/** Runs the heap dump expansion on the given files
	 * @param xmlLoader
	 * @param convType
	 * @param abbrvHeapDump
	 * @param files
	 * @param pid
	 * @param monitor
	 * @param heapId 
	 * @param hdSingleFilename
	 */
	private static void runConverter(XMLLoader xmlLoader, String convType,
			boolean abbrvHeapDump, String[] files, int pid,
			IProgressMonitor monitor, int heapId, String hdSingleFilename) throws IOException {

		// Stays null if the jar location cannot be found, and the executor is built with it
		// anyway.
		String rootPath = null;
		try {
			rootPath = LeakAnalysisUtil.determineLeakAnalysisJarLocation();
		} catch (FileNotFoundException e) {
			// Jar location unknown; continue with a null root path
			e.printStackTrace();
		}

		// Translate to a Leakbot Monitor
		LeakAnalysisProgressMonitor leakbotPM = new LeakAnalysisProgressMonitor(monitor);
		// Build the Leakbot executor
		LeakbotExecutor lbExecutor = new LeakbotExecutor(rootPath, leakbotPM);
		lbExecutor.setDebug(LeakAnalysisUtil.isDebugFlagSet("C+")); //$NON-NLS-1$
		
		// Cancellation and unexpected failures are swallowed here; operation and I/O failures are
		// passed on as IOException.
		try {

			ExpandHeapDumpXmlLoaderInvoker hdInvoker = new ExpandHeapDumpXmlLoaderInvoker(xmlLoader);
			// The listener runs on its own thread and is started before expansion. Its port is
			// handed to the invoker so the expanded output reaches that loader.
			int portNumber = hdInvoker.getPort();
			
			// Start the xml loader listener
			new Thread(hdInvoker).start();

			// Build the heap dump statics
			String hdHostName = Messages.getString("LeakbotConverter.STR_HD_IMPORT_HOST_NAME"); //$NON-NLS-1$
			// These are the same placeholder strings that ImportLeakAnalysisPage1 writes onto the
			// node, so both mark the host, address and node id the same way.
			String hdIPAddr	  = Messages.getString("LeakbotConverter.STR_HD_IMPORT_IP_ADDRESS"); //$NON-NLS-1$
			String hdProcessName = Messages.getString("LeakbotConverter.STR_HD_IMPORT_PROCESS_NAME");  //$NON-NLS-1$
			String hdNodeId	     = Messages.getString("LeakbotConverter.STR_HD_IMPORT_NODE_ID"); //$NON-NLS-1$
			ExpandHeapDumpInvoker ehd = new ExpandHeapDumpInvoker(lbExecutor, null, convType,
				abbrvHeapDump, pid, portNumber, null,
				hdHostName, hdIPAddr, hdNodeId, hdProcessName, "", "");  //$NON-NLS-1$//$NON-NLS-2$
			// Hand files directly to the expand invoker
			ehd.doImportHeap(files, heapId, hdSingleFilename);
			
		} catch (LeakbotOperationCancelledException e) {
			// Cancelled by the user
		} catch (LeakbotOperationException lbE){
			IOException ioE = new IOException(lbE.getMessage());
			ioE.initCause(lbE);
			throw ioE;
		} catch (IOException e){
			throw e;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
