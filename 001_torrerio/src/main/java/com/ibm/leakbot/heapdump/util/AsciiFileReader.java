package com.ibm.leakbot.heapdump.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * Reads the lines of a text file, in the platform charset unless one is named.
 */
public class AsciiFileReader extends FileReader {

	private static final int defaultBufferSize = 65536;

	private final int bufferSize;

	private final Charset charset;

	private BufferedReader in;

	private long size;

	public AsciiFileReader(String fileName) throws IOException {
		this(fileName, defaultBufferSize);
	}

	public AsciiFileReader(String fileName, int bufferSize) throws IOException {
		this(fileName, bufferSize, Charset.defaultCharset());
	}

	public AsciiFileReader(String fileName, int bufferSize, String charsetName) throws IOException {
		this(fileName, bufferSize, Charset.forName(charsetName));
	}

	private AsciiFileReader(String fileName, int bufferSize, Charset charset) throws IOException {
		this.bufferSize = bufferSize;
		this.charset = charset;
		open(fileName);
	}

	/**
	 * Closes any file already open, then opens this one.
	 */
	public void open(String fileName) throws IOException {
		close();
		in = new BufferedReader(new InputStreamReader(openStream(fileName), charset), bufferSize);
		// The unpacked length of a gzipped file is not known up front.
		size = fileName.endsWith(".gz") ? 0L : new File(fileName).length();
	}

	public String readLine() throws IOException {
		return in == null ? null : in.readLine();
	}

	public void close() throws IOException {
		if (in != null) {
			in.close();
			in = null;
		}
	}

	/**
	 * @return the file length in bytes, or 0 for a gzipped file
	 */
	public long size() {
		return size;
	}
}
