package torrerio.data;

import java.util.Vector;

import torrerio.entities.Access;
import torrerio.entities.Burst;
import torrerio.main.Torrerio;
import torrerio.statistics.Statistic;

/**
 * A DataTableColumn represents a column for a DataTable. 
 */
 
public class DataTableColumn {

	protected DataTableColumnDescription _description;	// the description of this column
	protected boolean _cacheValues;						// does this column cache values
	protected Vector _cachedValues;						// the cached values for column values
	protected long _sum;								// the sum of the numeric type values
	protected Statistic _statistics;					// the statistic of the numeric type values

public DataTableColumn (DataAdapter adapter, int attribute, Slice slice, boolean percentOfBase, boolean percentOfTotal) {

	// Columns built this way are never percent-of-root.
	this(new DataTableColumnDescription (adapter, attribute, slice, percentOfBase, percentOfTotal, false));
	}

public DataTableColumn (DataTableColumnDescription description) {
	
	super();
	
	_description = description;
	// Decided once from the attribute at construction. A later setAttribute on the description
	// does not change it.
	_cacheValues = adapter().isColumnCachingRecommended(attribute());
	
	_statistics = null;
	}

/**
 * Get the adapter used with this column.
 */
public DataAdapter adapter () {
	
	return _description.adapter();
	}

/**
 * Get the attribute index used with this column.
 */
public int attribute () {
	
	return _description.attribute();
	}

/**
 * Does this column cache values (true/false)?
 */
public boolean cacheValues () {

	return _cacheValues;
	}

/**
 * Return the full name of the column(name: slice).
 */
public String fullName () {
	
	Slice slice = _description.slice();
	
	// Uses the adapter's name, not a name set with setColumnName. For example "Name: " followed by
	// the slice's toString().
	return _description.adapter().getColumnName(_description.attribute()) + (slice == null ? "" : ": " + slice);
	}

/**
 * Get the cached value for a row.
 */
public Object getCachedValue (int rowIndex) {

	// Missing rows and null entries both return null, which DataTable treats as not cached.
	return (_cachedValues == null || rowIndex >= _cachedValues.size() ? null : _cachedValues.elementAt(rowIndex));
	}

/**
 * Get the column class for the column.
 */
public Class getColumnClass () {

	return _description.getColumnClass();
	}

/**
 * Get the column name.
 */
public String getColumnName () {

	return _description.getColumnName();
	}

/**
 * Get the preferred width of the column based on its class.
 */
public int getPreferredWidth () {

	Class cls;
	int m = 1;
	
	// Big fonts double every width, so a String column is 60 instead of 30.
	if (Torrerio.useBigFonts()) {
		m = 2;
		}

	cls = getColumnClass();

	if (cls == String.class) {
		return m * 30;
		}

	if (cls == Integer.class) {
		return m * 15;
		}

	if (cls == Long.class) {
		return m * 15;
		}

	if (cls == Boolean.class) {
		return m * 10;
		}

	if (cls == Burst.class) {
		return m * 10;
		}

	if (cls == Double.class) {
		return m * 15;
		}

	if (cls == Float.class) {
		return m * 15;
		}

	if (cls == Statistic.class) {
		return m * 20;
		}

	if (cls == Access.class) {
		return m * 15;
		}

	// Width for any class not listed above.
	return m * 28;
}

/**
 * Get the percent of base flag for the column.
 */
public boolean percentOfBase () {

	return _description.percentOfBase();
	}

/**
 * Get the percent of total flag for the column.
 */
public boolean percentOfTotal () {

	return _description.percentOfTotal();
	}

/**
 * Reset this column by clearing caches and freeing statistics.
 */
public void reset () {
	
	// Dropping the cache makes later reads recompute and re-cache every value.
	_cachedValues = null;
	_statistics = null;
	_sum = 0;
	}

/**
 * Set a cached value for a row.
 */
public void setCachedValue (Object item, int rowIndex) {

	if (_cachedValues == null) {
		_cachedValues = new Vector(rowIndex + 1);
		}
	
	if (_cachedValues.size() <= rowIndex) {
		// setSize pads with nulls, which read back as uncached.
		_cachedValues.setSize(rowIndex + 1);
		}
	
	_cachedValues.setElementAt(item, rowIndex);
	}

/**
 * Set the column name of the column.
 */
public void setColumnName (String s) {

	_description.setColumnName(s);
	}

/**
 * Set the percent-of-base flag of the column.
 */
public void setPercentOfBase (boolean percentOfBase) {

	_description.setPercentOfBase(percentOfBase);
	}

/**
 * Set the percent-of-total flag of the column.
 */
public void setPercentOfTotal (boolean percentOfTotal) {

	_description.setPercentOfTotal(percentOfTotal);
	}

/**
 * Set the statistics for the column.
 */
public void setStatistics (Statistic statistics) {
	
	_statistics = statistics;
	}

/**
 * Set the sum for the column.
 */
public void setSum (long sum) {

	_sum = sum;
	}

/**
 * Get the slice used with the column to determine values (may be null).
 */
public Slice slice () {
	
	return _description.slice();
	}

/**
 * Get the statistics for the column.
 */
public Statistic statistics () {
	
	return _statistics;
	}

/**
 * Get the sum for the column.
 */
public long sum () {

	return _sum;
	}

}
