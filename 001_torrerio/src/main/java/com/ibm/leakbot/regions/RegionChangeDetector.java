/*
 * Contract for a detector tied to one region, traversal, owner proxy and change proxy, able to
 * compare itself with other detectors or traversals for redundancy and to update its traversal.
 */
package com.ibm.leakbot.regions;

import com.ibm.leakbot.entities.ChangeProxy;
import com.ibm.leakbot.entities.OwnerProxy;

public interface RegionChangeDetector {
    public int id();
    public String idString();
    public String description();
    public void finishedInitialPass();
    public Region region();    
    public Traversal traversal();    
    public OwnerProxy ownerProxy();
    public ChangeProxy changeProxy();    
    public boolean redundant(RegionChangeDetector oher);
    public boolean redundantTraversal(Traversal traversal);
    public void updateTraversal(Traversal traversal);
}
