/*
 * Collects the successors recorded on each input object's entry point into one set.
 */
package torrerio.tasks;

import com.ibm.leakbot.entities.LBObject;
import com.ibm.leakbot.entities.LBObjectSet;

import java.util.List;
import java.util.Vector;

import torrerio.entities.JObjectSetFactory;

public class SESE_SuccessorTransformation extends AbstractLBObjectTransformation {

	public String name() {
		return "SESE Successor";
	}

	public LBObjectSet lbtransform(LBObjectSet input) {
		Vector result = new Vector();
		for (int i = 0, N = input.getRowCount(); i < N; i++) {
			LBObject source = input.getLBObject(i);
			List successors = source.getEntryPoint().getEntryPointAttributes().successorsAsList();
			// A null successor list adds nothing; otherwise every successor is added in list order
			// with no duplicate check, so successors shared by entries repeat.
			if (successors != null) {
				int M = successors.size();
				for (int j = 0; j < M; j++)
					result.addElement(successors.get(j));
			}
		}
		return new JObjectSetFactory().construct(result);
	}
}
