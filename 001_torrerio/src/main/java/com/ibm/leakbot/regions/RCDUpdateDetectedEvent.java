package com.ibm.leakbot.regions;

import com.ibm.leakbot.entities.LBEventSource;

import java.util.Vector;

/**
 * This event represents an update detected by a
 * MonitoredRegionChangeDetector instance.
 */
public class RCDUpdateDetectedEvent extends AbstractRCDUpdateEvent {
	//
	//static fields : : : : : : : : : : : : : : : : : : : : : : : : : : : : : : :
	//

	/**
	 * The registry of handlers wishing to receive update events.
	 */
	static Vector _registry = new Vector();


	//the sampled value of interest
	final int _sizeDelta;
	
	//This is the source that is giving the event
	final LBEventSource _source;
	
	
	
	//
	//dynamic methods : : : : : : : : : : : : : : : : : : : : : : : : : : : : : :
	//
	
	/**
	 * Constructs a new <code>RCDUpdateDetectedEvent</code>.
	 *
	 * @param source               The source of the event
	 * @param detector             The detector to which this event pertains
	 * @param sizeDelta            The detected change in size
	 */
	public RCDUpdateDetectedEvent(
		LBEventSource source,
		MonitoredRegionChangeDetector detector,
		int sizeDelta) {
		
		// The delta may have either sign, and neither it nor the source is checked for null or
		// range here.
		super(detector);
		
		_source = source;
		_sizeDelta = sizeDelta;
	}



	/**
	 * Returns the source of the event.
	 * 
	 * @return The source of the event
	 */
	public LBEventSource source() {
		return _source;
	}


	
	/**
	 * Returns the size delta which spawned this event
	 *
	 * @return The size delta
	 */
	public int delta() {
		return _sizeDelta;
	}



	public void deliver(){
		deliver(this);
	}
	
	//
	//static methods : : : : : : : : : : : : : : : : : : : : : : : : : : : : : : :
	//
	
	/**
	 * Delivers the event to <code>RCDUpdateDetectedHandler</code> instances
	 * interested in being notified of it.
	 *
	 * @param event   The event to deliver
	 */
	public static void deliver(RCDUpdateDetectedEvent event) {
		// The field is package-visible and not final; null makes delivery a no-op.
		if (_registry == null) return;
		// Handlers run in registration order. One that throws stops the rest, and the exception
		// reaches the caller of deliver.
		for (int i = 0; i < _registry.size(); i++) {
			RCDUpdateDetectedHandler handler = (RCDUpdateDetectedHandler) _registry.elementAt(i);
			if (handler.interestedIn(event)) {
				handler.handle(event);
			}
		}
	}



	/**
	 * Registers a <code>{@link RCDUpdateDetectedHandler}</code> that
	 * wishes to receive <code>{@link RCDUpdateDetectedEvent}</code>
	 * notifications.
	 *
	 * @param handler   The handler to register
	 */
	public static void register(RCDUpdateDetectedHandler handler){
		// The registry is static and shared by all detectors, so handlers pick their detector in
		// interestedIn. Adding the same handler twice means two calls per event.
		_registry.addElement(handler);
	}



	/**
	 * Unregisters a <code>{@link RCDUpdateDetectedHandler}</code> that
	 * wishes to receive <code>{@link RCDUpdateDetectedEvent}</code>
	 * notifications.
	 *
	 * @param handler   The handler to unregister
	 */
	public static void unregister(RCDUpdateDetectedHandler handler){
		// Removing a handler during delivery shifts later handlers down, so the one after it
		// misses the current event.
		_registry.removeElement(handler);
	}




}
