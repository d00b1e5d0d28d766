package torrerio.data;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import torrerio.statistics.SetStatistics;
import torrerio.statistics.Statistic;
import torrerio.util.CSVPrintWriter;

/**
 * A DataTable manages a data adapter and a set of columns for a DataSet.
 */
 
public class DataTable extends AbstractTableModel {

	/**
	 * Row type fixed at construction. setDataSet only prints a warning when a DataSet's adapter
	 * differs; it does not reject it.
	 */
	protected final DataAdapter _type;		// all our rows are the same type
	protected DataSet _rows;				// our inherent rows in unsorted order
	
	protected Vector _columns;				// our columns of type DataTableColumn
	
	protected Vector _sortingColumns;		// ordered list of sorting columns
	protected boolean _ascending = true;	// sorting order, ascending by default
	
	/**
	 * Maps a sorted row position to an unsorted data index. It is null until sort() or
	 * initIndexes() runs.
	 */
	protected int[] _indexes;				// indexes of rows for the current sort
	/**
	 * Inverse of _indexes: if _indexes[s] == d then _inverseIndexes[d] == s. For example, {2,0,1}
	 * gives {1,2,0}.
	 */
	protected int[] _inverseIndexes;		// inverse indexes of rows for the current sort

/**
 * Create a DataTable for a DataAdapter.
 */	
public DataTable (DataAdapter adapter) {
	
	super();
	
	_columns = new Vector();
	_sortingColumns = new Vector();
	
	_type = adapter;
	}

/**
 * Add another column to the sorting columns.
 */
public void addSortingColumn (int columnIndex) {

	_sortingColumns.addElement(new Integer(columnIndex));
	}

/**
 * Clear all sorting columns.
 */
public void clearSortingColumns () {

	_sortingColumns.removeAllElements();
	}

/**
 * Compare two rows for sorting.
 */
public int compare (int firstRow, int secondRow) {
	
	int column;
	int result;
	
	// process the sorting columns for comparison results, and return when some matching sorting columns have a result
	for (int ii = 0; ii < _sortingColumns.size(); ii++) {
		column = ((Integer) _sortingColumns.elementAt(ii)).intValue();
		result = compareRowsByColumn(firstRow, secondRow, column);
		if (result != 0) {
			// Descending order negates every column result, including the null ordering, so nulls
			// sort first ascending and last descending.
			return (_ascending ? result : -result);
			}
		}
	return 0;
	}

/**
 * Compare two rows by a column.
 */
public int compareRowsByColumn (int firstRow, int secondRow, int columnIndex) {

	Class myClass = getColumnClass(columnIndex);
	Object firstObject, secondObject;
	long firstLong, secondLong;
	int firstInt, secondInt;
	double firstDouble, secondDouble;
	String firstString, secondString;
	boolean firstBoolean, secondBoolean;
	long m, d, r;

	firstObject = getValueAtUnsorted(firstRow, columnIndex);
	secondObject = getValueAtUnsorted(secondRow, columnIndex);
	
	// Nulls are ordered before any value, and two nulls are equal.
	if ((firstObject == null) && (secondObject == null)) {
		return 0;
		}
	if (firstObject == null) {
		return -1;
		}
	if (secondObject == null) {
		return 1;
		}
	
	if (myClass == Long.class) {
		firstLong = ((Long) getValueAtUnsorted(firstRow, columnIndex)).longValue();
		secondLong = ((Long) getValueAtUnsorted(secondRow, columnIndex)).longValue();
		if (firstLong < secondLong) {
			return -1;
			}
		if (firstLong > secondLong) {
			return 1;
			}
		return 0;
		}

	if (myClass == Integer.class) {
		firstInt = ((Integer) getValueAtUnsorted(firstRow, columnIndex)).intValue();
		secondInt = ((Integer) getValueAtUnsorted(secondRow, columnIndex)).intValue();
		if (firstInt < secondInt) {
			return -1;
			}
		if (firstInt > secondInt) {
			return 1;
			}
		return 0;
		}

	// Long and Integer are handled above, so this covers the other direct Number subclasses such
	// as Double and Float. Percent-of-base columns report Double.class and land here. NaN compares
	// equal to every value.
	if (myClass.getSuperclass() == Number.class) {
		firstDouble = ((Number) getValueAtUnsorted(firstRow, columnIndex)).doubleValue();
		secondDouble = ((Number) getValueAtUnsorted(secondRow, columnIndex)).doubleValue();
		if (firstDouble < secondDouble) {
			return -1;
			}
		if (firstDouble > secondDouble) {
			return 1;
			}
		return 0;
		}
	
	if (myClass == Date.class) {
		m = ((Date) getValueAtUnsorted(firstRow, columnIndex)).getTime();
		d = ((Date) getValueAtUnsorted(secondRow, columnIndex)).getTime();
		if (m < d) {
			return -1;
			}
		if (m > d) {
			return 1;
			}
		return 0;
		}

	if (myClass == String.class) {
		firstString = (String) getValueAtUnsorted(firstRow, columnIndex);
		secondString = (String) getValueAtUnsorted(secondRow, columnIndex);
		r = firstString.compareTo(secondString);
		if (r < 0) {
			return -1;
			}
		if (r > 0) {
			return 1;
			}
		return 0;
		}

	if (myClass == Boolean.class) {
		firstBoolean = ((Boolean) getValueAtUnsorted(firstRow, columnIndex)).booleanValue();
		secondBoolean = ((Boolean) getValueAtUnsorted(secondRow, columnIndex)).booleanValue();
		if (firstBoolean == secondBoolean) {
			return 0;
			}
		// false sorts before true.
		if (firstBoolean == true) {
			return 1;
			}
		return -1;
		}
	else {
		// Any other class is ordered by the text of toString().
		firstString = getValueAtUnsorted(firstRow, columnIndex).toString();
		secondString = getValueAtUnsorted(secondRow, columnIndex).toString();
		r = firstString.compareTo(secondString);
		if (r < 0) {
			return -1;
			}
		if (r > 0) {
			return 1;
			}
		return 0;
		}
	}

/**
 * Export utility method: export as a CSVFile.
 */
public void exportCSVFile (String filename) {
	
	CSVPrintWriter out = null;
	int cc, r;
	int columnCount, rowCount;
	Object value;
	NumberFormat nf;
	
	// Percent-of-base values are written with exactly one fractional digit in the default locale,
	// for example 12.34 becomes "12.3". Grouping separators are included, for example "1,234.5".
	nf = NumberFormat.getInstance();
	nf.setMaximumFractionDigits(1);
	nf.setMinimumFractionDigits(1);
	
	try {
		out = new CSVPrintWriter (new BufferedWriter(new FileWriter(filename)));
	
		columnCount = getColumnCount();
		rowCount = getRowCount();
		
		for (cc = 0; cc < columnCount; cc++) {
			out.printField(getColumn(cc).fullName());
			if (cc != columnCount - 1) {
				out.printSeparator();
				}
			}
		out.println();
		for (r = 0; r < rowCount; r++) {
			for (cc = 0; cc < columnCount; cc++) {
				// Uses sorted positions, so the file follows the current sort order.
				value = getValueAt(r, cc);
				if (value != null && getColumn(cc).percentOfBase()) {
					// Percent-of-base values are built as Double in getValueAtUnsorted.
					out.printField(nf.format(((Double) value).doubleValue() * 100.0) + "%");
					}
				else {
					out.printField(value == null ? "" : value.toString());
					}
				if (cc != columnCount - 1) {
					out.printSeparator();
					}
				}
			out.println();
			}
		} catch (IOException e) {
			// The error is only printed. The writer is still closed in the finally block.
			System.err.println(e);
			}
		finally {
			if (out != null) {
				out.close();
				}
			}
	}

/**
 * Get the column for a column index.
 */
public DataTableColumn getColumn (int columnIndex) {

	return (DataTableColumn) _columns.elementAt(columnIndex);
	}

/**
 * Get the column class for a column index.
 */
public Class getColumnClass (int columnIndex) {

	return getColumn(columnIndex).getColumnClass();
	}

/**
 * Get the column count.
 */
public int getColumnCount () {

	return (_columns == null ? 0 : _columns.size());
	}

/**
 * Get the name for a column.
 */
public String getColumnName (int columnIndex) {

	return getColumn(columnIndex).getColumnName();
	}

/**
 * Get the data index given a row index.  Remaps sorted rows.
 */
public int getDataIndex (int rowIndex) {
	
	return _indexes[rowIndex];
	}

/**
 * Get the data set.
 */
public DataSet getDataSet () {
	
	return _rows;
	}

/**
 * Get the data object given a row index.
 */
public Data getObject (int rowIndex) {
	
	// rowIndex is a sorted position and is remapped to the data index.
	return _rows.getObject(_indexes[rowIndex]);
	}

/**
 * Get the row count.
 */
public int getRowCount () {

	return (_rows == null ? 0 : _rows.getRowCount());
	}

/**
 * Get the sorted index given an unsorted (data) index.  Remaps unsorted rows.
 */
public int getSortedIndex (int index) {
	
	return _inverseIndexes[index];
	}

/**
 * Get the value for a row and column.
 */
public Object getValueAt (int rowIndex, int columnIndex) {
	
	return getValueAtUnsorted(_indexes[rowIndex], columnIndex);
	}

/**
 * Get the value for an unsorted row and column, using the column cache if enabled.
 */
private Object getValueAtUnsorted (int rowIndex, int columnIndex) {

	Data object;
	Slice slice;
	int attribute;
	double base;
	DataTableColumn column;
	DataAdapter type;
	Object result = null;
	
	column = (DataTableColumn) _columns.elementAt(columnIndex);
	
	// A cached null counts as "not cached", so null values are recomputed on every read.
	if (!column.cacheValues() || ((result = column.getCachedValue(rowIndex)) == null)) {
		object = _rows.getObject(rowIndex);
		type = _type;
		attribute = column.attribute();
		if (type.isColumnSliceDependent(attribute)) {
			try {
				slice = column.slice();
				result = type.getValueAt(object, attribute, slice);
				if (column.percentOfBase()) {
					// The base is the same attribute evaluated on the parent slice. The stored
					// result is a ratio: 30 over a base of 120 gives 0.25.
					base = ((Number) type.getValueAt(object, attribute, slice.parent())).doubleValue();
					// A zero base yields 0.0 instead of dividing by zero.
					if (base == 0.0) {
						base = 0.0;
						}
					else {
						base = ((Number) result).doubleValue() / base;
						}
					result = new Double(base);
					}
				} catch (QueryEvaluationException e) {
					System.err.println(e);
					result = null;
					}
			}
		else {
			result = type.getValueAt(object, attribute);
			}

		// The cache is keyed by unsorted index, so it stays valid across re-sorts.
		if (column.cacheValues()) {
			column.setCachedValue(result, rowIndex);
			}
		}

	return result;
	}

/**
 * Get the index in the sorted data set of an object.
 */
public int indexOf (Object object) {

	int index;
	
	index = _rows.indexOf(object);
	// -1 (not found) is passed through without remapping.
	return (index == -1 ? -1 : getSortedIndex(index));
	}

/**
 * Initialize the indexes for sorting.
 */
public void initIndexes () {

	int ii;
	
	// Resets to identity order, sized to the current row count, so every sort starts from data
	// order.
	_indexes = new int[getRowCount()];
	
	for (ii = 0; ii < _indexes.length; ii++) {
		_indexes[ii] = ii;
		}

	}

/**
 * Initialize the inverse indexes for sorting.
 */
public void initInverseIndexes () {

	int ii;
	
	_inverseIndexes = new int[getRowCount()];
	
	for (ii = 0; ii < _inverseIndexes.length; ii++) {
		// Requires _indexes to already have the current row count.
		_inverseIndexes[_indexes[ii]] = ii;
		}

	}

/**
 * Add another column.
 */
public void insertColumn (int columnIndex, int attribute, Slice slice, boolean percentOfBase, boolean percentOfTotal) {

	DataTableColumn column;
	int ii;
	
	column = new DataTableColumn(_type, attribute, slice, percentOfBase, percentOfTotal);

	if (_columns == null) {
		_columns = new Vector();
		}
	_columns.insertElementAt(column, columnIndex);
	
	// change any sorting columns that refer to columns at or to the right of the new column
	for (ii = 0; ii < _sortingColumns.size(); ii++) {
		int sortingIndex = ((Integer) _sortingColumns.elementAt(ii)).intValue();
		if (sortingIndex >= columnIndex) {
			_sortingColumns.setElementAt(new Integer(sortingIndex + 1), ii);
			}
		}
	}

/**
 * Check if a column is numeric.
 */
public boolean isColumnNumeric (int columnIndex) {

	return _type.isColumnNumeric(getColumn(columnIndex).attribute());
	}

/**
 * Check if a column is slice dependent.
 */
public boolean isColumnSliceDependent (int columnIndex) {

	return _type.isColumnSliceDependent(getColumn(columnIndex).attribute());
	}

/**
 * Modify a column.
 */
public void modifyColumn (int columnIndex, int attribute, Slice slice, boolean percentOfBase, boolean percentOfTotal) {

	DataTableColumn column;
	
	// The replacement starts with an empty cache and no statistics. Sorting columns keep their
	// indexes.
	column = new DataTableColumn(_type, attribute, slice, percentOfBase, percentOfTotal);
	
	_columns.setElementAt(column, columnIndex);
	}

/**
 * Reset all of our columns, forcing uncaching, cache flushing, and statistics recalculation.
 */
public void refresh () {

	DataTableColumn column;
	int ii, size;
	
	size = _columns.size();
	for (ii = 0; ii < size; ii++) {
		column = (DataTableColumn) _columns.elementAt(ii);
		column.reset();
		}
	
	// Columns are reset before re-sorting, so comparisons read fresh values.
	sort();
	}

/**
 * Remove all columns, including sorting columns.
 */
public void removeAllColumns () {

	_columns.removeAllElements();	
	_sortingColumns.removeAllElements();
	}

/**
 * Remove a column.
 */
public void removeColumn (int columnIndex) {

	int ii;
	int index;
	
	_columns.removeElementAt(columnIndex);
	
	// synchronize sorting columns if any after and including the removed column
	for (ii = _sortingColumns.size() - 1; ii >= 0; ii--) {
		index = ((Integer) _sortingColumns.elementAt(ii)).intValue();
		if (index > columnIndex) {
			_sortingColumns.setElementAt(new Integer(index - 1), ii);
			}
		else if (index == columnIndex) {
			_sortingColumns.removeElementAt(ii);
			}
		}	
	}

/**
 * Set columns in ascending (true) or descending order (false).
 */
public void setAscending (boolean ascending) {
	
	_ascending = ascending;
	}

/**
 * Set all of our columns from a vector of column descriptions.
 */
public void setColumns (Vector columns) {

	int size, ii;
	DataTableColumn column;
	
	removeAllColumns();
	size = columns.size();

	if (_columns == null) {
		_columns = new Vector(size);
		}
		
	for (ii = 0; ii < size; ii++) {
		column = new DataTableColumn((DataTableColumnDescription) columns.elementAt(ii));
		_columns.addElement(column);
		}
		
	}

/**
 * Set our rows.  All rows are assumed to be of the type of our row type.
 */
public void setDataSet (DataSet rows) {

	_rows = rows;

	if (_type != rows.adapter()) {
		System.err.println("Internal Torrerio error: type of DataSet does not match type of DataTable");
		}
		
	// Refresh first, so listeners see the new rows in sorted order.
	refresh();
	fireTableDataChanged();
	}

/**
 * Set the sorting columns.
 */
public void setSortingColumns (Vector columns) {

	Enumeration enumeration;
	Integer item;

	clearSortingColumns();
	enumeration = columns.elements();
	while (enumeration.hasMoreElements()) {
		item = (Integer) enumeration.nextElement();
		// The entries must be Integer column indexes; they are not range-checked here.
		_sortingColumns.addElement(item);
		}
	}

/**
 * Just what it says it is...shuttlesort.
 */
public void shuttlesort (int in[], int out[], int low, int high) {
	int middle;
	int p, q, x;

	// Ranges of zero or one element are already in order.
	if (high - low < 2) {
		return;
		}
	middle = (low + high)/2;
	
	// The halves are sorted into in, using out as scratch, so the two arrays swap roles at each
	// level.
	shuttlesort (out, in, low, middle);
	shuttlesort (out, in, middle, high);
	
	p = low;
	q = middle;
	
	// this is an optimization; if the two subarrays to merge
	// are already ordered, just return inorder data
	if (high - low >= 4 && compare(in[middle-1], in[middle]) <= 0) {
		for (x = low; x < high; x++) {
			out[x] = in[x];
			}
		return;
		}
	for (x = low; x < high; x++) {
		// Taking from the left half on ties keeps equal rows in data order, which makes the sort
		// stable.
		if (q >= high || (p < middle && compare(in[p],in[q]) <= 0)) {
			out[x] = in[p++];
			}
		else {
			out[x] = in[q++];
			}
		}
	}

/**
 * Sort the rows.
 */
public synchronized void sort () {

	initIndexes();
	// With no sorting columns or no rows, identity order is kept and no change event is fired
	// here.
	if ((_sortingColumns.size() == 0) || (_rows == null)) {
		initInverseIndexes();
		return;
		}

	// The clone is the source and _indexes receives the sorted order.
	shuttlesort (_indexes.clone(), _indexes, 0, _indexes.length);
	initInverseIndexes();
	fireTableDataChanged();
	}

/**
 * Sort all of our columns by one column in a given order.
 */
public synchronized void sortByColumn (int columnIndex, boolean ascending) {

	clearSortingColumns();
	addSortingColumn(columnIndex);

	_ascending = ascending;
	sort();
	}

/**
 * Sort all of our columns by a set of columns in a given order.
 */
public synchronized void sortByColumns (int[] columnIndexes, boolean ascending) {

	clearSortingColumns();
	
	for (int ii = 0; ii < columnIndexes.length; ii++) {
		addSortingColumn(columnIndexes[ii]);
		}

	_ascending = ascending;
	sort();
	}

/**
 * Get the statistics for a given column, computing them if needed.  The column values must be numeric.
 */
public Statistic statistics (int columnIndex) {

	DataTableColumn column;
	SetStatistics statistics;
	int rowCount;
	Number value;
	
	column = getColumn(columnIndex);
	// Statistics are computed once and kept until the column is reset, for example by refresh().
	// Null values are skipped. A non-Number value throws ClassCastException.
	if (column.statistics() == null) {
		statistics = new SetStatistics();

		rowCount = getRowCount();
		for (int ii = 0; ii < rowCount; ii++) {
			value = (Number) getValueAt(ii, columnIndex);
			if (value != null) {
				statistics.add(value.doubleValue());
				}
			}

		column.setStatistics(statistics);
		}
		
	return column.statistics();
	}

}
