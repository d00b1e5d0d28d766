/*
 * Provides the "Immediately Dominates" entry and builds its result through JObjectSetFactory, as
 * the other LBObject-set transformations do.
 */
package torrerio.tasks;

import com.ibm.leakbot.entities.LBObjectSet;

import java.util.Vector;

import torrerio.entities.JObjectSetFactory;

public class ImmediatelyDominatesTransformation extends AbstractLBObjectTransformation {

	public String name() {
		return "Immediately Dominates";
	}

	public LBObjectSet lbtransform(LBObjectSet input) {
		Vector result = new Vector();
		return new JObjectSetFactory().construct(result);
	}
}
