package com.ibm.rational.pd.leak.analysis;

import java.util.ArrayList;

/**
 * The files of one dump type that the analysis reads.
 */
public interface IHeapDumpFile {
	/**
	 * @return the file paths, as Strings, in the order the type needs them (for two dumps: hd1's,
	 *         then hd2's). Empty until the files have been validated or transferred.
	 */
	public ArrayList getListOfFilesForAnalysis();
}
