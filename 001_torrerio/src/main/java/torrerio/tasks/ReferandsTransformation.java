/*
 * Lists every object that the input objects refer to, joining each object's referands iterator
 * into one result.
 */
package torrerio.tasks;

import java.util.Iterator;
import java.util.Vector;

import torrerio.data.DataAdapter;
import torrerio.data.DataSet;
import torrerio.data.ObjectDataAdapter;
import torrerio.data.Slice;
import torrerio.entities.JObject;

public class ReferandsTransformation implements Transformation {

	/**
	 * Only the object type itself is accepted here, unlike the Cast-based checks of sibling
	 * transformations, though transform still runs the input through Cast.
	 */
	public boolean canTransform(DataAdapter dataType) {
		return dataType == ObjectDataAdapter.type();
	}

	public String name() {
		return "Referands";
	}

	public DataAdapter resultType() {
		return ObjectDataAdapter.type();
	}

	public DataSet transform(DataSet input, Slice slice) {
		DataSet castedInput = Cast.cast(input, slice, ObjectDataAdapter.type());
		Vector result = new Vector();
		for (int i = 0, N = castedInput.getRowCount(); i < N; i++) {
			JObject o = (JObject)castedInput.getObject(i);
			Iterator referands = o.referands();
			while (referands.hasNext()) result.addElement(referands.next());
		}
		return new DataSet(ObjectDataAdapter.type(), result);
	}
}
