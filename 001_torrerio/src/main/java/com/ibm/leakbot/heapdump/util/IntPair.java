package com.ibm.leakbot.heapdump.util;

/**
 * Packs two ints into one long: the key in the high 32 bits and the value in the low 32 bits.
 * Sorting such longs orders them by key, then by value read as unsigned.
 */
public class IntPair {

	public static long makeKeyValue(int key, int value) {
		return ((long) key << 32) | (value & 0xFFFFFFFFL);
	}

	public static int getKey(long pair) {
		return (int) (pair >> 32);
	}

	public static int getValue(long pair) {
		return (int) pair;
	}

}
