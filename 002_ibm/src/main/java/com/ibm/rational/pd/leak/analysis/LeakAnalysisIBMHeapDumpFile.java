/*
 * An IBM-format dump pair that validates two imported file paths like the HPROF type does, but
 * without requiring the two paths to match.
 */
package com.ibm.rational.pd.leak.analysis;

import java.util.ArrayList;

import org.eclipse.core.runtime.IPath;
import org.eclipse.hyades.models.trace.TRCHeapDump;

public class LeakAnalysisIBMHeapDumpFile extends LeakAnalysisHeapDumpFile {
	
	public LeakAnalysisIBMHeapDumpFile(TRCHeapDump hd1, TRCHeapDump hd2) {
		super(hd1, hd2);
	}
	
	/**
	 * Returning null makes doRACTransfer fail with REMOTE_WORK_DIR_NOT_DEFINED for this format.
	 */
	protected IPath getRemoteWorkDir() throws LeakAnalysisValidationException{
		return null;
	}
	protected boolean getListOfFilesForTransfer(IPath localWorkDir, IPath remoteWorkDir) throws LeakAnalysisValidationException {
		return false;
	}
	
	public boolean validateExistenceOfImportedHeapDumpFiles() throws LeakAnalysisValidationException {
		boolean rc=true;
		String filename1, filename2;
		
		ArrayList listOfFiles= new ArrayList ();
		
		// Trimmed names are the file paths; a missing first file throws before the second is read,
		// and on success _listOfFiles holds the two paths in order, which LeakAnalysis turns into
		// two separate IBM heap dumps.
		filename1= _hd1.getName().trim();		
		if (LeakAnalysisHeapDumpFile.checkIfFileExists(filename1)) {
			
			_listOfFiles.add(filename1);
		
			filename2= _hd2.getName().trim();
			if (LeakAnalysisHeapDumpFile.checkIfFileExists(filename2)) {
				_listOfFiles.add(filename2);
			} else {
				rc=false;
				_error= LeakAnalysisConstants.FILE_NOT_EXISTS;
		        throw new LeakAnalysisValidationException(_error);
			}
		} else {
			rc=false;
			_error= LeakAnalysisConstants.FILE_NOT_EXISTS;
	        throw new LeakAnalysisValidationException(_error);
		}
		
		return rc;
	}
	
	public ArrayList getListOfFilesForAnalysis() {
		return _listOfFiles;
	}
}
