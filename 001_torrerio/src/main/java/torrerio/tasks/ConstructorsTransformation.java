/*
 * Maps objects to the invocations that constructed them, after casting the input to objects
 * through Cast.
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

public class ConstructorsTransformation implements Transformation {

	public boolean canTransform(DataAdapter dataType) {
		return Cast.isCastAllowed(dataType, ObjectDataAdapter.type());
	}

	public String name() {
		return "Constructor(s) of these object(s)";
	}

	public DataAdapter resultType() {
		return InvocationDataAdapter.type();
	}

	public DataSet transform(DataSet input, Slice slice) {
		DataSet castedDataSet = Cast.cast(input, slice, ObjectDataAdapter.type());
		Vector result = new Vector();
		for (int i = 0, N = castedDataSet.getRowCount(); i < N; i++) {
			JObject obj = (JObject) castedDataSet.getObject(i);
			StdInvocation constructor = obj.constructor();
			// Objects with no constructor are skipped, and Vector.contains, which compares with
			// equals, keeps an invocation shared by several objects from appearing twice, at a
			// cost linear in the result size for each object.
			if (constructor != null && !result.contains(constructor))
				result.addElement(constructor);
		}
		return new DataSet(InvocationDataAdapter.type(), result);
	}

}
