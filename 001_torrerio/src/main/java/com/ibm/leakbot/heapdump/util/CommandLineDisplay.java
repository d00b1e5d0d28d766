package com.ibm.leakbot.heapdump.util;

import java.io.PrintStream;

/**
 * Shows progress on standard error. A status line is rewritten in place.
 */
public class CommandLineDisplay implements Display {

	private final PrintStream out = System.err;

	/**
	 * True while a status line has been written without its line end.
	 */
	private boolean inStatus;

	public void message(String text) {
		endStatus();
		out.println(text);
	}

	public void status(String text) {
		out.print("\r" + text);
		out.flush();
		inStatus = true;
	}

	public void warning(String text) {
		endStatus();
		out.println("Warning: " + text);
	}

	private void endStatus() {
		if (inStatus) {
			out.println();
			inStatus = false;
		}
	}
}
