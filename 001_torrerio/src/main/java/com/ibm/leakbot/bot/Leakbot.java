package com.ibm.leakbot.bot;

import com.ibm.leakbot.entities.LBObjectSetFactory;
import com.ibm.leakbot.entities.LBObjectStatics;
import com.ibm.leakbot.exceptions.LeakbotException;
import com.ibm.leakbot.graph.GraphAnalysisRepository;

import java.util.Collection;

/******************************************************************************************
 * Object: Leakbot
 * Description: combines the Java Virtual Machine, leak session statics, dynamics, and
 *              suspicions into a framework with some basic functionality.
 */
public interface Leakbot {    
	/*
	 * version control
	 */
	public final static int MAJOR_VERSION = 0;
	public final static int MINOR_VERSION = 78;
    /**
     * Appended directly after the minor number, with no separator.
     */
    public final static char MINOR_VERSION_LITERAL = 'a';
	/**
	 * Built at class load as "0.78a" from the three parts above; changing any part changes
	 * version().
	 */
	public final static String VERSION_STR = Integer.toString(MAJOR_VERSION) + "." + Integer.toString(MINOR_VERSION) + MINOR_VERSION_LITERAL;
	
    /******************************************************************************************
     * Method: version()
     * Description: identifies the version of the leakbot 
     */
    public String version();
    
	/******************************************************************************************
	 * Method: graphAnalyses()
	 * Description: Return the Leakbot's graph analysis repository.
	 */
    public GraphAnalysisRepository graphAnalyses();

    /******************************************************************************************
     * Method: objectStatics()
     * Description: Returns the leakbot's view of the current static JVM object graph.
     **/
    public LBObjectStatics objectStatics();
    
    public LBObjectSetFactory objectSetFactory();

	/******************************************************************************************
	 * Method: loadObjectReferenceGraph() 
	 * Description: Load the current object reference graph from the event source.
	 */
	public void loadObjectReferenceGraph() throws LeakbotException;
	
	/******************************************************************************************
	 * Method: generateRegionsFromScratch() 
	 * Description: Find the candidate leak roots and generate their regions, trying up to
	 *              maxAttempts times. Returns whether any regions were found.
	 */
	public boolean generateRegionsFromScratch(int maxAttempts) throws LeakbotException;
	
	/******************************************************************************************
	 * Method: generateRegionChangeDetectors()
	 */
	public void generateRegionChangeDetectors();

    /******************************************************************************************
     * Method: getLeakrootCandidates()
     * Description: Return as a collection all of the Leakroot candidates that the Leakbot's
     *              uncovered for analysis.
     */
    public Collection/*<Leakroot>*/ getLeakrootCandidates();

    /******************************************************************************************
     * Method: leakrootRankThreshold()
     * Description: Return the number that tells the leakbot which Leakroots are ranked so highly
     *              in terms of being suspicious that it should report them to the leak analyst.
     */
	public double leakrootRankThreshold();

    /******************************************************************************************
     * Method: regionRankThreshold()
     * Description: Return the region rank for which a region above it is *probably* the leaking
     *              region.
     **/
	public double regionRankThreshold();
	    
    
    /**
     * Tells listeners that precomputed results based on the reference graph are stale.
     */
    public void fireReferenceGraphChanged();
    /**
     * Tracking lifecycle. Offline bots implement these as no-ops, and online bots drive the
     * JVM-side region probes. pauseTracking expects startTracking to have been called first.
     */
    public void startTracking();
    public void pauseTracking();
    public void terminateTracking();
}
