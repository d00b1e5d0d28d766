// Stand-in for the TPTP class org.eclipse.hyades.execution.core.file.IFileManager: only the
// members this project calls.
package org.eclipse.hyades.execution.core.file;

import java.io.IOException;

/**
 * Moves files between the workbench machine and a profiled machine.
 */
public interface IFileManager {
	/**
	 * Copies remoteName on the profiled machine to localName here.
	 */
	void getFile(String localName, String remoteName) throws IOException;

	void deleteFile(String remoteName) throws IOException;
}
