/*
 * Replaces each input object by its immediate dominator from idom(), giving one result per input
 * in input order, so shared dominators repeat.
 */
package torrerio.tasks;

import com.ibm.leakbot.entities.LBObjectSet;

import java.util.Vector;

import torrerio.entities.JObjectSetFactory;

public class ImmediateDominatorTransformation extends AbstractLBObjectTransformation {

	public String name() {
		return "Immediate Dominator";
	}

	public LBObjectSet lbtransform(LBObjectSet input) {
		Vector result = new Vector();
		for (int i = 0, N = input.getRowCount(); i < N; i++) {
			result.addElement(input.getLBObject(i).idom());
		}
		return new JObjectSetFactory().construct(result);
	}
}
