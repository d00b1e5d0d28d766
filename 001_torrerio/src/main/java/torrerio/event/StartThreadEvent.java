/*
 * Reports that a thread started, with a timestamp and the thread, both held by ThreadEvent.
 * StartThreadEvent keeps its own static registry of StartThreadHandler objects, and deliver passes
 * each event to the handlers whose interestedIn accepts it.
 */
package torrerio.event;

import java.util.Vector;

import torrerio.entities.JThread;
import torrerio.util.Registrar;

/**
 * The event class used to report that a thread has started.
 */
public class StartThreadEvent extends ThreadEvent {
  
  /**
   * Separate from StopThreadEvent's registry, so a handler must register with each thread event
   * kind it wants.
   */
  private static Vector _registry;
  
  // Constructor
  
  public StartThreadEvent() {
    // Builds an event with timestamp 0 and a null thread.
    this(0, null);
  }
  
  public StartThreadEvent(long timestamp, JThread thread) {
    super(timestamp, thread);
  }
  
  // Public Methods
  
  public void deliver() {
    StartThreadEvent.deliver(this);
  }
  
  /**
   * Does nothing until some handler has registered, since the registry stays null until then.
   */
  public static void deliver(StartThreadEvent e) {
    if (_registry != null) {
      StartThreadHandler h;
      for (int n=0; n<_registry.size(); n++) {
        h = (StartThreadHandler) _registry.elementAt(n);
        if (h.interestedIn(e)) h.handle(e);
      }
    }
  }
  
  public static void register(StartThreadHandler h) {
    _registry = Registrar.register(h, _registry);
  }
  
  public static boolean registered(StartThreadHandler h) {
    return Registrar.registered(h, _registry);
  }
  
  public static Object registrant(Class type) {    
    return Registrar.registrant(type, _registry);
  }

  public String toString() {
    // A no-argument event prints as "StartThreadEvent: 0 null".
    return "StartThreadEvent: "+timestamp()+" "+thread();
  }
  
  public static void unregister(StartThreadHandler h) {
    Registrar.unregister(h, _registry);
  }
}
