package torrerio.event;

import java.util.Vector;

import torrerio.entities.JObject;
import torrerio.entities.JThread;
import torrerio.util.Registrar;

/**
 * Object monitor contention trace record<br>
 * <p>
 * <b>Function:</b> Communicates monitor contention events to its handler.
 * <p>
 * <b>Mechanisms:</b> This is created whenever a thread is forced to wait
 * for a monitor held by some other thread.
 * <p>
 * <b>Design Issues:</b> Implements Event.  This is defined as
 * abstract and the concrete classes for tracing and otherwise made.
 */
public abstract class MonitorContentionEvent implements Event {

    /**
     * Ctor
     * @param t the thread that encountered contention
     * @param o the monitor contended for
     * @param contentionTime how long the contending thread expended waiting for
     *        the monitor
     */
    public MonitorContentionEvent(final JThread t, final JObject o, final long contentionTime) {
        // Subclasses supply whileTracing(). This class holds the shared thread, monitor and wait
        // time.
        super();

	_thread = t;
	_monitor = o;
        // The wait time is stored unchecked, in whatever units the caller used.
        _contentionTime = contentionTime;
    }

    /**
     * Deliver this event to all demultiplexers registered to handle events of this type
     */
    public void deliver() {
        deliver(this);
    }

    /**
     * Deliver a MonitorContentionEvent to all demultiplexers registered to handle events of this type
     * @param event to deliver to registered demultiplexers
     */
    public static void deliver(final MonitorContentionEvent event) {
	// Bounded by _numRegistered rather than the vector size, so the count must match the
	// registry's entries. unregister resets it from the registry's size.
	for (int i = 0; i < _numRegistered; i++) {
	    // Both tracing and non-tracing subclasses are delivered through this one registry.
	    // Handlers that care must split them with whileTracing().
	    MonitorContentionHandler handler = (MonitorContentionHandler)_registry.elementAt(i);
	    if (handler.interestedIn(event)) {
		handler.handle(event);
            }
	}
    }

    /**
     * Obtain the amount of time expended waiting for this monitor
     */
    public long getContentionTime() {
        return _contentionTime;
    }

    /**
     * Obtain the monitor contended for
     */
    public JObject monitor() {
        return _monitor;
    }

    /**
     * Register a demultiplexer to handle events of this type
     * @param handler the demultiplexer to handle events of this type
     */
    public static void register(final MonitorContentionHandler handler) {
	// Keeps the count that deliver reads in step with registrations. The final registry means the
	// registrar's return value is not stored.
	_numRegistered++;
        Registrar.register(handler, _registry);
    }

    /**
     * Ask whether the specified handler is registered to handle events of this type
     * @param handler whose registered status is to be inquired about
     */
    public static boolean registered(final MonitorContentionHandler handler) {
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
     * Obtain the thread that encountered contention
     */
    public JThread thread() {
        return _thread;
    }

    public String toString() {
        // Reports thread and wait time only. The monitor is not printed.
        return "MonitorContentionEvent: " + _thread + " " + " " + _contentionTime;
    }

    /**
     * Unregister the specified demultiplexer from handling events of this type
     * @param handler the demultiplexer to no longer handle events of this type
     */
    public static void unregister(final MonitorContentionHandler handler) {
	// Mirrors register: the count is reset from the registry's size, so an extra unregister
	// leaves it in step with the entries deliver indexes.
	Registrar.unregister(handler, _registry);
	_numRegistered = _registry.size();
    }

    /**
     * Indicate whether this event originated during tracing or otherwise
     * @return Whether the event originated while tracing
     */
    abstract public boolean whileTracing();

    final JThread _thread;
    final JObject _monitor;		// the monitor contended for
    final long _contentionTime;		// the amount of time the contending thread expended due to contention
                                        // for the underlying monitor

    static final Vector _registry = new Vector();
    /**
     * Number of registered handlers. deliver reads exactly this many entries from the registry.
     */
    static int _numRegistered = 0;
}
