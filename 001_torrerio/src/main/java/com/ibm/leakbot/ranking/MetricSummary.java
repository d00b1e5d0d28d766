/*
 * Read-only summary of a candidate leakroot's owned objects: counts and byte sizes by category,
 * class-overlap counts, parent count and root reachability, which the leakroot scoring reads to
 * build its component scores and gates.
 */
package com.ibm.leakbot.ranking;

/**
 * Counts and sizes describing the objects owned by a candidate leakroot.
 */
public interface MetricSummary 
{
    public long numOwned();
    public long numOwned_Arrays();
    public long numOwned_Application(); 

    public long numOwned_ObjectArrays();
    
    public long numOwned_DifferentClasses();
    public long numOwned_DifferentClassesOnFringe();
    
    public long numOwned_OneHopAway();
    
    /**
     * The array and application variants count subsets of their totals, and the scoring subtracts
     * them; for example, non-array newer objects are numOwned_NewerThanMe minus
     * numOwned_ArrayNewerThanMe.
     */
    public long numOwned_NewerThanMe(); 
    public long numOwned_ApplicationNewerThanMe();
    public long numOwned_ArrayNewerThanMe();

    
    public long numOwned_JDKRoots();

    public long numOwned_OnFringe();
    public long numOwned_ArraysOnFringe();
    public long numOwned_NotStrong();
    public long numOwned_NotLive();
    
    public long numNotOwned_OnPeriphery();
    
    public long sizeOwned();
    public long sizeOwned_Newer();
    public long sizeOwned_Arrays();
    public long sizeOwned_ObjectArrays();
    public long sizeOwned_OlderObjectArrays();
    public long sizeOwned_OneHopAway();

    public int classNonIntersection();
    public int classIntersection();
    
    public long numParents();

    public boolean reachableFromReferenceRoots();
    public boolean reachableFromJDKRoots();
 }
