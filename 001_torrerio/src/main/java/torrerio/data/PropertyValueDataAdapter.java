/*
 * Describes recorded property values as table rows with seven columns. The columns are the value
 * record, its property name, its time, the owning object, the value itself, and the owning
 * object's class name and index. Values are read from PropertyValue without a Slice, and a single
 * shared adapter built at class initialization is returned by type().
 */
package torrerio.data;

import torrerio.entities.JClass;
import torrerio.models.PropertyValue;

public class PropertyValueDataAdapter extends AbstractDataAdapter {
	public static final int THIS = 0;
	public static final int PROPERTYNAME = THIS + 1;
	public static final int TIME = PROPERTYNAME + 1;
	public static final int OBJECT = TIME + 1;
	public static final int VALUE = OBJECT + 1;
	public static final int OBJECTCLASSNAME = VALUE + 1;
	public static final int OBJECTID = OBJECTCLASSNAME + 1;
	
	/**
	 * One past OBJECTID (6), giving 7 columns.
	 */
	private static final int _numAttributes = OBJECTID + 1;
	
	protected static PropertyValueDataAdapter _type = new PropertyValueDataAdapter();
	
	private PropertyValueDataAdapter () {
		super(_numAttributes, "torrerio.models.PropertyValue", THIS);
		defineColumn(THIS, "this", "torrerio.models.PropertyValue");
		defineColumn(PROPERTYNAME, "property name", "java.lang.String");
		defineColumn(TIME, "time", "java.lang.Long");
		defineColumn(OBJECT, "object", "torrerio.entities.JObject");
		defineColumn(VALUE, "value", "java.lang.String");
		defineColumn(OBJECTCLASSNAME, "object class name", "java.lang.String");
		defineColumn(OBJECTID, "object id", "java.lang.Integer");
		// Every column except the record itself and the raw object is offered for display; the
		// default view leaves out the property name.
		int[] viewableAttributes = 
			{ OBJECTCLASSNAME, OBJECTID, PROPERTYNAME, VALUE, TIME };
		_viewableAttributes = viewableAttributes;
		int[] defaultAttributes = 
		{
			OBJECTCLASSNAME, OBJECTID, VALUE, TIME
		};
		_defaultAttributes = defaultAttributes;
	}
	
    public DataSet all() {
        return new DataSet(type(), PropertyValue.all());
    }
    
	/**
	 * The row must be a PropertyValue. The class-name and id columns reach through the owning
	 * JObject to its class name and index.
	 */
	public Object getValueAt(Data dataObject, int table_column ) {
		PropertyValue jc = (PropertyValue)dataObject;	
		switch (table_column) {
			case THIS:
				return jc;
			case PROPERTYNAME:
				return jc.property().name();
			case TIME:
				return Long.valueOf(jc.time());
			case OBJECT:
				return jc.object();
			case VALUE:
				return jc.value();
			case OBJECTCLASSNAME:
				return jc.object().instanceOf().name();
			case OBJECTID:
				return Integer.valueOf(jc.object().index());
			default:
				return null;
		}
	}
	
	public Object getValueAt(Data dataObject, int table_column, Slice slice )
		throws QueryEvaluationException	{
		JClass jc = (JClass)dataObject;	
		switch (table_column) {
			default:
				return null;
		}
	}
        
    /**
     * Single shared property-value adapter built when the class initializes.
     */
    public static PropertyValueDataAdapter type() {
        return _type;
    }
    
	public String typeName() {
		return "Value";
	}
	
	public String pluralName() {
		return "Values";
	}
}
