package com.ibm.rational.pd.leak.analysis;

import java.util.ArrayList;

import org.eclipse.core.runtime.IPath;
import org.eclipse.hyades.models.trace.TRCHeapDump;

/**
 * Helper class for processing heap file paths
 */
public class LeakAnalysisSVCHeapDumpFile extends LeakAnalysisHeapDumpFile {
	/**
	 * Construct class with specified heap dumps
	 */
	public LeakAnalysisSVCHeapDumpFile(TRCHeapDump firstHeapDump,
			TRCHeapDump secondHeapDump) {
		super(firstHeapDump, secondHeapDump);
	}

	/**
	 * This variant has no remote work directory and transfers nothing.
	 */
	protected IPath getRemoteWorkDir() throws LeakAnalysisValidationException {
		return null;
	}

	protected boolean getListOfFilesForTransfer(IPath localDir, IPath remoteDir)
			throws LeakAnalysisValidationException {
		return false;
	}

	/**
	 * Only the two dump files are checked, with their names used as given after trimming. No
	 * header or moves/frees files are involved, and a missing file raises error code 1.
	 */
	public boolean validateExistenceOfImportedHeapDumpFiles() throws LeakAnalysisValidationException {
		// Validate the first heap file:
		String fileName = _hd1.getName().trim();

		// check if first heap dump file exists
		boolean fileExists = checkIfFileExists(fileName);
		if (fileExists)
			_listOfFiles.add(fileName);
		else {
			_error = LeakAnalysisConstants.FILE_NOT_EXISTS;
			throw new LeakAnalysisValidationException(_error);
		}

		// validate existence of second heap dump file
		fileName = _hd2.getName().trim();
		fileExists = checkIfFileExists(fileName);
		if (fileExists)
			_listOfFiles.add(fileName);
		else {
			_error = LeakAnalysisConstants.FILE_NOT_EXISTS;
			throw new LeakAnalysisValidationException(_error);
		}

		return fileExists;
	}

	/* Access to variable */
	public ArrayList getListOfFilesForAnalysis() {
		return _listOfFiles;
	}
}
