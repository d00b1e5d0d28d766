/*
 * Carries a Traversal to every handler in a static registry. deliver walks the registry in
 * registration order and calls handle only on handlers whose interestedIn returns true.
 */
package com.ibm.leakbot.regions;

import java.util.Vector;

public class TraversalInvalidatedEvent {
    /**
     * This registry is shared by all events and handlers, and handlers stay in it until they are
     * unregistered.
     */
    static Vector _registry = new Vector();
    final Traversal _traversal;
    public TraversalInvalidatedEvent(Traversal t) {
	_traversal = t;
    }
    public Traversal traversal() {
	return _traversal;
    }
    public void deliver() {
	deliver(this);
    }
    public static void deliver(TraversalInvalidatedEvent e) {
	if (_registry != null) {
	    // size() is read on each pass, so a handler registered during delivery is still reached;
	    // unregistering one during delivery can skip the handler after it.
	    for (int i = 0; i < _registry.size(); i++) {
		TraversalInvalidatedHandler h= (TraversalInvalidatedHandler) _registry.elementAt(i);
		if (h.interestedIn(e))
		    h.handle(e);
	    }
	}
    }
    public static void register(TraversalInvalidatedHandler h) {
	_registry.addElement(h);
    }
    public static void unregister(TraversalInvalidatedHandler h) {
	_registry.removeElement(h);
    }
}
