/*
 * Selects objects created within the overall time span of the input invocations, from the earliest
 * start to the latest end. The invocations are cast from the input through the slice, and the
 * slice also filters every known object before the creation-time test.
 */
package torrerio.tasks;

import java.util.Vector;

import torrerio.data.DataAdapter;
import torrerio.data.DataSet;
import torrerio.data.InvocationDataAdapter;
import torrerio.data.ObjectDataAdapter;
import torrerio.data.Slice;
import torrerio.entities.JObject;
import torrerio.tree.StdInvocation;

public class ConcurrentCreatedObjectsTransformation implements Transformation {

	public boolean canTransform(DataAdapter adapter) {
		return Cast.isCastAllowed(adapter, InvocationDataAdapter.type());
	}

	public String name() {
		return "Objects created during invocation(s)";
	}

	public DataAdapter resultType() {
		return ObjectDataAdapter.type();
	}

	public DataSet transform(DataSet transformedSet, Slice slice) {

		DataSet invocations =
			Cast.cast(transformedSet, slice, InvocationDataAdapter.type());

		// find the interesting time period

		long startTime = Long.MAX_VALUE;
		// With no invocations the bounds stay inverted, since start is above end, so the result is
		// empty.
		long endTime = Long.MIN_VALUE;

		int count = invocations.getRowCount();
		for (int row = 0; row < count; row++) {
			StdInvocation inv = (StdInvocation)invocations.getObject(row);
			startTime = Math.min(startTime, inv.start());
			// Spans 100 to 200 and 150 to 300 merge into 100 to 300; any gap between invocations
			// is still counted as inside the span.
			endTime = Math.max(endTime, inv.end());
		}

		// search for objects which were created within that time period, and are ones we
		// are interested in based on the current slice

		Vector createdObjects = new Vector();
		DataSet possibleObjects =
			slice.evaluate(ObjectDataAdapter.type().all());

		count = possibleObjects.getRowCount();
		for (int row = 0; row < count; row++) {
			JObject obj = (JObject)possibleObjects.getObject(row);
			long creationTime = obj.creationTime();
			if (creationTime >= startTime && creationTime <= endTime) {
				createdObjects.addElement(obj);
			}
		}

		return new DataSet(ObjectDataAdapter.type(), createdObjects);
	}
}
