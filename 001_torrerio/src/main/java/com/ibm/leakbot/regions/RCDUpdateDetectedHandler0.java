package com.ibm.leakbot.regions;

/**
 * Defines methods that the handler of
 * <code>{@link RCDUpdateDetectedEvent0}</code>s should implement
 */
public interface RCDUpdateDetectedHandler0 {
	/**
	 * Determine if the handler is interested in the event
	 *
	 * @param event   The event delivered
	 */
	boolean interestedIn(RCDUpdateDetectedEvent0 event);
	/**
	 * Process event
	 *
	 * @param event   The event delivered
	 */
	void handle(RCDUpdateDetectedEvent0 event);
}
