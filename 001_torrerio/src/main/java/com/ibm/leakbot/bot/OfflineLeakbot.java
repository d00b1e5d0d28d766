package com.ibm.leakbot.bot;

import com.ibm.leakbot.entities.LBEventSource;
import com.ibm.leakbot.entities.LBObjectSetFactory;
import com.ibm.leakbot.entities.LBObjectStatics;
import com.ibm.leakbot.exceptions.LeakbotException;
import com.ibm.leakbot.graph.GraphAnalysisFactory;
import com.ibm.leakbot.io.LeakbotAssistant;

/**
 * Analyses a recorded trace. There is no live JVM, so the tracking calls do nothing.
 */
public class OfflineLeakbot extends AbstractLeakbot {
	public OfflineLeakbot(String traceName, 
                          LeakbotAssistant client,
                          LBEventSource eventSource,
                          GraphAnalysisFactory gaf,
                          LBObjectSetFactory igf,                          
                          LBObjectStatics os) {
		super(client, eventSource, gaf, igf, os);
	}
	
	public void loadObjectReferenceGraph() throws LeakbotException {
		leakbotStatus("Loading trace file");
		// Validation works on the trace just loaded, so it must follow loadTraceFile.
		eventSource().loadTraceFile();
		eventSource().validateTraceFile();
		leakbotStatus("Trace loading complete");
	}
	
	/******************************************************************************************
	 * Method: startTracking() 
	 * Description: No-op; an offline analysis has no JVM to track.
	 */	
	public void startTracking() {
	}	
	
	/******************************************************************************************
	 * Method: pauseTracking() 
	 * Description: No-op; an offline analysis has no JVM to track.
	 */
	public void pauseTracking() {
	}
	
	/******************************************************************************************
	 * Method: terminateTracking() 
	 * Description: No-op; an offline analysis has no JVM to track.
	 */
	public void terminateTracking() {
	}
}
