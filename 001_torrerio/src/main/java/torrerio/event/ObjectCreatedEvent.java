package torrerio.event;

import java.util.Vector;

import torrerio.entities.JObject;
import torrerio.entities.JThread;
import torrerio.util.Registrar;

/**
 * Object instantiation trace record<br>
 * <p>
 * <b>Function:</b> Communicates creation events to its handlers
 * <p>
 * <b>Mechanisms:</b> This is distinguished from NewObjectEvent in that JObject already exists
 * <p>
 * <b>Design Issues:</b> Extends TimestampedEvent
 */
public class ObjectCreatedEvent extends TimestampedEvent {

    /**
     * Ctor
     * @param timestamp in trace clock ticks
     * @param thread that created the object
     * @param object that was created
     */
    public ObjectCreatedEvent(final long timestamp, final JThread thread, final JObject object) {
        // Unlike NewObjectEvent, the object passed here already exists. This event reports only
        // when and on which thread it was created.
        super(timestamp);
	_thread = thread;
        _object = object;
    }

    /**
     * Deliver this event to all demultiplexers registered to handle events of this type
     */
    public void deliver() {
        deliver(this);
    }

    /**
     * Deliver an ObjectCreatedEvent to all demultiplexers registered to handle events of this type
     * @param event to deliver to registered demultiplexers
     */
    public static void deliver(final ObjectCreatedEvent event) {
	// Bounded by _numRegistered rather than the vector size, so the count must match the
	// registry's entries. unregister resets it from the registry's size.
	for (int i = 0; i < _numRegistered; i++) {
	    ObjectCreatedHandler handler = (ObjectCreatedHandler)_registry.elementAt(i);
	    if (handler.interestedIn(event)) {
		handler.handle(event);
            }
	}
    }

    /**
     * Obtain the object created
     */
    public final JObject object() {
        return _object;
    }

    /**
     * Register a demultiplexer to handle events of this type
     * @param handler the demultiplexer to handle events of this type
     */
    public static void register(final ObjectCreatedHandler handler) {
	// Keeps the count that deliver reads in step with registrations. The final registry means the
	// registrar's return value is not stored.
	_numRegistered++;
        Registrar.register(handler, _registry);
    }

    /**
     * Ask whether the specified handler is registered to handle events of this type
     * @param handler whose registered status is to be inquired about
     */
    public static boolean registered(final ObjectCreatedHandler handler) {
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

    /**
     * Obtain the thread of the object created
     */
    public JThread thread() {
        return _thread;
    }

    public String toString() {
        return "ObjectCreatedEvent: " + timestamp() + " " + _thread + " " + _object;
    }

    /**
     * Unregister the specified demultiplexer from handling events of this type
     * @param handler the demultiplexer to no longer handle events of this type
     */
    public static void unregister(final ObjectCreatedHandler handler) {
	// Mirrors register: the count is reset from the registry's size, so an extra unregister
	// leaves it in step with the entries deliver indexes.
	Registrar.unregister(handler, _registry);
	_numRegistered = _registry.size();
    }

    final JObject _object;
    final JThread _thread;

    /**
     * Created when the class loads, so deliver needs no null check.
     */
    static final Vector _registry = new Vector();
    static int _numRegistered = 0;
}
