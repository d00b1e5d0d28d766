package com.ibm.leakbot.heapdump.util;

/**
 * A map from int keys to int values in an open-addressing table. The table starts with
 * 2^sizeBits slots and doubles when its fill passes the load factor.
 */
public class IntIntHashMap {

	/**
	 * Called for each entry with its slot in the table; returning false stops the walk.
	 */
	public interface Apply {
		boolean apply(int slot, int key, int value);
	}

	private final float load;

	protected int[] keys;

	protected int[] values;

	protected boolean[] used;

	protected int count;

	private int shift;

	public IntIntHashMap(float load, int sizeBits) {
		this.load = load;
		allocate(sizeBits);
	}

	private void allocate(int sizeBits) {
		int bits = Math.min(Math.max(sizeBits, 2), 30);
		keys = new int[1 << bits];
		values = new int[1 << bits];
		used = new boolean[1 << bits];
		shift = 32 - bits;
	}

	protected int home(int key) {
		return (key * 0x9E3779B9) >>> shift;
	}

	/**
	 * @return the slot holding key, or the complement of the free slot where it would go
	 */
	protected int find(int key) {
		int mask = keys.length - 1;
		int slot = home(key);
		while (used[slot]) {
			if (keys[slot] == key) {
				return slot;
			}
			slot = (slot + 1) & mask;
		}
		return ~slot;
	}

	/**
	 * @return the value of key, or dflt when key is absent
	 */
	public int get(int key, int dflt) {
		int slot = find(key);
		return slot >= 0 ? values[slot] : dflt;
	}

	public void put(int key, int value) {
		int slot = find(key);
		if (slot >= 0) {
			values[slot] = value;
			return;
		}
		if (count + 1 > keys.length * load) {
			int[] oldKeys = keys;
			int[] oldValues = values;
			boolean[] oldUsed = used;
			allocate(32 - shift + 1);
			for (int i = 0; i < oldKeys.length; i++) {
				if (oldUsed[i]) {
					int free = ~find(oldKeys[i]);
					keys[free] = oldKeys[i];
					values[free] = oldValues[i];
					used[free] = true;
				}
			}
			slot = find(key);
		}
		keys[~slot] = key;
		values[~slot] = value;
		used[~slot] = true;
		count++;
	}

	public void apply(Apply app) {
		for (int i = 0; i < keys.length; i++) {
			if (used[i] && !app.apply(i, keys[i], values[i])) {
				return;
			}
		}
	}

}
