package com.ibm.leakbot.heapdump.util;

import java.util.Arrays;

/**
 * Marks kept as one bit per int in the range lo..hi. An int outside the range, such as the
 * artificial root 0 of the graph stages, is kept in a small hash set, so it can be marked too.
 */
public class BitMarks implements Marks {

	private final int lo;

	private final long[] bits;

	private final IntHashSet outside = new IntHashSet(0.7f, 4);

	public BitMarks(int lo, int hi) {
		this.lo = lo;
		long count = hi >= lo ? (long) hi - lo + 1 : 0;
		bits = new long[(int) ((count + 63) >>> 6)];
	}

	/**
	 * @return the bit number of n, or -1 when n is outside the range
	 */
	private long bit(int n) {
		long bit = (long) n - lo;
		return bit >= 0 && bit < ((long) bits.length << 6) ? bit : -1;
	}

	public void mark(int n) {
		long bit = bit(n);
		if (bit == -1) {
			outside.put(n);
		} else {
			bits[(int) (bit >>> 6)] |= 1L << bit;
		}
	}

	public boolean marked(int n) {
		long bit = bit(n);
		if (bit == -1) {
			return outside.get(n);
		}
		return (bits[(int) (bit >>> 6)] & (1L << bit)) != 0;
	}

	public void unmark(int n) {
		long bit = bit(n);
		if (bit == -1) {
			outside.delete(n);
		} else {
			bits[(int) (bit >>> 6)] &= ~(1L << bit);
		}
	}

	public void clear() {
		Arrays.fill(bits, 0L);
		outside.clear();
	}

	public int cardinality() {
		int count = outside.size();
		for (int i = 0; i < bits.length; i++) {
			count += Long.bitCount(bits[i]);
		}
		return count;
	}

}
