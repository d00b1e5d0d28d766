/*
 * A Path that takes a numbered identity and a list of region change detectors once intern is
 * called. Interning also registers it for TraversalInvalidatedEvent0. When that event's id
 * matches, it delivers a TraversalInvalidatedEvent carrying itself. publish sends its id, detector
 * count, path and detector ids to an event source as one line.
 */
package com.ibm.leakbot.regions;

import com.ibm.leakbot.entities.LBEventSource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Traversal extends Path implements TraversalInvalidatedHandler0 {
    /**
     * The counter is shared by every Traversal, so ids rise across all instances, starting at 0.
     */
    static int _nextID=0; 
    static int nextID(){
	return _nextID++;
    }
    public Traversal(Path p) {
	super(p);
    }
    /**
     * Call this before addRegionChangeDetector, detectorsForThisTraversal,
     * numAssociatedRegionChangeDetectors or publish, since until then _changeDetectors is null.
     * Each call takes a new id, replaces the detector list and registers the handler again.
     */
    public Traversal intern() {
	_traversalID = nextID();
	_changeDetectors = new ArrayList();
	TraversalInvalidatedEvent0.register(this);
	return this;
    }
    public Path path() {
	return this;
    }
    public Iterator detectorsForThisTraversal() {
	return _changeDetectors.iterator();
    }

    public boolean interestedIn(TraversalInvalidatedEvent0 t) {
	return t.id() == id();
    }
    public void handle(TraversalInvalidatedEvent0 t) {
	TraversalInvalidatedEvent out = new TraversalInvalidatedEvent(this);
	out.deliver();
    }
    /**
     * The detector is stored first and then told which traversal owns it.
     */
    public void addRegionChangeDetector(RegionChangeDetector rcd) {
	_changeDetectors.add(rcd);
	rcd.updateTraversal(this);
    }
    public int id() {
	return _traversalID; 
    }
    public String toString() {
	return Integer.toString(id());
    }
    public int numAssociatedRegionChangeDetectors() {
	    return _changeDetectors.size();
    }
    /**
     * With id 3, two detectors with ids 7 and 9 and path text P, the result is "3 2 P 7 9 ",
     * including the trailing space.
     */
    public void publish(LBEventSource se) {

    	StringBuffer b = new StringBuffer();
    	b.append( id() );
    	b.append( " " );
    
    	b.append( numAssociatedRegionChangeDetectors() );
    	b.append( " " );
    	
    	path().publish( b );
    	b.append( " " );
    	    	
    	Iterator e = _changeDetectors.iterator();
    	while ( e.hasNext() ) {
    		// Every detector added must be a MonitoredRegionChangeDetector, or this cast throws
    		// ClassCastException.
    		MonitoredRegionChangeDetector rcd = (MonitoredRegionChangeDetector)e.next();
    		b.append(rcd.id());
    		b.append( " " );
    	}

    	se.publishTraversal( b.toString() );
    }

    int _traversalID;
    List _changeDetectors;
}
