package torrerio.filters;

import javax.swing.DefaultComboBoxModel;

/**
 * A collection of named values that can be used to filter a model
 */
public class MultiValueFilterProperty extends DefaultComboBoxModel implements FilterProperty {
  /**
   * Each instance fixes its name, class, default value and description at construction.
   */
  final String _propertyName;
  final Class _propertyClazz;
  final Object _defaultValue;
  final String _description;

  public MultiValueFilterProperty(String name, String[] values, String defaultValue, String description) {
    // DefaultComboBoxModel selects the first of the values when the array is not empty, whatever
    // defaultValue is.
    super(values);
    _propertyName = name;
    // Every instance reports java.lang.reflect.Array as its class, cached in arrayClass after the
    // first lookup; later constructors skip Class.forName.
    _propertyClazz = arrayClass == null ? (arrayClass = classForName("java.lang.reflect.Array")) : arrayClass;
    _defaultValue = defaultValue;
    _description  = description;
  }
  public boolean equals(Object impl) {
    return (impl instanceof FilterProperty) ? equals((FilterProperty)impl) : false;
  }
  public boolean equals(FilterProperty impl) {
    // Equal only when both name and concrete class match, so same-named properties of different
    // classes differ.
    return getName().equals(impl.getName()) && getClass().equals(impl.getClass());
  }
  public int hashCode() {
    return getName().hashCode();
  }
  /**
   * Returns the class associated with this FilterProperty
   * @return the Class associated with this FilterProperty
   */
  public Class getClazz() {
    return _propertyClazz;
  }
  /**
   * Returns the default value associated with this FilterProperty
   * @return the default value associated with this FilterProperty
   */
  public Object getDefaultValue() {
    return _defaultValue;
  }
  /**
   * Returns a description of this FilterProperty
   * @return a description of this FilterProperty
   */
  public String getDescription() {
    return _description;
  }
  /**
   * Returns the name of this FilterProperty
   * @return the name of this FilterProperty
   */
  public String getName() {
    return _propertyName;
  }
  public String toString() {
    return "MultiValue Property: " + _propertyName;
  }
  static Class arrayClass;
  static Class classForName(String className) {
    Class clazz;
    try {
      clazz = Class.forName(className);
    } catch (ClassNotFoundException e) {
      // The checked lookup failure is rethrown as an unchecked error, so callers need not declare
      // it.
      throw new NoClassDefFoundError(e.getMessage());
    }
    return clazz;
  }
}
