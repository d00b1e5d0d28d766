package com.ibm.leakbot.heapdump.util;

/**
 * A map from object keys (by equals) to int values in an open-addressing table. The table starts
 * with 2^sizeBits slots and doubles when its fill passes the load factor. Keys must not be null.
 */
public class ObjectIntHashMap {

	/**
	 * Called for each entry with its slot in the table.
	 */
	public interface Apply {
		void apply(int slot, Object key, int value);
	}

	private final float load;

	private Object[] keys;

	private int[] values;

	private int count;

	private int shift;

	public ObjectIntHashMap(float load, int sizeBits) {
		this.load = load;
		allocate(sizeBits);
	}

	private void allocate(int sizeBits) {
		int bits = Math.min(Math.max(sizeBits, 2), 30);
		keys = new Object[1 << bits];
		values = new int[1 << bits];
		shift = 32 - bits;
	}

	/**
	 * @return the slot holding key, or the complement of the free slot where it would go
	 */
	private int find(Object key) {
		int mask = keys.length - 1;
		int slot = (key.hashCode() * 0x9E3779B9) >>> shift;
		while (keys[slot] != null) {
			if (keys[slot].equals(key)) {
				return slot;
			}
			slot = (slot + 1) & mask;
		}
		return ~slot;
	}

	/**
	 * @return the value of key, or dflt when key is absent
	 */
	public int get(Object key, int dflt) {
		int slot = find(key);
		return slot >= 0 ? values[slot] : dflt;
	}

	public void put(Object key, int value) {
		int slot = find(key);
		if (slot >= 0) {
			values[slot] = value;
			return;
		}
		if (count + 1 > keys.length * load) {
			Object[] oldKeys = keys;
			int[] oldValues = values;
			allocate(32 - shift + 1);
			for (int i = 0; i < oldKeys.length; i++) {
				if (oldKeys[i] != null) {
					int free = ~find(oldKeys[i]);
					keys[free] = oldKeys[i];
					values[free] = oldValues[i];
				}
			}
			slot = find(key);
		}
		keys[~slot] = key;
		values[~slot] = value;
		count++;
	}

	/**
	 * Adds one to the value of key; an absent key counts from 0.
	 */
	public void increment(Object key) {
		put(key, get(key, 0) + 1);
	}

	public void apply(Apply app) {
		for (int i = 0; i < keys.length; i++) {
			if (keys[i] != null) {
				app.apply(i, keys[i], values[i]);
			}
		}
	}

}
