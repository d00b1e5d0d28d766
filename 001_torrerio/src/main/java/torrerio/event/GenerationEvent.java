package torrerio.event;

import java.util.Vector;

import torrerio.util.Registrar;

/**
 * Signals that a new generation has started.
 * Does not contain any information about the generation.
 */
public class GenerationEvent extends TimestampedEvent {
    /**
     * Ctor
     * @param timestamp in trace clock ticks when generated
     */
    public GenerationEvent(final long timestamp) {
        // Only the timestamp is kept. Handlers get no other data about the generation.
        super(timestamp);
    }

    /**
     * Deliver this event to all demultiplexers registered to handle events of this type
     */
    public void deliver() {
	deliver(this);
    }

    /**
     * Deliver this event to all demultiplexers registered to handle events of this type
     * @param event the event to deliver to registered demultiplexers
     */
    public static void deliver(final GenerationEvent event) {
	// A null registry means no handler has registered yet, so delivery does nothing.
	if (_registry != null) {
	    // Handlers run in registry order, and each gets handle only if interestedIn accepts the
	    // event.
	    for (int i = 0; i < _registry.size(); i++) {
		GenerationHandler handler = (GenerationHandler)_registry.elementAt(i);
		if (handler.interestedIn(event)) {
		    handler.handle(event);
		}
	    }
	}
    }

    /**
     * Register a demultiplexer to handle events of this type
     * @param handler the demultiplexer to handle events of this type
     */
    public static void register(final GenerationHandler handler) {
	// The registrar's result is stored back, so the registry is created on the first registration.
	_registry = Registrar.register(handler, _registry);
    }

    /**
     * Ask whether the specified handler is registered to handle events of this type
     * @param handler whose registered status is to be inquired about
     */
    public static boolean registered(final GenerationHandler handler) {
	return Registrar.registered(handler, _registry);
    }

    /**
     * Ask for the handler that is registered to handle events of this type
     * @param c the class of the demultiplexer to look up
     * @return the demultiplexer to handle events of this type or null
     */
    public static Object registrant(final Class c) {
	return Registrar.registrant(c, _registry);
    }

    public String toString() {
	// Prints only the timestamp, the one field this event carries.
	return "user event: " + timestamp();
    }

    /**
     * Unregister the specified demultiplexer from handling events of this type
     * @param handler the demultiplexer to no longer handle events of this type
     */
    public static void unregister(final GenerationHandler handler) {
	Registrar.unregister(handler, _registry);
    }

    private static Vector _registry;
}
