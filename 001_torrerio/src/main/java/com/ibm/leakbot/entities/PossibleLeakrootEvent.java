/*
 * Sends a Leakroot to each handler in a static shared registry that declares interest in it.
 * Handlers are called synchronously, in registration order, on the thread that delivers.
 */
package com.ibm.leakbot.entities;

import java.util.Vector;

public class PossibleLeakrootEvent {

  static Vector _registry = new Vector();
  final Leakroot _root;

  public PossibleLeakrootEvent(Leakroot root){
    _root = root;
  }
  
  public Leakroot root(){
    return _root;
  }

  public void deliver(){
    deliver(this);
  }

  public static void deliver(PossibleLeakrootEvent event){
    if(_registry == null)return;
    
    for(int i=0; i<_registry.size(); i++) {
      PossibleLeakrootHandler h = (PossibleLeakrootHandler)_registry.elementAt(i);
      if(h.interestedIn(event))h.handle(event);
    }
  }

  public static void register(PossibleLeakrootHandler h){
    _registry.addElement(h);
  }

  public static void unregister(PossibleLeakrootHandler h){
    _registry.removeElement(h);
  }

}
