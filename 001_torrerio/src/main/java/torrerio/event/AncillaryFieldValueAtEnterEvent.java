/*
 * Carries a value seen for an object at method entry without call context: the timestamp and depth
 * are -1, and the implementor and message are null. Handlers live in a static Vector that register
 * replaces with whatever Registrar returns. deliver offers the event to each handler whose
 * interestedIn accepts it, and does nothing while the registry is still null.
 */
package torrerio.event;

import java.util.Vector;

import torrerio.entities.JObject;
import torrerio.entities.JThread;
import torrerio.util.Registrar;
import torrerio.values.Value;

public class AncillaryFieldValueAtEnterEvent extends ValueEvent {
    static Vector _registry;

    public AncillaryFieldValueAtEnterEvent(JThread thread, JObject object,
                                           Value value)
    {
        super(-1L, thread, -1, object, null, null, value);
    }

    public void deliver() {
	deliver(this);
    }

    public static void deliver(AncillaryFieldValueAtEnterEvent event) {
        if (_registry == null) return;
	for (int i = 0; i < _registry.size(); i++) {
	    AncillaryFieldValueAtEnterHandler handler =
		(AncillaryFieldValueAtEnterHandler) _registry.elementAt(i);
	    if (handler.interestedIn(event))
		handler.handle(event);
	}
    }

    /**
     * String.valueOf renders a null implementor as "null", so the key is "null.<object>" for
     * events built by this constructor. object() must be non-null.
     */
    public String hash() {
	return String.valueOf(implementor()) + "." + object().toString();
    }

    public static void register(AncillaryFieldValueAtEnterHandler handler) {
	_registry = Registrar.register(handler, _registry);
    }

    public static boolean registered(AncillaryFieldValueAtEnterHandler handler) {
	return Registrar.registered(handler, _registry);
    }

    public static Object registrant(Class returnType) {
	return Registrar.registrant(returnType, _registry);
    }

    public String toString() {
        return "AncillaryFieldValueAtEnterEvent: " + valueAsString();
    }

    public static void unregister(AncillaryFieldValueAtEnterHandler handler) {
	Registrar.unregister(handler, _registry);
    }
}
