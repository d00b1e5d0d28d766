package torrerio.tasks;

import torrerio.data.DataAdapter;
import torrerio.data.DataSet;
import torrerio.data.Slice;

/**
 * Maps a data set of one kind to a related data set, such as the callers of some invocations.
 */
public interface Transformation {

	public String name();

	public boolean canTransform(DataAdapter type);

	public DataAdapter resultType();

	public DataSet transform(DataSet input, Slice slice);
}
