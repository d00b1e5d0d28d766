package torrerio.event;

import java.util.Vector;

import torrerio.entities.JThread;
import torrerio.util.Registrar;

/**
 * Method leave trace record<br>
 * <p>
 * <b>Function:</b> Communicates method leave events to its handler
 * <p>
 * <b>Design Issues:</b> Extends TimestampedEvent.
 */
public class LeaveEvent extends TimestampedEvent {
    /**
     * Ctor
     * @param time in terms of trace clock ticks
     * @param thread where method is invoked
     * @param depth in number of ancestors in execution path
     */
    public LeaveEvent(final long time, final JThread thread, final int depth) {
        super(time);

	_thread = thread;
	_depth = depth;
    }

    /**
     * Deliver this event to all demultiplexers registered to handle events of this type
     */
    public void deliver() {
        deliver(this);
    }

    /**
     * Deliver a LeaveEvent to all demultiplexers registered to handle events of this type
     * @param event to deliver to registered demultiplexers
     */
    public static void deliver(final LeaveEvent event) {
	// Bounded by _numRegistered rather than _registry.size(), so the count must match the
	// registry's entries. Each register needs exactly one matching unregister.
	for (int i = 0; i < _numRegistered; i++) {
	    LeaveHandler handler = (LeaveHandler)_registry.elementAt(i);
	    if (handler.interestedIn(event)) {
		handler.handle(event);
            }
	}
    }

    /**
     * Obtain the depth of method nesting in the thread
     */
    public final int depth() {
        return _depth;
    }

    /**
     * Returns the overhead time stored with this event.
     */
    public long getOverheadTime() { return _overheadTime; }



    /**
     * Register a demultiplexer to handle events of this type
     * @param handler the demultiplexer to handle events of this type
     */
    public static void register(final LeaveHandler handler) {
	// Keeps the count that deliver reads in step with registrations.
	_numRegistered++;
        // The registry is final and never null, so the registrar's return value is not stored.
        Registrar.register(handler, _registry);
    }

    /**
     * Ask whether the specified handler is registered to handle events of this type
     * @param handler whose registered status is to be inquired about
     */
    public static boolean registered(final LeaveHandler handler) {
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
     * Stores the overhead time with this event.
     */
    public void setOverheadTime(final long time) { _overheadTime = time; }

    /**
     * Obtain the thread on which at least one method leave has been invoked
     */
    public final JThread thread() {
        return _thread;
    }

    public String toString() {
        return "LeaveEvent: " + timestamp() + " " + _thread;
    }

    /**
     * Unregister the specified demultiplexer from handling events of this type
     * @param handler the demultiplexer to no longer handle events of this type
     */
    public static void unregister(final LeaveHandler handler) {
	// Mirrors register. An extra unregister would make the count disagree with the entries deliver
	// indexes.
	_numRegistered--;
	Registrar.unregister(handler, _registry);
    }

    /**
     * Ctor - creates an empty event
     */
    public LeaveEvent() {
	// Empty event with timestamp 0, no thread and depth 0. Overhead time stays 0 until
	// setOverheadTime is called.
	this(0L, null, 0);
    }

    final JThread _thread;
    final int _depth;	// the depth of method nesting in the thread

    /**
     * The only mutable field. It is 0 until set after construction.
     */
    long _overheadTime;

    /**
     * Created when the class loads, so deliver needs no null check.
     */
    static final Vector _registry = new Vector();
    static int _numRegistered = 0;
}
