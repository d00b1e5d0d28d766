/*
 * Builds a RegionKey from a path, a leakroot, an owner object and an instance object.
 */
package com.ibm.leakbot.regions;

import com.ibm.leakbot.entities.LBObject;
import com.ibm.leakbot.entities.Leakroot;

public interface RegionKeyFactory {
    public RegionKey create(Path op2cpPath, Leakroot leakroot, LBObject ownerProxy, LBObject i);
}
