package torrerio.event;

import torrerio.entities.JObject;

/**
 * UnknownRootEvent is a class for representing an object that is a root,
 * but we do not know where it comes from.
 */
public class UnknownRootEvent extends RootEvent {
  
  /**
   * Hides RootEvent's _object, so object() and toString read this field.
   */
  private JObject _object;
  
  public UnknownRootEvent(JObject object) {
    super();
    _object = object;
  }

  public JObject object() { return _object; }
  
  public String toString() {
    // The class prefix is added only when both the object and its class are known.
    if (_object != null && _object.instanceOf() != null)
      return "UnknownRootEvent, obj: "+_object.instanceOf().toString()+"."+_object;
    else
      return "UnknownRootEvent, obj: "+_object;
  }
}
