/*
 * Records a method entry, with its timestamp, thread, call depth, receiver, implementing class,
 * message and optional source line, and dispatches it to EnterHandlers. Unlike sibling events, the
 * registry Vector is created eagerly and never reassigned. register and unregister ignore
 * Registrar's return value and re-read this same Vector's size into _numRegistered, which deliver
 * uses as its loop bound. Overhead time is the only field that can change after construction.
 */
package torrerio.event;

import java.util.Vector;

import torrerio.entities.JClass;
import torrerio.entities.JMessage;
import torrerio.entities.JObject;
import torrerio.entities.JThread;
import torrerio.util.Registrar;

public class EnterEvent extends TimestampedEvent {
    final JMessage _message;
    final JClass _implementor;
    final JObject _object;
    final JThread _thread;
    final int _depth;
    // line number from where the invoke occurred.  -1 if not available.
    final short _lineNumber;
    /**
     * Zero until setOverheadTime is called.
     */
    long _overheadTime;
    static final Vector _registry = new Vector();
    /**
     * Must match the registry's size. deliver reads exactly this many entries, and register and
     * unregister reset it from the registry's size after Registrar has acted.
     */
    static int _numRegistered = 0;

    /**
     * Builds an empty event: timestamp 0, depth 0, all references null and line number -1 through
     * the chained constructor.
     */
    public EnterEvent() {
	this(0L, null, 0, null, null, null);
    }

    public EnterEvent(long timestamp, JThread thread, int depth,
		      JObject object, JClass implementor, JMessage message)
    {
        // Uses -1 as the line number, meaning the invoke line is not available.
        this(timestamp, thread, depth, object, implementor, message, (short) -1);
    }

    public EnterEvent(long timestamp, JThread thread, int depth,
                      JObject object, JClass implementor, JMessage message,
                      short lineNumber) {
        super(timestamp);
        _thread = thread;
        _depth = depth;
        _object = object;
        _implementor = implementor;
        _message = message;
        _lineNumber = lineNumber;
    }

    public void deliver() {
	deliver(this);
    }

    /**
     * The loop runs to the cached _numRegistered rather than the live registry size; for example,
     * after two register calls it reads entries 0 and 1.
     */
    public static void deliver(EnterEvent e) {
	for (int i = 0; i < _numRegistered; i++) {
	    EnterHandler h = (EnterHandler) _registry.elementAt(i);
	    if (h.interestedIn(e))
		h.handle(e);
	}
    }

    public final int depth() {
        return _depth;
    }

    public long getOverheadTime() {
	return _overheadTime;
    }

    public final JClass implementor() {
        return _implementor;
    }

    public final short lineNumber() {
        return _lineNumber;
    }

    public final JMessage message() {
        return _message;
    }

    public final JObject object() {
        return _object;
    }

    public static void register(EnterHandler handler) {
	Registrar.register(handler, _registry);
	_numRegistered = _registry.size();
    }

    public static boolean registered(EnterHandler handler) {
	return Registrar.registered(handler, _registry);
    }

    public static Object registrant(Class returnType) {
	return Registrar.registrant(returnType, _registry);
    }

    public void setOverheadTime(long overheadTime) {
	_overheadTime = overheadTime;
    }

    public JThread thread() {
        return _thread;
    }

    public String toString() {
        return "EnterEvent: " + timestamp() + " " + _thread + " " + _depth +
            " " + _object + " " + _implementor + " " + _message;
    }

    public static void unregister(EnterHandler handler) {
	Registrar.unregister(handler, _registry);
	_numRegistered = _registry.size();
    }
}
