/*
 * An HPROF-format dump pair whose imported file paths are checked and listed for analysis; it
 * offers no remote directory or transfer list.
 */
package com.ibm.rational.pd.leak.analysis;

import java.util.ArrayList;

import org.eclipse.core.runtime.IPath;
import org.eclipse.hyades.models.trace.TRCHeapDump;

public class LeakAnalysisHprofHeapDumpFile extends LeakAnalysisHeapDumpFile {
	
	public LeakAnalysisHprofHeapDumpFile(TRCHeapDump hd1, TRCHeapDump hd2) {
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
		
		// Each dump's trimmed name is its file path; the second is checked only if the first
		// exists, and either one missing raises FILE_NOT_EXISTS, so a true return means both paths
		// were added.
		filename1= _hd1.getName().trim();		
		if (LeakAnalysisHeapDumpFile.checkIfFileExists(filename1)) {
			
			_listOfFiles.add(filename1);
		
			// LeakAnalysis later requires this second path to equal the first, since both dumps
			// are read from one HPROF file.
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
