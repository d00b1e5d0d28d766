package torrerio.models;

/**
 * A property is the abstraction for the "type" of a
 * {@link PropertyValue}: all the values with this property have the same name
 * and will be handled in the same way during analysis.
 */
public class Property {
	/**
	 * PropertyValueModel keeps one Property per name. This class does not override equals, so
	 * properties compare by identity.
	 */
	protected String _name;

	/**
	 * Property creation
	 * @param name The name of this property object
	 */
	public Property(String name) {
		_name = name;
	}

	/**
	 * @return The name of this property
	 */
	public String name() {
		return _name;
	}
}
