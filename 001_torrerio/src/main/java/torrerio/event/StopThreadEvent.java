/*
 * Reports that a thread stopped, with a timestamp and the thread from ThreadEvent. StopThreadEvent
 * keeps its own static registry of StopThreadHandler objects, apart from StartThreadEvent's, and
 * deliver offers each event to every registered handler that declares interest.
 */
package torrerio.event;

import java.util.Vector;

import torrerio.entities.JThread;
import torrerio.util.Registrar;

/**
 * The event class used to report that a thread has stopped.
 */
public class StopThreadEvent extends ThreadEvent {
  
  private static Vector _registry;
  
  // Constructors
  
  public StopThreadEvent() {
    // Timestamp 0 and a null thread.
    this(0, null);
  }
  
  public StopThreadEvent(long timestamp, JThread thread) {
    super(timestamp, thread);
  }
  
  // Public Methods
  
  public void deliver() {
    StopThreadEvent.deliver(this);
  }
  
  /**
   * A null registry, meaning no handler has registered, makes delivery a no-op.
   */
  public static void deliver(StopThreadEvent e) {
    if (_registry != null) {
      StopThreadHandler h;
      for (int n=0; n<_registry.size(); n++) {
        h = (StopThreadHandler) _registry.elementAt(n);
        if (h.interestedIn(e)) h.handle(e);
      }
    }
  }
  
  public static void register(StopThreadHandler h) {
    _registry = Registrar.register(h, _registry);
  }
  
  public static boolean registered(StopThreadHandler h) {
    return Registrar.registered(h, _registry);
  }
  
  public static Object registrant(Class type) {    
    return Registrar.registrant(type, _registry);
  }
  
  public String toString() {
    // A no-argument event prints as "StopThreadEvent: 0 null".
    return "StopThreadEvent: "+timestamp()+" "+thread();
  }
  
  public static void unregister(StopThreadHandler h) {
    Registrar.unregister(h, _registry);
  }
}
