package com.ibm.leakbot.regions;

/**
 * Defines methods that the handler of
 * <code>{@link RCDSampleProbabilityUpdateEvent}</code>s should implement
 */
public interface RCDSampleProbabilityUpdateHandler {
	/**
	 * Determine if the handler is interested in the event
	 *
	 * @param event   The event delivered
	 */
	boolean interestedIn(RCDSampleProbabilityUpdateEvent event);
	/**
	 * Process event
	 *
	 * @param event   The event delivered
	 */
	void handle(RCDSampleProbabilityUpdateEvent event);
}
