/*
 * Signals that some subject needs updating; the subject is any object, or null from the
 * no-argument constructor. Every UpdateEvent shares one static registry of UpdateHandler objects,
 * and deliver passes the event to each one that declares interest.
 */
package torrerio.event;

import java.util.Vector;

import torrerio.util.Registrar;

/**
 * The event class used to communicate that a subject
 * needs updating.
 */
public class UpdateEvent implements Event {
  
  private Object _subject;
  private static Vector _registry;
  
  // Public Methods
  
  public UpdateEvent() {
    // Leaves the subject null, so handlers must accept a null subject().
    this(null);
  }
  
  public UpdateEvent(Object subject) {
    super();
    _subject = subject;
  }
  
  public void deliver() {
    UpdateEvent.deliver(this);
  }
  
  /**
   * Nothing happens until register has stored a registry; after that each handler's interestedIn
   * filters the event.
   */
  public static void deliver(UpdateEvent e) {
    if (_registry != null) {
      UpdateHandler h;
      for (int n=0; n<_registry.size(); n++) {
        h = (UpdateHandler) _registry.elementAt(n);
        if (h.interestedIn(e)) h.handle(e);
      }
    }
  }
  
  public static void register(UpdateHandler h) {
    _registry = Registrar.register(h, _registry);
  }
  
  public static boolean registered(UpdateHandler h) {
    return Registrar.registered(h, _registry);
  }
  
  public static Object registrant(Class type) {    
    return Registrar.registrant(type, _registry);
  }
  
  public Object subject() {
    return _subject;
  }
  
  public String toString() {
    // A null subject prints as "UpdateEvent: null".
    return "UpdateEvent: "+subject();
  }
  
  public static void unregister(UpdateHandler h) {
    Registrar.unregister(h, _registry);
  }
}
