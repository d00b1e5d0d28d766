/*
 * Produces the union of the call stacks of the input invocations: each invocation, cast from the
 * input through the slice, is followed up its caller chain, and each link is added once.
 */
package torrerio.tasks;

import java.util.Vector;

import torrerio.data.DataAdapter;
import torrerio.data.DataSet;
import torrerio.data.InvocationDataAdapter;
import torrerio.data.Slice;
import torrerio.tree.StdInvocation;

public class CallStackTransformation implements Transformation {

	public boolean canTransform(DataAdapter adapter) {
		return Cast.isCastAllowed(adapter, InvocationDataAdapter.type());
	}

	public String name() {
		return "Call stack";
	}

	public DataAdapter resultType() {
		return InvocationDataAdapter.type();
	}

	public DataSet transform(DataSet transformedSet, Slice slice) {
		DataSet invocations =
			Cast.cast(transformedSet, slice, InvocationDataAdapter.type());
		Vector calledInvocations = new Vector();

		int count = invocations.getRowCount();
		for (int row = 0; row < count; row++) {
			StdInvocation inv = (StdInvocation)invocations.getObject(row);
			// Stopping at the first invocation already collected avoids re-walking a shared chain,
			// since that invocation's callers were added when it was added. The result lists each
			// invocation followed by its new callers going upward.
			while ((inv != null) && (!calledInvocations.contains(inv))) { 
				calledInvocations.addElement(inv);
				inv = (StdInvocation)inv.caller();
			}
		}
		return new DataSet(InvocationDataAdapter.type(), calledInvocations);
	}
}
