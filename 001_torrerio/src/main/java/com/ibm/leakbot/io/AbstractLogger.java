package com.ibm.leakbot.io;

import com.ibm.leakbot.bot.Leakbot;
import com.ibm.leakbot.entities.Leakroot;
import com.ibm.leakbot.regions.MultiRegionSummary;
import com.ibm.leakbot.regions.RegionView;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

/**
   A simple non-interactive visitor for a Leakbot.  Walks the leakroots and their regions,
   calling the Logger callbacks so that subclasses can write them out in some format.
*/
public abstract class AbstractLogger
  implements Logger  {

    /**
     * log() sets these before any callback runs, so subclasses can read them from inside the
     * callbacks.
     */
    int _pid = 0;
    Date _startTime;
    Date _stopTime;
    int _firstHeapDumpId;
    int _secondHeapDumpId;

    String _agentURI;

    public AbstractLogger() {
    }

    public void log(Leakbot leakbot,
		    Collection leakroots,
		    int pid,
		    Date startTime, Date stopTime, int firstHeapDumpId, int secondHeapDumpId,
		    String agentURI) {
	_pid = pid;
	_startTime = startTime;
	_stopTime = stopTime;
	_firstHeapDumpId = firstHeapDumpId;
	_secondHeapDumpId = secondHeapDumpId;
	_agentURI = agentURI;

	
	begin(leakbot);

	// Exactly two snapshots are reported, the first and then the second heap dump, each as an
	// empty begin/end pair.
	beginSnapshots(2);
	beginSnapshot(_firstHeapDumpId);
	endSnapshot(_firstHeapDumpId);
	beginSnapshot(_secondHeapDumpId);
	endSnapshot(_secondHeapDumpId);
	endSnapshots(2);

	beginLeakProcess(_agentURI);

	    beginLeakroots(leakbot, leakroots.size());

	    for(Iterator it = leakroots.iterator(); it.hasNext(); ) {
		Leakroot lr = (Leakroot)it.next();

		beginLeakroot(leakbot, lr);

		    // The same numViews() value goes to the begin and end calls, so subclasses can balance
		    // whatever they open.
		    beginRegionsForLeakroot(lr, lr.numViews());

			//print out each view, in a recursive data structure.
			for(Iterator it2 = lr.views(); it2.hasNext(); ) {
			    RegionView rv = (RegionView)it2.next();
			    traverseContainedRegions(rv);
			}

		    endRegionsForLeakroot(lr, lr.numViews());

		endLeakroot(lr);
	    }

	    endLeakroots();

	end(leakbot);
    }


    void traverseContainedRegions(RegionView rv) {
	traverseContainedRegions(rv, 0);
    }

    /**
     * level is 0 for a top-level view and grows by one per nesting, so a child of a child gets 2.
     */
    void traverseContainedRegions(RegionView rv, int level) {
	beginRegionForLeakroot(rv, level);

	// At most three contained regions are walked per view, and the rest are skipped.
	// MultiRegionSummary children are walked but do not count toward the limit.
	final int MAX_CONTAINED_REGION_SHOWN = 3;
	//if too many contained regions, don't print them all.
	int num_contained_regions_printed = 0;
	//print out the contained regions, recursively.
	for(Iterator it2 = rv.containedRegions();
	    it2.hasNext() && num_contained_regions_printed < MAX_CONTAINED_REGION_SHOWN; ) {
	    Object o = it2.next();
	    if (!(o instanceof RegionView)) {
		System.err.println("YO: "+o);
	    }
	    RegionView child_rv = (RegionView)o;

	    if (!(o instanceof MultiRegionSummary)) {
		num_contained_regions_printed++;
	    }
			
	    traverseContainedRegions(child_rv, level+1);
	}

	endRegionForLeakroot(rv, level);
    }



}
