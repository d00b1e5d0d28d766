/*
 * Dominator queries: a Path linking two nodes or a DominatorException, a handler-driven visit of
 * everything a node set dominates under three flags, and a node's tree depth.
 */
package com.ibm.leakbot.graph;

import com.ibm.leakbot.entities.LBObject;
import com.ibm.leakbot.entities.LBObjectHandler;
import com.ibm.leakbot.entities.LBObjectSet;
import com.ibm.leakbot.regions.Path;

public interface Dominators {
  Path findIdomPath(LBObject node1, LBObject node2) throws DominatorException;
  void allThatWeDominate(LBObjectSet nodeSet,
			 boolean staticsInTarget,
			 boolean toInteriorSEBlocks,
			 boolean toPseudoObjs,
			 LBObjectHandler handler);
  int domTreeDepth(LBObject node);
}
