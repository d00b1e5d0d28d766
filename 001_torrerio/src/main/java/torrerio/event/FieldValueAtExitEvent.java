/*
 * Reports a field value seen at method exit, with the same context as the entry variant:
 * timestamp, thread, depth, object, implementing class and message. Handlers are kept in a static
 * Vector replaced on each register by Registrar's result. deliver forwards the event to every
 * interested handler and does nothing while the registry is null.
 */
package torrerio.event;

import java.util.Vector;

import torrerio.entities.JClass;
import torrerio.entities.JMessage;
import torrerio.entities.JObject;
import torrerio.entities.JThread;
import torrerio.util.Registrar;
import torrerio.values.Value;

public class FieldValueAtExitEvent extends ValueEvent {
    static Vector _registry;

    public FieldValueAtExitEvent(long timestamp, JThread thread, int depth,
				 JObject object, JClass implementor,
				 JMessage message, Value value)
    {
	super(timestamp, thread, depth, object, implementor, message, value);
    }

    public void deliver() {
	deliver(this);
    }

    public static void deliver(FieldValueAtExitEvent event) {
        if (_registry == null) return;
	for (int i = 0; i < _registry.size(); i++) {
	    FieldValueAtExitHandler handler =
		(FieldValueAtExitHandler) _registry.elementAt(i);
	    if (handler.interestedIn(event))
		handler.handle(event);
	}
    }

    /**
     * The key is "implementor.object"; both parts must be non-null because toString is called on
     * each.
     */
    public String hash() {
	return implementor().toString() + "." + object().toString();
    }

    public static void register(FieldValueAtExitHandler handler) {
	_registry = Registrar.register(handler, _registry);
    }

    public static boolean registered(FieldValueAtExitHandler handler) {
	return Registrar.registered(handler, _registry);
    }

    public static Object registrant(Class returnType) {
	return Registrar.registrant(returnType, _registry);
    }

    /**
     * Shows depth and the implementor's field count as "depth/count"; for example, depth 0 with 3
     * fields gives "0/3". The implementor must not be null.
     */
    public String toString() {
        return "FieldValueAtExitEvent: " + timestamp() + " " + depth() + "/" +
            implementor().numFields() + " " + object() + " " +
            implementor() + " " + message() + " " + valueAsString();
    }

    public static void unregister(FieldValueAtExitHandler handler) {
	Registrar.unregister(handler, _registry);
    }
}
