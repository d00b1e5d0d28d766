package torrerio.event;

import torrerio.entities.JClass;
import torrerio.entities.JObject;

/**
 * StaticRootEvent is a class that contains static objects in the heap.
 */
public class StaticRootEvent extends RootEvent {
  
  /**
   * These fields hide RootEvent's own _objs and _class, which is why clazz() and objs() are
   * overridden to read them.
   */
  private JObject[] _objs;
  private JClass _class;
  
  public StaticRootEvent(JClass clazz, JObject[] objects) {
    super();
    _objs = objects;
    _class = clazz;
  }
  
  public JClass clazz() { return _class; }
  
  public JObject[] objs() { return _objs; }
  
  /**
   * A null array counts as zero objects.
   */
  public int numberOfObjects() {
    if (_objs == null) return 0;
    return _objs.length;
  }
  
  /**
   * Throws on a null array or when n is outside 0 to length-1.
   */
  public JObject object(int n) { return _objs[n]; }
  
  public String toString() {
    return "StaticRootEvent, class: "+_class+", objects: "+
      _objs;
  }
}
