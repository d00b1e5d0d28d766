package torrerio.models;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import torrerio.entities.JObject;
import torrerio.entities.JThread;
import torrerio.event.GenerationEvent;
import torrerio.event.GenerationHandler;
import torrerio.event.JNIGlobalRootEvent;
import torrerio.event.JNILocalRootEvent;
import torrerio.event.JavaStackRootEvent;
import torrerio.event.MonitorRootEvent;
import torrerio.event.NativeStackRootEvent;
import torrerio.event.RootEvent;
import torrerio.event.RootHandler;
import torrerio.event.StickyClassRootEvent;
import torrerio.event.SyntheticRootEvent;
import torrerio.event.ThreadRootEvent;
import torrerio.event.UnknownRootEvent;

/**
 * Records generation timestamps and root set information.
 */
public class GenerationModel implements GenerationHandler, RootHandler {
    /**
     * Set-valued roots record only membership. Map-valued roots map each root object to the thread
     * it was reported on, and a later event for the same object replaces the earlier thread.
     */
    final String _name;
    final Vector _gens;
    final HashSet _syntheticRoots;
    final HashSet _JNIGlobalRoots;
    final HashSet _unknownRoots;
    final HashSet _monitorRoots;
    final HashSet _stickyClassRoots;
    final HashMap _JavaStackRoots;
    final HashMap _JNILocalRoots;
    final HashMap _threadRoots;
    final HashMap _nativeStackRoots;

    /**
     * Establishes a new generation model for the given name.
     * @param name Name of the torrerio.data file
     */
    public GenerationModel(String name) {
	_syntheticRoots = new HashSet();
	_JNIGlobalRoots = new HashSet();
	_unknownRoots = new HashSet();
	_monitorRoots = new HashSet();
	_stickyClassRoots = new HashSet();
	_JavaStackRoots = new HashMap();
	_JNILocalRoots = new HashMap();
	_threadRoots = new HashMap();
	_nativeStackRoots = new HashMap();
	_name = name;
	_gens = new Vector();
	GenerationEvent.register(this);
	RootEvent.register(this);
    }

    /**
     * Return the generation number for the given timestamp
     * @param timestamp The time to calculate the generation.
     * @return The generation number
     */
    public int generation(long timestamp) {
	// Finds the first generation whose timestamp is not before the given one, or
	// numberOfGenerations() when the timestamp is later than all of them. With timestamps 100 and
	// 200, a timestamp of 50 or 100 gives 0, 150 gives 1, and 250 gives 2. The answer is only
	// meaningful if generations were appended in ascending time order.
	int i = 0;
	while (i < _gens.size() && timestamp > timestamp(i))
	    i++;
	return i;
    }

    /**
     * Handle a GenerationEvent. This method gets called by the GenerationEvent
     * dispatcher when it has determined that this GenerationEvent is relevant
     * for this model.
     * @param e The GenerationEvent
     */
    public void handle(GenerationEvent e) {
	// The position in _gens is the generation number, and timestamp(i) unboxes this Long.
	_gens.addElement(new Long(e.timestamp()));
    }

    /**
     * Handle a RootEvent. This method gets called by the RootEvent
     * dispatcher when it has determined that this RootEvent is relevant
     * for this model.
     * @param event The RootEvent to handle
     */
    public void handle(RootEvent event ) {
	// An event matching none of these types is ignored.
	if ( event instanceof JNIGlobalRootEvent ) {
	    _JNIGlobalRoots.add(((JNIGlobalRootEvent)event).object());
	} else if ( event instanceof JavaStackRootEvent ) {
	    final JavaStackRootEvent stackevent = (JavaStackRootEvent) event;
	    final JObject rootObject = stackevent.object();
	    final JThread rootThread = stackevent.thread();
	    _JavaStackRoots.put(rootObject, rootThread);
	} else if ( event instanceof JNILocalRootEvent ) {
	    JNILocalRootEvent localevent = (JNILocalRootEvent) event;
	    final JObject rootObject = localevent.object();
	    final JThread rootThread = localevent.thread();
	    _JNILocalRoots.put(rootObject, rootThread);
	} else if ( event instanceof UnknownRootEvent ) {
	    _unknownRoots.add(((UnknownRootEvent)event).object());
	} else if ( event instanceof MonitorRootEvent ) {
	    _monitorRoots.add(((MonitorRootEvent)event).object());
	} else if ( event instanceof ThreadRootEvent ) {
	    ThreadRootEvent tevent = (ThreadRootEvent) event;
	    final JObject rootObject = tevent.object();
	    final JThread owningThread = tevent.thread();
	    _threadRoots.put(rootObject, owningThread);
	} else if ( event instanceof StickyClassRootEvent ) {
	    _stickyClassRoots.add(((StickyClassRootEvent)event).object());
	} else if ( event instanceof NativeStackRootEvent ) {
	    final NativeStackRootEvent stackevent = (NativeStackRootEvent) event;
	    final JObject rootObject = stackevent.object();
	    final JThread rootThread = stackevent.thread();
	    _nativeStackRoots.put(rootObject,rootThread);
	} else if ( event instanceof SyntheticRootEvent ) {
	    // Unlike the other branches, object() is read from the base RootEvent without a cast.
	    _syntheticRoots.add(event.object());
	}
    }

    /**
     * Returns whether generation information is relevant . 
     */
    public boolean interestedIn(GenerationEvent e) {
	return true;
    }

    /**
     * Returns whether root set information is relevant . 
     */
    public boolean interestedIn(RootEvent re) {
	return true;
    }
    
    /**
     * Determines if an object is rooted on a stack.
     * @param jobj The JObject to test
     * @return Whether the object is stack rooted.
     */
    public boolean isOnStackRoot(final JObject jobj) {
	// Checks only Java and native stack roots. JNI local roots count in isRoot but not here.
	return isJavaStackRoot(jobj) != null
	    || isNativeStackRoot(jobj) != null;
    }
    
    /**
     * Determines whether an object is a root for any reason.
     * @param jobj The JObject to test
     * @return Whether the object is a root for any reason
     */
    public boolean isRoot(final JObject jobj) {
	// True if the object is in any of the nine root collections. Evaluation stops at the first
	// match.
	return isJavaStackRoot(jobj) != null
	    || isJNILocalRoot(jobj) != null
	    || isJNIGlobalRoot(jobj)
	    || isUnknownRoot(jobj)
	    || isMonitorRoot(jobj)
	    || isStickyClassRoot(jobj)
	    || isThreadRoot(jobj) != null
	    || isSyntheticRoot(jobj)
	    || isNativeStackRoot(jobj) != null;
    }
    
    /**
     * Determines whether an object was rooted on the java stack.
     * @param jobj The JObject to test
     * @return The JThread on which the object was rooted, if any, else null
     */
    public JThread isJavaStackRoot(final JObject jobj) {
	// Null means the object is not a Java stack root. isRoot tests the result against null.
	return (JThread) _JavaStackRoots.get(jobj);
    }

    /**
     * Determines whether an object was rooted in a JNI local frame
     * @param jobj The JObject to test
     * @return The JThread on which the object was rooted, if any, else null
     */
    public JThread isJNILocalRoot(final JObject jobj) {
	return (JThread) _JNILocalRoots.get(jobj);
    }
    
    /**
     * Iterate over the java stack roots.
     * @return An iterator
     */
    public Iterator javaStackRoots() {
	// Iterates the live key set. Adding roots while iterating may throw
	// ConcurrentModificationException.
	return _JavaStackRoots.keySet().iterator();
    }

    /**
     * Determines whether an object was rooted globally
     * @param jobj The JObject to test
     * @return true if rooted globally
     */
    public boolean isJNIGlobalRoot(final JObject jobj) {
	return _JNIGlobalRoots.contains(jobj);
    }
    
    /**
     * Returns an iterator over JNI global roots
     * @return An iterator over JNI global roots
     */
    public Iterator JNIGlobalRoots() {
	return _JNIGlobalRoots.iterator();
    }
    
    /**
     * Returns an iterator over JNI local roots
     * @return An iterator over JNI local roots
     */
    public Iterator JNILocalRoots() {
	return _JNILocalRoots.keySet().iterator();
    }
    
    /**
     * Returns the name of the generation model
     */
    public String name() {
	return _name;
    }

    /**
     *  Return the number of generations found in the torrerio.data
     */
    public int numberOfGenerations() {
	return _gens.size();
    }

    /**
     * Returns the timestamp recorded for generation i
     */
    public long timestamp(int i) {
	return ((Long) _gens.elementAt(i)).longValue();
    }
    
    /**
     * Returns whether an object was an unknown root.
     * @param jobj The object to test
     * @return true if it was
     */
    public boolean isUnknownRoot(final JObject jobj) {
	return _unknownRoots.contains(jobj);
    }
    
    /**
     * Returns an iterator over unknown roots
     * @return An Iterator
     */
    public Iterator unknownRoots() {
	return _unknownRoots.iterator();
    }
    
    /**
     * Returns whether an object was a monitor root.
     * @param jobj The object to test
     * @return true if it was
     */
    public boolean isMonitorRoot(final JObject jobj) {
	return _monitorRoots.contains(jobj);
    }
    
    /**
     * Returns an iterator over monitor roots.
     * @return An iterator
     */
    public Iterator monitorRoots() {
	return _monitorRoots.iterator();
    }
    
    /**
     * Returns whether this object was a sticky class root.
     * @param jobj The object to test
     * @return true if it was
     */
    public boolean isStickyClassRoot(final JObject jobj) {
	return _stickyClassRoots.contains(jobj);
    }
    
    /**
     * Returns an iterator over sticky class roots
     * @return An iterator
     */
    public Iterator stickyClassRoots() {
	return _stickyClassRoots.iterator();
    }
    
    /**
     * Determines where an object was rooted on a native stack.
     * @param jobj Object to check
     * @return The thread recorded for the native stack root, if
     * a native stack root, else null.
     */
    public JThread isNativeStackRoot(final JObject jobj) {
	return (JThread) _nativeStackRoots.get(jobj);
    }
    
    /**
     * Returns an iterator over native stack roots
     * @return An iterator
     */
    public Iterator nativeStackRoots() {
	return _nativeStackRoots.keySet().iterator();
    }
    
    /**
     * Returns the thread recorded for the given thread root object
     * @param jobj The object to check
     * @return The thread, or null if not a thread root
     */
    public JThread isThreadRoot(final JObject jobj) {
	return (JThread) _threadRoots.get(jobj);
    }
    
    /**
     * Returns an iterator over thread roots
     * @return An iterator
     */
    public Iterator threadRoots() {
	return _threadRoots.keySet().iterator();
    }
    
    /**
     * Determines whether an object is a synthetic root
     * @param jobj The object to check
     * @return true if it is
     */
    public boolean isSyntheticRoot(final JObject jobj) {
	return _syntheticRoots.contains(jobj);
    }

    /**
     * Returns an enumeration of all root objects
     * @return An enumeration
     */
    public Enumeration allRootObjects() {
	// Visits Java stack, JNI local, JNI global, unknown, monitor, thread, sticky class and native
	// stack roots, in that order. An object that is a root for several reasons is returned once
	// for each collection it is in.
	return new RootObjectEnumerator();
    }

    /**
     * Nested class enumerating all roots.
     */
    protected class RootObjectEnumerator implements Enumeration {
	Iterator [] _all;
	int _current;

	RootObjectEnumerator(){
	    // The iterators are created once, here, so roots added after the enumerator is built may
	    // invalidate them.
	    _all = new Iterator [] {
		javaStackRoots(),
		JNILocalRoots(),
		JNIGlobalRoots(),
		unknownRoots(),
		monitorRoots(),
		threadRoots(),
		stickyClassRoots(),
		nativeStackRoots()};
	    _current = 0;
	}

	public boolean hasMoreElements() {
	    // Moves _current past exhausted iterators so that nextElement reads from the first one
	    // that still has elements. Call this before every nextElement. Otherwise nextElement can
	    // reach an exhausted iterator and throw NoSuchElementException, or index past the array.
	    for (; _current < _all.length; _current++)
		if (_all[_current].hasNext()) return true;
	    return _current < _all.length 
	       && _all[_current].hasNext();
	}

	public Object nextElement() {
	    // Relies on hasMoreElements having already positioned _current.
	    return _all[_current].next();
	}
    }
}
