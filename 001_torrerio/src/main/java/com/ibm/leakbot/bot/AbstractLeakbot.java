package com.ibm.leakbot.bot;

import com.ibm.leakbot.entities.DefaultLeakroot;
import com.ibm.leakbot.entities.GenericLeakbotStatusEvent;
import com.ibm.leakbot.entities.LBEventSource;
import com.ibm.leakbot.entities.LBObjectSetFactory;
import com.ibm.leakbot.entities.LBObjectStatics;
import com.ibm.leakbot.entities.Leakroot;
import com.ibm.leakbot.entities.PossibleLeakrootEvent;
import com.ibm.leakbot.exceptions.LeakbotException;
import com.ibm.leakbot.graph.GraphAnalysisFactory;
import com.ibm.leakbot.graph.GraphAnalysisRepository;
import com.ibm.leakbot.io.LeakbotAssistant;
import com.ibm.leakbot.regions.RegionView;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

/**
 * Shared analysis flow for online and offline bots. Subclasses supply loadObjectReferenceGraph and
 * the tracking controls.
 */
public abstract class AbstractLeakbot implements Leakbot {
    static final String LEAKBOT_VERSION_STRING = "Leakbot Analyzer version " + VERSION_STR;
	static final int TEMPLATE_SLEEP_INTERVAL = 5; /*sec*/
	
	// Leakroot candidates found by the last analysis.
	Collection/*<Leakroot>*/ _leakrootCandidates;
    final LeakbotAssistant _assistant;
	final LBEventSource _eventSource;
	final LBObjectSetFactory _objectSetFactory;
	final LBObjectStatics _objectStatics;
	final GraphAnalysisFactory _gaf;
	GraphAnalysisRepository _gar;
	
	AbstractLeakbot(LeakbotAssistant assistant,
					LBEventSource eventSource,
					GraphAnalysisFactory gaf,
	                LBObjectSetFactory objectSetFactory,
					LBObjectStatics objectStatics) {
		// Status goes out through a static event, so this works before any field is set.
		leakbotStatus(version());
		_eventSource = eventSource;
		_objectSetFactory = objectSetFactory;
		_objectStatics = objectStatics;
		_assistant = assistant;
		// _gaf is assigned after setBot, so graphAnalyses() would find it unset if it were reached
		// from setBot.
		_assistant.setBot(this);
		_gaf = gaf;
	}
		
    /**
	 * METHOD: leakrootRankThreshold
	 * DESCRIPTION: Returns the anomaly score that a Leakroot must have in order
	 *   to be considered leakroot.
	 */
	public double leakrootRankThreshold() {
        return DefaultLeakroot.LEAKROOT_RANK_THRESHOLD;
    }

    /******************************************************************************************
     * Method: regionRankThreshold()
	 * Description: Returns the anomaly score that a region must have in order to be considered
	 *              'suspicious'.
     **/
    public double regionRankThreshold() {
        return DefaultLeakroot.REGION_RANK_THRESHOLD;
    }

    /******************************************************************************************
     * Method: fireReferenceGraphChanged()
     **/
    public void fireReferenceGraphChanged() {
        //Precomputed results depend on the object reference graph, so they
        //  are no longer valid once the graph changes.
        objectStatics().invalidatePrecomputations();
                    
        //Anybody who cares can register to be notified of this structural
        //  change.
        graphAnalyses().fireReferenceGraphChanged();
    }

	/******************************************************************************************
	 * Method: version()
	 * Description: identifies the version of the leakbot 
	 */
	public String version() {
		return LEAKBOT_VERSION_STRING;
	}

	LBEventSource eventSource() {
		return _eventSource;
	}
	
	/******************************************************************************************
	 * Method: graphAnalyses()
	 * Description: Return the Leakbot's graph analysis repository, creating it on first use.
	 *******************************************************************************************/
	public GraphAnalysisRepository graphAnalyses() {
        // The repository is created and bound to this bot on first use. Later calls return the
        // same instance.
        if (_gar == null) {
            _gar = _gaf.createRepository();
            _gar.setBot(this);
        }
        return _gar;
	}

    /******************************************************************************************
     * Method: objectStatics()
     * Description: Returns the leakbot's 'static' view of the JVM's object graph.
     **/
    public LBObjectStatics objectStatics() {
        return _objectStatics;
    }
    
    public LBObjectSetFactory objectSetFactory() {
    	return _objectSetFactory;
    }

	/**
	 * METHOD: generateRegionsFromScratch
	 * DESCRIPTION: Runs the region analysis up to maxAttempts times, pausing between
	 *   attempts, and returns whether any regions were found.
	 */
	public boolean generateRegionsFromScratch(int maxAttempts) throws LeakbotException {
        // A maxAttempts of 0 or less returns false without running the analysis.
        for (int numAttempt = 0; numAttempt < maxAttempts; ++numAttempt) {
            if (generateRegionsOnce() == true) {
                // Completion is announced only when an attempt found regions.
                LeakbotAnalysisDoneEvent inst = new LeakbotAnalysisDoneEvent();
                inst.deliver();
                return true;
            }
            else {
            	leakbotStatus("Hmm... I didn't find any interesting leak templates");
                // The pause comes only between attempts, never after the last one. 5 seconds is
                // 5000 ms, and an interrupt only cuts it short.
                if (numAttempt+1 < maxAttempts) {
                	leakbotStatus("Will try again after " + TEMPLATE_SLEEP_INTERVAL + " seconds");
                    try {java.lang.Thread.sleep(TEMPLATE_SLEEP_INTERVAL * 1000);} catch (java.lang.InterruptedException _e_) {}
                }
            }
        }
		return false;
	}

	/**
	 * Uses the singular only when exactly one object is live.
	 */
	void reportObjectPopulationStatus() {
        //Report to the analyst what's about to happen
		leakbotStatus("At this point, there are " + 
                             objectStatics().totalNumberOfObjects() + " live " +
                             ((objectStatics().totalNumberOfObjects() != 1) ? "objects" : "object"));
	}

    public Collection/*<Leakroot>*/ findLeakrootCandidates() {
		return DefaultLeakroot.findLeakrootCandidates(this);
	}

    /******************************************************************************************
     * Method: generateRegionsOnce()
     * Description: Loads the object reference graph, finds the candidate leak roots and
     *              generates their regions. Returns whether any regions were found.
	 */
	boolean generateRegionsOnce() throws LeakbotException {
		long startTime = System.currentTimeMillis();
        loadObjectReferenceGraph();
        long endLoadTime = System.currentTimeMillis();
        
        reportObjectPopulationStatus();
        
		//First, find the set of candidate leak roots
		leakbotStatus("Searching for candidate leak roots **please wait**");
		// Replaces the candidate list. It is null until this first runs, so getLeakrootCandidates,
		// numTraversals and generateRegionChangeDetectors need an earlier analysis.
		_leakrootCandidates = findLeakrootCandidates();
		leakbotStatus("Found " + _leakrootCandidates.size() + " candidate leak root" + (_leakrootCandidates.size() == 1 ? "" : "s"));
		
		boolean found;
		//Generate the regions of each candidate, dropping candidates without any
		if (_leakrootCandidates.size() > 0) {
			leakbotStatus("Finding regions within (possibly) leaking data structures **please wait**");
			int numRegions = 0;
			double topRank;

            // Marks are reserved around the whole generation loop and released once the loop ends.
            objectStatics().reserveMarks();
			for (Iterator itr = _leakrootCandidates.iterator(); itr.hasNext(); ) {
				Leakroot candLR = (Leakroot) itr.next();
				int newRegions = candLR.generateRegions();
				if (newRegions > 0) {
                    PossibleLeakrootEvent plre = new PossibleLeakrootEvent(candLR);
                    plre.deliver();
					numRegions += newRegions;
				}
				else {
					// Candidates without regions are removed from the list itself, which needs an
					// iterator that supports remove. Later counts and the normalization see only
					// the remaining candidates.
					itr.remove();
				}
			}
            objectStatics().finishedWithMarks();

			// The top rank must be taken after all regions exist and before any candidate is
			// normalized against it.
			topRank = findMaxRegionRank();
			
			//Now normalize all Leakroot ranks, regions, templates, etc.
			for (Iterator itr = _leakrootCandidates.iterator(); itr.hasNext(); ) {
				((Leakroot) itr.next()).finishRegionGeneration(topRank);
			}
			
			leakbotStatus("I found " + numLeakrootCandidates() + " candidate leakroot" + (numLeakrootCandidates() == 1 ? "" : "s") + " with a total of " + numRegions + " regions");

            // Every remaining candidate added at least one region, so this is true exactly when
            // some candidate is left.
            found = (numRegions > 0);
        }
		else {
			//There are no candidate leakroots to monitor
			found = false;
		}
		
        // Any value of the property, even an empty one, turns on the timing output.
        if (System.getProperty("TIME_ANALYSIS") != null) {
            long endTime = System.currentTimeMillis();
            System.err.println("It look " + (endLoadTime - startTime) + " milliseconds to " +
                               "load the trace and " + (endTime - endLoadTime) +
                               " milliseconds to perform the analysis.");
        }

        return found;
	}

	/******************************************************************************************
	 * PRECONDITION: All of the templates in _leakrootCandidates must have generated their
	 *               regions before calling this utility function.
	 */
	double findMaxRegionRank() {
        // Starting at 0.0 means the result is never below zero. A candidate without a region
        // counts as 0.
        double max = 0.0;

        for(Iterator itr = _leakrootCandidates.iterator(); itr.hasNext(); ) {
            Leakroot l = (Leakroot)itr.next();
            RegionView r = l.findRegionWithMaxRank();
            double rank = r == null ? 0.0 : r.rank();
            if (rank > max) {
                max = rank;
            }
        }

        return max;
	}

	public Collection/*<Leakroot>*/ getLeakrootCandidates() {
		return _leakrootCandidates;
	}

	public void generateRegionChangeDetectors() {
		for (Iterator itr = _leakrootCandidates.iterator(); itr.hasNext(); ) {
            ((Leakroot) itr.next()).generateChangeDetectors();
        }
	}
	
	/******************************************************************************************
	 * Method: numLeakrootCandidates
	 */
	int numLeakrootCandidates() {
		return _leakrootCandidates.size();
	}

	/******************************************************************************************
	 * Method: numTraversals
	 * Description: Sum of the traversals of all leakroot candidates.
	 */
	int numTraversals() {
        int numTrav = 0;
		for (Iterator itr = _leakrootCandidates.iterator(); itr.hasNext(); ) {
            numTrav += ((Leakroot) itr.next()).numTraversals();
        }
        return numTrav;
	}
	
	void leakbotStatus(String str) {
		GenericLeakbotStatusEvent inst = new GenericLeakbotStatusEvent(str);
		inst.deliver();
	}
	
	int leakbotInput(String msg) throws IOException {
		return _assistant.input().promptForInput(msg);
	}
	
	void leakbotPause(String msg) {
		_assistant.input().holdTillConfirmation(msg);
	}
}
