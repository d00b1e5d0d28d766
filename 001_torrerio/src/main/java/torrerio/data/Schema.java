/*
 * Lists the five adapter singletons in a fixed order (class, object, thread, slice, package), and
 * adapters enumerates that vector directly.
 */
package torrerio.data;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Represents the entire set of data adapters.
 */
public class Schema {
	protected Vector _adapters = new Vector();

public Schema() {
	_adapters.addElement(ClassDataAdapter.type());
	_adapters.addElement(ObjectDataAdapter.type());
	_adapters.addElement(ThreadDataAdapter.type());
	_adapters.addElement(SliceDataAdapter.type());
	_adapters.addElement(PackageDataAdapter.type());
}

public Enumeration adapters() {
	return _adapters.elements();
}

}
