package torrerio.models;

import java.util.Vector;

import torrerio.entities.JObject;
import torrerio.event.GcEvent;
import torrerio.event.GcHandler;

/**
 * Holds information about collected objects and GC start and stop times.
 */
public class GcModel implements GcHandler {
    /**
     * Each list only grows by appending in event order. Entry i of the start and stop lists pair
     * up only by that order, and their sizes can differ.
     */
    private Vector _collected_objects;
    private Vector _startTimes;
    private Vector _stopTimes;
    private String _name;
    
    /**
     * Creates a new GC model with the given name, registering with
     * GcEvents.
     * @param name Name of the garbage collection
     */
    public GcModel(String name) {
	_collected_objects = new Vector(100);
	_startTimes = new Vector();
	_stopTimes = new Vector();
	_name = name;
	GcEvent.register(this);
    }
    
    /**
     * Return the timestamp for the start of the given GC.
     * @param i The index of the GC
     * @return The time at which the i'th GC started
     */
    public long GcStartTime(int i) {
	// Throws ArrayIndexOutOfBoundsException when i is not below numberOfGcStarts().
	return ((Long) _startTimes.elementAt(i)).longValue();
    }
    
    /**
     * Return the timestamp for the end of the given GC.
     * @param i The index of the GC
     * @return The time at which the i'th GC ended
     */
    public long GcStopTime(int i) {
	return ((Long) _stopTimes.elementAt(i)).longValue();
    }

    /**
     * Handle a GcEvent. Type 0 records a collected object, type 1 a GC
     * start time and type 2 a GC stop time.
     * @param e The GcEvent
     */
    public void handle(GcEvent e) {
	// Event types other than 0, 1 and 2 are ignored. Timestamps are boxed as Long because a Vector
	// holds only objects.
	if ( e.type() == GcEvent.OBJECTCOLLECTED ) {
	    _collected_objects.addElement(e.object());
	} else if (e.type() == GcEvent.GCSTART ) {
	    _startTimes.addElement(new Long(e.timestamp()));
	} else if (e.type() == GcEvent.GCSTOP) {
	    _stopTimes.addElement(new Long(e.timestamp()));
	}
    }

    /**
     * Returns whether this model is interested in the GcEvent; it accepts
     * every event.
     */
    public boolean interestedIn(GcEvent e) {
	return true;
    }

    /**
     * The name of the collector or collection
     */
    public String name() {
	return _name;
    }

    /**
     * The number of GCs (Start events) that the GcModel knows about
     * @return The number of start objects
     */
    public int numberOfGcStarts() {
	return _startTimes.size();
    }
    
    /**
     * The number of GCs (Stop events) that the GcModel knows about
     * @return The number of stop objects
     */
    public int numberOfGcStops() {
	return _stopTimes.size();
    }

    /**
     * Returns the number of JObjects that this GcModel knows about
     * @return The number of JObjects
     */
    public int numberOfObjects() {
	return _collected_objects.size();
    }

    /**
     * Returns the specific JObject the index corresponds to.
     * @param i
     * @return The JObject
     */
    public JObject object(int i) {
	return (JObject) _collected_objects.elementAt(i);
    }
}
