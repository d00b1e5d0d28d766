package torrerio.event;

import java.util.Vector;

import torrerio.entities.JObject;
import torrerio.util.Registrar;

/**
 * Records garbage collector activity.
 * <p>
 *  An event is either the start of a gc cycle (GCSTART), the end of a gc
 *  cycle (GCSTOP), or the collection of a single object (OBJECTCOLLECTED).
 */

public class GcEvent extends TimestampedEvent {

    /**
     * Ctor. This ctor is called when a gc cycle starts or stops.
     * @param time in trace clock ticks
     * @param type gc start or stop
     */
    public GcEvent(final long time, final int type) {
        // Start and stop events carry no object, and toString prints it as null.
        super(time);
	_object = null;
        _type = type;
    }

    /**
     * Ctor.
     * @param time in trace clock ticks
     * @param object JObject that was garbage collected
     */
    public GcEvent(final long time, final JObject object) {
        super(time);
        _object = object;
        // The type is fixed here, so type() separates collected-object events from the start/stop
        // form.
        _type = OBJECTCOLLECTED;
    }

    /**
     * Deliver this event to all demultiplexers registered to handle events of this type
     */
    public void deliver() {
        deliver(this);
    }

    /**
     * Deliver a GcEvent to all demultiplexers registered to handle events of this type
     * @param event the event to deliver to registered demultiplexers
     */
    public static void deliver(final GcEvent event) {
	// A null registry means no handler has registered yet, so nothing is delivered.
	if (_registry != null) {
	    // Handlers run in registry order, and each gets handle only if its interestedIn accepts
	    // the event.
	    for (int i = 0; i < _registry.size(); i++) {
		GcHandler handler = (GcHandler)_registry.elementAt(i);
		if (handler.interestedIn(event)) {
		    handler.handle(event);
		}
	    }
	}
    }

    /**
     * The object collected
     * @return garbage-collected object
     */
    public JObject object() {
        return _object;
    }

    /**
     * Register a demultiplexer to handle events of this type
     * @param handler the demultiplexer to handle events of this type
     */
    public static void register(final GcHandler handler) {
        // The registrar's result is stored back, so the registry is created on the first
        // registration.
        _registry = Registrar.register(handler, _registry);
    }

    /**
     * Ask whether the specified handler is registered to handle events of this type
     * @param handler whose registered status is to be inquired in
     */
    public static boolean registered(final GcHandler handler) {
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
	// With no object or no known type, the raw object is printed instead of type-qualified, and
	// the type appears as its numeric code.
	if(_object == null || _object.instanceOf() == null){

	    return "GcEvent - type : " +  _type +
                    " obj: " + _object;

	}else{
	    return "GcEvent - type : " + _type +
                    " obj: " +  _object.instanceOf().toString() + "." + _object;
	}
    }

    /**
     * Obtain the type of the Gc event
     */
    public int type() {
	return _type;
    }

    /**
     * Unregister the specified demultiplexer from handling events of this type
     * @param handler the demultiplexer to no longer handle events of this type
     */
    public static void unregister(final GcHandler handler) {
	Registrar.unregister(handler, _registry);
    }

    /**
     * Values returned by type(). OBJECTCOLLECTED comes from the object constructor; the other two
     * are passed to the time/type constructor.
     */
    public final static int OBJECTCOLLECTED = 0;
    public final static int GCSTART = 1;
    public final static int GCSTOP = 2;



    private JObject _object;
    private int _type;

    private static Vector _registry;
}
