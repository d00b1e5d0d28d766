package com.ibm.leakbot.regions;

import java.util.Vector;

/**
 * This event represents a region measurement result indicating that
 * the memory region being monitored grew since the last measurement.
 */
public class RCDGrowthEvent extends AbstractRCDSizeUpdateEvent {
	
	//
	//static fields : : : : : : : : : : : : : : : : : : : : : : : : : : : : : : :
	//
	
	/**
	 * The registry of handlers wishing to receive growth events
	 */
	static Vector _registry = new Vector();

	//
	//dynamic methods : : : : : : : : : : : : : : : : : : : : : : : : : : : : : :
	//
	
	public RCDGrowthEvent(int sizeDelta, MonitoredRegionChangeDetector detector) {
		super(sizeDelta, detector);
	}



	public void deliver(){
		deliver(this);
	}

	//
	//static methods : : : : : : : : : : : : : : : : : : : : : : : : : : : : : : :
	//
	
	/**
	 * Delivers the event to <code>RCDGrowthHandler</code> instances
	 * interested in being notified of it.
	 *
	 * @param event   The event to deliver
	 */
	public static void deliver(RCDGrowthEvent event) {
		// A null registry turns delivery into a no-op; the field is package-visible and not final,
		// so it can be replaced.
		if (_registry == null) return;
		// The size is re-read on every pass, so a handler registered during delivery is also
		// called; removing one shifts later entries down, and the next one is skipped.
		for (int i = 0; i < _registry.size(); i++) {
			RCDGrowthHandler handler = (RCDGrowthHandler) _registry.elementAt(i);
			if (handler.interestedIn(event)) {
				handler.handle(event);
			}
		}
	}



	/**
	 * Registers a <code>{@link RCDGrowthHandler}</code> that
	 * wishes to receive <code>{@link RCDGrowthEvent}</code>
	 * notifications.
	 *
	 * @param handler   The handler to register
	 */
	public static void register(RCDGrowthHandler handler){
		// Duplicates are kept, so a handler added twice is called twice per event.
		_registry.addElement(handler);
	}



	/**
	 * Unregisters a <code>{@link RCDGrowthHandler}</code> that
	 * wishes to receive <code>{@link RCDGrowthEvent}</code>
	 * notifications.
	 *
	 * @param handler   The handler to unregister
	 */
	public static void unregister(RCDGrowthHandler handler){
		_registry.removeElement(handler);
	}



}
