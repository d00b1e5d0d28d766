/*
 * Notification that region analysis has finished. Handlers sit in a static registry, and deliver()
 * offers the event to each handler in registration order, calling handle only when interestedIn
 * accepts it.
 */
package com.ibm.leakbot.bot;

import java.util.Vector;

public class LeakbotAnalysisDoneEvent {
	static Vector/*<LeakbotAnalysisDoneHandler>*/ _registry;
	
	static {
		_registry = new Vector/*<LeakbotAnalysisDoneHandler>*/();
	}
	
	public LeakbotAnalysisDoneEvent() {
	}
	
	public void deliver() {
		LeakbotAnalysisDoneEvent.deliver(this);
	}
	
	public static void deliver(LeakbotAnalysisDoneEvent event) {
		if (_registry != null) {
			for (int i = 0; i < _registry.size(); i++) {
				LeakbotAnalysisDoneHandler handler = (LeakbotAnalysisDoneHandler) _registry.elementAt(i);
				if (handler.interestedIn(event)) {
					handler.handle(event);
				}
			}
		}
	}
	
	public static void register(LeakbotAnalysisDoneHandler handler) {
		_registry.addElement(handler);
	}
	
	public static void unregister(LeakbotAnalysisDoneHandler handler) {
		_registry.removeElement(handler);
	}
}
