package com.ibm.leakbot.entities;

import java.util.Vector;

/**
 *
 * Event for generic status message during Leakbot processing.
 */
public class GenericLeakbotStatusEvent {

  /**
   * Shared by all status events. Handlers run in registration order, and a handler registered
   * twice is called twice.
   */
  static Vector _registry = new Vector();
  final String _message;

  public GenericLeakbotStatusEvent(String message){
    _message = message;
  }
  
  public String message(){
    return _message;
  }

  public void deliver(){
    deliver(this);
  }

  public static void deliver(GenericLeakbotStatusEvent event){
    if(_registry == null)return;
    
    // The size is read on every pass, so a handler registered during delivery is also called for
    // this event.
    for(int i=0; i<_registry.size(); i++) {
      GenericLeakbotStatusHandler h = (GenericLeakbotStatusHandler)_registry.elementAt(i);
      if(h.interestedIn(event)){
        h.handle(event);
        // If the handler unregistered itself, the next handler now sits at this index.
        if(i >= _registry.size() || _registry.elementAt(i) != h)i--;
      }
    }
  }

  public static void register(GenericLeakbotStatusHandler h){
    _registry.addElement(h);
  }

  public static void unregister(GenericLeakbotStatusHandler h){
    _registry.removeElement(h);
  }

}
