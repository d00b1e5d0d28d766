package com.ibm.leakbot.regions;

/**
 * Defines methods that the handler of
 * <code>{@link RCDGrowthEvent}</code>s should implement
 */
public interface RCDGrowthHandler {
	/**
	 * Determine if the handler is interested in the event
	 *
	 * @param event   The event delivered
	 */
	boolean interestedIn(RCDGrowthEvent event);
	/**
	 * Process event
	 *
	 * @param event   The event delivered
	 */
	void handle(RCDGrowthEvent event);
}
