/*
 * Each interface registers itself by name in a static table when constructed, so exists, get and
 * all see every one built so far. A later interface with the same name replaces the earlier entry.
 */
package torrerio.entities;

import java.util.Enumeration;
import java.util.Hashtable;

public class JInterface extends JType {
	public JInterface(int index, String name) {
		super(index);

		_name = name;
		// The name must not be null, since Hashtable rejects null keys.
		_allInterfaces.put(name, this);
	}

	public static Enumeration all() {
		return _allInterfaces.elements();
	}

    public static boolean exists(String interfaceName)
    {
        return _allInterfaces.containsKey(interfaceName);
    }

    public static JInterface get(String interfaceName)
    {
        return (JInterface)_allInterfaces.get(interfaceName);
    }

	/**
	 * Returns the name.
	 * @return String
	 */
	public String toString() {
		if (_name != null)
			return _name;

		return "No Name";
	}

	private String _name;

	private static Hashtable _allInterfaces = new Hashtable();
}
