/*
 * RegionKey names a region by its leakroot, owner proxy and change proxy. It remembers only the
 * last object of the owner-to-change-proxy path and recomputes the whole path from the dominator
 * tree on demand. Two shared factories turn a path and objects into keys. The seed factory wraps
 * the instance in a neighborhood change proxy, and the historic factory uses a type change proxy
 * built from the instance's class.
 */
package com.ibm.leakbot.regions;

import com.ibm.leakbot.entities.ChangeProxy;
import com.ibm.leakbot.entities.DefaultOwnerProxy;
import com.ibm.leakbot.entities.LBObject;
import com.ibm.leakbot.entities.Leakroot;
import com.ibm.leakbot.entities.NeighborhoodIntensionalChangeProxy;
import com.ibm.leakbot.entities.OwnerProxy;
import com.ibm.leakbot.entities.TypeIntensionalChangeProxy;
import com.ibm.leakbot.graph.DominatorException;
import com.ibm.leakbot.io.ObjectPrinter;

public class RegionKey {
    static final RegionKeyFactory _seedRegionKeyFactory = new SeedRegionKeyFactory();
    public static RegionKeyFactory seedRegionKeyFactory() { return _seedRegionKeyFactory; }

    static final RegionKeyFactory _historicRegionKeyFactory = new HistoricRegionKeyFactory();
    public static RegionKeyFactory historicRegionKeyFactory() { return _historicRegionKeyFactory; }

    /**
     * Only the tail is stored, so op2cpPath rebuilds the path from the current dominator tree.
     */
    final LBObject _pathTail;
    final Leakroot _leakroot;
    final OwnerProxy _ownerProxy;
    final ChangeProxy _changeProxy;
    
    /**
     * The path must be non-empty, since its last element is read at index size - 1.
     */
    public RegionKey(Path op2cpPath, Leakroot leakroot, OwnerProxy ownerProxy, ChangeProxy changeProxy) {
	_pathTail = (LBObject)op2cpPath.get(op2cpPath.size() - 1);
	_leakroot = leakroot;
	_ownerProxy = ownerProxy;
	_changeProxy = changeProxy;
    }

    /**
     * Finds the immediate-dominator path from the leakroot's root object to the stored tail. On
     * DominatorException it prints the error and returns null.
     */
    public Path op2cpPath() {
        try{
            return leakroot().bot().graphAnalyses().getDominators().findIdomPath(
		leakroot().rootObject(),_pathTail);
        }catch(DominatorException e){
            System.err.println("internal error: "+e);
            return null;
        }
    }
    
    public Leakroot leakroot() { return _leakroot; }
    public OwnerProxy ownerProxy() { return _ownerProxy; }
    public ChangeProxy changeProxy() { return _changeProxy; }

    /**
     * The leakroot is not compared, so keys from different leakroots with equal proxies are equal.
     * Hashing the owner proxy alone keeps hashCode consistent with equals.
     */
    public int hashCode() {
	return ownerProxy().hashCode();
    }

    public boolean equals(Object obj) {
	return (obj instanceof RegionKey) && equals((RegionKey)obj);
    }

    public boolean equals(RegionKey ohert) {
	return
	    ownerProxy().equals(ohert.ownerProxy()) &&
	    changeProxy().equals(ohert.changeProxy());
    }

    public String toString(ObjectPrinter op) {
	return
	    "Region Key: Leakroot: " + _leakroot.toString(op) + ", " +
	    "Container Type: " + _ownerProxy.toString(op) + ", " +
	    "Leaking obj type: " + _changeProxy.toString(op,false);
    }

    static class SeedRegionKeyFactory implements RegionKeyFactory {
	public RegionKey create(Path op2cpPath, Leakroot leakroot, LBObject ownerProxy, LBObject i) {
	    return
		new RegionKey(op2cpPath,leakroot,new DefaultOwnerProxy(ownerProxy),new NeighborhoodIntensionalChangeProxy(i));
	}
    }

    static class HistoricRegionKeyFactory implements RegionKeyFactory {
	public RegionKey create(Path op2cpPath, Leakroot leakroot, LBObject ownerProxy, LBObject i) {
	    return
		new RegionKey(op2cpPath,leakroot,new DefaultOwnerProxy(ownerProxy),new TypeIntensionalChangeProxy(i.instanceOf()));
	}
    }
}
