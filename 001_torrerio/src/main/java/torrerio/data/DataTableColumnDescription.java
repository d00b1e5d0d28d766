package torrerio.data;

/**
 * A DataTableColumnDescription describes a column for a DataTable.
 */
 
public class DataTableColumnDescription {

	protected DataAdapter _adapter;
	protected int _attribute;
	protected Slice _slice;
	protected boolean _percentOfBase;
	protected boolean _percentOfTotal;
	protected boolean _percentOfRoot;
	protected String _name;

public DataTableColumnDescription (DataAdapter adapter, int attribute, Slice slice, boolean percentOfBase, boolean percentOfTotal, boolean percentOfRoot) {

	super();
	_adapter = adapter;
	_attribute = attribute;
	_slice = slice;
	_percentOfBase = percentOfBase;
	_percentOfTotal = percentOfTotal;
	_percentOfRoot = percentOfRoot;
	}

/**
 * Get the adapter of the column description.
 */
public DataAdapter adapter () {
	
	return _adapter;
	}

/**
 * Get the attribute index of the column description.
 */
public int attribute () {
	
	return _attribute;
	}

/**
 * Get the column class of the column description.
 */
public Class getColumnClass () {

	// DataTable stores percent-of-base values as a Double ratio, whatever the attribute's own
	// class is.
	if (_percentOfBase) {
		return Double.class;
		}
	
	return  _adapter.getColumnClass(_attribute);
	}

/**
 * Get the column name of the column description.
 */
public String getColumnName () {

	// A name set with setColumnName overrides the adapter's name. A null name falls back to the
	// adapter's name.
	return (_name != null ? _name : _adapter.getColumnName(_attribute));
	}

/**
 * Get the percent-of-base flag for the column description (true/false).
 */
public boolean percentOfBase () {
	
	return _percentOfBase;
	}

/**
 * Get the percent-of-root flag for the column description (true/false).
 */
public boolean percentOfRoot () {
	
	return _percentOfRoot;
	}

/**
 * Get the percent-of-total flag for the column description (true/false).
 */
public boolean percentOfTotal () {
	
	return _percentOfTotal;
	}

/**
 * Set the attribute index for the column description.
 */
public void setAttribute (int index) {

	_attribute = index;
}

/**
 * Set the name of the column description.
 */
public void setColumnName (String s) {

	_name = s;
	}

/**
 * Set the percent-of-base flag for the column description.
 */
public void setPercentOfBase (boolean flag) {
	
	// This changes the reported column class. Values cached by a DataTableColumn remain until that
	// column is reset.
	_percentOfBase = flag;
	}

/**
 * Set the percent-of-root flag for the column description.
 */
public void setPercentOfRoot (boolean flag) {
	
	_percentOfRoot = flag;
	}

/**
 * Set the percent-of-total flag for the column description.
 */
public void setPercentOfTotal (boolean flag) {
	
	_percentOfTotal = flag;
	}

/**
 * Get the slice of the column description (may be null).
 */
public Slice slice () {
	
	return _slice;
	}

}
