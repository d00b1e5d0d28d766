package torrerio.data;

import java.util.Hashtable;

import torrerio.ui.MenuFactory;
import torrerio.ui.Workspace;

/**
 * Keeps the column definitions of a DataAdapter. A subclass passes its column count to the
 * constructor, then defines each column by index and sets _viewableAttributes and
 * _defaultAttributes.
 */
public abstract class AbstractDataAdapter implements DataAdapter {

	/**
	 * Maps the name of each data class to the class of its adapter, filled as adapters are
	 * constructed.
	 */
	protected static Hashtable _adapterClasses = new Hashtable();

	protected DataColumn[] _columns;
	protected int _thisAttribute;
	protected int[] _defaultAttributes;
	protected int[] _viewableAttributes;

protected AbstractDataAdapter(int numColumns, String dataClassName, int thisAttribute) {
	_columns = new DataColumn[numColumns];
	_thisAttribute = thisAttribute;
	_adapterClasses.put(dataClassName, getClass());
}

/**
 * Returns the adapter class for the given data class, or null if no adapter for it has been
 * constructed yet.
 */
public static Class adapterClass(Class dataClass) {
	return (Class) _adapterClasses.get(dataClass.getName());
}

/**
 * Defines a plain column, neither slice dependent nor caching recommended.
 */
protected void defineColumn(int column, String name, String className) {
	defineColumn(column, name, className, null, false, false);
}

protected void defineColumn(int column, String name, String className, String elementClassName,
		boolean sliceDependent) {
	defineColumn(column, name, className, elementClassName, sliceDependent, false);
}

/**
 * The element class name is null unless the column holds a set, such as a DataSet.
 */
protected void defineColumn(int column, String name, String className, String elementClassName,
		boolean sliceDependent, boolean cachingRecommended) {
	_columns[column] = new DataColumn(name, loadClass(className),
		elementClassName == null ? null : loadClass(elementClassName),
		sliceDependent, cachingRecommended);
}

/**
 * Loads without initializing, so defining a column never runs the static setup of its class.
 */
static Class loadClass(String name) {
	try {
		return Class.forName(name, false, AbstractDataAdapter.class.getClassLoader());
	} catch (ClassNotFoundException cnfe) {
		throw new NoClassDefFoundError(cnfe.getMessage());
	}
}

/**
 * Does nothing; adapters with menu entries of their own override it.
 */
public void buildMenu(MenuFactory factory, Workspace workspace, Object menu) {
}

public DataColumn getColumn(int column) { return _columns[column]; }

public int getColumnCount() { return _columns.length; }

public String getColumnName(int column) { return _columns[column].name(); }

public Class getColumnClass(int column) { return _columns[column].clas(); }

public Class getColumnElementClass(int column) { return _columns[column].elementClass(); }

public int[] getDefaultAttributes() { return _defaultAttributes; }

public int getThisAttribute() { return _thisAttribute; }

public int[] getViewableAttributes() { return _viewableAttributes; }

public boolean isColumnCachingRecommended(int column) { return _columns[column].cachingRecommended(); }

/**
 * A column is numeric when its values are Numbers.
 */
public boolean isColumnNumeric(int column) {
	return Number.class.isAssignableFrom(getColumnClass(column));
}

public boolean isColumnSliceDependent(int column) { return _columns[column].sliceDependent(); }

}
