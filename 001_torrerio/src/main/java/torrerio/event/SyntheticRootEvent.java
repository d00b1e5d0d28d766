package torrerio.event;

import torrerio.entities.JObject;

/**
 * SyntheticRootEvent is a class for representing an object that is
 * a synthetic root in the heap.
 */
public class SyntheticRootEvent extends RootEvent {
  
  /**
   * Hides RootEvent's _object, so object() and toString read this field.
   */
  private JObject _object;
  
  public SyntheticRootEvent(JObject object) {
    super();
    _object = object;
  }
  
  public JObject object() { return _object; }
  
  public String toString() {
    // The class prefix appears only when both the object and its class are known.
    if (_object != null && _object.instanceOf() != null)
      return "SyntheticRootEvent, obj: "+_object.instanceOf().toString()+"."+_object;
    else
      return "SyntheticRootEvent, obj: "+_object;
  }
}
