/*
 * Records filter properties in insertion order and keeps the index properties and the editable
 * properties as subsets of the full list. Positions in the full list are the column numbers
 * FilterSet uses, so the order of adding fixes the table's column order.
 */
package torrerio.filters;

import java.util.Vector;

public class FilterSchema {
	
	final Vector _indexProperties;
	final Vector _editableProperties;
	final Vector _allProperties;
	
	public FilterSchema() {
		_indexProperties = new Vector();
		_editableProperties = new Vector();
		_allProperties = new Vector();
	}

	public void addIndexProperty(FilterProperty p, boolean isEditable) {
		_indexProperties.addElement(p);
		// Index properties are also added to the full list, so numProperties counts them too.
		addProperty(p, isEditable);
	}
	
	public void addProperty(FilterProperty p, boolean isEditable) {
		_allProperties.addElement(p);
		if (isEditable) {
			_editableProperties.addElement(p);
		}
	}
	
	// Component Access
	public FilterProperty getIndexProperty(int n) {
		return (FilterProperty) _indexProperties.elementAt(n);
	}

	public FilterProperty getProperty(int n) {
		return (FilterProperty) _allProperties.elementAt(n);
	}
	
	public boolean hasIndexProperty(FilterProperty selectedProperty) {
		// Vector.contains compares with equals, not identity.
		return _indexProperties.contains(selectedProperty);
	}
	
	public boolean hasProperty(FilterProperty selectedProperty) {
		return _allProperties.contains(selectedProperty);
	}
	
	public boolean isEditable(FilterProperty p) {
		return _editableProperties.contains(p);
	}
	
	public int numIndexProperties() {
		return _indexProperties.size();
	}
	
	public int numProperties() {
		return _allProperties.size();
	}
	
}
