/*
 * Holds one cached SingleEntryBlock, built from all of the leakbot's objects and reused until
 * invalidated. Building first resets each object's cached leak properties, then creates a
 * BasicSingleEntryBlock when collectRootedness is true and a FullSingleEntryBlock otherwise.
 * Invalidation rebuilds the full block and delivers a recomputation event to the registered
 * handlers.
 */
package com.ibm.leakbot.graph;

import com.ibm.leakbot.bot.Leakbot;
import com.ibm.leakbot.entities.LBObject;
import com.ibm.leakbot.entities.LBObjectSet;
import com.ibm.leakbot.entities.LeakbotPreferences;

public class SingleEntryRepository {

    final static boolean _verbose = !LeakbotPreferences.inLeakbotMode();

    SingleEntryRepository(){}
    
    static  SingleEntryRepository _singleton = new SingleEntryRepository();
    
    /**
     * Drops the cached block, rebuilds it and notifies the registered handlers.
     */
    public static void invalidate(Leakbot leakbot){
        _singleton._invalidate(leakbot);
    }

    void _invalidate(Leakbot leakbot){
        // Clearing first forces lookup to rebuild instead of returning the old block.
        _cached = null;
        SingleEntryBlock cached = lookup(leakbot);
        SingleEntryRecomputationEvent ev = new SingleEntryRecomputationEvent(cached);
        ev.deliver();
    }
    
    public static FullSingleEntryBlock lookup(Leakbot leakbot){
        // Rebuilds the cached block if it was built with collectRootedness true.
        if (!(_singleton._cached instanceof FullSingleEntryBlock)) _singleton._cached = null;
        // The cache was cleared unless it already held a full block, so this call yields a
        // FullSingleEntryBlock and the cast holds.
        return (FullSingleEntryBlock)lookup(leakbot, null, false);
    }
    
    public static SingleEntryBlock lookup(Leakbot leakbot, EdgePruner pruner, boolean collectRootedness){
        return _singleton._lookup(leakbot, pruner, collectRootedness);
    }

    SingleEntryBlock _cached;
    private SingleEntryBlock _lookup(Leakbot leakbot, EdgePruner pruner, boolean collectRootedness){
        // Later calls return the cached block unchanged, ignoring a different pruner or
        // collectRootedness.
        if (_cached == null){
            LBObjectSet objectSet = leakbot.objectSetFactory().allObjects();
            
            // clear cache
            for (int row = 0, N = objectSet.getRowCount(); row < N; row++){
                LBObject obj = objectSet.getLBObject(row);
                
                obj.resetCachedLeakProperties();
            }

            if (collectRootedness) {
            	_cached = new BasicSingleEntryBlock(leakbot, _verbose, objectSet, pruner); 
            } else {
            	_cached = new FullSingleEntryBlock(leakbot, _verbose, objectSet, pruner); 
            }
        }
        
        return _cached;
    }
    
    
}
