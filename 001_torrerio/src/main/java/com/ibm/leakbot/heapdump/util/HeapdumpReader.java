package com.ibm.leakbot.heapdump.util;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads an IBM portable heap dump (PHD) once, handing each record to a PortableHeapDumpListener.
 * Files whose names end in ".gz" are read gunzipped.
 * <p>
 * The file is big-endian, as a DataOutputStream writes it: the UTF string "portable heap dump",
 * an int version, an int of flags (1: ids are 8 bytes, not 4; 2: every object record carries a
 * 2-byte hash code), a start-of-header tag 1, header records up to the end-of-header tag 2, a
 * start-of-dump tag 2, the records, and an end-of-dump tag 3.
 * <p>
 * A record's address is given as a signed gap, in 4-byte words, from the address of the record
 * before it (from 0 for the first), and each reference as a signed gap in 4-byte words from the
 * record's own address. The record kinds, by their first byte:
 * <ul>
 * <li>1ccnnghh, a short object: class from slot cc of the class cache, nn references, a 1-byte
 * gap (a 2-byte one if g is set), references of the size hh (0 byte, 1 short, 2 int, 3 long).
 * <li>01nnnghh, a medium object: as above with up to 7 references, and the class id following the
 * gap. That class goes into the next slot of the four-slot class cache, round robin.
 * <li>001tttss, a primitive array of type ttt: gap and then length, each of size ss, and from
 * version 6 on an int size in words.
 * <li>4, a long object; 8, an object array: a flag byte (ggrr00mh: gap size, reference size,
 * hashed and moved, hashed), the gap, the class id, an int hash code if m is set, an int
 * reference count and the references. An object array then has an int length that counts its
 * nulls too (version 5 on) and an int size in words (version 6 on).
 * <li>7, a long primitive array: a flag byte (ttts00mh: type; gap and length are 1 byte, or a
 * word the size of an id if s is set), the gap, the length, an int hash code if m is set, and
 * from version 6 on an int size in words.
 * <li>6, a class: a flag byte (ggrrm000), the gap, an int instance size, an int hash code if m is
 * set, the superclass id, the UTF name, an int count of static references and those references.
 * </ul>
 * Gaps, lengths and reference gaps are all signed. Where flag 2 is set, every record carries a
 * 2-byte hash code instead: where the int one would go, right after the class id of a medium
 * object, and after the gap (and length) of a short object or a primitive array.
 */
public class HeapdumpReader {

	private static final String MAGIC = "portable heap dump";

	private static final int FLAG_64BIT = 1;

	private static final int FLAG_ALL_HASHED = 2;

	private static final int START_OF_HEADER = 1;

	private static final int END_OF_HEADER = 2;

	private static final int START_OF_DUMP = 2;

	private static final int END_OF_DUMP = 3;

	private static final int LONG_OBJECT = 4;

	private static final int CLASS = 6;

	private static final int LONG_PRIMITIVE_ARRAY = 7;

	private static final int OBJECT_ARRAY = 8;

	private static final long[] NO_REFS = new long[0];

	private final DataInputStream in;

	private int version;

	private boolean is64Bit;

	private boolean allHashed;

	private long lastAddress;

	private final long[] classCache = new long[4];

	private int nextCacheSlot;

	/**
	 * Opens the file; parse reads it.
	 */
	public HeapdumpReader(String fileName) throws IOException {
		in = new DataInputStream(new BufferedInputStream(FileReader.openStream(fileName), 65536));
	}

	/**
	 * Reads the whole dump, calling the listener for each record, and closes the file.
	 *
	 * @throws IOException if the file is not a portable heap dump, or is cut short or malformed
	 */
	public void parse(PortableHeapDumpListener listener) throws IOException {
		try {
			readHeader();
			readRecords(listener);
		} finally {
			in.close();
		}
	}

	private void readHeader() throws IOException {
		if (!MAGIC.equals(in.readUTF()))
			throw new IOException("not a portable heap dump");
		version = in.readInt();
		int flags = in.readInt();
		is64Bit = (flags & FLAG_64BIT) != 0;
		allHashed = (flags & FLAG_ALL_HASHED) != 0;
		expect(START_OF_HEADER, "start of header");
		for (;;) {
			int tag = in.readUnsignedByte();
			if (tag == END_OF_HEADER)
				break;
			switch (tag) {
			case 1: // total object count, from older writers
			case 3: // total reference count, from older writers
				in.readLong();
				break;
			case 4: // the JVM's full version
				in.readUTF();
				break;
			default:
				throw new IOException("unknown header tag " + tag);
			}
		}
		expect(START_OF_DUMP, "start of dump");
	}

	private void expect(int tag, String what) throws IOException {
		int got = in.readUnsignedByte();
		if (got != tag)
			throw new IOException("expected " + what + " tag " + tag + ", got " + got);
	}

	private void readRecords(PortableHeapDumpListener listener) throws IOException {
		for (;;) {
			int tag = in.readUnsignedByte();
			if ((tag & 0x80) != 0)
				readShortObject(tag, listener);
			else if ((tag & 0x40) != 0)
				readMediumObject(tag, listener);
			else if ((tag & 0x20) != 0)
				readPrimitiveArray(tag, listener);
			else if (tag == END_OF_DUMP)
				return;
			else if (tag == LONG_OBJECT)
				readLongObject(listener);
			else if (tag == OBJECT_ARRAY)
				readObjectArray(listener);
			else if (tag == CLASS)
				readClass(listener);
			else if (tag == LONG_PRIMITIVE_ARRAY)
				readLongPrimitiveArray(listener);
			else
				throw new IOException("unknown record tag " + tag);
		}
	}

	private void readShortObject(int tag, PortableHeapDumpListener listener) throws IOException {
		long classId = classCache[(tag >> 5) & 3];
		long id = nextAddress((tag & 4) != 0 ? in.readShort() : in.readByte());
		int hashCode = allHashed ? in.readUnsignedShort() : 0;
		long[] refs = readRefs(id, (tag >> 3) & 3, tag & 3);
		listener.objectDump(id, classId, 0, hashCode, refs);
	}

	private void readMediumObject(int tag, PortableHeapDumpListener listener) throws IOException {
		long id = nextAddress((tag & 4) != 0 ? in.readShort() : in.readByte());
		long classId = readWord();
		classCache[nextCacheSlot] = classId;
		nextCacheSlot = (nextCacheSlot + 1) & 3;
		int hashCode = allHashed ? in.readUnsignedShort() : 0;
		long[] refs = readRefs(id, (tag >> 3) & 7, tag & 3);
		listener.objectDump(id, classId, 0, hashCode, refs);
	}

	private void readLongObject(PortableHeapDumpListener listener) throws IOException {
		int flags = in.readUnsignedByte();
		long id = nextAddress(readNumber((flags >> 6) & 3));
		long classId = readWord();
		int hashCode = readHashCode((flags & 2) != 0);
		long[] refs = readRefs(id, in.readInt(), (flags >> 4) & 3);
		listener.objectDump(id, classId, flags & 3, hashCode, refs);
	}

	private void readObjectArray(PortableHeapDumpListener listener) throws IOException {
		int flags = in.readUnsignedByte();
		long id = nextAddress(readNumber((flags >> 6) & 3));
		long classId = readWord();
		int hashCode = readHashCode((flags & 2) != 0);
		long[] refs = readRefs(id, in.readInt(), (flags >> 4) & 3);
		if (version >= 5)
			in.readInt(); // length counting nulls
		if (version >= 6)
			in.readInt(); // size in words
		listener.objectArrayDump(id, classId, flags & 3, hashCode, refs);
	}

	private void readPrimitiveArray(int tag, PortableHeapDumpListener listener)
		throws IOException {
		int size = tag & 3;
		long id = nextAddress(readNumber(size));
		int length = (int) readNumber(size);
		int hashCode = allHashed ? in.readUnsignedShort() : 0;
		if (version >= 6)
			in.readInt(); // size in words
		listener.primitiveArrayDump(id, (tag >> 2) & 7, length, 0, hashCode);
	}

	private void readLongPrimitiveArray(PortableHeapDumpListener listener) throws IOException {
		int flags = in.readUnsignedByte();
		boolean words = (flags & 0x10) != 0;
		long id = nextAddress(words ? readNumber(is64Bit ? 3 : 2) : in.readByte());
		int length = (int) (words ? readWord() : in.readByte());
		int hashCode = readHashCode((flags & 2) != 0);
		if (version >= 6)
			in.readInt(); // size in words
		listener.primitiveArrayDump(id, (flags >> 5) & 7, length, flags & 3, hashCode);
	}

	private void readClass(PortableHeapDumpListener listener) throws IOException {
		int flags = in.readUnsignedByte();
		long id = nextAddress(readNumber((flags >> 6) & 3));
		int instanceSize = in.readInt();
		boolean moved = (flags & 8) != 0;
		int hashCode = readHashCode(moved);
		long superClassId = readWord();
		String name = in.readUTF();
		long[] refs = readRefs(id, in.readInt(), (flags >> 4) & 3);
		listener.classDump(id, superClassId, name, instanceSize, moved ? 2 : 0, hashCode, refs);
	}

	/**
	 * Moves on to the record whose gap from the one before is the given number of words.
	 */
	private long nextAddress(long gap) {
		lastAddress += gap << 2;
		return lastAddress;
	}

	/**
	 * A signed number of 1, 2, 4 or 8 bytes, for the size codes 0 to 3.
	 */
	private long readNumber(int size) throws IOException {
		switch (size) {
		case 0:
			return in.readByte();
		case 1:
			return in.readShort();
		case 2:
			return in.readInt();
		default:
			return in.readLong();
		}
	}

	/**
	 * An id: 8 bytes in a 64-bit dump, else 4 bytes read as unsigned.
	 */
	private long readWord() throws IOException {
		return is64Bit ? in.readLong() : in.readInt() & 0xFFFFFFFFL;
	}

	private int readHashCode(boolean present) throws IOException {
		if (allHashed)
			return in.readUnsignedShort();
		return present ? in.readInt() : 0;
	}

	private long[] readRefs(long from, int count, int size) throws IOException {
		if (count == 0)
			return NO_REFS;
		long[] refs = new long[count];
		for (int i = 0; i < count; i++)
			refs[i] = from + (readNumber(size) << 2);
		return refs;
	}
}
