/*
 * Accepts only the object adapter type and reports the same type as its result; transform hands
 * the data to the subclass's lbtransform and wraps the returned LBObjectSet in a DataSet through
 * JObjectSetFactory.
 */
package torrerio.tasks;

import com.ibm.leakbot.entities.LBObjectSet;

import torrerio.data.DataAdapter;
import torrerio.data.DataSet;
import torrerio.data.ObjectDataAdapter;
import torrerio.data.Slice;
import torrerio.entities.JObjectSetFactory;

public abstract class AbstractLBObjectTransformation implements Transformation {

	public boolean canTransform(DataAdapter adapterType) {
		return adapterType == ObjectDataAdapter.type();
	}

	public DataAdapter resultType() {
		return ObjectDataAdapter.type();
	}

	public DataSet transform(DataSet data, Slice slice) {
		LBObjectSet targetObjectSet = lbtransform(data);
		return new JObjectSetFactory().constructDataSet(targetObjectSet);
	}
	
	public abstract LBObjectSet lbtransform(LBObjectSet objectSet);
}
