/*
 * Reports an object that is a heap root because a thread reaches it, keeping both the object and
 * the thread. It defines no registry, so it is delivered through RootEvent's shared RootHandler
 * registry.
 */
package torrerio.event;

import torrerio.entities.JObject;
import torrerio.entities.JThread;

/**
 * ThreadRootEvent is a class representing an object that is
 * reachable from a thread.
 */
public class ThreadRootEvent extends RootEvent {
  
  /**
   * Hides RootEvent's private _object, which is why object() is overridden to return this one.
   */
  private JObject _object;
  private JThread _thread;
  
  public ThreadRootEvent(JObject object, JThread thread) {
    super();
    _object = object;
    _thread = thread;
  }
  
  public JObject object() { return _object; }
  
  public JThread thread() { return _thread; }
  
  public String toString() {
    // Adds the class prefix only when the object and its instanceOf are both non-null.
    if (_object != null && _object.instanceOf() != null)
      return "ThreadRootEvent, obj: "+_object.instanceOf().toString()+"."+_object+", in "+_thread;
    else
      return "ThreadRootEvent, obj: "+_object+", in "+_thread;
  }
}
