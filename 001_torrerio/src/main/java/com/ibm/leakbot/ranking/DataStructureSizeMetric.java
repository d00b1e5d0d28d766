package com.ibm.leakbot.ranking;

import com.ibm.leakbot.bot.Leakbot;
import com.ibm.leakbot.entities.LBObject;
import com.ibm.leakbot.graph.DominatorsHelper;

/**
 * This metric measures the size of data structures:
 * lrateInObjects - returns the number of objects dominated by object
 * lrateInBytes - returns the combined size of all objects dominated by object
 * 
 * Both return 0 for objects the base container rating rejects.
 */
public class DataStructureSizeMetric
  extends AbstractContainerMetric
{
  private static final DataStructureSizeMetric _singleton =  new DataStructureSizeMetric();
  
  public static DataStructureSizeMetric sharedInstance()
  { return _singleton;
  }
  
  /**
   * A zero base rate skips the dominator walk entirely.
   */
  public long lrateInObjects(Leakbot pBot, LBObject pContainer)
  { if (super.rate(pBot,pContainer) == 0) return 0;
    return DominatorsHelper.numDominatedBy(pBot.graphAnalyses().getDominators(),pContainer,true,false,true,true);
  }

  public long lrateInBytes(Leakbot pBot, LBObject pContainer)
  { if (super.rate(pBot,pContainer) == 0) return 0;
    return DominatorsHelper.dataStructureSize(pBot.graphAnalyses().getDominators(),pContainer,false);
  }
  
  /**
   * Always 1.0, so only the base class checks in rate() can reject a container.
   */
  double expensiveRate(Leakbot pBot, LBObject pContainer)
  {
    // every candidate is accepted; the sizes are computed by the lrate methods
    return 1.0;
  }
}
