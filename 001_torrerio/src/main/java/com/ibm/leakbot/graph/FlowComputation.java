/*
 * Base for analyses over the collapsed single-entry graph: it caches the FullSingleEntryBlock that
 * SingleEntryRepository holds for the bot and swaps it when handed a
 * SingleEntryRecomputationEvent. Queries map an object to its entry point, whose attributes hold
 * the block's contents and successor list.
 */
package com.ibm.leakbot.graph;

import com.ibm.leakbot.bot.Leakbot;
import com.ibm.leakbot.entities.LBObject;
import com.ibm.leakbot.entities.LBObjectSetFactory;
import com.ibm.leakbot.entities.LBObjectStatics;
import com.ibm.leakbot.util.Work;

import java.util.List;
import java.util.Set;

public abstract class FlowComputation {

  FullSingleEntryBlock _cachedCollapsedGraph;
  final Leakbot _bot;

  public FlowComputation(Leakbot bot) { 
      _cachedCollapsedGraph = SingleEntryRepository.lookup(bot);
    _bot = bot;
  }

  LBObjectSetFactory objectSetFactory() { return _bot.objectSetFactory(); }
  
  LBObjectStatics objectStatics() { return _bot.objectStatics(); }

  FullSingleEntryBlock collapsedGraph() { return _cachedCollapsedGraph; }

  public LBObject entry(LBObject obj) { return obj.getEntryPoint(); }
  
  public Set contents(LBObject obj) { 
    return obj.getEntryPointAttributes().contents(); 
  }
    
  List successors0(LBObject obj) { 
    return obj.getEntryPointAttributes().successorsAsList();
  }

  /**
   * Any member's successors come from its entry point's list.
   */
  public List successors(LBObject obj) { return successors0(entry(obj)); }

  void addSuccessors(LBObject obj, Work workList) {
    addSuccessors(false, obj, workList);
  }

  void addSuccessors(boolean verbose, LBObject obj, Work workList) {

    // Reads obj's own attributes without mapping through entry(), so obj is expected to be an
    // entry point; a null list adds nothing.
    List succ = successors0(obj);
    if (succ != null) {
      int max = succ.size();
      if (verbose)
	System.err.println("ADDSUCC: " + obj.fullName());

      for (int i=0; i<max; i++) {
	LBObject succObj = (LBObject) succ.get(i);
	// A block listed as its own successor is not pushed, so it never requeues itself.
	if (succObj != obj) {
	  if (verbose)
	    System.err.println("\t|-- " + succObj.fullName());
	  workList.push(succObj);
	}
      }
    }
  }

  public void handle(SingleEntryRecomputationEvent event) {
    _cachedCollapsedGraph = (FullSingleEntryBlock) event.newOne();
  }

  abstract void compute();
}
