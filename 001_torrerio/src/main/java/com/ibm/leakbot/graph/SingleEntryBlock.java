package com.ibm.leakbot.graph;

/**
 * Receives a callback once a computation over the block finishes.
 */
public interface SingleEntryBlock {

	/*
	 * Called when a computation over this block is done.
	 */
	void doneWithComputation();
}
