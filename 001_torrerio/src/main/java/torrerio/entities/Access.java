/*
 * Holds class and member modifier bits in a short and renders them as text. toString walks bits 0
 * to 15 and joins the word found at each set bit's index in `_strings`, so 0x09 gives "public
 * static". A set bit whose entry is empty adds an empty word along with its separating space.
 */
package torrerio.entities;

public class Access {

	static final String _strings[] = {
		"public",
		"private",
		"protected",
		"static",
		"final",
		"synchronized",
		"",
		"",
		"native",
		"interface",
		"abstract",
		"",
		"",
		"",
		"",
		"",
		"",
	};

	final short _access;

	/**
	 * SYNCHRONIZED and SUPER share 0x20. WRITTEN_FLAGS covers the low twelve bits, leaving
	 * VALKNOWN and above outside it.
	 */
	static final int DEFAULT = 0,
		PUBLIC = 0x01,
		PRIVATE = 0x02,
		PROTECTED = 0x04,
		STATIC = 0x08,
		FINAL = 0x10,
		SYNCHRONIZED = 0x20,
		SUPER = 0x20,

		THREADSAFE = 0x40,
		TRANSIENT = 0x80,

		NATIVE = 0x100,
		INTERFACE = 0x200,
		ABSTRACT = 0x400,
		XXUNUSED1 = 0x800,													// unused
		WRITTEN_FLAGS = 0x0FFF,
		VALKNOWN = 0x1000,
		DOCED = 0x2000,
		MACHINE_COMPILED = 0x4000,
		XXUNUSED3 = 0x8000;													// unused

	public Access(short s)
	{
		_access = s;
	}

	public static short default_access()
	{
		return 0;
	}

	public static boolean equivalent(short a1, short a2) {
		return (a1 == a2);
	}

	/**
	 * True when ctl and acc share any bit, not only when every bit of acc is set.
	 */
	public static boolean hasAccess(short ctl, short acc)
	{
		return (ctl & acc) != 0;
	}

	public static boolean isFinal(short ctl)
	{
		return (ctl & FINAL) != 0;
	}

	public static boolean isStatic(short ctl)
	{
		return (ctl & STATIC) != 0;
	}

	/**
	 * The bit index alone selects the word; `s` is not consulted.
	 */
	static String oneBitAsString(short s, int i)
	{
		return _strings[i];
	}

	public String toString()
	{
		return toString(_access);
	}

	public static String toString(short asFlags) {
		String answer = "";
		boolean first = true;
		int i = 0;
		while (i < 16) {
			short sdecode = (short) (1 << i);
			if (hasAccess(asFlags, sdecode)) {
				if (first)
					first = false;
				else
					answer += " ";
				answer += oneBitAsString(asFlags, i);
			}
			i++;
		}
		return answer;
	}
}
