/*
 * Console front end for a Leakbot: region-change, status, leakroot and traversal events turn into
 * numbered status lines on standard error, and each new region view is added to a list. When the
 * analysis-done event arrives, that list is sorted by rank, highest first, and printed to standard
 * output one view per line. Input questions go to the supplied input assistant, which is a
 * command-line one when none is given.
 */
package com.ibm.leakbot.io;

import com.ibm.leakbot.bot.Leakbot;
import com.ibm.leakbot.bot.LeakbotAnalysisDoneEvent;
import com.ibm.leakbot.entities.GenericLeakbotStatusEvent;
import com.ibm.leakbot.entities.Leakroot;
import com.ibm.leakbot.entities.PossibleLeakrootEvent;
import com.ibm.leakbot.regions.MonitoredRegionChangeDetector;
import com.ibm.leakbot.regions.NewRegionViewEvent;
import com.ibm.leakbot.regions.NewRegionViewHandler;
import com.ibm.leakbot.regions.RCDAlternaterEvent;
import com.ibm.leakbot.regions.RCDFlatlineEvent;
import com.ibm.leakbot.regions.RCDGrowthEvent;
import com.ibm.leakbot.regions.RCDGrowthHandler;
import com.ibm.leakbot.regions.RCDSampleProbabilityUpdateEvent;
import com.ibm.leakbot.regions.RCDShrinkEvent;
import com.ibm.leakbot.regions.RegionView;
import com.ibm.leakbot.regions.TraversalInvalidatedEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class CommandlineLeakbotAssistant
  extends AbstractLeakbotAssistant
  implements NewRegionViewHandler, RCDGrowthHandler {

    /**
     * Numbers the status lines; it is post-incremented per message, so the first line shows 0.
     */
    int _messageNum = 0;

    /**
     * Region views from NewRegionViewEvents in arrival order; sorted in place and printed when
     * analysis is done, and not cleared in this class.
     */
    ArrayList _regions = new ArrayList();

    public CommandlineLeakbotAssistant() {
	this(new CommandlineInputAssistant());
    }

    /**
     * Adds new-region-view and traversal-invalidated events to the events the superclass
     * constructor registers.
     */
    public CommandlineLeakbotAssistant(LeakbotInputAssistant lbia) {
	super(lbia);
	NewRegionViewEvent.register(this);
	RCDGrowthEvent.register(this);
	TraversalInvalidatedEvent.register(this);
    }

    

    /**
     * @see com.ibm.leakbot.io.LeakbotAssistant#setActive(boolean, int)
     */
    public void setActive(boolean active, int probeInterval) {
        
    }

    /**
     * @see com.ibm.leakbot.io.LeakbotAssistant#setBot(com.ibm.leakbot.bot.Leakbot)
     */
    public void setBot(Leakbot leakbot) {
        
    }

    /**
     * @see com.ibm.leakbot.io.LeakbotOutputAssistant#show()
     */
    public void show() {
        
    }

    /**
     * @see com.ibm.leakbot.io.LeakbotOutputAssistant#hide()
     */
    public void hide() {
        
    }

    /**
     * @see com.ibm.leakbot.io.LeakbotOutputAssistant#destroy()
     */
    public void destroy() {
        
    }

    public void displayErrorMessage(String error) {
	System.err.println("[leakbot error] "+error);
    }

    void status(String message) {
	System.err.println("[leakbot status "+_messageNum++ +"] "+message);
    }



    public boolean interestedIn(NewRegionViewEvent nrve) { return true; }
    public void handle(NewRegionViewEvent nrve) {
	_regions.add(nrve.regionView());
    }

    /**
     * Each done event sorts and prints every view collected so far.
     */
    public void handle(LeakbotAnalysisDoneEvent event) {
	
	//highest rank first
	Collections.sort(_regions, 
	    new Comparator() {
		// Ranks compare in descending order, and anything that is not a RegionView compares equal.
		// Collections.sort is stable, so views with ranks 2, 5, 2 print as 5, 2, 2, with the two
		// 2s in their arrival order.
		public int compare(Object o1, Object o2) {
		    if (!(o1 instanceof RegionView) || !(o2 instanceof RegionView)) return 0;
		    RegionView rv1 = (RegionView)o1;
		    RegionView rv2 = (RegionView)o2;

		    if (rv1.rank() > rv2.rank()) return -1;
		    else if (rv1.rank() == rv2.rank()) return 0;
		    else return 1;
		}
	    });

	ObjectPrinter op = new ObjectPrinter(true);
	for(Iterator it = _regions.iterator(); it.hasNext(); ) {
	    RegionView rv = (RegionView)it.next();
	    // One line per view: rank, root, owner proxy and change proxy, with the change proxy's
	    // HTML wrapping stripped.
	    System.out.println(rv.rank()+", "+rv.rootView(op)+", "+rv.ownerProxyView(op)+", "+
		removeHTMLTags(rv.changeProxyView(op)));
	}

	status(" *** DONE WITH ANALYSIS *** ");
    }

    //strips the <html> wrapper and the first <font ...>...</font> tags
    private String removeHTMLTags(String s) {
	// Assumes the 6-character "<html>" start is matched by a 7-character "</html>" end, since both
	// are cut by position. Example: "<html><font color=red>x</font> y</html>" becomes "<font
	// color=red>x</font> y", then "x</font> y", then "x y".
	if (s.startsWith("<html>")) {
	    String result = s.substring(6, s.length()-7);

	    int cursor_a, cursor_b, cursor_c;

	    if ((cursor_a = result.indexOf("<font")) >= 0) {
		if ((cursor_b = result.indexOf('>', cursor_a)) >= 0) {
		    result = result.substring(0, cursor_a) + result.substring(cursor_b + 1);
		}
		// Only the first closing font tag is removed, and only when an opening font tag was
		// present.
		if ((cursor_c = result.indexOf("</font>")) >= 0) {
		    result = result.substring(0, cursor_c) + result.substring(cursor_c + 7);
		}
	    }
	    return result;
	}
	else return s;
    }

    /**
     * Reports the leakroot's index and its number of unique traversals as one status line.
     */
    public void handle(PossibleLeakrootEvent event) {
	Leakroot lr = event.root();
	StringBuffer sb = new StringBuffer();
	sb.append("Root ");
	sb.append(lr.index());
	sb.append(" has ");
	sb.append(lr.numTraversals());
	sb.append(" unique traversals: ");
	int sum_num_cycles = 1;
	status(sb.toString());
    }

    /**
     * Returning false declines these events.
     */
    public boolean interestedIn(RCDSampleProbabilityUpdateEvent event) {	return false;    }
    public void handle(RCDSampleProbabilityUpdateEvent event) {
	// The new probability is compared with the detector's current one, so an unchanged value is
	// reported as "Decreasing".
	boolean increase = (event.newSampleProbability() > event.updatedRCD().sampleProbability());
	String verb = (increase ? "Increasing" : "Decreasing");
	status(verb+" arm rate of "+event.updatedRCD()+
	    " to "+event.newSampleProbability());
    }

    public void handle(GenericLeakbotStatusEvent event)  {
	status(event.message());
    }


    /**
     * The shrink, flatline, growth and alternater handlers share one format: the detector, the
     * event's delta and the region's current change-proxy size estimate.
     */
    public void handle(RCDShrinkEvent event) {
	MonitoredRegionChangeDetector tracked_rcd = event.updatedRCD();

	status("Tracking shrinker in "+tracked_rcd+"; delta="+event.delta()+
	    "; size estimate="+tracked_rcd.region().currentChangeProxySize());
    }

    public void handle(RCDFlatlineEvent event) {
	MonitoredRegionChangeDetector tracked_rcd = event.updatedRCD();

	status("Tracking flatliner in "+tracked_rcd+"; delta="+event.delta()+
	    "; size estimate="+tracked_rcd.region().currentChangeProxySize());
    }


    public void handle(RCDGrowthEvent event) {
	MonitoredRegionChangeDetector tracked_rcd = event.updatedRCD();

	status("Tracking grower in "+tracked_rcd+"; delta="+event.delta()+
	    "; size estimate="+tracked_rcd.region().currentChangeProxySize());
    }

    public void handle(RCDAlternaterEvent event) {
	MonitoredRegionChangeDetector tracked_rcd = event.updatedRCD();

	status("Tracking alternaterer in "+tracked_rcd+"; delta="+event.delta()+
	    "; size estimate="+tracked_rcd.region().currentChangeProxySize());
    }




    public boolean interestedIn(final TraversalInvalidatedEvent event) {
	return true;
    }

    public void handle(final TraversalInvalidatedEvent event) {
	status("Traversal no longer valid: "+event.traversal());
    }

    /**
     * Throttles output to counts that are a multiple of 5: a decrease count of 5 or 10 passes,
     * while 4 or 6 does not.
     */
    public boolean interestedIn(final RCDShrinkEvent event) {
	return (event.updatedRCD().numSizeDecreases() % 5 == 0);
    }
    
    public boolean interestedIn(final RCDFlatlineEvent event) {
	return (event.updatedRCD().numSizeFlatlines() % 5 == 0);
    }
    
    public boolean interestedIn(final RCDGrowthEvent event) {
	return (event.updatedRCD().numSizeIncreases() % 5 == 0);
    }
    
    /**
     * Like growth, this check uses the size-increase count.
     */
    public boolean interestedIn(final RCDAlternaterEvent event) {
	return (event.updatedRCD().numSizeIncreases() % 5 == 0);
    }
    



}
