package com.ibm.leakbot.heapdump.util;

/**
 * An IntIntHashMap whose entries can also be deleted and counted. Its Apply is the inherited
 * IntIntHashMap.Apply.
 */
public class NewIntIntHashMap extends IntIntHashMap {

	public NewIntIntHashMap(float load, int sizeBits) {
		super(load, sizeBits);
	}

	public void delete(int key) {
		int hole = find(key);
		if (hole < 0) {
			return;
		}
		// Later entries of the same probe run move back into the hole, so lookups need no
		// tombstones.
		int mask = keys.length - 1;
		int slot = hole;
		while (true) {
			slot = (slot + 1) & mask;
			if (!used[slot]) {
				break;
			}
			int home = home(keys[slot]);
			boolean stays = hole < slot ? (home > hole && home <= slot) : (home > hole || home <= slot);
			if (!stays) {
				keys[hole] = keys[slot];
				values[hole] = values[slot];
				hole = slot;
			}
		}
		used[hole] = false;
		count--;
	}

	/**
	 * @return the number of entries
	 */
	public int size() {
		return count;
	}

}
