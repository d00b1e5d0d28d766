package com.ibm.leakbot.graph;

import java.util.Vector;

/*
 * An event that occurs when a new SingleEntryBlock is constructed.
 */
public class SingleEntryRecomputationEvent {

	public SingleEntryRecomputationEvent(SingleEntryBlock newOne) {
		_newOne = newOne;
	}

	final SingleEntryBlock _newOne;

	public SingleEntryBlock newOne()
	{
		return _newOne;
	}
	/** Deliver this event to whoever is listening */
	public void deliver()
	{
        deliver(this);
	}
	
	
	/**
	 * All the handlers who will receive this event.
	 */
	static Vector _registry = new Vector();

	/** Deliver this event to whoever is listening */
	public static void deliver(SingleEntryRecomputationEvent event)
	{
	    if (_registry != null){
	        // Size is re-read on each pass, so handlers registered during delivery are also
	        // reached.
	        for (int v = 0; v < _registry.size(); v++){
	            SingleEntryRecomputationHandler handler = (SingleEntryRecomputationHandler)_registry.elementAt(v);
	            if (handler.interestedIn(event)){
	                handler.handle(event);
	            }
	        }
	    }
	}

	/** Register a handler */
    public static void register(SingleEntryRecomputationHandler handler)
	{
	    _registry.addElement(handler);
	}

	/** Unregister a handler */
	public static void unregister(SingleEntryRecomputationHandler handler)
	{
	    _registry.removeElement(handler);
	}
	
}
