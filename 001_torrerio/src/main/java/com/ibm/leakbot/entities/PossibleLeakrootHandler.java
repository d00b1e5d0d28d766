package com.ibm.leakbot.entities;

public interface PossibleLeakrootHandler {

   /**
   * if this handler cares about the given event, handle the event.
   */
  void handle(PossibleLeakrootEvent event);
  /**
   * Delivery calls this first and calls handle only when it returns true.
   */
  boolean interestedIn(PossibleLeakrootEvent event);

}
