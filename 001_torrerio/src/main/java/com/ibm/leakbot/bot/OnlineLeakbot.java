/*
 * Bot that analyzes a live JVM through its event source. Construction registers the bot for
 * region-change updates, tries to connect, and on success runs acquireSnapshots; the probe manager
 * is created only after that step. Tracking, publishing and probe intervals all delegate to the
 * probe manager, passing the event source. Probe fire updates arrive through handle() and go on to
 * the probe manager.
 */
package com.ibm.leakbot.bot;

import com.ibm.leakbot.entities.LBEventSource;
import com.ibm.leakbot.entities.LBObjectSetFactory;
import com.ibm.leakbot.entities.LBObjectStatics;
import com.ibm.leakbot.graph.GraphAnalysisFactory;
import com.ibm.leakbot.io.LeakbotAssistant;
import com.ibm.leakbot.probemanager.DefaultProbeManagerImpl;
import com.ibm.leakbot.probemanager.ProbeManager;
import com.ibm.leakbot.regions.RCDUpdateDetectedEvent;
import com.ibm.leakbot.regions.RCDUpdateDetectedHandler;

public class OnlineLeakbot extends AbstractLeakbot implements RCDUpdateDetectedHandler {
	/**
	 * Stays false when the connection attempt fails; snapshots are then skipped, but the probe
	 * manager is still created.
	 */
	boolean _isConnectionEstablished = false;
    final ProbeManager _probeManager;
    
	public OnlineLeakbot(LeakbotAssistant client, 
                         LBEventSource eventSource,                         
                         GraphAnalysisFactory gaf,
                         LBObjectSetFactory igf,                          
                         LBObjectStatics os) {
		super(client, eventSource, gaf, igf, os);
		// Registers this bot so that region-change update events reach interestedIn and handle
		// below.
		RCDUpdateDetectedEvent.register(this);
        leakbotStatus("Connecting to JVM");
		_isConnectionEstablished = eventSource.tryConnectingToJVM(false);
		if (_isConnectionEstablished) {
			// Runs before _probeManager is assigned, so this method and any override see it as
			// null.
			acquireSnapshots();
		}
        _probeManager = new DefaultProbeManagerImpl();
	}

	public boolean isConnectionEstablished() {
		return _isConnectionEstablished;
	}
	
	void acquireSnapshots() {
		leakbotPause("When you're ready to begin");
		// The baseline is marked between the two pauses, so the suspect operation runs after
		// marking and before the analysis continues.
		markGeneration();
		leakbotPause("Once at least one suspect leaking operation completes");
	}
	
	/**
	 * Static: the intervals come from DefaultProbeManagerImpl, not from this instance's manager.
	 */
	public static int[] possibleProbeIntervals() {
		return DefaultProbeManagerImpl.possibleProbeIntervals();
	}
	
	public boolean isProbingEnabled() {
		return _probeManager.isProbingEnabled();
	}
	
	public void setProbeInterval(int probeInterval) {
		_probeManager.setProbeInterval(eventSource(), probeInterval);
	}
	
	void markGeneration() {
		leakbotStatus("Marking baseline");
        eventSource().markGeneration();
	}
	
	public void loadObjectReferenceGraph() {
		leakbotStatus("Gathering information from JVM");		
        // Unlike the offline bot, no trace file is read; the current graph is requested from the
        // connected JVM, once per snapshot in CaptureOnlyLeakbot.
        eventSource().dumpReferences();
	}
	
	public void publish() {
		leakbotStatus("Publishing region descriptors to JVM");
		_probeManager.publish(eventSource());
	}	
	
	/******************************************************************************************
	 * Method: startTracking() 
	 * Description: Commands the JVM to enable its region probes.
	 */	
	public void startTracking() {
		leakbotStatus("Enabling JVM-side region change detection");
		_probeManager.startTracking(eventSource(), _assistant);
	}	
	
	/******************************************************************************************
	 * Method: pauseTracking() 
	 * Description: Temporarily disable the JVM-side region probes.
	 * PRECONDITIONS: 
	 *   (1) You called startTracking() *before* calling pause.
	 */
	public void pauseTracking() {
		leakbotStatus("Pausing JVM-side region change detection");
		_probeManager.pauseTracking(eventSource(), _assistant);		
	}
	
	/******************************************************************************************
	 * Method: terminateTracking() 
	 * Description: Reset the JVM-side region change detection.
	 */
	public void terminateTracking() {
		leakbotStatus("Reset JVM-side region change detection");
		_probeManager.terminateTracking(eventSource(), _assistant);
	}
	
	/******************************************************************************************
	 * Method: interestedIn()
	 **/
	public boolean interestedIn(RCDUpdateDetectedEvent rcdude) {
		//Every update is handled; the reporting process is not checked.
		return true;
	}

    /******************************************************************************************
     * Method: handle()
     **/
    public void handle(RCDUpdateDetectedEvent detect) {
        // The change delta and the updated region descriptor are handed to the probe manager along
        // with the event source.
        _probeManager.handleProbeFire(eventSource(), detect.delta(), detect.updatedRCD());
    }
}
