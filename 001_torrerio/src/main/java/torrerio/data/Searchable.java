package torrerio.data;

/**
 * Something whose data set a search reads and replaces with the results.
 */
public interface Searchable {

	public DataSet dataset();

	public void setDataSet(DataSet set);
}
