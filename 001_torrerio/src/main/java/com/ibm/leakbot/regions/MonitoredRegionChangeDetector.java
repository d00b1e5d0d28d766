package com.ibm.leakbot.regions;

import com.ibm.leakbot.entities.LBEventSource;

import java.util.ArrayList;

/**
 * Region change detector that counts probes and size updates.
 */
public interface MonitoredRegionChangeDetector 
	extends RegionChangeDetector
{
	/**
	 * Writes this detector's record to the given event source.
	 */
	public void publish(LBEventSource ev);
	public void gatherLockdowns(ArrayList ls);
	public boolean isRootStillAlive();
	public int numProbes();
	public int numSizeIncreases();
	public int numSizeFlatlines();
	public int numSizeDecreases();
	public int numSizeUpdates(); // sum of increases, decreases and flatlines.
	public int growth();
	/**
	 * The abstract implementation starts this at 1 and stores setSampleProbability values without
	 * any range check.
	 */
	public float sampleProbability();

	public void setSampleProbability(float c);
		

}
