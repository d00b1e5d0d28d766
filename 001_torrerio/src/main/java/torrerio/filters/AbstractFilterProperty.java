/*
 * Describes one named, typed filter property with a default value and a description. Two
 * properties are equal when their names and runtime classes match, and hashCode combines the same
 * two parts. Equal properties therefore find the same entry in a filter's Hashtable of values.
 */
package torrerio.filters;

public abstract class AbstractFilterProperty implements FilterProperty {

  // Internals
  final String _propertyName;
  final Class _propertyClazz;
  final Object _defaultValue;
  final String _description;
  
  // constructors
  AbstractFilterProperty(String name, Class clazz, Object defaultValue, String description) {
    _propertyName = name;
    _propertyClazz = clazz;
    _defaultValue = defaultValue;
    _description = description;
  }
  
  // from Object
  public boolean equals(Object object) {
    return object instanceof FilterProperty && equals((FilterProperty)object);
  }

  public boolean equals(FilterProperty that) {
    // The declared class held in _propertyClazz plays no part in equality.
    return getName().equals(that.getName()) && getClass().equals(that.getClass());
  }

  // from Object
  public int hashCode() {
    return 31 * getName().hashCode() + getClass().hashCode();
  }
  
  // accessing component values
  public Class getClazz() {
    return _propertyClazz;
  }
  
  public Object getDefaultValue() {
    return _defaultValue;
  }
  
  public String getDescription() {
	return _description;
  }

  public String getName() {
    return _propertyName;
  }
  
  // from Object
  public String toString() {
    return _propertyName;
  }

}
