package com.ibm.leakbot.ranking;

import com.ibm.leakbot.entities.LeakbotConfig;
import com.ibm.leakbot.entities.LeakbotPreferences;
import com.ibm.leakbot.regions.RegionView;

/**
 * RegionMetric rates region views.  In online mode with
 * online size updates, the given static score is blended
 * half and half with the change proxy size delta.
 */
public class RegionMetric
{
    static final RegionMetric _singleton = new RegionMetric(); 
    public static RegionMetric sharedInstance()
    {
        return _singleton;
    }

    public static final double MIN_VALUE = 0.0;   
    
    double onlineRank(RegionView rv)
    {
        return rv.changeProxySizeDelta();
    }
    
    public double rate(RegionView rv, double offlineRank)
    {
        // Buried regions score 0 before the discount and history checks.
        if (rv.numBuried() != 0) 
            return 0.0;
        
        // check for manual discount
        if (LeakbotConfig.instance().checkIfRegionManuallyDiscounted(rv)) {
            return 0.0;
        }
        
        if (rv.numberOfHistoricChangeProxyInstances() == 0) {
        	// no historic change proxy instances
        	return 0.0;
        }
        
        boolean useOnline = LeakbotPreferences.inLeakbotOnlineMode() && rv.numOnlineSizeUpdates() > 0;
        
        // Online with size updates, the result is half static score and half size delta: static .8
        // and delta .4 give .6. Otherwise the static score passes through unchanged.
        return ((useOnline? .5 : 1 ) * offlineRank) + (useOnline? .5 : 0 ) * onlineRank(rv);
    }
}
