package torrerio.models;

import java.util.Hashtable;

import torrerio.event.PropertyValueEvent;
import torrerio.event.PropertyValueHandler;
import torrerio.main.Torrerio;

public class PropertyValueModel implements PropertyValueHandler {
	protected String _name;
	protected Hashtable _properties;
	
	public static final int BEFORE = 0;
	public static final int AFTER = 1;
	
	/**
	 * This field is static, so each new model overwrites it with its own "VALUE" property. It
	 * refers to the most recently created model's property.
	 */
	public static Property VALUE = null;
	
	/**
	 * Creates a main model for all properties. The {@link Property}s
	 * are kept in a table indexed by property name.
	 * @param name The name of the model.
	 */
	public PropertyValueModel(String name) {
		super();
		_name = name;
		_properties = new Hashtable();
		PropertyValueEvent.register( this );
	
		VALUE = findOrCreateProperty( "VALUE" );
	}
	
	protected Property findOrCreateProperty(String name) {
		Property prop = (Property) _properties.get( name );
		if ( prop == null ) {
			prop = new Property( name );
			_properties.put( name, prop );
		}
		return prop;
	}
	
	public void handle(PropertyValueEvent e) {
		Property prop = findOrCreateProperty( e.propertyName() );
		new PropertyValue( e.timestamp(), prop, e.object(), e.value() );
	}

	public boolean interestedIn(PropertyValueEvent e) {
		// Whether an event is accepted depends on Torrerio.valuesEnabled() at the moment this is
		// asked.
		return Torrerio.valuesEnabled();
	}

}
