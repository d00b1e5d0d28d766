/*
 * Callback for LeakbotAnalysisDoneEvent; handle runs only when interestedIn returns true.
 */
package com.ibm.leakbot.bot;

public interface LeakbotAnalysisDoneHandler {
	public abstract void handle(LeakbotAnalysisDoneEvent event);
	public boolean interestedIn(LeakbotAnalysisDoneEvent event);
}
