/*
 * Collects, for every input object, the objects that DominatorsHelper.idomIterator passes to a
 * handler, and wraps them all in one set built by JObjectSetFactory.
 */
package torrerio.tasks;

import com.ibm.leakbot.entities.LBObject;
import com.ibm.leakbot.entities.LBObjectHandler;
import com.ibm.leakbot.entities.LBObjectSet;
import com.ibm.leakbot.graph.DominatorsHelper;

import java.util.Vector;

import torrerio.entities.JObjectSetFactory;

public class DefaultDominatorTransformation extends AbstractLBObjectTransformation {

	public String name() {
		return "All Dominators";
	}

	public LBObjectSet lbtransform(LBObjectSet input) {
		final Vector found = new Vector();
		LBObjectHandler processor = new LBObjectHandler() {
			public boolean handle(LBObject element) {
				// Each reported element is appended with no duplicate check, so an object reported
				// for several inputs appears more than once.
				found.addElement(element);
				return false;
			}
		};
		for (int i = 0; i < input.getRowCount(); i++) {
			LBObject start = input.getLBObject(i);
			DominatorsHelper.idomIterator(start, processor);
		}
		return new JObjectSetFactory().construct(found);
	}
}
