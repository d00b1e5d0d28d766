package com.ibm.rational.pd.leak.analysis;

/**
 * Dump files imported from the local disk.
 */
public interface IImportHeapDumpFile extends IHeapDumpFile {
	/**
	 * Checks that the dump files exist and fills the list of files for analysis.
	 *
	 * @throws LeakAnalysisValidationException with a LeakAnalysisConstants code when a file is
	 *             missing or a name cannot be parsed
	 */
	public boolean validateExistenceOfImportedHeapDumpFiles() throws LeakAnalysisValidationException;
}
