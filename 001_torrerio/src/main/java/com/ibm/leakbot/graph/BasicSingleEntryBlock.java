package com.ibm.leakbot.graph;

import com.ibm.leakbot.bot.Leakbot;
import com.ibm.leakbot.entities.LBObject;
import com.ibm.leakbot.entities.LBObjectSet;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class BasicSingleEntryBlock implements SingleEntryBlock {

  /**
   * Read once, at class load. Setting the EXACT system property to any value makes the head search
   * stop below a referand that does not have exactly one ref.
   */
  private static final boolean _computationIsExact = 
    (System.getProperty("EXACT") != null);

  private final boolean _verbose;
  private EdgePruner _edgePruner;
  /**
   * doneWithComputation must be called this many times before the pruner is dropped.
   */
  private static final int _epUsers = 2;
  private int _epCurrentUsers;

  /**
   * Setting the NODFS property to any value turns pruning off: the returned pruner reports no edge
   * as pruned, and no DFSReduce runs.
   */
  static EdgePruner getDefaultEdgePruner(Leakbot bot, LBObjectSet objects) {
    if (System.getProperty("NODFS") == null)
      return new DFSReduce(bot,objects);
    else 
      return new EdgePruner() {
          public boolean isPrunedEdge(LBObject object, LBObject referand) {
            return false;
          }
        };
  }						     

  public BasicSingleEntryBlock(Leakbot bot, 
			       boolean verbose,
			       LBObjectSet largest,
			       EdgePruner edgePruner) {

    setup();

    _verbose = verbose;
    _epCurrentUsers = _epUsers;

    if ( edgePruner == null ) 
      _edgePruner = getDefaultEdgePruner( bot, largest );
    else
      _edgePruner = edgePruner;

    int rows = largest.getRowCount();
    // Marks are reserved for both parts. Part 2 depends on part 1 having marked every node it
    // assigned. They are released only after part 2.
    bot.objectStatics().reserveMarks();

    // set all nodes with no incoming refs as entry points
    int numTops = 0;
    int numOtherCommons = 0;  // not a root
    printlnVerbose("SingleEntry Init - part 1");
    // Part 1: every object with numRefs() of zero starts a walk.
    for (int i = 0; i < rows; i++) {
      LBObject temp = largest.getLBObject(i);

      if (temp.numRefs() == 0) {
        numTops++;

        // Each walk gets a fresh seen set. defineEntryPoint marks and assigns exactly what the
        // walk collected.
        defineEntryPoint( new HashSet<LBObject>(), temp );
      }
    }

    // now for each unmarked node, define its entry point
    printlnVerbose("SingleEntry Init - part 2");
    for (int i=0; i<rows; i++) {
      LBObject next = largest.getLBObject(i);
      // Only nodes that no earlier walk collected are still unmarked. Each walk marks its nodes,
      // so later iterations skip them.
      if (!next.isMarked()) {
        numOtherCommons++;
        defineEntryPoint( new HashSet<LBObject>(), next );
      }
    }

    bot.objectStatics().finishedWithMarks();
    cleanup();
  }

  void setup() { printlnVerbose("SingleEntry Init"); }

  void cleanup() { printlnVerbose("SingleEntry Done"); }

  public EdgePruner edgePruner() { 
    return _edgePruner; 
  }

  public void registerEdgePrunerUser() {}
  /**
   * Each call releases one user. The call that brings the count to zero nulls the pruner, and
   * edgePruner() then returns null.
   */
  public void doneWithComputation() {
    _epCurrentUsers--;
    if (_epCurrentUsers == 0)
      _edgePruner = null;
  }

  void printlnVerbose(String who) { if (_verbose) System.err.println(who); }

  /** 
   * Returns the entry point recorded for <code>obj</code>.
  */
  public LBObject entry(LBObject obj) { 
    return obj.getEntryPoint(); 
  }

  /**
   * Indicate that <code>obj</code> is an entry point in this
   * single entry block.
   */
  void addEntryPoint(LBObject obj) { 
    obj.setAsEntryPoint(); 
  }

  /**
   * Indicate that <code>member</code> is member of <code>ep</code>.
   */
  void addEntryPointContent(LBObject ep, LBObject member) {
    return;
  }

  /**
   * Finds the head by walking up from next, and makes it an entry point if it is not one yet.
   * Every node in seen is then marked and pointed at the head. On a cycle, seen holds only next,
   * so next becomes its own entry.
   */
  void defineEntryPoint(Set seen, LBObject next) {
    LBObject head = findHeadOfSubtree(seen, next, next);

    // found head of subtree, so head is the entry point
    if ( !head.isEntryPoint() )
      addEntryPoint(head);

    // The head was added to seen before the walk stopped, so it also gets itself as entry point.
    Iterator itr = seen.iterator();
    while (itr.hasNext()) {
      LBObject node = (LBObject) itr.next();
      node.setMark();
      node.setEntryPoint(head);  
      addEntryPointContent(head,node);
    }
    return;
  }

  boolean computationIsExact() { 
    return _computationIsExact;
  }
 
  /**
   * Both variants give the same head. The iterative one uses no stack depth, however long the
   * chain.
   */
  LBObject findHeadOfSubtree(Set seen, LBObject start, LBObject next) {
    return findHeadOfSubtree_iterative(seen, start, next);
  }

  LBObject findHeadOfSubtree_recursive(Set seen, LBObject start, LBObject currentNode) { 

    // check for self loop
    seen.add(currentNode);

    // must have a single referand, no pruned parents,
    // and must not be a class object
    if ( (currentNode.numReferands() == 1) &&
         !currentNode.hasPrunedParents() &&
         !currentNode.isClassObject() ) 
      {
         if (computationIsExact() &&
             currentNode.onlyReferand().numRefs() != 1) {
          return currentNode;
        }
        else
          {
            LBObject next = currentNode.onlyReferand();
            if ( seen.contains(next) ) {  
            // cycle: fall back to the start node as its own head
              seen.clear();
              seen.add(start);
              return start;
            }
            return findHeadOfSubtree(seen, start, next);
          }
      }
      else {
        return currentNode;
      }
  }


  /**
   * Walks up chains of single referands from <code>next</code>
   * to find the head of its subtree, collecting visited nodes in
   * <code>seen</code>.
   */
  LBObject findHeadOfSubtree_iterative( Set seen, 
                                        LBObject start, 
                                        LBObject next ) {

      LBObject currentNode = next;
    while (true) {

      // check for self loop
      seen.add(currentNode);

      // An earlier walk already climbed from here: its head is this chain's head too, so a
      // long chain is not climbed again from every node below it.
      if (currentNode != start && currentNode.isMarked())
        return currentNode.getEntryPoint();

      // must have a single referand, no pruned parents,
      // and must not be a class object
      if ( (currentNode.numReferands() == 1) &&
           !currentNode.hasPrunedParents() &&
           !currentNode.isClassObject() ) 
      {
          // In exact mode the climb stops here when the only referand has other than one ref.
          if (computationIsExact() &&
              currentNode.onlyReferand().numRefs() != 1) {
            return currentNode;
          }

        LBObject temp = currentNode.onlyReferand();
        // A referand already seen means the chain loops. Start is then reported as its own head,
        // and seen is cut down to start.
        if ( seen.contains(temp) ) {	
            // cycle: fall back to the start node as its own head
          seen.clear();
          seen.add(start);
          return start;
        }
        else
          currentNode = temp;
      }
      else {
        // The chain ends here when there are zero or several referands, pruned parents, or a class
        // object.
        return currentNode;
      }
    }            
  }
}
