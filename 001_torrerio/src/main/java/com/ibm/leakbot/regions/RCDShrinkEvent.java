package com.ibm.leakbot.regions;

import java.util.Vector;

/**
 * This event represents a region measurement result indicating that
 * the memory region being monitored shrank since the last measurement.
 */
public class RCDShrinkEvent extends AbstractRCDSizeUpdateEvent {
	//
	//static fields : : : : : : : : : : : : : : : : : : : : : : : : : : : : : : :
	//

	/**
	 * The registry of handlers wishing to receive shrink events
	 */
	static Vector _registry = new Vector();


	//
	//dynamic methods : : : : : : : : : : : : : : : : : : : : : : : : : : : : : :
	//

	/**
	 * Constructs a new <code>RCDShrinkEvent</code>.
	 *
	 * @param sizeDelta The change in measurement of the region.
	 * @param detector  The detector to which this event pertains
	 */
	public RCDShrinkEvent(int sizeDelta, MonitoredRegionChangeDetector detector) {
		super(sizeDelta, detector);
	}
	
	public void deliver(){
		deliver(this);
	}
	
	//
	//static methods : : : : : : : : : : : : : : : : : : : : : : : : : : : : : : :
	//
	
	/**
	 * Delivers the event to <code>RCDShrinkHandler</code> instances
	 * interested in being notified of it.
	 *
	 * @param event   The event to deliver
	 */
	public static void deliver(RCDShrinkEvent event) {
		// The field is package-visible and not final; null turns delivery into a no-op.
		if (_registry == null) return;
		for (int i = 0; i < _registry.size(); i++) {
			RCDShrinkHandler handler = (RCDShrinkHandler) _registry.elementAt(i);
			// interestedIn is the only filter: every registered handler is asked about every
			// shrink event, whatever its detector.
			if (handler.interestedIn(event)) {
				handler.handle(event);
			}
		}
	}

	/**
	 * Registers a <code>{@link RCDShrinkHandler}</code> that
	 * wishes to receive <code>{@link RCDShrinkEvent}</code>
	 * notifications.
	 *
	 * @param handler   The handler to register
	 */
	public static void register(RCDShrinkHandler handler){
		// The handler must be non-null, because deliver calls it without a check.
		_registry.addElement(handler);
	}


	/**
	 * Unregisters a <code>{@link RCDShrinkHandler}</code> that
	 * wishes to receive <code>{@link RCDShrinkEvent}</code>
	 * notifications.
	 *
	 * @param handler   The handler to unregister
	 */
	public static void unregister(RCDShrinkHandler handler){
		// If the handler was added twice, one call removes only one copy and the other keeps
		// receiving events.
		_registry.removeElement(handler);
	}




}
