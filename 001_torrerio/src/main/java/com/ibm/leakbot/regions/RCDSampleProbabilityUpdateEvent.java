package com.ibm.leakbot.regions;

import java.util.Vector;

/**
 * This event represents a region measurement sample probability update.
 * Delivering this event will cause any handler waiting for this event to
 * (presumably) update it's probability.
 */
public class RCDSampleProbabilityUpdateEvent extends AbstractRCDUpdateEvent {

	//
	//static fields : : : : : : : : : : : : : : : : : : : : : : : : : : : : : : :
	//
	
	/**
	 * The registry of handlers wishing to receive sampling probability
	 * update events.
	 */
	static Vector _registry = new Vector();
	
	
	
	//the probability rate
	final float _newSampleProbability;
	
	
	
	//
	//dynamic methods : : : : : : : : : : : : : : : : : : : : : : : : : : : : : :
	//
	
	/**
	 * Constructs a new <code>RCDSampleProbabilityUpdateEvent</code>.
	 *
	 * @param detector               The detector to which this event pertains
	 * @param newSampleProbability   The new sampling probability
	 */
	public RCDSampleProbabilityUpdateEvent(MonitoredRegionChangeDetector detector, float newSampleProbability) {
		super(detector);
		// The value is stored as given; no range check is applied to the probability here.
		_newSampleProbability = newSampleProbability;
	}



	/**
	 * Returns the new sampling probability to be used
	 *
	 * @return The new sampling probability
	 */
	public float newSampleProbability() {
		return _newSampleProbability;
	}



	public void deliver() {
		deliver(this);
	}
	
	//
	//static methods : : : : : : : : : : : : : : : : : : : : : : : : : : : : : : :
	//
	
	/**
	 * Delivers the event to <code>RCDSampleProbabilityUpdateHandler</code> instances
	 * interested in being notified of it.
	 *
	 * @param event   The event to deliver
	 */
	public static void deliver(RCDSampleProbabilityUpdateEvent event) {
		// The field is package-visible and not final; if it is null, delivery does nothing.
		if (_registry == null) return;
		// Handlers run in registration order on the caller's thread. An exception from one stops
		// delivery to the rest and reaches the caller.
		for (int i = 0; i < _registry.size(); i++) {
			RCDSampleProbabilityUpdateHandler handler = (RCDSampleProbabilityUpdateHandler) _registry.elementAt(i);
			if (handler.interestedIn(event)) {
				handler.handle(event);
			}
		}
	}



	/**
	 * Registers a <code>{@link RCDSampleProbabilityUpdateHandler}</code> that
	 * wishes to receive <code>{@link RCDSampleProbabilityUpdateEvent}</code>
	 * notifications.
	 *
	 * @param handler   The handler to register
	 */
	public static void register(RCDSampleProbabilityUpdateHandler handler){
		// The registry is static, so each handler is offered events from every detector and must
		// filter in interestedIn.
		_registry.addElement(handler);
	}



	/**
	 * Unregisters a <code>{@link RCDSampleProbabilityUpdateHandler}</code> that
	 * wishes to receive <code>{@link RCDSampleProbabilityUpdateEvent}</code>
	 * notifications.
	 *
	 * @param handler   The handler to unregister
	 */
	public static void unregister(RCDSampleProbabilityUpdateHandler handler){
		// Only the first matching entry is removed, compared with equals.
		_registry.removeElement(handler);
	}




}
