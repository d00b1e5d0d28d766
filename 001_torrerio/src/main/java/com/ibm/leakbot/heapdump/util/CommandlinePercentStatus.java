package com.ibm.leakbot.heapdump.util;

/**
 * Prints the progress of a step to System.err as a percentage, once each time the progress
 * passes another tenth. Progress is either a fraction, or an amount out of the total given.
 */
public class CommandlinePercentStatus {

	private final long total;

	private int printedTenths;

	public CommandlinePercentStatus() {
		this(0L);
	}

	public CommandlinePercentStatus(long total) {
		this.total = total;
	}

	/**
	 * @param fraction the part done, from 0 to 1
	 */
	public void printStatus(float fraction) {
		int percent = (int) (fraction * 100);
		if (percent / 10 > printedTenths) {
			printedTenths = percent / 10;
			System.err.print(" " + percent + "%");
			System.err.flush();
		}
	}

	/**
	 * @param done the amount done, out of the total given to the constructor
	 */
	public void printStatus(int done) {
		printStatus(total > 0 ? (float) done / total : 1.0f);
	}

}
