/*
 * Pairs a name with a mutable value; copy and equals look only at the name, so a copy starts with
 * no value.
 */
package torrerio.data;

public class Variable {
	String _name;
	Object _value;

public Variable(String initialName) {
	_name = initialName;
}

public Variable copy() {
	return new Variable(_name);
}

public boolean equals(Variable other) {
	return other != null && other.name().equals(_name);
}

public String name() {
	return _name;
}

public void setName(String name) {
	_name = name;
}

public void setValue(Object newValue) {
	_value = newValue;
}

public Object value() {
	return _value;
}

}
