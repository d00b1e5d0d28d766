/*
 * Holds a filter's property values in a Hashtable keyed by FilterProperty. A new filter fills
 * every schema property with its default, and a copied filter duplicates another filter's table.
 * Equality and toString look only at the schema's index properties, so two filters with the same
 * index values count as the same filter whatever their other values.
 */
package torrerio.filters;

import java.util.Hashtable;

public abstract class AbstractFilter implements Filter {

	// Values
	// distinguished values:
	public static final String WILDCARD = "*";
	
	// Internals
	// property values
	final Hashtable _filterPropertyValues;

	// constructors
	public AbstractFilter() {
		// getSchema() runs here, during superclass construction, so a subclass's schema must not
		// depend on the subclass's own instance fields.
		_filterPropertyValues = new Hashtable();
		for (int i = 0; i < getSchema().numProperties(); i++) {
			FilterProperty pp = getSchema().getProperty(i);
			putDefaultPropertyValue(pp, pp.getDefaultValue());
		}
	}

	public AbstractFilter(AbstractFilter from) {
		// Hashtable.clone is shallow: the copy gets its own table but shares the value objects
		// with the source filter.
		_filterPropertyValues = (Hashtable) from._filterPropertyValues.clone();
	}

	// from Object
	public boolean equals(Object object) {
		return (object instanceof Filter) && equals((Filter) object);
	}

	public boolean equals(Filter that) {
		// The first pass rejects a filter whose schema lacks any of this schema's index properties
		// before any values are compared.
		for (int i = 0; i < getSchema().numIndexProperties(); i++) {
			if (!that.getSchema().hasIndexProperty(getSchema().getIndexProperty(i))) {
				return false;
			}
		}
		for (int i = 0; i < getSchema().numIndexProperties(); i++) {
			FilterProperty bp = getSchema().getIndexProperty(i);
			if (!getPropertyValue(bp).equals(that.getPropertyValue(bp))) {
				return false;
			}
		}
		return true;
	}

	public boolean getBooleanPropertyValue(FilterProperty p) {
		return ((Boolean) getPropertyValue(p)).booleanValue();
	}

	// accessing properties
	public Object getPropertyValue(FilterProperty p) {
		return _filterPropertyValues.get(p);
	}

	public String getStringPropertyValue(FilterProperty p) {
		return (String) getPropertyValue(p);
	}

	public void putDefaultPropertyValue(FilterProperty p, Object v) {
		putPropertyValue(p, v);
	}

	public void putPropertyValue(FilterProperty p, Object v) {
		_filterPropertyValues.put(p, v);
	}

	// from Object
	public String toString() {
		String representation = "Filter: ";
		for (int i = 0; i < getSchema().numIndexProperties(); i++) {
			FilterProperty p = getSchema().getIndexProperty(i);
			Object value = getPropertyValue(p);
			representation = representation + p + ":" + value + " ";
		}
		return representation;
	}
}
