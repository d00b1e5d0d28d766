package torrerio.event;

import torrerio.entities.JObject;

/**
 * StickyClassRootEvent is a class representing an object that is
 * referenced from a "sticky" class.
 */
public class StickyClassRootEvent extends RootEvent {
  
  /**
   * Hides RootEvent's _object, so object() and toString read this field.
   */
  private JObject _object;
  
  public StickyClassRootEvent(JObject object) {
    super();
    _object = object;
  }

  public JObject object() { return _object; }
  
  public String toString() {
    // Prefixes the class only when both the object and its class are known.
    if (_object != null && _object.instanceOf() != null)
      return "StickyClassRootEvent, obj: "+_object.instanceOf().toString()+"."+_object;
    else
      return "StickyClassRootEvent, obj: "+_object;
  }
}
