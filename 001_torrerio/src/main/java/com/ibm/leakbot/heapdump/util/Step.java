package com.ibm.leakbot.heapdump.util;

/**
 * Reports a run of named steps to a Display: each step's start, its progress and its time.
 * Beginning a step ends the one before; ending with no step open does nothing.
 */
public class Step {

	private final Display display;

	private String name;

	private long startTime;

	/**
	 * The last progress shown, in whole percent or in units of the amount's granularity, so
	 * the display changes only when this does.
	 */
	private long lastShown;

	public Step(Display display) {
		this.display = display;
	}

	public void beginStep(String stepName) {
		endStep();
		name = stepName;
		startTime = System.currentTimeMillis();
		lastShown = -1;
		display.message(stepName + "...");
	}

	public void endStep() {
		if (name != null) {
			long elapsed = System.currentTimeMillis() - startTime;
			display.message(name + " done in " + (elapsed / 1000.0) + "s");
			name = null;
		}
	}

	/**
	 * @param fraction the part done, from 0 to 1
	 */
	public void updatePercentage(double fraction) {
		long percent = (long) (fraction * 100);
		if (percent != lastShown) {
			lastShown = percent;
			display.status(name + ": " + percent + "%");
		}
	}

	/**
	 * For work of unknown total: shows the amount done each time it passes another multiple of
	 * granularity.
	 */
	public void updateAmount(long amount, long granularity) {
		long units = amount / granularity;
		if (units != lastShown) {
			lastShown = units;
			display.status(name + ": " + amount);
		}
	}

	public void warning(String text) {
		display.warning(text);
	}
}
