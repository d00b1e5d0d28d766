// Stand-in for the TPTP class org.eclipse.hyades.execution.local.file.FileManagerImpl: only the
// members this project calls.
package org.eclipse.hyades.execution.local.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.eclipse.hyades.execution.core.file.IFileManager;

/**
 * A file manager over the local file system: the "remote" machine is this one, so the connection
 * is only kept.
 */
public class FileManagerImpl implements IFileManager {
	private final Object connection;

	public FileManagerImpl(Object connection) {
		this.connection = connection;
	}

	public void getFile(String localName, String remoteName) throws IOException {
		Files.copy(Paths.get(remoteName), Paths.get(localName), StandardCopyOption.REPLACE_EXISTING);
	}

	public void deleteFile(String remoteName) throws IOException {
		Files.delete(Paths.get(remoteName));
	}
}
