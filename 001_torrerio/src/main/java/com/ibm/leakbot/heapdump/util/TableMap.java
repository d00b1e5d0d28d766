package com.ibm.leakbot.heapdump.util;

import java.util.Arrays;

/**
 * Operations on a table of IntPair longs. Lookups binary search, so the table must be sorted.
 */
public class TableMap {

	public static void sort(long[] table) {
		Arrays.sort(table);
	}

	/**
	 * Swaps key and value of every entry, then sorts, so the table is keyed by the former values.
	 * The 0x7FFFFFFF7FFFFFFF sentinel swaps to itself.
	 */
	public static void swapAll(long[] table) {
		for (int i = 0; i < table.length; i++) {
			long pair = table[i];
			table[i] = IntPair.makeKeyValue(IntPair.getValue(pair), IntPair.getKey(pair));
		}
		sort(table);
	}

	/**
	 * @return the index of the first entry with this key, or -1 if there is none
	 */
	public static int lookupIndex(long[] table, int key) {
		long wanted = (long) key << 32;
		int low = 0;
		int high = table.length;
		while (low < high) {
			int mid = (low + high) >>> 1;
			if (table[mid] < wanted) {
				low = mid + 1;
			} else {
				high = mid;
			}
		}
		if (low < table.length && IntPair.getKey(table[low]) == key) {
			return low;
		}
		return -1;
	}

	/**
	 * @return the value of the first entry with this key, or -1 if there is none
	 */
	public static int lookupValue(long[] table, int key) {
		int index = lookupIndex(table, key);
		return index == -1 ? -1 : IntPair.getValue(table[index]);
	}

}
