/*
 * Maps each input object to its entry point, listing each entry once.
 */
package torrerio.tasks;

import com.ibm.leakbot.entities.LBObject;
import com.ibm.leakbot.entities.LBObjectSet;

import java.util.Vector;

import torrerio.entities.JObjectSetFactory;

public class SESE_EntryTransformation extends AbstractLBObjectTransformation {

	public String name() {
		return "SESE Entry";
	}

	public LBObjectSet lbtransform(LBObjectSet input) {
		Vector result = new Vector();
		for (int i = 0, N = input.getRowCount(); i < N; i++) {
			LBObject source = input.getLBObject(i);
			LBObject entry = source.getEntryPoint();
			// Inputs that share an entry point collapse to one element, and first-seen order is
			// kept.
			if (!result.contains(entry)) result.addElement(entry);
		}
		return new JObjectSetFactory().construct(result);
	}
}
