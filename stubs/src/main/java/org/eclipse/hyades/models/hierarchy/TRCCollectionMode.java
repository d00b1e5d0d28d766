// Stand-in for the TPTP class org.eclipse.hyades.models.hierarchy.TRCCollectionMode: only the
// members this project calls.
package org.eclipse.hyades.models.hierarchy;

import java.util.HashMap;
import java.util.Map;

/**
 * How a loader collects data. The stand-in names two values (0 and 1); get(int) returns one shared
 * instance per value.
 */
public final class TRCCollectionMode {
	private static final Map VALUES = new HashMap();

	/**
	 * Heap statistics without heap dumps: neither the call graph nor the heap views take it.
	 */
	public static final TRCCollectionMode HEAP_STATISTICS_ONLY_LITERAL = get(0);

	/**
	 * The full heap, objects and their references: the mode of heap dumps that leak analysis can
	 * use, and the one a loader is switched to while it takes a converted heap dump.
	 */
	public static final TRCCollectionMode HEAP_FULL_LITERAL = get(1);

	private final int value;

	private TRCCollectionMode(int value) {
		this.value = value;
	}

	public static synchronized TRCCollectionMode get(int value) {
		Integer key = Integer.valueOf(value);
		TRCCollectionMode mode = (TRCCollectionMode) VALUES.get(key);
		if (mode == null) {
			mode = new TRCCollectionMode(value);
			VALUES.put(key, mode);
		}
		return mode;
	}

	public int getValue() {
		return value;
	}

	public String toString() {
		return Integer.toString(value);
	}
}
