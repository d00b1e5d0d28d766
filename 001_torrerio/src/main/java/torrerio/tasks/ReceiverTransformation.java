/*
 * Maps invocations to the objects they were called on. The recursive getReceivers visits an
 * invocation and, when subtree is set, all its callees depth first, putting each receiver into a
 * Hashtable the caller supplies, which drops duplicates. The DataSet overload casts the input
 * first, and transform uses it without the subtree walk.
 */
package torrerio.tasks;

import java.util.Hashtable;

import torrerio.data.DataAdapter;
import torrerio.data.DataSet;
import torrerio.data.InvocationDataAdapter;
import torrerio.data.ObjectDataAdapter;
import torrerio.data.Slice;
import torrerio.entities.JObject;
import torrerio.tree.Invocation;

public class ReceiverTransformation implements Transformation {

	public boolean canTransform(DataAdapter dataType) {
		return Cast.isCastAllowed(dataType, InvocationDataAdapter.type());
	}

	public String name() {
		return "Target objects";
	}

	public DataAdapter resultType() {
		return ObjectDataAdapter.type();
	}
	
	public static void getReceivers(Invocation inv, boolean subtree, Hashtable result) {
	    JObject receiver = inv.object();
	    // The receiver is both key and value, so duplicates collapse and elements() yields the
	    // objects themselves; a null receiver makes Hashtable.put throw.
	    result.put(receiver, receiver);
	    if (subtree)
	        for (int i = 0; i < inv.numberOfCallees(); i++)
	            getReceivers(inv.callee(i), subtree, result);
	}

	public static void getReceivers(DataSet input, Slice slice, boolean subtree, Hashtable result) {
		input = Cast.cast(input, slice, InvocationDataAdapter.type());
		int N = input.getRowCount();
		for (int i = 0; i < N; i++) {
			getReceivers((Invocation)input.getObject(i), subtree, result);
		}
	}
	
	/**
	 * Lets callers outside transform also collect the receivers of every nested callee into their
	 * own table.
	 */
	public static void getReceiversIncludingChildren(DataSet input, Slice slice, Hashtable result) {
	    getReceivers(input, slice, true, result);
	}

	public DataSet transform(DataSet input, Slice slice) {
		Hashtable table = new Hashtable();
		getReceivers(input, slice, false, table);
		return new DataSet(ObjectDataAdapter.type(), table.elements());
	}

}
