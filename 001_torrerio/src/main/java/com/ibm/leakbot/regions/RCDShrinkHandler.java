package com.ibm.leakbot.regions;

/**
 * Defines methods that the handler of
 * <code>{@link RCDShrinkEvent}</code>s should implement
 */
public interface RCDShrinkHandler {
	/**
	 * Determine if the handler is interested in the event
	 *
	 * @param event   The event delivered
	 */
	boolean interestedIn(RCDShrinkEvent event);
	/**
	 * Process event
	 *
	 * @param event   The event delivered
	 */
	void handle(RCDShrinkEvent event);
}
