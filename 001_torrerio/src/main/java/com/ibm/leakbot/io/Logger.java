/*
 * Callbacks that AbstractLogger.log invokes in nested begin/end pairs: begin, the snapshot block,
 * beginLeakProcess, then each leakroot with its regions walked depth-first, and finally end.
 */
package com.ibm.leakbot.io;

import com.ibm.leakbot.bot.Leakbot;
import com.ibm.leakbot.entities.Leakroot;
import com.ibm.leakbot.regions.RegionView;

public interface Logger {

    void begin(Leakbot bot);

    void end(Leakbot bot);

    void beginLeakroots(Leakbot leakbot, int numTotalLeakroots);

    void endLeakroots();

    void beginLeakroot(Leakbot leakbot, Leakroot lr);

    void endLeakroot(Leakroot lr);
    
    void beginRegionsForLeakroot(Leakroot lr, int ssize);
    void endRegionsForLeakroot(Leakroot lr, int ssize);
    
    /**
     * nestingDepth is 0 for a leakroot's top-level views and rises by one per contained level.
     */
    void beginRegionForLeakroot(RegionView rv, int nestingDepth);
    void endRegionForLeakroot(RegionView rv, int nestingDepth);

    void beginSnapshots(int ntimes);
    void endSnapshots(int ntimes);

    void beginSnapshot(int itime);
    void endSnapshot(int itime);

    void beginLeakProcess(String agentURI);
}
