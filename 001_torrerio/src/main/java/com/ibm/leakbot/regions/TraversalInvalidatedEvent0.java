/*
 * Carries an event source and a traversal id to handlers in a static registry, using the same
 * interest-then-handle delivery as TraversalInvalidatedEvent. A Traversal with that id answers by
 * raising a TraversalInvalidatedEvent, so invalidation moves from a bare id to the Traversal
 * object.
 */
package com.ibm.leakbot.regions;

import com.ibm.leakbot.entities.LBEventSource;

import java.util.Vector;

public class TraversalInvalidatedEvent0 {
    /**
     * This registry is separate from the one in TraversalInvalidatedEvent, so each handler type is
     * reached only through its own class.
     */
    static Vector _registry = new Vector();
    final LBEventSource _source;
    final int _traversalID;
    public TraversalInvalidatedEvent0(LBEventSource source, int id) {
	_source = source;
	_traversalID = id;
    }
    public LBEventSource source() { return _source; }
    public int id() { return _traversalID; }
    public void deliver() {
	deliver(this);
    }
    /**
     * Each registered handler is asked in order; a handler that says it is not interested is
     * skipped, not removed.
     */
    public static void deliver(TraversalInvalidatedEvent0 e) {
	if (_registry != null) {
	    for (int i = 0; i < _registry.size(); i++) {
		TraversalInvalidatedHandler0 h= (TraversalInvalidatedHandler0) _registry.elementAt(i);
		if (h.interestedIn(e))
		    h.handle(e);
	    }
	}
    }
    public static void register(TraversalInvalidatedHandler0 h) {
	_registry.addElement(h);
    }
    public static void unregister(TraversalInvalidatedHandler0 h) {
	_registry.removeElement(h);
    }
}
