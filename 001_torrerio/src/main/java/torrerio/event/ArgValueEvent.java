/*
 * Reports an argument value observed at a call, with the full context: timestamp, thread, depth,
 * receiver object, implementing class and message. Handlers are kept in a static Vector that
 * register replaces with Registrar's result. deliver gives the event to every handler whose
 * interestedIn accepts it, and skips delivery while nothing has been registered.
 */
package torrerio.event;

import java.util.Vector;

import torrerio.entities.JClass;
import torrerio.entities.JMessage;
import torrerio.entities.JObject;
import torrerio.entities.JThread;
import torrerio.util.Registrar;
import torrerio.values.Value;

public class ArgValueEvent extends ValueEvent {
    static Vector _registry;

    public ArgValueEvent(long timestamp, JThread thread, int depth,
                         JObject object, JClass implementor, JMessage message,
                         Value value)
    {
	super(timestamp, thread, depth, object, implementor, message, value);
    }

    public void deliver() {
	deliver(this);
    }

    public static void deliver(ArgValueEvent event) {
        if (_registry == null) return;
	for (int i = 0; i < _registry.size(); i++) {
	    ArgValueHandler handler = (ArgValueHandler) _registry.elementAt(i);
	    if (handler.interestedIn(event))
		handler.handle(event);
	}
    }

    /**
     * The key combines implementing class and message only, so events for the same method share a
     * key whatever the receiver. Both must be non-null because toString is called on each.
     */
    public String hash() {
	return implementor().toString() + "." + message().toString();
    }

    public static void register(ArgValueHandler handler) {
	_registry = Registrar.register(handler, _registry);
    }

    public static boolean registered(ArgValueHandler handler) {
	return Registrar.registered(handler, _registry);
    }

    public static Object registrant(Class returnType) {
	return Registrar.registrant(returnType, _registry);
    }

    /**
     * Fields are joined with single spaces in the order timestamp, depth, object, implementor,
     * message; the thread and value are not printed.
     */
    public String toString() {
        return "ArgValueEvent: " + timestamp() + " " + depth() + " " +
            object() + " " + implementor() + " " + message();
    }

    public static void unregister(ArgValueHandler handler) {
	Registrar.unregister(handler, _registry);
    }
}
