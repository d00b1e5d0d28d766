/*
 * Carries the value a method returned, together with the thread, call depth, receiving object,
 * implementing class and message from ValueEvent. Every ReturnValueEvent shares one static
 * registry of ReturnValueHandler objects. Handlers join through register and leave through
 * unregister, and deliver calls handle only on those whose interestedIn accepts the event.
 */
package torrerio.event;

import java.util.Vector;

import torrerio.entities.JClass;
import torrerio.entities.JMessage;
import torrerio.entities.JObject;
import torrerio.entities.JThread;
import torrerio.util.Registrar;
import torrerio.values.Value;

/**
 * The event class used to report the value returned
 * from a particular method.
 */
public class ReturnValueEvent extends ValueEvent {
  
  /**
   * Stays null until the first register call stores Registrar's result here; deliver tests for
   * null, so events sent before any handler registers reach no one.
   */
  private static Vector _registry;
  
  // Public Methods
  
  public ReturnValueEvent(long timestamp, JThread thread, int depth, 
                          JObject object, JClass implementor, 
                          JMessage message, Value value) {
    super(timestamp, thread, depth, object, implementor, message, value);
  }
  
  public void deliver() {
    ReturnValueEvent.deliver(this);
  }
  
  /**
   * Handlers are visited in registry order, and size() is re-read on each pass of the loop.
   */
  public static void deliver(ReturnValueEvent e) {
    if (_registry != null) {
      ReturnValueHandler h;
      for (int n=0; n<_registry.size(); n++) {
        h = (ReturnValueHandler) _registry.elementAt(n);
        if (h.interestedIn(e)) h.handle(e);
      }
    }
  }
  
  public String hash() {
    // Joins the implementor and message strings with a dot, so return events for the same class
    // and message share a key whatever their object, thread or value.
    return implementor().toString()+"."+message().toString();
  }
  
  public static void register(ReturnValueHandler h) {
    _registry = Registrar.register(h, _registry);
  }
  
  public static boolean registered(ReturnValueHandler h) {
    return Registrar.registered(h, _registry);
  }
  
  public static Object registrant(Class type) {    
    return Registrar.registrant(type, _registry);
  }

  public Object returnValue() {
    // Unwraps the Value to the object it holds; a null Value given to the constructor makes this
    // throw NullPointerException.
    return value().value();
  }
  
  public String toString() {
    return "ReturnValueEvent: "+timestamp()+" "+depth()+" "+
      object()+" "+implementor()+" "+message()+" "+valueAsString();
  }
  
  /**
   * Unlike register, the result is not stored back into _registry; the reference is left as it is.
   */
  public static void unregister(ReturnValueHandler h) {
    Registrar.unregister(h, _registry);
  }
}
