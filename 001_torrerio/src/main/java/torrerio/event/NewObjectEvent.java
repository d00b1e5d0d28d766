package torrerio.event;

import java.util.Vector;

import torrerio.entities.JClass;
import torrerio.entities.JObject;
import torrerio.util.Registrar;

/**
 * New object trace record<br>
 * <p>
 * <b>Function:</b> Communicates object creation to its handlers
 * <p>
 * <b>Mechanisms:</b> This is a wrapper for the JObject entity
 * <p>
 * <b>Design Issues:</b> Does not extend TimestampedEvent; keeps its own timestamp
 */
public class NewObjectEvent {

    /**
     * Ctor
     */
    public NewObjectEvent() {
	// Empty event with time 0 and no object or type, meant to be filled and sent through
	// deliver(time, object, type).
	this(0L, null, null);
    }

    /**
     * Ctor
     * @param time of creation in trace clock ticks
     * @param object new object entity
     * @param typeOrNull null signifies that object is itself a class object
     *                   otherwise object is an instance and typeOrNull is its type
     */
    public NewObjectEvent(final long time, final JObject object, final JClass typeOrNull) {
        _timestamp = time;
	_object = object;
	_class = typeOrNull;
    }

    /**
     * Obtain the time stamp associated with this event
     * @return the timestamp
     */
    public final long timestamp() {
        return _timestamp;
    }

    /**
     * Reset this event's contents and deliver it to all demultiplexers registered to handle events of this type
     * @param timestamp
     * @param object
     * @param typeOrNull
     */
    public void deliver(final long timestamp, final JObject object, final JClass typeOrNull) {
        // Overwrites this event in place, so one instance can carry many records. Handlers must
        // copy what they need rather than keep the event, because the next call changes its
        // fields.
        _timestamp = timestamp;
	_object = object;
	_class = typeOrNull;
	// A virtual call, so a subclass's deliver() chooses which registry is used.
	deliver();
    }

    /**
     * Deliver this event to all demultiplexers registered to handle events of this type
     */
    public void deliver() {
	deliver(this);
    }

    /**
     * Deliver an Event to all demultiplexers registered to handle events of this type
     * @param event the event to deliver to registered demultiplexers
     */
    public static void deliver(final NewObjectEvent event) {
	// A null registry means no handler has registered yet, so delivery does nothing.
	if (_registry != null) {
	    for (int i = 0; i < _registry.size(); i++) {
		NewObjectHandler handler = (NewObjectHandler)_registry.elementAt(i);
		if (handler.interestedIn(event)) {
		    handler.handle(event);
                }
	    }
	}
    }

    /**
     * Obtain the JObject entity representation of this object
     */
    public JObject object() {
        return _object;
    }

    /**
     * Register a demultiplexer to handle events of this type
     * @param handler the demultiplexer to handle events of this type
     */
    public static void register(final NewObjectHandler handler) {
	// The registrar's result is stored back, so the registry is created on the first registration.
	_registry = Registrar.register(handler, _registry);
    }

    /**
     * Ask whether the specified handler is registered to handle events of this type
     * @param handler whose registered status is to be inquired in
     */
    public static boolean registered(final NewObjectHandler handler) {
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
        // type() is null when the object is itself a class, and is then printed as null.
        return "NewObjectEvent: " + object() + " " + type();
    }

    /**
     * Type of new object
     * @return its class or null signifying object is itself of type class
     */
    public JClass type() {
	return _class;
    }

    /**
     * Unregister the specified demultiplexer from handling events of this type
     * @param handler the demultiplexer to no longer handle events of this type
     */
    public static void unregister(final NewObjectHandler handler) {
	Registrar.unregister(handler, _registry);
    }

    /**
     * Not final, because the reuse form of deliver overwrites these fields.
     */
    private long _timestamp;	// time of creation in trace clock ticks
    private JObject _object;	// the object created
    private JClass _class;	// the new entity's type; null signifies a class

    private static Vector _registry;
}
