package com.ibm.leakbot.regions;

/**
 * Defines methods that the handler of
 * <code>{@link RCDUpdateDetectedEvent}</code>s should implement
 */
public interface RCDUpdateDetectedHandler {
	/**
	 * Determine if the handler is interested in the event
	 *
	 * @param event   The event delivered
	 */
	boolean interestedIn(RCDUpdateDetectedEvent event);
	/**
	 * Process event
	 *
	 * @param event   The event delivered
	 */
	void handle(RCDUpdateDetectedEvent event);
}
