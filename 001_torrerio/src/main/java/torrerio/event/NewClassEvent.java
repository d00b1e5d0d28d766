package torrerio.event;

import java.util.Vector;

import torrerio.entities.JClass;
import torrerio.entities.JObject;
import torrerio.util.Registrar;

/**
 * New class trace record<br>
 * <p>
 * <b>Mechanisms:</b> This is a wrapper for the JClass entity<br>
 * <b>Design Issues:</b> Extends NewObjectEvent
 */
public class NewClassEvent extends NewObjectEvent {

    /**
     * Ctor
     */
    public NewClassEvent() {
	// Empty event with time 0 and no object or type. The inherited deliver(time, object, type) can
	// fill it in and send it.
	this(0L, null, null);
    }

    /**
     * Ctor
     * @param time of creation in trace clock ticks
     * @param object jclass new object whose Id has been encountered for first time
     * @param typeOrNull null signifies that object is itself a class object
     *                   otherwise object is an instance and typeOrNull is its type
     */
    public NewClassEvent(final long time, final JObject object, final JClass typeOrNull) {
        super(time, object, typeOrNull);
    }

    /**
     * Deliver this event to all demultiplexers registered to handle events of this type
     */
    public void deliver() {
	// Overrides NewObjectEvent.deliver(). With this typed as NewClassEvent, the overload below is
	// chosen, so class events reach NewClassHandlers only, never NewObjectHandlers. The same holds
	// when the inherited deliver(time, object, type) is used, since it calls this method.
	deliver(this);
    }

    /**
     * Deliver a NewClassEvent to all demultiplexers registered to handle events of this type
     * @param event the event to deliver to registered demultiplexers
     */
    public static void deliver(final NewClassEvent event) {
	// A null registry means no handler has registered yet, so delivery does nothing.
	if (_registry != null) {
	    for (int i = 0; i < _registry.size(); i++) {
		NewClassHandler handler = (NewClassHandler)_registry.elementAt(i);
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
    public static void register(final NewClassHandler handler) {
	// The registrar's result is stored back, so the registry is created on the first registration.
	_registry = Registrar.register(handler, _registry);
    }

    /**
     * Ask whether the specified handler is registered to handle events of this type
     * @param handler whose registered status is to be inquired in
     */
    public static boolean registered(final NewClassHandler handler) {
        return Registrar.registered(handler, _registry);
    }

    /**
     * Ask for the handler that is registered to handle events of this type
     * @param c the class of the demultiplexer to look up
     * @return the demultiplexer to handle events of this type
     */
    public static Object registrant(final Class c) {
        return Registrar.registrant(c, _registry);
    }

    public String toString() {
        return "NewClassEvent: " + object() + " " + type();
    }

    /**
     * Unregister the specified demultiplexer from handling events of this type
     * @param handler the demultiplexer to no longer handle events of this type
     */
    public static void unregister(final NewClassHandler handler) {
	Registrar.unregister(handler, _registry);
    }

    /**
     * Kept apart from NewObjectEvent's registry. Class and instance handlers are registered
     * separately.
     */
    private static Vector _registry;
}
