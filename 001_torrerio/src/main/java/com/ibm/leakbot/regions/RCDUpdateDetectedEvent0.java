package com.ibm.leakbot.regions;

import com.ibm.leakbot.entities.LBEventSource;

import java.util.Vector;

/**
 * This event represents an update detected by the region change
 * detector with a given ID.
 */
public class RCDUpdateDetectedEvent0 {

	//the handlers registered for this event
	static Vector _registry = new Vector();

	//the id of the detector which issued this event 
	final int _regionChangeDetectorID;
	
	//the delta detected by the detector
	final int _delta;
	
	//This is the source that is giving the event
	final LBEventSource _source;
	
	
	//
	//dynamic methods : : : : : : : : : : : : : : : : : : : : : : : : : : : : : :
	//
	
	/**
	 * Constructs a new <code>RCDUpdateDetectedEvent0</code>.
	 *
	 * @param source                  The entity which indirectly caused this event 
	 * @param regionChangeDetectorID  ID of the detector
	 * @param delta                   Delta that was detected by the detector
	 */
	public RCDUpdateDetectedEvent0(
		LBEventSource source,
		int regionChangeDetectorID,
		int delta) {

		// The detector is named only by its int id, so handlers match on id() rather than on a
		// detector object.
		_regionChangeDetectorID = regionChangeDetectorID;
		_delta = delta;
		_source = source;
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
	 * Returns the id of the detector which issued this event
	 *
	 * @return The detector id
	 */
	public int id() {
		return _regionChangeDetectorID;
	}


	
	/**
	 * Returns the delta which spawned this event
	 *
	 * @return The delta for this event
	 */
	public int delta() {
		return _delta;
	}



	public void deliver(){
		deliver(this);
	}
	
	//
	//static methods : : : : : : : : : : : : : : : : : : : : : : : : : : : : : : :
	//
	
	/**
	 * Delivers the event to <code>RCDUpdateDetectedHandler0</code> instances
	 * interested in being notified of it.
	 *
	 * @param event   The event to deliver
	 */
	public static void deliver(RCDUpdateDetectedEvent0 event) {
		// The field is package-visible and not final; if it is null, delivery does nothing.
		if (_registry == null) return;
		// The size is re-read each pass, so handlers added during delivery are called too. A
		// handler removed mid-loop makes the following one miss this event.
		for (int i = 0; i < _registry.size(); i++) {
			// A ClassCastException results if the registry holds anything but a
			// RCDUpdateDetectedHandler0.
			RCDUpdateDetectedHandler0 handler = (RCDUpdateDetectedHandler0) _registry.elementAt(i);
			if (handler.interestedIn(event)) {
				handler.handle(event);
			}
		}
	}



	/**
	 * Registers a <code>{@link RCDUpdateDetectedHandler0}</code> that
	 * wishes to receive <code>{@link RCDUpdateDetectedEvent0}</code>
	 * notifications.
	 *
	 * @param handler   The handler to register
	 */
	public static void register(RCDUpdateDetectedHandler0 handler){
		// Duplicates are kept, and a null handler makes deliver throw when it is reached.
		_registry.addElement(handler);
	}



	/**
	 * Unregisters a <code>{@link RCDUpdateDetectedHandler0}</code> that
	 * wishes to receive <code>{@link RCDUpdateDetectedEvent0}</code>
	 * notifications.
	 *
	 * @param handler   The handler to unregister
	 */
	public static void unregister(RCDUpdateDetectedHandler0 handler){
		// Only the first equal entry is removed; a handler added twice stays registered once.
		_registry.removeElement(handler);
	}




}
