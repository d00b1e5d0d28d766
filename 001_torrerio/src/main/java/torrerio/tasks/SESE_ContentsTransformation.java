/*
 * Gathers the contents recorded on each input object's entry point into one set without repeats.
 */
package torrerio.tasks;

import com.ibm.leakbot.entities.LBObject;
import com.ibm.leakbot.entities.LBObjectSet;

import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import torrerio.entities.JObjectSetFactory;

public class SESE_ContentsTransformation extends AbstractLBObjectTransformation {

	public String name() {
		return "SESE Contents";
	}

	public LBObjectSet lbtransform(LBObjectSet input) {
		Vector result = new Vector();
		for (int i = 0, N = input.getRowCount(); i < N; i++) {
			LBObject source = input.getLBObject(i);
			Set contents = source.getEntryPoint().getEntryPointAttributes().contents();
			Iterator iter = contents.iterator();
			while (iter.hasNext()) {
			    LBObject element = (LBObject) iter.next();
			    // Vector.contains keeps only the first occurrence, so contents shared by two
			    // inputs appear once, in first-seen order, at the cost of a linear scan for each
			    // check.
			    if (!result.contains(element)) result.addElement(element);
			}
		}
		return new JObjectSetFactory().construct(result);
	}
}
