/*
 * Prunes the object graph in place. The constructor sorts objects into three seed stacks, clips
 * extra incoming edges of fringe objects, then runs depth-first passes from each stack in a fixed
 * order, cutting edges to finished nodes, self loops, class objects and back edges. DFS colours
 * live in per-object marks reserved from objectStatics for the whole constructor, so colours left
 * by one pass shape the next. Cuts go through pruneEdge, which calls removeRef and may flag the
 * target with setHasPrunedParents.
 */
package com.ibm.leakbot.graph;

import com.ibm.leakbot.bot.Leakbot;
import com.ibm.leakbot.entities.LBObject;
import com.ibm.leakbot.entities.LBObjectSet;
import com.ibm.leakbot.entities.LeakbotPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class DFSReduce implements EdgePruner {

  static final boolean _verbose = ( !(LeakbotPreferences.inLeakbotMode()) );

  /**
   * Counts each non-null reference read while a white node is visited in reduce, so every edge out
   * of a visited node is counted once; fringe clipping adds nothing to it.
   */
  int _numEdges;
  int _numPrunedEdges;

  public DFSReduce(Leakbot bot, LBObjectSet objects) {

    if (_verbose) System.err.println("DFSReduce");

    // just one
    Stack pending = new Stack();

    Stack classRoots = new Stack();
    Stack stackRoots = new Stack();
    Stack others = new Stack();

    // use all roots for reachability analysis
    int rows = objects.getRowCount();
    // Held until every pass ends: the loop below whitens each object, and later reduce passes rely
    // on the colours earlier ones leave.
    bot.objectStatics().reserveMarks();

    if (_verbose) System.err.println("DFS Reduce 1");

    for (int i=0; i<rows; i++) {

      LBObject temp = objects.getLBObject(i);
      markWhite(temp);

      // pick appropriate roots/(easy-to-get-to things) for traversal

      if (isRootOfReferenceGraph(temp)
	  && temp.isLive()) {

	if (temp.isClassObject()) { // root

	  String cname = temp.instanceOf().name().toLowerCase().
	    replace('/','.');

	  // Platform classes and names containing these substrings go to others and are searched last;
	  // remaining class roots are searched first, so objects they reach get tree edges before any
	  // other seed.
	  if ((temp.isSunOrJava()) ||
	      (cname.indexOf("cache") != -1) ||
	      (cname.indexOf("pool") != -1) ||
	      (cname.indexOf("repository") != -1) ||
	      (cname.indexOf("factory") != -1) ||
	      (cname.indexOf("alarm") != -1) ||
	      (cname.indexOf("com.ibm.ejs") != -1) ||
	      (cname.indexOf("com.ibm.ws") != -1) ||
	      (cname.indexOf("com.ibm.corba") != -1) ||
	      (cname.indexOf("com.ibm.rmi") != -1) ||
	      (cname.indexOf("com.ibm.db2") != -1) ||
	      (cname.indexOf("com.ibm.mq") != -1) ||
	      (cname.indexOf("soft") != -1) ||
	      (cname.indexOf("weak") != -1)) 
	    others.push(temp);
	  else 
	    classRoots.push(temp);
	}
	else if (temp.isOnStackRoot()) { // root
	  stackRoots.push(temp);
	}
	else {
	  if (temp.isJDKRoot()) // root
	    others.push(temp);
	  else // it is a root
	    others.push(temp);
	}
      }
      else if (temp.isJDKRoot()) {
        others.push(temp);
      }
      else if (temp.isClassObject()) {
	// everything else appears via these
	others.push(temp);
      }
    }

    if (_verbose) System.err.println("DFS Reduce 2");

    HashSet backEdges = new HashSet();
    for (int i=0; i<rows; i++) {
      LBObject temp = objects.getLBObject(i);
      if (temp.isOnFringe()) {
        fringeClip(temp, null, backEdges);

        // Each newest-generation element of a fringe array is clipped too, with the array passed
        // as root so the array's own edge to that element is never recorded.
        if (temp.isArrayObject()) {
	  // check for internal arrays
	  for (int j=0; j<temp.numRefs(); j++) {
	    LBObject x = temp.ref(j);
	    if (x != null)
	      if (x.isFromNewestGeneration())
	        fringeClip(x, temp, backEdges);
	  }
        }
      }
    }

    // Removal waits until every fringe object is checked, so later checks see unaltered referands;
    // the HashSet drops duplicate edges, and each removal here flags its target with
    // hasPrunedParents.
    Iterator itr = backEdges.iterator();
    while (itr.hasNext())
      ((BackEdge) itr.next()).prune();

    // reduce
    LBObject root = null;

    if (true) {
      if (_verbose) System.err.println("DFS Reduce 3");
      // Class roots go first and their deferred targets are drained before stack roots start;
      // anything a later pass finds already black counts as a forward or cross edge and is cut.
      reduce(classRoots, pending);
      if (_verbose) System.err.println("DFS Reduce 3b");
      reduce(pending, null);
    }

    if (true) { 
      if (_verbose) System.err.println("DFS Reduce 4");
      reduce(stackRoots, pending);
      if (_verbose) System.err.println("DFS Reduce 4b");
      reduce(pending, null);
    }

    if (true) {
      if (_verbose) System.err.println("DFS Reduce 5");
      reduce(others, null);
    }

    bot.objectStatics().finishedWithMarks();

    if (_verbose) 
      System.err.println("Original number of edges: " + numEdges() + 
			 "; pruned this many: " + numPrunedEdges());
  }

  boolean isRootOfReferenceGraph(LBObject obj) {
      return (obj.isRootOfReferenceGraph() ||
              (obj.numReferands() == 1 && obj.onlyReferand() == obj));
  }
 
  int numEdges() { return _numEdges; }  
  int numPrunedEdges() { return _numPrunedEdges; }

  // fringeClip -- cut off edges from referands into obj

  void fringeClip(LBObject obj, LBObject root, HashSet backEdges) {

    // Only a referand that is neither newest-generation nor a stack root triggers clipping; if
    // there is none, obj keeps all its incoming edges.
    boolean hasOldRefs = false;

    Iterator itr = obj.referands();
    while (itr.hasNext()) {
      LBObject next = (LBObject) itr.next();
      if (!next.isFromNewestGeneration() && !next.isOnStackRoot()) {
	hasOldRefs = true;
	break;
      }
    }

    if (hasOldRefs) {
      boolean flush = false; // keep the first old referand, nip off the rest

      // Keeps the first referand that is old or a stack root and records every other one except
      // root for removal: referands [N1 newest, O1 old, O2 old] leave only O1 to obj.
      itr = obj.referands();
      while (itr.hasNext()) {
	LBObject next = (LBObject) itr.next();
	if (!flush && (!next.isFromNewestGeneration() || next.isOnStackRoot()))
	  flush = true;
	else
	  if (next != root)
	    backEdges.add(new BackEdge(next, obj));
      }
    }
  }

  void pruneEdge(LBObject from, LBObject to, boolean backEdge) {
    _numPrunedEdges++;
    // Back edges leave the target unflagged; other cuts set hasPrunedParents, which stops
    // BasicSingleEntryBlock's head search at that object.
    if (!backEdge)
      to.setHasPrunedParents();
    from.removeRef(to);
  }

  public boolean isPrunedEdge(LBObject from, LBObject to) {
    return false;
  }

  // DFS colours: white = unvisited, yellow = in progress, black = done
  boolean isYellow(LBObject obj) { return obj.isMarkedB(); }  
  void markYellow(LBObject obj) { obj.setMarkB(); }

  boolean isBlack(LBObject obj) { return obj.isMarked(); }
  void markBlack(LBObject obj) { obj.clearMarkB(); obj.setMark(); }

  boolean isWhite(LBObject obj) { return (!obj.isMarked() && !obj.isMarkedB()); }
  void markWhite(LBObject obj) { obj.clearMark(); obj.clearMarkB(); }

  boolean isBackEdge(LBObject from, LBObject to) {
    return (isYellow(from) && isYellow(to));
  }

  boolean isTreeEdge(LBObject from, LBObject to) {
    return (isYellow(from) && isWhite(to));
  }

  boolean isForwardOrCrossEdge(LBObject from, LBObject to) {
    return (isYellow(from) && isBlack(to));
  }
  
  class BackEdge {

    LBObject _from, _to;

    private BackEdge(){}
    public BackEdge(LBObject from, LBObject to) { reset(from, to); }
    public void reset(LBObject from, LBObject to) { 
      _from = from; _to = to;
    }
    public void prune() {
      pruneEdge(_from, _to, false);
    }
    public int hashCode() { return _from.hashCode(); }
    public boolean equals(Object obj) {
      return ((obj instanceof BackEdge) &&
	      (((BackEdge) obj)._from == _from) && 
	      (((BackEdge) obj)._to == _to));
    }
  }

  /**
   * Iterative DFS: a white node turns yellow and stays under its children, then is blackened and
   * popped when seen again; black entries are duplicate pushes and are dropped. When deferred is
   * non-null, matching white targets go there unexplored.
   */
  void reduce(Stack roots, Stack deferred) {

    List throwaways = new ArrayList();
    List backEdges = new ArrayList();

    while (!roots.isEmpty()) {

      LBObject   curr   = (LBObject) roots.peek();

      if (isBlack(curr))
        roots.pop();
      
      if (isYellow(curr)) { // done - already visited these children
        roots.pop();
        markBlack(curr);
      }
      else if (isWhite(curr)) { // visit and then the children
        markYellow(curr);

        int max = curr.numRefs();
        
        for (int i=0; i<max; i++) {
          LBObject temp = curr.ref(i);
          if (temp != null) {
            _numEdges++;

            // Edges to black nodes, self loops and class objects are all cut, flagging the target.
            if (isForwardOrCrossEdge(curr, temp) || (curr == temp) ||
                (temp.isClassObject())) // heuristic - edges into class objects are dropped
              throwaways.add(temp);
            else if (isBackEdge(curr, temp))
              backEdges.add(temp);
            else {
              // add to roots (or pending list)

              String cname = temp.instanceOf().name().toLowerCase();

              // A deferred node stays white and its edge is kept; if another path reaches it in
              // this pass it is visited then, and its deferred copy is later popped as black.
              if ((deferred != null) && 
                  (temp.instanceOf().isInnerClass() || 
                   temp.isRunnableObject() ||
                   (cname.indexOf("cache") != -1) ||
                   (cname.indexOf("pool") != -1) ||
                   (cname.indexOf("repository") != -1) ||
                   (cname.indexOf("corba") != -1) ||
                   (cname.indexOf("factory") != -1))) {
                deferred.push(temp); // later
              }
              else 
                roots.push(temp);
              
            }
          }            
        }        
        
        // Cuts wait until every reference of curr is classified; back edges pass true so their
        // yellow targets are not flagged.
        Iterator itr = throwaways.iterator();
        while (itr.hasNext())
          pruneEdge(curr, (LBObject) itr.next(), false);
        throwaways.clear();

        itr = backEdges.iterator();
        while (itr.hasNext())
          pruneEdge(curr, (LBObject) itr.next(), true);
        backEdges.clear();
      }
    }
  }
}
