package com.ibm.leakbot.entities;

/**
 *
 * Listener for generic status events during leakbot processing.
 */
public interface GenericLeakbotStatusHandler {

   /**
   * if this handler cares about the given event, handle the event.
   */
  void handle(GenericLeakbotStatusEvent event);
  /**
   * Delivery calls this first and calls handle only when it returns true.
   */
  boolean interestedIn(GenericLeakbotStatusEvent event);

}
