/*
 * Finds the objects allocated by a set of method invocations, after casting the input to
 * invocations through the slice. Each object found is passed to a JObjectHandler callback, either
 * to be collected into an object DataSet or only counted. The static _useMethod2 flag picks one of
 * two strategies. Method 1 asks each StdInvocation to report its own allocated instances. Method 2
 * scans candidate objects and matches each one to an invocation on its creating thread whose time
 * span covers its creation time.
 */
package torrerio.tasks;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import torrerio.data.DataAdapter;
import torrerio.data.DataSet;
import torrerio.data.InvocationDataAdapter;
import torrerio.data.ObjectDataAdapter;
import torrerio.data.Slice;
import torrerio.entities.JObject;
import torrerio.entities.JObjectHandler;
import torrerio.tree.StdInvocation;

public class AllocatedObjectsTransformation implements Transformation {

	/**
	 * Static, so calling useMethod1 or useMethod2 on any instance changes the strategy for every
	 * caller of getAllocatedObjects, including the static counting helpers.
	 */
	static boolean _useMethod2 = false;

	public boolean canTransform(DataAdapter adapter) {
		return Cast.isCastAllowed(adapter, InvocationDataAdapter.type());
	}

	public static void getAllocatedObjects(
		DataSet transformedSet,
		Slice slice,
		JObjectHandler handler) {

		if (_useMethod2)
			getAllocatedObjects_method2(transformedSet, slice, handler);
		else
			getAllocatedObjects_method1(transformedSet, slice, handler);
	}

	public static void getAllocatedObjects_method1(DataSet transformedSet, Slice slice, JObjectHandler handler) {
		// When the input cannot be cast to invocations, Cast returns an empty set and the handler
		// is never called.
		DataSet invocations = Cast.cast(transformedSet, slice, InvocationDataAdapter.type());
		int count = invocations.getRowCount();
		for (int row = 0; row < count; row++) {
			StdInvocation inv = (StdInvocation)invocations.getObject(row);
			inv.addAllocatedInstances(handler);
		}
	}

	/**
	 * Stores each match keyed by itself, so an object reported more than once is kept once; the
	 * handler's false return value is ignored by the matching loop.
	 */
	public static void getAllocatedObjectsFromInvocations(DataSet invocations, final Hashtable all) {
		getAllocatedObjectsFromInvocations(
			invocations,
			new JObjectHandler() {
				public boolean handle(JObject obj) {
					all.put(obj, obj);
					return false;
				}
		});
	}

	public static void getAllocatedObjectsFromInvocations(DataSet invocations, JObjectHandler handler) {
		getAllocatedObjectsFromInvocations(invocations, JObject.all(), handler);
	}

	/**
	 * Each candidate is tested against invocations in row order and the loop stops at the first
	 * match, so a candidate is reported at most once even when nested invocations all cover its
	 * creation. Work grows with candidates times invocations.
	 */
	public static void getAllocatedObjectsFromInvocations(DataSet invocations, Enumeration candidateInstances, JObjectHandler handler) {
		while (candidateInstances.hasMoreElements()) {
			JObject candidate = (JObject)candidateInstances.nextElement();

			int count = invocations.getRowCount();
			for (int row = 0; row < count; row++) {
				StdInvocation inv = (StdInvocation)invocations.getObject(row);
				// Both bounds are inclusive, and an end of -1 counts as still running. An
				// invocation on thread T spanning 100 to 200 matches an object created on T at
				// 150, but not one created at 250.
				if (// the invocation is on the same thread
					inv.thread() == candidate.creatingThread() &&
					// started prior to creation
					inv.start() <= candidate.creationTime() &&
					// also finished after creation
					(inv.end() == -1 || inv.end() >= candidate.creationTime())) {

					handler.handle(candidate);
					break;
				}
			}
			// loop to next candidate
		}
	}

	/**
	 * A fresh instance is made for each count, so the tally starts at zero and counts every handle
	 * call.
	 */
	static class CounterJObjectHandler implements JObjectHandler {

		int count = 0;

		public boolean handle(JObject obj) {
			count++;
			return false;
		}

		public int count() {
			return count;
		}
	};
	
	public static int numAllocatedObjectsFromInvocations(DataSet invocations, Enumeration candidateInstances) {
		CounterJObjectHandler c = new CounterJObjectHandler();
		getAllocatedObjectsFromInvocations(invocations, candidateInstances, c);
		return c.count();
	}

	public static void getAllocatedObjects_method2(DataSet transformedSet, Slice slice, JObjectHandler handler) {
		DataSet invocations = Cast.cast(transformedSet, slice, InvocationDataAdapter.type());
		getAllocatedObjectsFromInvocations(invocations, handler);
	}

	public String name() {
		return "Objects created by invocation(s)";
	}

	public static int numAllocatedObjects(DataSet transformedSet, Slice slice) {
		CounterJObjectHandler c = new CounterJObjectHandler();
		getAllocatedObjects(transformedSet, slice, c);
		return c.count();
	}

	/**
	 * Wraps the single invocation in a DataSet so it takes the same cast-and-count path.
	 */
	public static int numAllocatedObjects(StdInvocation inv, Slice slice) {
		return numAllocatedObjects(new DataSet(inv), slice);
	}

	public DataAdapter resultType() {
		return ObjectDataAdapter.type();
	}

	public DataSet transform(DataSet transformedSet, Slice slice) {
		final Vector all = new Vector();
		getAllocatedObjects(
			transformedSet,
			slice,
			new JObjectHandler() {
				public boolean handle(JObject obj) {
					all.addElement(obj);
					return false;
				}
		});
		// The objects keep the order in which the chosen strategy reported them.
		return new DataSet(ObjectDataAdapter.type(), all.elements());
	}

	public void useMethod1() {
		_useMethod2 = false;
	}

	public void useMethod2() {
		_useMethod2 = true;
	}
}
