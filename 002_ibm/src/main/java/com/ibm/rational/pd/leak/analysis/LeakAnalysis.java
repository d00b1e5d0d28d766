/*
 * Runs a leak comparison of two profiled heap dumps: it first checks or fetches the dump files,
 * then runs Leakbot on them. analyzeLeak calls validate, which picks a RAC or import heap-dump
 * file object by the dump source and stores it in _hdFile, and calls callLeakbotWrapper only if
 * validate succeeds. The wrapper builds format-specific leakbot heap dumps from the file list,
 * starts a leak-region consumer thread and hands its host and port to the analyser. The locale is
 * kept in a static field, so the last constructed instance sets what getLocale returns for every
 * caller.
 */
package com.ibm.rational.pd.leak.analysis;

import com.ibm.rational.pd.leak.analysis.leakbot.HPROFHeapDumps;
import com.ibm.rational.pd.leak.analysis.leakbot.IBMHeapDump;
import com.ibm.rational.pd.leak.analysis.leakbot.IBMSVCHeapDump;
import com.ibm.rational.pd.leak.analysis.leakbot.IHeapDump;
import com.ibm.rational.pd.leak.analysis.leakbot.LeakRegionConsumer;
import com.ibm.rational.pd.leak.analysis.leakbot.LeakbotExecutor;
import com.ibm.rational.pd.leak.analysis.leakbot.LeakbotOperationCancelledException;
import com.ibm.rational.pd.leak.analysis.leakbot.LeakbotOperationException;
import com.ibm.rational.pd.leak.analysis.leakbot.LeakbotStage1LeakAnalyser;
import com.ibm.rational.pd.leak.analysis.leakbot.OptHeapDumps;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Locale;

import org.eclipse.hyades.models.trace.TRCHeapDump;

public class LeakAnalysis {
	
	public LeakAnalysis (TRCHeapDump hd1, TRCHeapDump hd2, double threshold,Locale locale) {
		_hd1= hd1;
		_hd2= hd2;
		_threshold= threshold;
		_locale=locale;
	}
	
	/**
	 * Start leak analysis.
	 * @throws LeakAnalysisValidationException
	 * @throws LeakbotOperationException
	 * @throws UnknownHostException
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public void analyzeLeak(ILeakAnalysisProgressMonitor progressMonitor) 
	throws LeakAnalysisValidationException, LeakbotOperationException, 
	       UnknownHostException, FileNotFoundException, IOException{
		
		// A false result, such as a missing local RAC directory or a non-Profiler agent, ends the
		// call quietly without running Leakbot; other validation problems arrive as exceptions.
		if(!validate(_hd1,_hd2,progressMonitor)) {
			return;
		}
		
		callLeakbotWrapper(progressMonitor);
	}
	
	private boolean validate(TRCHeapDump hd1, TRCHeapDump hd2,ILeakAnalysisProgressMonitor progressMonitor) 
	throws LeakAnalysisValidationException{
		boolean rc=false;
		String source="";
		// The source is read from the first dump only; a null source aborts with
		// HEAPDUMP_SOURCE_NOT_DEFINED.
		if ((source= LeakAnalysisUtil.getHeapDumpSource(hd1)) == null) {			
			throw new LeakAnalysisValidationException(LeakAnalysisConstants.HEAPDUMP_SOURCE_NOT_DEFINED);
		}
		// RAC dumps are copied from the remote agent to local disk first; any other source is
		// handled as already imported files that must exist locally.
		if (source.equalsIgnoreCase(LeakAnalysisConstants.HEAP_DUMP_SOURCE_RAC)) {
			IRACHeapDumpFile hdFile= LeakAnalysisHeapDumpFileFactory.createRACHeapDumpFile(hd1, hd2);
			if (hdFile== null) {
				throw new LeakAnalysisValidationException(LeakAnalysisConstants.HEAP_DUMP_TYPE_NOT_DEFINED);				
			}
			rc=hdFile.doRACTransfer(progressMonitor);
			
			// _hdFile is stored even when the transfer returns false, but analyzeLeak then stops
			// before using it.
			_hdFile= hdFile;
		} else {
			IImportHeapDumpFile hdFile= LeakAnalysisHeapDumpFileFactory.createImportHeapDumpFile(hd1, hd2);
			if (hdFile== null) {
				throw new LeakAnalysisValidationException(LeakAnalysisConstants.HEAP_DUMP_TYPE_NOT_DEFINED);				
			}
			// For the HPROF and IBM types this also fills the list that getListOfFilesForAnalysis
			// later returns.
			rc=hdFile.validateExistenceOfImportedHeapDumpFiles();
			
			_hdFile=hdFile;
		}
		
		return rc;
		
	}
	
	private void callLeakbotWrapper(ILeakAnalysisProgressMonitor progressMonitor) 
	throws LeakAnalysisValidationException, LeakbotOperationException, UnknownHostException, FileNotFoundException, IOException, LeakbotOperationCancelledException {
		IHeapDump hd1= null, hd2= null;
		// With no heap-dump file object there is nothing to analyse, so the call returns without
		// error.
		if (_hdFile== null) {
			return;
		}
		
		// Create a LeakbotExecutor.
		String wrapperJar = LeakAnalysisUtil.determineLeakAnalysisJarLocation();
		LeakbotExecutor exec = new LeakbotExecutor(wrapperJar, progressMonitor);
		exec.setDebug(LeakAnalysisUtil.isDebugFlagSet("C+"));
		
		// Create the work directory.
		String workDirectory= LeakAnalysisUtil.createTempDir(_hd1).toString();
		
		ArrayList listOfFiles= _hdFile.getListOfFilesForAnalysis();
		
		// The subclass chosen by the factory decides how the file list becomes two leakbot heap
		// dumps; an unrecognised subclass ends in HEAP_DUMP_TYPE_NOT_DEFINED.
		if (_hdFile instanceof LeakAnalysisHprofHeapDumpFile) {
			// Both hprof heap dumps must come from the same file
			String filename1= (String) listOfFiles.get(0);
			String filename2= (String) listOfFiles.get(1);
			// One HPROF file can hold several dumps, so both entries must name the same path; the
			// two dumps are then picked out of it by their model ids.
			if (filename1== null || filename2== null || filename1.compareTo(filename2)!= 0 ) {
				throw new LeakAnalysisValidationException(LeakAnalysisConstants.HEAP_TYPE_MISMATCH);				
			}
			HPROFHeapDumps hpDumps= new HPROFHeapDumps(exec, filename1, workDirectory);
			hd1= hpDumps.getHeapDump(_hd1.getId());
			hd2= hpDumps.getHeapDump(_hd2.getId());
			
		} else if (_hdFile instanceof LeakAnalysisIBMHeapDumpFile) {
			String filename1= (String) listOfFiles.get(0);
			String filename2= (String) listOfFiles.get(1);
			hd1= new IBMHeapDump(exec, filename1, workDirectory);
			hd2= new IBMHeapDump(exec, filename2, workDirectory);
		} else if (_hdFile instanceof LeakAnalysisSVCHeapDumpFile) {
			String filename1= (String) listOfFiles.get(0);
			String filename2= (String) listOfFiles.get(1);
			hd1= new IBMSVCHeapDump(exec, filename1, workDirectory);
			hd2= new IBMSVCHeapDump(exec, filename2, workDirectory);			
		} else if (_hdFile instanceof LeakAnalysisOptHeapDumpFile) {
			// Every listed file is passed on, not just two; the dumps to compare are then taken by
			// the numbers 1 and 2 from the combined set.
			String[] sorListOfFiles= new String[listOfFiles.size()];
			for(int i=0; i<sorListOfFiles.length; i++) {
				sorListOfFiles[i]= (String) listOfFiles.get(i);
			}
			OptHeapDumps hpDumps= new OptHeapDumps(exec, sorListOfFiles, workDirectory);
			hd1= hpDumps.getHeapDump(1);
			hd2= hpDumps.getHeapDump(2);			
		} else {
			throw new LeakAnalysisValidationException(LeakAnalysisConstants.HEAP_DUMP_TYPE_NOT_DEFINED);
		}
		
		// Start the leak region xml loader to load the leak regions from the agent
		LeakRegionConsumer consumer=null;
		String resourceUri=null;
		int pid=-1;
		
		// The consumer runs on its own thread, started before the analysis; its host name and port
		// are passed to the analyser below.
		consumer= new  LeakRegionXmlLoaderInvoker(_hd1.getProcess().getAgent());
		Thread consumerThread = new Thread(consumer);
		consumerThread.start();				
		
		// The resource URI and process id identify the profiled process to the analysis.
		resourceUri= _hd1.getProcess().getAgent().eResource().getURI().toString();
		pid=_hd1.getProcess().getPid();
		
		
		// Run Leakbot on the two heap dumps
		LeakbotStage1LeakAnalyser analyzer = new LeakbotStage1LeakAnalyser(exec, hd1, hd2, workDirectory ,consumer.getHostName(), consumer.getPort());
		try {				
			analyzer.doAnalysis(_threshold,_hd1.getId(), _hd2.getId(),pid, resourceUri);

		} catch (LeakbotOperationCancelledException leakCancelledException) {
			// Cancellation is rethrown as a new exception with code -1, so callers see that code
			// for any cancel; other failures propagate unchanged.
			throw new LeakbotOperationCancelledException((short) -1);  
		} finally {
			// Cleanup runs whether the analysis finishes, is cancelled or fails.
			analyzer.cleanup();
		}
	}
	
	/**
	 * The model dumps to compare; _hd1 also supplies the source, type, process and work directory.
	 */
	private TRCHeapDump _hd1, _hd2;
	private double _threshold;
	/**
	 * Set by validate; the same object serves as either a RAC or an import file.
	 */
	private IHeapDumpFile _hdFile;	
	
    public static Locale getLocale() {
    	return _locale;
    }
    
    private static Locale _locale=null;
    
    /**
     * Values of the HEAP_FILE_TYPE agent option that the factory compares against,
     * case-sensitively.
     */
    public static final String HPROF_HEAP_DUMP_TYPE = "hprof";  
    public static final String IBM_HEAP_DUMP_TYPE = "ibm"; 
    public static final String SVC_HEAP_DUMP_TYPE ="svc";
    public static final String OPT_HEAP_DUMP_TYPE ="optHeap";
}
