package torrerio.util;

/**
 * Estimates how many bytes a value takes in the traced system. Primitive wrappers get the size of
 * their primitive, as SignatureParser.size gives it, and anything else a 32-bit reference.
 */
public final class Sizer {

	/**
	 * A null object takes no space; a String is measured by stringSize.
	 */
	public static int figureSize(Object o) {
		if (o == null)
			return 0;
		if (o instanceof String)
			return stringSize((String) o);
		if (o instanceof Byte)
			return 1;
		if (o instanceof Character || o instanceof Short)
			return 2;
		if (o instanceof Long || o instanceof Double)
			return 8;
		// Boolean, Integer, Float and references.
		return 4;
	}

	/**
	 * Two bytes per 16-bit char, so "abc" gives 6.
	 */
	public static int stringSize(String s) {
		return s == null ? 0 : 2 * s.length();
	}
}
