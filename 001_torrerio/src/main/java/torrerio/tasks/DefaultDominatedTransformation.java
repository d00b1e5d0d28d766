/*
 * Offers the "All Dominated" entry as an LBObject-set transformation.
 */
package torrerio.tasks;

import com.ibm.leakbot.entities.LBObjectSet;

public class DefaultDominatedTransformation extends AbstractLBObjectTransformation {

	public String name() {
		return "All Dominated";
	}

	public LBObjectSet lbtransform(LBObjectSet input) {
		
		return null;
	}
}
