package com.ibm.leakbot.heapdump.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * A source of record lines for a FileConverter. Files whose names end in ".gz" are read
 * gunzipped.
 */
public abstract class FileReader {

	/**
	 * Opens the named file for reading from its start.
	 */
	public abstract void open(String fileName) throws IOException;

	/**
	 * @return the next line without its line terminator, or null at the end of the file
	 */
	public abstract String readLine() throws IOException;

	/**
	 * Closes the file. Closing again does nothing.
	 */
	public abstract void close() throws IOException;

	/**
	 * @return the number of bytes the lines will add up to, or 0 or less when that is unknown
	 */
	public abstract long size();

	/**
	 * Opens the file's bytes, gunzipping a ".gz" file.
	 */
	protected static InputStream openStream(String fileName) throws IOException {
		InputStream in = new FileInputStream(fileName);
		if (fileName.endsWith(".gz")) {
			try {
				return new GZIPInputStream(in);
			} catch (IOException e) {
				in.close();
				throw e;
			}
		}
		return in;
	}
}
