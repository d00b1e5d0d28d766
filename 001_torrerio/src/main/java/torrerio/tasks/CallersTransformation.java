/*
 * Returns the distinct immediate callers of the input invocations, after casting the input through
 * the slice to invocations; an invocation with no caller adds nothing.
 */
package torrerio.tasks;

import java.util.Vector;

import torrerio.data.DataAdapter;
import torrerio.data.DataSet;
import torrerio.data.InvocationDataAdapter;
import torrerio.data.Slice;
import torrerio.tree.StdInvocation;

public class CallersTransformation implements Transformation {


	public boolean canTransform(DataAdapter adapter) {
		return Cast.isCastAllowed(adapter, InvocationDataAdapter.type());
	}

	public String name() {
		return "Immediate callers";
	}

	public DataAdapter resultType() {
		return InvocationDataAdapter.type();
	}

	public DataSet transform(DataSet transformedSet, Slice slice) {
		DataSet invocations =
			Cast.cast(transformedSet, slice, InvocationDataAdapter.type());
		Vector callerInvocations = new Vector();

		int count = invocations.getRowCount();
		for (int row = 0; row < count; row++) {
			StdInvocation inv = (StdInvocation)invocations.getObject(row);
			StdInvocation caller = (StdInvocation)inv.caller();
			// Vector.contains compares with equals by linear scan, so callers are deduplicated in
			// first-seen order at a cost that grows with the square of the distinct callers.
			if (caller != null && !callerInvocations.contains(caller)) {
				 callerInvocations.addElement(caller);
			}
		}
		return new DataSet(InvocationDataAdapter.type(), callerInvocations);
	}
}
