/*
 * Receives a leak-root candidate together with its rank.
 */
package com.ibm.leakbot.transformations;

import com.ibm.leakbot.entities.LBObject;

public interface LeakrootHandler {

	public void handle(double rank, LBObject o);
}
