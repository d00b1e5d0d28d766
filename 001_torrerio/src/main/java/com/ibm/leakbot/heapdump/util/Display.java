package com.ibm.leakbot.heapdump.util;

/**
 * Where a Step shows its progress.
 */
public interface Display {

	/**
	 * Shows a line that stays, such as the start or end of a step.
	 */
	public void message(String text);

	/**
	 * Shows a passing progress line; the next status or message replaces it.
	 */
	public void status(String text);

	/**
	 * Shows a warning.
	 */
	public void warning(String text);
}
