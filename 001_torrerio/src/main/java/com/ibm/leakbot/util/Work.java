package com.ibm.leakbot.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Work class. Maintains a queue of work and a set
 * of objects "seen"
 * 
 */
public class
Work
{

	/**
	 * Index of objects seen
	 */
	final HashSet _index;

	/**
	 * Work
	 */
	final LinkedList _work;

	/**
	 * Constructor (empty)
	 *
	 */
	public
	Work(
		)
	{
		// _index mirrors the queued objects, so equality is decided by equals and hashCode.
		_index = new HashSet();
		_work = new LinkedList();
	}

	/**
	 * Constructor from an initial collection.  All the objects in it
	 * are put into the index and work queue
	 *
	 * @param initial initial objects
	 */
	public
	Work(
		Collection initial
		)
	{
		this();

		Iterator iterator = initial.iterator();
		while (iterator.hasNext()) {
			Object obj = iterator.next();
			// An overriding addToInitialCollection runs during construction, before a subclass's
			// own fields are initialised. Duplicates in the initial collection are queued once per
			// occurrence.
			if (addToInitialCollection(obj)) {
				_index.add(obj);
				_work.add(obj);
			}
		}
	}

	/**
	 * Method users can override to determine if a given object should be
	 * added to the initial collection.  Default implementation always
	 * returns "true".
	 *
	 * @param obj object to consider
	 * @return true if object should be added
	 */
	public boolean
	addToInitialCollection(
	    Object obj
	    )
	{
		return true;
	}

	/**
	 * Return true if there is no more work
	 *
	 * @return true if work is empty
	 */
	public boolean
	isEmpty(
		)
	{
		return _work.isEmpty();
	}

	/**
	 * Return the size of work.
	 *
	 * @return number of pending work items
	 */
	public int 
	size(
		)
	{
		return _work.size();
	}

	/**
	 * Push new work on if it hasn't been seen before
	 *
	 * @param obj object to push
	 */
	public void
	push(
		Object obj
		)
	{
		// An object that is already queued is skipped.
		if (_index.add(obj)) {
			_work.addLast(obj);
		}
	}

	/**
	 * Pop some work
	 *
	 * @return work
	 */
	public Object
	pop(
		)
	{
		// Items come out in FIFO order, and this throws NoSuchElementException when empty.
		// Removing the object from the index lets it be pushed again later.
		Object obj = _work.removeFirst();
		_index.remove(obj);
		return obj;
	}
}
