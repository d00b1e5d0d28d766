/*
 * Decides whose elided-ownership totals a handler adds or subtracts.
 */
package com.ibm.leakbot.ranking;

import com.ibm.leakbot.entities.LBObject;

public interface ElidedObjectsFilter
{ public boolean includeElidedObjects(LBObject pObject);
  public boolean excludeElidedObjects(LBObject pObject);
}
