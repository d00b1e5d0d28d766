/*
 * Finds the invocations whose time spans overlap a window taken from the input, keeping only the
 * most deeply nested of related ones. transform first builds the window from the input rows, then
 * asks the slice for every invocation, filters them with intervalsOverlap, and merges each
 * survivor into one shared result vector through joinBottomMost.
 */
package torrerio.tasks;

import java.util.Enumeration;
import java.util.Vector;

import torrerio.data.DataAdapter;
import torrerio.data.DataSet;
import torrerio.data.InvocationDataAdapter;
import torrerio.data.ObjectDataAdapter;
import torrerio.data.Slice;
import torrerio.entities.JObject;
import torrerio.models.TreeModel;
import torrerio.tree.StdInvocation;

public class ConcurrentLeafInvocationsTransformation implements Transformation {

	public boolean canTransform(DataAdapter dataType) {
		return Cast.isCastAllowed(dataType, InvocationDataAdapter.type());
	}

	public String name() {
		return "Concurrent invocations (leaf-most nodes only)";
	}

	public DataAdapter resultType() {
		return InvocationDataAdapter.type();
	}
	
	/**
	 * Both ranges are closed, so touching ends count: [0,10] and [10,20] overlap through start2,
	 * while [0,5] and [6,8] do not.
	 */
	public static boolean intervalsOverlap(long start1, long end1, long start2, long end2) {
		return ((start1 >= start2) && (start1 <= end2)) || // start1 in [start2,end2]
				((end1 >= start2) && (end1 <= end2)) || // end1 in [start2,end2]
				((start2 >= start1) && (start2 <= end1)) || // start2 in [start1,end1]
				((end2 >= start1) && (end2 <= end1)); // end2 in [start1,end1]
	}
	
	/**
	 * Tries to add the given invocation inv to the existing "results"
	 * @param inv Invocation to be added
	 * @param results Vector of already existing Invocations
	 */
	static void joinBottomMost(StdInvocation inv, Vector results) {
	    boolean add = true;
	    StdInvocation res;
	    for (Enumeration e = results.elements(); e.hasMoreElements();) {
	        res = (StdInvocation) e.nextElement();
	        // An ancestor of a result already held is not added.
	        if (inv.isParentOf(res)) {
	            add = false;
	            break;
	        }
	        // A held ancestor is replaced by inv; the break stops at the first match and keeps the
	        // enumeration from going on after the Vector has changed.
	        if (res.isParentOf(inv)) {
	            results.remove(res);
	            break; 
	        }
	    }
	    if (add)
	        results.add(inv);
	}

	/**
	 * Aggregates the ( leaf-most ) invocations which might run concurrently.
	 */
	public DataSet transform(DataSet input, Slice slice) {
		DataSet castedDataSet = Cast.cast(input, slice, InvocationDataAdapter.type());
		// first, find the overall time interval
		long startOfInterval = Long.MAX_VALUE;
		long endOfInterval = Long.MIN_VALUE;
		// Only object input widens the window by its positive creation times.
		if (input.adapter() == ObjectDataAdapter.type()) {
			int N = input.getRowCount();
			for (int i = 0; i < N; i++) {
				JObject obj = (JObject) input.getObject(i);
				if (obj.creationTime() > 0) {
					startOfInterval = Math.min(startOfInterval,obj.creationTime());
					endOfInterval = Math.max(endOfInterval,obj.creationTime());
				}
			}
		}
		// An empty input leaves start at Long.MAX_VALUE and end at Long.MIN_VALUE, so an
		// invocation then matches only if its start equals Long.MIN_VALUE or its end equals
		// Long.MAX_VALUE.
		int N = castedDataSet.getRowCount();
		for (int i = 0; i < N; i++) {
			StdInvocation inv = (StdInvocation) castedDataSet.getObject(i);
			startOfInterval = Math.min(startOfInterval, inv.start());
			endOfInterval = Math.max(endOfInterval, inv.end());
		}
		Vector result = new Vector();
		// second, find all invocations
		DataSet allInvocations = slice.evaluate(InvocationDataAdapter.type().all());
		N = allInvocations.getRowCount();
		for (int i = 0; i < N; i++) {
			StdInvocation inv = (StdInvocation) allInvocations.getObject(i);
			// An end of -1 is replaced by TreeModel.latest() to give the comparison an upper
			// bound.
			if (intervalsOverlap(startOfInterval, endOfInterval, inv
					.start(), inv.end() == -1 ? TreeModel.latest() : inv.end())) {
				joinBottomMost(inv, result);
			}
		}
		return new DataSet(InvocationDataAdapter.type(), result);
	}

}
