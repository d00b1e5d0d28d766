package com.ibm.leakbot.heapdump.util;

/**
 * Maps a 32-bit heap id to the int node number the graph stages use, and back. The mapping keeps
 * every id as it is, so it loses nothing: 0 stays 0, and ids below 0x80000000 are positive. The
 * result of unconvert is the original id, to be read as unsigned (for example with
 * Integer.toHexString). Ids of 0x80000000 and above come out negative.
 */
public class RefConverter {

	public static int convert(int id) {
		return id;
	}

	public static int unconvert(int node) {
		return node;
	}

}
