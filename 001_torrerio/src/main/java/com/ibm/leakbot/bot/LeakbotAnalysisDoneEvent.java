package com.ibm.leakbot.bot;

import java.util.Vector;

public class LeakbotAnalysisDoneEvent {
	/**
	 * One registry shared by all events. Handlers run in registration order, and a handler
	 * registered twice is called twice.
	 */
	static Vector/*<LeakbotAnalysisDoneHandler>*/ _registry;
	
	static {
		_registry = new Vector/*<LeakbotAnalysisDoneHandler>*/();
	}
	
	public LeakbotAnalysisDoneEvent() {
	}
	
	public void deliver() {
		LeakbotAnalysisDoneEvent.deliver(this);
	}
	
	public static void deliver(LeakbotAnalysisDoneEvent abf) {
		if (_registry != null) {
			for (int i = 0; i < _registry.size(); i++) {
				LeakbotAnalysisDoneHandler curPs = (LeakbotAnalysisDoneHandler) _registry.elementAt(i);
				// handle runs only for handlers whose interestedIn accepts this event.
				if (curPs.interestedIn(abf)) {
					curPs.handle(abf);
				}
			}
		}
	}
	
	public static void register(LeakbotAnalysisDoneHandler regh) {
		_registry.addElement(regh);
	}
	
	public static void unregister(LeakbotAnalysisDoneHandler regh) {
		_registry.removeElement(regh);
	}
}
