/*
 * Timestamped event dispatched to BOBHandlers held in a private static registry. The no-argument
 * constructor uses timestamp 0. deliver returns without effect until some handler has been
 * registered, because the registry is only created by Registrar.register.
 */
package torrerio.event;

import java.util.Vector;

import torrerio.util.Registrar;

public class BOBEvent extends TimestampedEvent {
    private static Vector _registry;

    public BOBEvent() {
	this(0L);
    }

    public BOBEvent(long timestamp) {
	super(timestamp);
    }

    public void deliver() {
	deliver(this);
    }

    public static void deliver(BOBEvent e) {
	if (_registry == null)
	    return;
	for (int i = 0; i < _registry.size(); i++) {
	    BOBHandler h = (BOBHandler) _registry.elementAt(i);
	    if (h.interestedIn(e))
		h.handle(e);
	}
    }

    public static void register(BOBHandler handler) {
	_registry = Registrar.register(handler, _registry);
    }

    public static boolean registered(BOBHandler handler) {
	return Registrar.registered(handler, _registry);
    }

    public static Object registrant(Class returnType) {
	return Registrar.registrant(returnType, _registry);
    }

    public String toString() {
        return "BOBEvent: " + timestamp();
    }

    public static void unregister(BOBHandler handler) {
	Registrar.unregister(handler, _registry);
    }
}
