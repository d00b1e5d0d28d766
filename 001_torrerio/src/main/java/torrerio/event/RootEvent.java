/*
 * Abstract base for events that report heap roots. All root kinds share the one static registry of
 * RootHandler objects kept here, so a registered handler is offered every subclass event passed to
 * deliver. The private fields below have no constructor or setter, so subclasses that carry an
 * object, class or array keep their own copies and override the matching accessor.
 */
package torrerio.event;

import java.util.Vector;

import torrerio.entities.JClass;
import torrerio.entities.JObject;
import torrerio.util.Registrar;

/**
 * RootEvent is an abstract base class for objects that are root
 * objects in the heap.
 */
public abstract class RootEvent implements Event {
  
  /**
   * Private and never assigned, so it stays null unless a subclass overrides object().
   */
  private JObject _object;
  private JClass _class;
  private JObject[] _objs;
  /**
   * Never assigned, so type() returns 0 for every root event.
   */
  private int _type;
  
  private static Vector _registry;
  
  // Public Methods
  
  public JClass clazz() { return _class; }
  
  public void deliver() {
    RootEvent.deliver(this);
  }
  
  /**
   * Subclasses define no deliver or registry of their own, so each root event passes through this
   * loop and each handler's interestedIn decides which kinds it takes.
   */
  public static void deliver(RootEvent e) {
    if (_registry != null) {
      RootHandler h;
      for (int n=0; n<_registry.size(); n++) {
        h = (RootHandler) _registry.elementAt(n);
        if (h.interestedIn(e)) h.handle(e);
      }
    }
  }
  
  public JObject object() { return _object; }
  
  public JObject[] objs() { return _objs; }
  
  public static void register(RootHandler h) {
    _registry = Registrar.register(h, _registry);
  }
  
  public static boolean registered(RootHandler h) {
    return Registrar.registered(h, _registry);
  }
  
  public static Object registrant(Class type) {    
    return Registrar.registrant(type, _registry);
  }
  
  public String toString() {
    // The class prefix is added only when both the object and its instanceOf are non-null. With
    // _object left null here, the result is "RootEvent - type : 0 obj: null".
    if (_object != null && _object.instanceOf() != null)
      return "RootEvent - type : "+_type+" obj: "+_object.instanceOf().toString()+"."+_object;
    else
      return "RootEvent - type : "+_type+" obj: "+_object;
  }
  
  public int type() { return _type; }
  
  public static void unregister(RootHandler h) {
    Registrar.unregister(h, _registry);
  }
}
