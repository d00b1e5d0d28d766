/*
 * Callbacks receiving objects or DomSets, plus self, universe, start and stop events.
 */
package com.ibm.leakbot.graph;

import com.ibm.leakbot.entities.LBObject;

public interface DominateMeHandler {
  void start(LBObject obj);
  boolean handle(LBObject obj);
  boolean handle(DomSet set);
  void handleSelf();
  void handleUniverse();
  void stop();
}
