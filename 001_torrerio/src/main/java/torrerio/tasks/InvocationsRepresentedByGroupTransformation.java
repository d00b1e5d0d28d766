/*
 * Expands invocation groups into the distinct invocations that each group represents. The input is
 * cast to groups, each group's enumeration is drained into a Hashtable that uses the invocation as
 * both key and value, and the table's values become the result.
 */
package torrerio.tasks;

import java.util.Enumeration;
import java.util.Hashtable;

import torrerio.data.DataAdapter;
import torrerio.data.DataSet;
import torrerio.data.InvocationDataAdapter;
import torrerio.data.InvocationGroupDataAdapter;
import torrerio.data.Slice;
import torrerio.tree.InvocationGroup;
import torrerio.tree.StdInvocation;

public class InvocationsRepresentedByGroupTransformation implements
		Transformation {
	public boolean canTransform(DataAdapter dataType) {
		return Cast.isCastAllowed(dataType, InvocationGroupDataAdapter.type());
	}

	public String name() {
		return "Invocations";
	}

	public DataAdapter resultType() {
		return InvocationDataAdapter.type();
	}

	public DataSet transform(DataSet input, Slice slice) {
		DataSet castedInput = Cast.cast(input, slice, InvocationGroupDataAdapter.type());
		Hashtable table = new Hashtable();
		int N = castedInput.getRowCount();
		for (int i = 0; i < N; i++) {
			InvocationGroup one = (InvocationGroup)castedInput.getObject(i);
			Enumeration invocations = one.invocationsRepresentedByGroup();
			while (invocations.hasMoreElements()) {
				StdInvocation inv = (StdInvocation)invocations.nextElement();
				// The Hashtable removes duplicates across groups by equals and hashCode, so the
				// result order follows the table's buckets, not the input order.
				if (!table.containsKey(inv)) table.put(inv,inv);
			}
		}
		return new DataSet(InvocationDataAdapter.type(), table.elements());
	}
}
