/*
 * Carries a user event as a timestamp and a content string. UserEvent keeps its own static
 * registry of UserHandler objects, and deliver offers each event to the handlers whose
 * interestedIn accepts it. The timestamp is fixed in TimestampedEvent, and the content is set once
 * by the constructor.
 */
package torrerio.event;

import java.util.Vector;

import torrerio.util.Registrar;

/**
 * The event class used to communicate that a user
 * event has occured.
 */
public class UserEvent extends TimestampedEvent {
  
  private String _content;
  private static Vector _registry;
  
  // Public Methods
  
  public UserEvent(long timestamp, String content) {
    super(timestamp);
    _content = content;
  }
  
  public String content() {
    return _content;
  }
  
  public void deliver() {
    UserEvent.deliver(this);
  }
  
  /**
   * The handler list is read straight from the static registry, so each instance reaches the same
   * handlers.
   */
  public static void deliver(UserEvent e) {
    if (_registry != null) {
      UserHandler h;
      for (int n=0; n<_registry.size(); n++) {
        h = (UserHandler) _registry.elementAt(n);
        if (h.interestedIn(e)) h.handle(e);
      }
    }
  }
  
  public static void register(UserHandler h) {
    _registry = Registrar.register(h, _registry);
  }
  
  public static boolean registered(UserHandler h) {
    return Registrar.registered(h, _registry);
  }
  
  public static Object registrant(Class type) {    
    return Registrar.registrant(type, _registry);
  }
  
  public String toString() {
    // For example, timestamp 42 with content "mark" prints "user event: 42 mark".
    return "user event: "+timestamp()+" "+_content;
  }
  
  public static void unregister(UserHandler h) {
    Registrar.unregister(h, _registry);
  }
}
