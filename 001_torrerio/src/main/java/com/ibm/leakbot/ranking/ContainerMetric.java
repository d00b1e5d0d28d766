/*
 * Turns a container's ownership statistics into one rate through a weighted sum of gated terms.
 * Each term is a curve that maps a count or a ratio to roughly 0..1. A single shared instance is
 * exposed.
 */
package com.ibm.leakbot.ranking;

import com.ibm.leakbot.bot.Leakbot;
import com.ibm.leakbot.entities.LBObject;

public class ContainerMetric
  extends AbstractMetricsBasedContainerMetric
{
  public static final ContainerMetric _sharedInstance = new ContainerMetric();
  
  /*
   *  can't just uniformly scale things. probably needs non-linear. 
   *  maybe we should grade things. you don't start pumping and growing until you hit object number X 
   */
  double gatedNumOwned(long pNumOwned,long pTotalNumberOfObjects)
  { double pctOfTotal = 1.0*pNumOwned/pTotalNumberOfObjects;
    // Each val has the form 2/(1+b^-x)-1, which is 0 for zero owned objects and rises toward 1;
    // the three use different bases and exponents, so their average climbs at mixed speeds.
    double val1 = 2.0/(1.0+Math.pow(1.001,-1.001*Math.pow(pNumOwned,1.15)))-1.0;
    double val2 = 2.0/(1.0+Math.pow(1.001,-1.01*Math.pow(pNumOwned,1.25)))-1.0;
    double val3 = 2.0/(1.0+Math.pow(1.0001,-1.01*Math.pow(pNumOwned,2.0)))-1.0;
    
    return ( val1 + val2 + val3) / 3.0;
 } 
 
 static double gatedArraySize(long pArraySize,long pTotalSize)
 { double pct = pTotalSize == 0 ? 0 : ((1.0*pArraySize)/pTotalSize);
   return Math.pow(2.0,-Math.pow(pct-0.23,2.0)/0.01);
 }
 
 static double gatedNumObjectArrays(long pNumObjectArrays,long pNumOwned)
 { double pct = pNumOwned == 0 ? 0 : 1.0*pNumObjectArrays/pNumOwned;
   // This is 0 at 0%, peaks near 1.0 when object arrays are about 11% of owned objects
   // (25·0.109·10^-0.434 ≈ 1.0), and falls off beyond that.
   return 25.0 * pct * Math.pow(10.0,-4.0*pct); 
 }
   
  static double gatedNonArraySize(long pArraySize,long pTotalSize)
 { double pct = pTotalSize == 0 ? 0 : ((1.0*pArraySize)/pTotalSize);
   return 2.0/(1.0 + Math.pow(10.0,-Math.pow(2.0*(1-pct),3.0))) - 1.0;
 }

 static double gatedOneHop(long pOneHop, long pNumOwned)
 { double pct = pNumOwned == 0 ? 0 : 1.0*pOneHop/pNumOwned;
   // This is 1 when no owned object is referenced directly by the owner, about 0.94 at 10% and
   // 0.09 at 30%.
   return 2.0/(1.0 + Math.pow(10.0,50.0*Math.pow(pct,3.0)));
 }

 static double gatedSizeOneHop(long pSizeOneHop, long pSizeOwned)
 { double pct = pSizeOwned == 0 ? 0 : 1.0*pSizeOneHop/pSizeOwned;
   return 1.0 - 2.0/(1.0 + Math.pow(10.0,2.0*Math.pow(pct,3.0)));
 }
 
 static double gatedNumDiff(long pNumClasses)
 { return 2.0/(1.0 + Math.pow(1.01,Math.pow(pNumClasses,3.0)));
 }

 static double gatedNumParents(long pNumParents)
 { return 2.0/(1.0 + Math.pow(1.2,Math.pow(pNumParents,3.0)));
 }

 
  static double gatedTotalSizeOwned(long pSizeOwned)
  { return pSizeOwned < 1000 
           ? (2.0/(1.0 + Math.pow(1.001,-0.01*Math.pow(pSizeOwned,2.0)))-1.0)/2.0
           : pSizeOwned < 100000
             ? 0.5+(2.0/(1.0 + Math.pow(1.0001,-0.00001*Math.pow(pSizeOwned,2.0)))-1.0)/4.0
             : 0.75+(2.0/(1.0 + Math.pow(1.0001,-0.00001*Math.pow(100000,2.0)))-1.0)/4.0
           ;
 }
 
  /**
   * The weights sum to 1.0 and every term stays within 0..1, so the rate does too; the last term
   * rewards many owned objects drawn from few fringe classes.
   */
  double combine(Leakbot pBot,LBObject pOwner,MetricSummary pMetric)
  { 
    double gatedNumOwned = gatedNumOwned(pMetric.numOwned(),pBot.objectStatics().totalNumberOfObjects());
    double gatedNumDiff = gatedNumDiff(pMetric.numOwned_DifferentClassesOnFringe());
    double gatedOneHop = gatedOneHop(pMetric.numOwned_OneHopAway(),pMetric.numOwned());
    
// this could be influenced by the size of what it owns. if it owns little, then it probably just sucks up data, and is genuinely ok
  	return 0.20 * gatedNumOwned + 
 			   0.20 * gatedTotalSizeOwned(pMetric.sizeOwned()) + 
 			   0.075 * gatedNonArraySize(pMetric.sizeOwned_Arrays(),pMetric.sizeOwned()) +
 			   0.1 * gatedNumDiff +
 			   0.125 * gatedNumObjectArrays(pMetric.numOwned_ObjectArrays(),pMetric.numOwned()) +
 			   0.175 * gatedOneHop +
  			   0.075 * gatedNumParents(pMetric.numParents()) +
 			   0.05 * gatedNumDiff * gatedNumOwned;
  }
  
  public static ContainerMetric sharedInstance()
  { return _sharedInstance;
  }
}
