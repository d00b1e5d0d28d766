package torrerio.event;

import java.util.Vector;

import torrerio.data.Slice;
import torrerio.util.Registrar;

/**
 * Event describing a change in the monitoring against some filter.
 */
public class FilterChangeEvent implements Event {

    /**
     * Ctor.
     * @param slices of same filter
     * @param action ADDED | MODIFIED | DELETED | VALIDATED
     */
    public FilterChangeEvent(final Vector slices, final int action) {
	// The caller's Vector is kept by reference, not copied, so later changes to it show through
	// slices().
	_slices = slices;
	_action = action;
    }
    
    /**
     * Ctor with a single slice.
     * @param slice the filter that changed
     * @param action ADDED | MODIFIED | DELETED | VALIDATED
     */
    public FilterChangeEvent(final Slice slice, final int action) {
        // Capacity of one because exactly one slice is ever added here.
        _slices = new Vector(1);
        _slices.addElement(slice);
        _action = action;
    }
    
    /**
     * Get the state change to the filter
     */
    public int action() {
	return _action;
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
    public static void deliver(final FilterChangeEvent event) {
	// A null registry means no handler has registered yet, so delivery does nothing.
	if (_registry != null) {
	    // The size is read once before the loop. Handlers are tried in registry order, and handle
	    // is called only when interestedIn accepts the event.
	    for (int i = 0, size = _registry.size(); i < size; i++) {
		FilterChangeHandler handler = (FilterChangeHandler)_registry.elementAt(i);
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
    public static void register(final FilterChangeHandler handler) {
	// The registrar's result is stored back, so the registry can start out null and be created on
	// the first registration.
	_registry = Registrar.register(handler, _registry);
    }
    
    /**
     * Ask whether the specified handler is registered to handle events of this type
     * @return boolean
     */
    public static boolean registered(final FilterChangeHandler handler) {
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
     * Obtain the slice(s) associated with this filter.
     */
    public Vector slices() {
	return _slices;
    }
    
    public String toString() {
	return "filter change event: " + _slices;
    }
    
    /**
     * Unregister the specified demultiplexer from handling events of this type
     * @param handler the demultiplexer to no longer handle events of this type
     */
    public static void unregister(final FilterChangeHandler handler) {
	Registrar.unregister(handler, _registry);
    }
    
    private Vector _slices;
    private int _action;	// ADDED, MODIFIED, DELETED, VALIDATED
    private static Vector _registry;
    /**
     * Action codes for the constructors and action(). The action is stored without any range
     * check.
     */
    public final static int ADDED = 0;
    public final static int MODIFIED = 1;
    public final static int DELETED = 2;
    public final static int VALIDATED = 3;
}
