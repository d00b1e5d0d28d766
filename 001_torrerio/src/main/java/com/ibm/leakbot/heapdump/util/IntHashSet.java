package com.ibm.leakbot.heapdump.util;

/**
 * A set of ints in an open-addressing table. The table starts with 2^sizeBits slots and doubles
 * when its fill passes the load factor.
 */
public class IntHashSet {

	/**
	 * Called for each element with its slot in the table; returning false stops the walk.
	 */
	public interface Apply {
		boolean apply(int slot, int element);
	}

	private final float load;

	private final int sizeBits;

	private final int firstLength;

	private int[] elements;

	private boolean[] used;

	private int count;

	private int shift;

	public IntHashSet(float load, int sizeBits) {
		this.load = load;
		this.sizeBits = sizeBits;
		allocate(sizeBits);
		firstLength = elements.length;
	}

	private void allocate(int sizeBits) {
		int bits = Math.min(Math.max(sizeBits, 2), 30);
		elements = new int[1 << bits];
		used = new boolean[1 << bits];
		shift = 32 - bits;
	}

	private int home(int element) {
		return (element * 0x9E3779B9) >>> shift;
	}

	/**
	 * @return the slot holding element, or the complement of the free slot where it would go
	 */
	private int find(int element) {
		int mask = elements.length - 1;
		int slot = home(element);
		while (used[slot]) {
			if (elements[slot] == element) {
				return slot;
			}
			slot = (slot + 1) & mask;
		}
		return ~slot;
	}

	public void put(int element) {
		int slot = find(element);
		if (slot >= 0) {
			return;
		}
		if (count + 1 > elements.length * load) {
			int[] oldElements = elements;
			boolean[] oldUsed = used;
			allocate(32 - shift + 1);
			for (int i = 0; i < oldElements.length; i++) {
				if (oldUsed[i]) {
					int free = ~find(oldElements[i]);
					elements[free] = oldElements[i];
					used[free] = true;
				}
			}
			slot = find(element);
		}
		elements[~slot] = element;
		used[~slot] = true;
		count++;
	}

	public void add(int element) {
		put(element);
	}

	/**
	 * @return whether element is in the set
	 */
	public boolean get(int element) {
		return find(element) >= 0;
	}

	public void delete(int element) {
		int hole = find(element);
		if (hole < 0) {
			return;
		}
		// Later entries of the same probe run move back into the hole, so lookups need no
		// tombstones.
		int mask = elements.length - 1;
		int slot = hole;
		while (true) {
			slot = (slot + 1) & mask;
			if (!used[slot]) {
				break;
			}
			int home = home(elements[slot]);
			boolean stays = hole < slot ? (home > hole && home <= slot) : (home > hole || home <= slot);
			if (!stays) {
				elements[hole] = elements[slot];
				hole = slot;
			}
		}
		used[hole] = false;
		count--;
	}

	public int size() {
		return count;
	}

	/**
	 * @return the number of elements, as size does
	 */
	public int cardnality() {
		return count;
	}

	/**
	 * Empties the set. A table that has grown goes back to its first size, so clearing stays
	 * cheap when a set is reused many times.
	 */
	public void clear() {
		if (elements.length > firstLength) {
			allocate(sizeBits);
		} else {
			java.util.Arrays.fill(used, false);
		}
		count = 0;
	}

	/**
	 * @return whether every element of this set is also in other
	 */
	public boolean containedIn(IntHashSet other) {
		for (int i = 0; i < elements.length; i++) {
			if (used[i] && !other.get(elements[i])) {
				return false;
			}
		}
		return true;
	}

	public void apply(Apply app) {
		for (int i = 0; i < elements.length; i++) {
			if (used[i] && !app.apply(i, elements[i])) {
				return;
			}
		}
	}

}
