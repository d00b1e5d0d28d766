package torrerio.data;

import torrerio.ui.MenuFactory;
import torrerio.ui.Workspace;

/**
 * Describes one kind of Data as a table: a fixed set of numbered columns (attributes), each with a
 * name and a value class. Column values that depend on a Slice are read with the Slice-taking
 * getValueAt.
 */
public interface DataAdapter {

	/** Returns every datum of this kind. */
	public DataSet all();

	public String pluralName();

	public Object getValueAt(Data datum, int column);
	public Object getValueAt(Data datum, int column, Slice slice) throws QueryEvaluationException;

	public DataColumn getColumn(int column);
	public int getColumnCount();
	public String getColumnName(int column);
	public Class getColumnClass(int column);
	/** For set-valued columns, the class of the elements; otherwise null. */
	public Class getColumnElementClass(int column);

	public boolean isColumnNumeric(int column);
	public boolean isColumnSliceDependent(int column);
	public boolean isColumnCachingRecommended(int column);

	/** The column whose value is the datum itself. */
	public int getThisAttribute();
	public int[] getDefaultAttributes();
	public int[] getViewableAttributes();

	/** Adds entries for this kind of data to the given menu. */
	public void buildMenu(MenuFactory factory, Workspace workspace, Object menu);
}
