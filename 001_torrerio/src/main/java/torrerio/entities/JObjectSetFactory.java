/*
 * Turns vectors of objects into object sets: one element becomes the object itself, and anything
 * else a DataSet.
 */
package torrerio.entities;

import com.ibm.leakbot.entities.LBObject;
import com.ibm.leakbot.entities.LBObjectSet;
import com.ibm.leakbot.entities.LBObjectSetFactory;

import java.util.Vector;

import torrerio.data.Data;
import torrerio.data.DataSet;
import torrerio.data.ObjectDataAdapter;

/**
 * Torrerio implementation of LBObjectSetFactory interface
 */
public class JObjectSetFactory implements LBObjectSetFactory {
	/**
	 * A one-element vector yields its object; empty or larger vectors become a DataSet with the
	 * object adapter.
	 */
	public LBObjectSet construct(Vector v) {
		if (v.size() == 1)
			return (LBObject) v.get(0);
		else
			return new DataSet(ObjectDataAdapter.type(), v);
	}

	/**
	 * Input that is not already a DataSet is taken as a single object, and only its first element
	 * is wrapped.
	 */
	public DataSet constructDataSet(LBObjectSet ds) {
		if (ds instanceof DataSet)
			return (DataSet) ds;

		return new DataSet((Data) ds.getLBObject(0));
	}

	public LBObjectSet allObjects() {
		return construct(JObject.allObjects());
	}
}
