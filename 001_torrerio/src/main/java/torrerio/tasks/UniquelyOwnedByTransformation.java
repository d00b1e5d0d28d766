/*
 * Finds objects uniquely owned by the input by running the library's UniquelyOwnedByTransformation
 * of the same simple name against Torrerio.bot() and collecting what it reports.
 */
package torrerio.tasks;

import com.ibm.leakbot.entities.LBObject;
import com.ibm.leakbot.entities.LBObjectHandler;

import java.util.Vector;

import torrerio.data.DataAdapter;
import torrerio.data.DataSet;
import torrerio.data.ObjectDataAdapter;
import torrerio.data.Slice;
import torrerio.main.Torrerio;

public class UniquelyOwnedByTransformation implements Transformation {

	public boolean canTransform(DataAdapter dataType) {
		return dataType == ObjectDataAdapter.type();
	}

	public String name() {
		return "uniquely owned by";
	}

	public DataAdapter resultType() {
		return ObjectDataAdapter.type();
	}

	public DataSet transform(DataSet input, Slice slice) {
		final Vector owned = new Vector();
		LBObjectHandler processor = new LBObjectHandler() {
			public boolean handle(LBObject element) {
				// Each reported object is appended in report order with no duplicate check.
				owned.addElement(element);
				return false;
			}
		};
		com.ibm.leakbot.transformations.UniquelyOwnedByTransformation t =
			new com.ibm.leakbot.transformations.UniquelyOwnedByTransformation();
		// The input DataSet is passed without a cast, in line with canTransform accepting only the
		// object type.
		t.uniquelyOwnedBy(Torrerio.bot(), input, processor);
		return new DataSet(ObjectDataAdapter.type(), owned);
	}
}
