package com.ibm.rational.pd.leak.ui.internal.actions;

/**
 * The leak threshold as the user sets it, a whole percentage (the preference
 * com.ibm.rational.pd.leak.ui.analyzeleakdetectthreshold, 20 by default), and as the analysis
 * takes it, a fraction.
 */
public class LeakThresholdControl {

	private static final int MIN_THRESHOLD = 0;
	private static final int MAX_THRESHOLD = 100;

	private LeakThresholdControl() {
	}

	/**
	 * @param threshold a percentage; values outside 0..100 are taken as the nearest bound
	 * @return the fraction the analysis takes, as 0.2 for 20
	 */
	public static double computeThresholdValue(int threshold) {
		int percent = Math.max(MIN_THRESHOLD, Math.min(MAX_THRESHOLD, threshold));
		return percent / 100.0;
	}
}
