/*
 * Base for panels that edit a set of values chosen for one column of a DataAdapter, with
 * subclasses keeping the chosen values in _values. The static create factory picks a tree editor
 * when the column's class is JPackage, JClass or JMessage and a list editor otherwise. Each editor
 * starts with no values, so callers pass the current ones through setValues.
 */
package torrerio.mapping;

import java.util.Vector;

import javax.swing.JPanel;

import torrerio.data.DataAdapter;

/**
 * An editor for data sets.
 *
 */
public abstract class ValuesEditor extends JPanel
{
	protected DataAdapter  _adapter;
	protected int          _attribute;
	protected Class        _attributeClass;
	protected Vector       _values;

	// Packages, classes and messages are displayed in a tree
	static Class jPackageClass;
	static Class jClassClass;
	static Class jMessageClass;


public ValuesEditor(DataAdapter adapter, int attribute, Vector values)
{
	_values = values;
	_attribute = attribute;
	_adapter = adapter;
	_attributeClass = adapter.getColumnClass(attribute);
}

public DataAdapter adapter()
{
	return _adapter;
}

public abstract void apply();

public int attribute()
{
	return _attribute;
}

public static ValuesEditor create(
	DataAdapter adapter, int attribute, Vector values)
{
	ValuesEditor result = null;

	Class dataClass = adapter.getColumnClass(attribute);
	// Each entity class is loaded by name on first use and cached in its static field, then
	// compared by identity with the column class.
	if (
		(dataClass == (jPackageClass == null ?
					   (jPackageClass =
						loadClass("torrerio.entities.JPackage")) :
					   jPackageClass)) ||
		(dataClass == (jClassClass == null ?
					   (jClassClass =
						loadClass("torrerio.entities.JClass")) :
					   jClassClass)) ||
		(dataClass == (jMessageClass == null ?
					   (jMessageClass =
						loadClass("torrerio.entities.JMessage")) :
					   jMessageClass)))
	{
		result = new ValuesPackageEditor(adapter, attribute, null);
	}
	else
	{
		result = new ValuesListEditor(adapter, attribute, null);
	}

	return result;
}

public abstract void setValues(Vector value);

public abstract Vector values();

static Class loadClass(String name)
{
	try
	{
		return Class.forName(name);
	}
	catch (ClassNotFoundException e)
	{
		// A missing class surfaces as an unchecked error, so create declares no checked exception.
		throw new NoClassDefFoundError(e.getMessage());
	}
}

}
