/*
 * Announces that a selection was made in the interface and carries the SelectionModel that holds
 * it. Every SelectionEvent shares one static registry of SelectionHandler objects, and deliver
 * hands the event to each handler that declares interest.
 */
package torrerio.event;

import java.util.Vector;

import torrerio.models.SelectionModel;
import torrerio.util.Registrar;

/**
 * The event class used to communicate that a selection
 * has been made in the interface.
 */
public class SelectionEvent implements Event {
  
  private SelectionModel _model;
  private static Vector _registry;
  
  // Public Methods
  
  public SelectionEvent() {
    // Leaves the model null, so handlers of such an event get null from model().
    this(null);
  }
  
  public SelectionEvent(SelectionModel model) {
    super();
    _model = model;
  }
  
  public void deliver() {
    deliver(this);
  }
  
  /**
   * Handlers are walked by index in registry order; when none have registered, the null registry
   * makes this do nothing.
   */
  public static void deliver(SelectionEvent e) {
    if (_registry != null) {
      SelectionHandler h;
      for (int n=0; n<_registry.size(); n++) {
        h = (SelectionHandler) _registry.elementAt(n);
        if (h.interestedIn(e)) h.handle(e);
      }
    }
  }
  
  public SelectionModel model() {
    return _model;
  }
  
  public static void register(SelectionHandler h) {
    _registry = Registrar.register(h, _registry);
  }
  
  public static boolean registered(SelectionHandler h) {
    return Registrar.registered(h, _registry);
  }
  
  public static Object registrant(Class type) {    
    return Registrar.registrant(type, _registry);
  }
  
  public String toString() {
    // A null model prints as "SelectionEvent: null".
    return "SelectionEvent: "+model();
  }
  
  public static void unregister(SelectionHandler h) {
    Registrar.unregister(h, _registry);
  }
}
