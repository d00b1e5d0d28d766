package torrerio.models;

import java.util.Enumeration;
import java.util.Vector;

import torrerio.data.Data;
import torrerio.data.DataAdapter;
import torrerio.data.PropertyValueDataAdapter;
import torrerio.data.Slice;
import torrerio.entities.JObject;

/**
 * A value of a {@link Property} tied to an object at a given time. Every
 * instance is recorded in a global list.
 */
public class PropertyValue implements Data {
	protected long _time;
	protected Property _property;
	protected JObject _object;
	protected Object _value;
	protected int _sliceMembershipInfo;

	/**
	 * Every instance is appended here as well as to its object, and nothing in this class removes
	 * entries. The list is static, so it is shared by all models and grows for the whole run.
	 */
	public static Vector _all = new Vector();

	public PropertyValue(long time, Property prop, JObject obj, Object val) {
		_time = time;
		_property = prop;
		_object = obj;
		_value = val;
		// A null object is allowed. Such a value is then reachable only through all().
		if ( obj != null )
			obj.addPropertyValue( this );
		 _all.addElement( this );
	}

	public DataAdapter adapter() {
		return PropertyValueDataAdapter.type();
	}

	public static Enumeration all() {
		return _all.elements();
	}

	public JObject object() {
		return _object;
	}

	public Property property() {
		return _property;
	}

	public void reset(Slice s) {
		// PropertyValues are not affected by slice changes
	}

	public void setSliceMembershipInfo(int i) {
		_sliceMembershipInfo = i;
	}

	public int sliceMembershipInfo(){
		return _sliceMembershipInfo;
	}

	public long time() {
		return _time;
	}

	public Object value() {
		return _value;
	}
}
