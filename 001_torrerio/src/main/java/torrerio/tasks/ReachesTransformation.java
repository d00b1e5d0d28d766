/*
 * Passes the input set to the reachability analysis held by Torrerio.bot() and returns its
 * reachers result unchanged, under the label "Root Objects Reaching".
 */
package torrerio.tasks;

import com.ibm.leakbot.entities.LBObjectSet;

import torrerio.main.Torrerio;

public class ReachesTransformation extends AbstractLBObjectTransformation {

	public String name() {
		return "Root Objects Reaching";
	}

	/**
	 * Delegates to the reachability analysis held by Torrerio.bot().
	 */
	public LBObjectSet lbtransform(LBObjectSet input) {
		return Torrerio.bot().graphAnalyses().getReachability().reachers(input);
	}
}
