package torrerio.event;

import java.util.Vector;

import torrerio.entities.JClass;
import torrerio.entities.JObject;
import torrerio.entities.JThread;
import torrerio.util.Registrar;
import torrerio.values.Value;

/**
 * Encapsulation of values assigned to properties<br>
 * <p>
 * <b>Function:</b> Communicates property-value events to its handlers
 */
public class PropertyValueEvent extends ValueEvent {

    /**
     * Ctor
     * @param timeStamp in trace clock ticks
     * @param thread that had executed when the property assumed this value
     * @param depth integer
     * @param propertyName the name of the property to which this value is assigned
     * @param associateOrNull the entity associated with this value or null if there is none
     * @param objectType the type of object with which the value is associated, or its own type if itself
     * @param value the value that the property was assumed to have
     */
    public PropertyValueEvent(final long timeStamp, final JThread thread, final int depth, final String propertyName, final JObject associateOrNull, final JClass objectType, final Value value) {
        // Passes null in the sixth ValueEvent constructor argument. The property name is held in
        // this class rather than passed up.
        super(timeStamp, thread, depth, associateOrNull, objectType, null, value);
        _propertyName = propertyName;
    }

    /**
     * Deliver this event to all demultiplexers registered to handle events of this type
     */
    public void deliver() {
	deliver(this);
    }

    /**
     * Deliver an event to all demultiplexers registered to handle events of this type
     * @param event the event to deliver to registered demultiplexers
     */
    public static void deliver(final PropertyValueEvent event) {
	// A null registry means no handler has registered yet, so delivery does nothing.
	if (_registry != null) {
	    // Handlers run in registry order, and each gets handle only if interestedIn accepts the
	    // event.
	    for (int i = 0; i < _registry.size(); i++) {
		PropertyValueHandler handler = (PropertyValueHandler)_registry.elementAt(i);
		if (handler.interestedIn(event)) {
		    handler.handle(event);
		}
	    }
	}
    }

    /**
     * Helper method useful for demultiplexing
     * @return property name
     */
    public String hash() {
        // Returns the property name as the key handlers can bucket events by. It is null if the
        // event was built with a null name.
        return propertyName();
    }

    /**
     * Obtain the name of the property associated with this value
     */
    public String propertyName() {
        return _propertyName;
    }

    /**
     * Register a demultiplexer to handle events of this type
     * @param handler the demultiplexer to handle events of this type
     */
    public static void register(final PropertyValueHandler handler) {
	// The registrar's result is stored back, so the registry is created on the first registration.
	_registry = Registrar.register(handler, _registry);
    }

    /**
     * Ask whether the specified handler is registered to handle events of this type
     * @param handler whose registered status is to be inquired in
     */
    public static boolean registered(final PropertyValueHandler handler) {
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
        return "PropertyValueEvent: " + timestamp() + " " + thread() + " " + propertyName() + " " + value();
    }

    /**
     * Unregister the specified demultiplexer from handling events of this type
     * @param handler the demultiplexer to no longer handle events of this type
     */
    public static void unregister(final PropertyValueHandler handler) {
	Registrar.unregister(handler, _registry);
    }

    /**
     * Null until the first register call. It is package-private and separate from any other event
     * type's registry.
     */
    static Vector _registry;
    /**
     * Set only by the constructor. It is not final, but no method here changes it.
     */
    String _propertyName;
}
