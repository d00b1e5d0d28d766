/*
 * Drives a line-oriented parse in which each line's first character selects an empty hook method
 * that subclasses override. `doit` calls `start`, then feeds every line of the reader through
 * `processOne`, always closes the reader, and only then calls `finish`, so `finish` is skipped
 * when processing throws. Characters that match no case are offered to `handleEvent`, and when it
 * returns false they are reported on standard error and skipped.
 */
package com.ibm.leakbot.heapdump.util;

import com.ibm.leakbot.heapdump.ConverterConstants;

public class FileConverter implements ConverterConstants {

	private final FileReader reader;

	public FileConverter(FileReader reader) {
		this.reader = reader;
	}

	/**
	 * Runs the conversion with a progress callback that ignores every update.
	 */
	public void doit() throws Exception {
		doit(new Updater() {
			public void update(long byteNo) {
				// Nothing, stub class for updater
			}
		});
	}

	public void doit(Updater updater) throws Exception {
		start();
		try{
			process(reader, updater);
		} finally{
			reader.close();
		}
		finish();
	}

	protected void start() throws Exception {
	}

	protected void processGeneration(String line) throws Exception {
	}

	protected void processHeader(String line) throws Exception {
	}

	protected void processClass(String line) throws Exception {
	}

	protected void processRef(String line) throws Exception {
	}

	protected void processObject(String line) throws Exception {
	}

	protected void processArray(String line) throws Exception {
	}

	protected void processPrimArray(String line) throws Exception {
	}

	protected void processRoot(String line) throws Exception {
	}

	protected void processMove(String line) throws Exception {
	}

	protected void finish() throws Exception {
	}

	/**
	 * Empty lines are ignored. Several letters share one hook, e.g. 'Q', 'S' and 'R' all reach
	 * `processRef`.
	 */
	protected void processOne(String line) throws Exception {
		if (line.length() > 0) {
			char c = line.charAt(0);
			switch (c) {
			case 'P':
				processPrimArray(line);
				break;

			case 'C':
				processClass(line);
				break;

			case 'Q':
			case 'S':
			case 'R':
				processRef(line);
				break;

			case 'O':
				processObject(line);
				break;

			case 'A':
				processArray(line);
				break;

			case 'G':
				processGeneration(line);
				break;

			case 'j':
			case 'i':
			case 'h':
				processHeader(line);
				break;

			case 'U':
			case 'J':
			case 'M':
			case 'E':
			case 'Z':
			case 'N':
			case 'T':
			case 'Y':
			case 'X':
				processRoot(line);
				break;

			case 'V':
				processMove(line);
				break;

			default:
				if (handleEvent(c, line)) {
					break;
				}
				System.err
						.println("Unknown format type: " + c);

			}
		}
	}

	/**
	 * For subclasses to handle other events from the file
	 */
	protected boolean handleEvent(char c, String line)
			throws Parser.ParserException {
		// Returning true marks the character as handled, which suppresses the unknown-format
		// message.
		return false;
	}

	/**
	 * Any exception is echoed with the line being processed and rethrown. If `readLine` itself
	 * fails, the echoed line is the previous one, or the placeholder text before the first read.
	 */
	private void process(FileReader reader, Updater updater) throws Exception {
		String line = "Before First Read";
		long byteNo = 1L;
		try {
			while ((line = reader.readLine()) != null) {
				// Counts one extra byte per line for its terminator, starting from 1; e.g. a first
				// line of 10 characters reports 12.
				byteNo += line.length() + 1;
				updater.update(byteNo);
				processOne(line);
			}
		} catch (Exception e) {
			System.err.println("Offending Line:");
			System.err.println("   > " + line);
			throw e;
		}
	}

}
