/*
 * Static helpers using a possibly null Vector as a registry; register creates the Vector on first
 * use, so callers must keep the returned reference.
 */
package torrerio.util;

import java.util.Vector;

public final class Registrar {

	public static Vector register( Object o, Vector vec ) {
		if (vec == null)
			vec = new Vector();
		vec.addElement(o);
		return vec;
	}

	public static boolean registered( Object o, Vector vec ) {
		return vec != null ? vec.contains(o) : false;
	}

	/**
	 * Returns the first entry whose runtime class is exactly cls; subclass instances do not match.
	 */
	public static Object registrant( Class cls, Vector vec ) {
		if (vec == null)
			return null;
		else {
			for (int i = 0; i < vec.size(); i++) {
				Object o = vec.elementAt(i);
				if (o.getClass() == cls)
					return o;
			}
			return null;
		}
	}

	public static void unregister( Object o, Vector vec ) {
		if (vec != null)
			vec.removeElement(o);
	}


}
