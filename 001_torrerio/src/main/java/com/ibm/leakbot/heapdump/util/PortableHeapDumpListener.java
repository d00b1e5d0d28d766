package com.ibm.leakbot.heapdump.util;

import java.io.IOException;

/**
 * Told each record of a portable heap dump, in file order, by a HeapdumpReader. Ids are
 * addresses; references are the non-null ones only, as absolute addresses. The flags are 1 when
 * the object has been hashed and 2 when it was hashed and then moved; the hash code is 0 unless
 * the record carries one.
 */
public interface PortableHeapDumpListener {

	public void objectDump(long id, long classId, int flags, int hashCode, long[] refs)
		throws IOException;

	/**
	 * @param classId the class of the elements
	 */
	public void objectArrayDump(long id, long classId, int flags, int hashCode, long[] refs)
		throws IOException;

	/**
	 * @param name the class name with '/' separators, as java/lang/String
	 * @param refs the static references
	 */
	public void classDump(long id, long superClassId, String name, int instanceSize, int flags,
		int hashCode, long[] refs) throws IOException;

	/**
	 * @param type 0 to 7 for boolean, char, float, double, byte, short, int and long
	 */
	public void primitiveArrayDump(long id, int type, int length, int flags, int hashCode)
		throws IOException;
}
