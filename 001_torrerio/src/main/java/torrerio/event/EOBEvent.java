package torrerio.event;

import java.util.Vector;

import torrerio.util.Registrar;

/**
 * Has a registry separate from BOBEvent's, so EOBHandlers receive only EOBEvents.
 */
public class EOBEvent extends TimestampedEvent {
    private static Vector _registry;

    /**
     * The <code>EOBEvent</code> constructor.
     */
    public EOBEvent() {
	// Events built without a timestamp carry 0.
	this(0L);
    }

    /**
     * The <code>EOBEvent</code> constructor.
     *
     * @param	timestamp	a <code>long</code>.
     */
    public EOBEvent(long timestamp) {
	super(timestamp);
    }

    /**
     * The <code>deliver</code> method forwards the receiver to all
     * entities registered to receive notification of its occurrence.
     */
    public void deliver() {
	deliver(this);
    }

    /**
     * The <code>deliver</code> method forwards the specified event
     * to all entities registered to receive notification of its
     * occurrence.
     *
     * @param	e	an <code>EOBEvent</code>.
     */
    public static void deliver(EOBEvent e) {
	// Nothing has been registered while the registry is still null, so delivery is a no-op.
	if (_registry == null)
	    return;
	for (int i = 0; i < _registry.size(); i++) {
	    EOBHandler h = (EOBHandler) _registry.elementAt(i);
	    if (h.interestedIn(e))
		h.handle(e);
	}
    }

    /**
     * The <code>register</code> method places the specified handler in
     * the registry.
     *
     * @param	handler	a <code>EOBHandler</code>.
     */
    public static void register(EOBHandler handler) {
	// Registrar may hand back a new Vector, created on first use, so the result replaces the field
	// rather than the call being made for effect.
	_registry = Registrar.register(handler, _registry);
    }

    /**
     * The <code>registered</code> method determines whether the
     * specified handler is registered.
     *
     * @param	handler	a <code>EOBHandler</code>.
     * @returns	<code>true</code> if <i>handler</i> is in the registry;
     *		<code>false</code> otherwise.
     */
    public static boolean registered(EOBHandler handler) {
	return Registrar.registered(handler, _registry);
    }

    public static Object registrant(Class returnType) {
	return Registrar.registrant(returnType, _registry);
    }

    public String toString() {
        return "EOBEvent: " + timestamp();
    }

    /**
     * The <code>unregister</code> method removes the specified handler
     * from the registry.
     *
     * @param	handler	a <code>EOBHandler</code>.
     */
    public static void unregister(EOBHandler handler) {
	Registrar.unregister(handler, _registry);
    }
}
