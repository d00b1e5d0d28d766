package com.ibm.leakbot.entities;

import com.ibm.leakbot.graph.DomSet;
import com.ibm.leakbot.graph.ReachSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 
 * Implementation class for entry point attributes for
 * an LBObject, not tied to any particular template.
 * <br>
 *
 */
public class DefaultEntryPointAttributesImpl implements EntryPointAttributes {

	/**
	 * Dominator set.
	 */
	private DomSet _domSet;
	
	/**
	 * Reach set.
	 */
	private ReachSet _reachSet;
	
	/**
	 * Dominator parent.
	 */
	private LBObject _idom;
	
	/**
	 * Successor set.
	 */
	private Collection _successors;

	/**
	 * Contents contained by this entry point.
	 */
	private final Set _contents;

	/**
	 * Objects that have this object as the approximate dominator.
	 */
	private final List _inverseIdoms;

	/**
	 * Constructor.  Auto-initializes the dominator parent to <code>root</code>.
	 * <br>
	 */
	public DefaultEntryPointAttributesImpl(LBObject root) {
		// Every entry point starts with the root as its dominator parent until setIdom replaces
		// it.
		_idom = root;
		_contents = new HashSet();
		// Small initial capacity; most objects are expected to have few objects naming them as
		// dominator parent.
		_inverseIdoms = new ArrayList(2);
	}

	/**
	 * @see com.ibm.leakbot.entities.EntryPointAttributes#isEntryPoint()
	 */
	public boolean isEntryPoint() {
		// Instances of this class always report true.
		return true;
	}
	
	public void setDomSet(DomSet domset) {
		_domSet = domset;
	}
	
	public void setReachSet(ReachSet reachset) {
		_reachSet = reachset;
	}
	
	public void setIdom(LBObject idom) {
		_idom = idom;
	}
	
	public void setSuccessors(Set successors) {
		// Keeps the caller's set itself, so later changes to it show through successorsAsSet.
		_successors = successors;
	}
	
	/**
	 * Stores the successors as a list.
	 */
	public void setFinalSuccessors(Set successors) {
		// Copies into a new list, so later changes to the passed set are not seen, and
		// successorsAsSet no longer works.
		_successors = new ArrayList(successors);
	}
	
	public void addContent(LBObject obj) {
		_contents.add(obj);
	}
	
	public DomSet domset() {
		return _domSet;
	}
	
	public ReachSet reachset() {
		return _reachSet;
	}
	
	public LBObject idom() {
		return _idom;
	}

	/**
	 * Valid only before <code>setFinalSuccessors</code>.
	 */
	public Set successorsAsSet() {
		// Throws ClassCastException once setFinalSuccessors has replaced the set with a list.
		return (Set) _successors;
	}

	/**
	 * Valid only after <code>setFinalSuccessors</code>.
	 */
	public List successorsAsList() {
		// Throws ClassCastException while the successors are still held as the set from
		// setSuccessors.
		return (List) _successors;
	}

	public Set contents() {
		// Returns the live set; callers' changes alter this entry point's contents.
		return _contents;
	}

	public List inverseIdoms() {
		return _inverseIdoms;
	}

}
