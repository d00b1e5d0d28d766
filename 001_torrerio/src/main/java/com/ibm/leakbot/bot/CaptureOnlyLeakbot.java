/*
 * Capture-only online bot: instead of a baseline between pauses, it overrides the snapshot step to
 * keep asking the analyst whether to take another heap snapshot. Each yes loads the reference
 * graph from the JVM. The override runs from the OnlineLeakbot constructor, before this
 * constructor body and before the probe manager is set. An IOException from the prompt silently
 * ends the loop.
 */
package com.ibm.leakbot.bot;

import com.ibm.leakbot.entities.LBEventSource;
import com.ibm.leakbot.entities.LBObjectSetFactory;
import com.ibm.leakbot.entities.LBObjectStatics;
import com.ibm.leakbot.graph.GraphAnalysisFactory;
import com.ibm.leakbot.io.LeakbotAssistant;

import java.io.IOException;

public class CaptureOnlyLeakbot extends OnlineLeakbot {
	public CaptureOnlyLeakbot(LeakbotAssistant client,
                              LBEventSource eventSource,
                              GraphAnalysisFactory gaf,
                              LBObjectSetFactory objectSetFactory,
                              LBObjectStatics objectStatics) {
		super(client, eventSource, gaf, objectSetFactory, objectStatics);
	}
	
	void acquireSnapshots() {
		leakbotPause("Saving snapshots to \"" + System.getProperty("LIVE_TO_FILE") + "\". When you're ready to begin");
		int numSnapshots = 0;
		try {
			while(_assistant.input().promptForBooleanInput("Acquire more heap snapshots? (acquired " + numSnapshots + " so far)")) {
				loadObjectReferenceGraph();
				numSnapshots++;
			}
		} catch (IOException _e_) {
		}
	}
}
