package com.ibm.leakbot.heapdump.util;

import com.ibm.leakbot.heapdump.ConverterConstants;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Reads the profiling agent's binary stream of JVMPI heap snapshots and hands it out as the lines
 * of the Leakbot text format: a "j" header, then per snapshot C, Q, O, R, A, S, P and root lines,
 * V lines for object moves, and a G line at each generation end.
 * <p>
 * The layout is the one torrerio.trace.OutOfProcessBinaryLoader reads (that loader builds
 * Torrerio's object model, so it cannot be called here; its reads are mirrored record by record,
 * and its byte decoder, torrerio.trace.FileReader, is used as it is). The stream starts with a
 * one-byte type code ('o') and the trace header; then come events, each a byte code: ClassInfo,
 * BeginGeneration (a snapshot: timestamp, pointer size and byte count in host order, then the
 * tagged heap dump records, whose numbers are in network order and whose ids are in host order),
 * EndGeneration, ObjectMove, ObjectFree, class unload, and 255 (or the end of the file) to stop.
 * <p>
 * Generations are numbered from the value _numGenerations holds when reading starts (0 here); a
 * snapshot and an EndGeneration event each end one.
 */
public class BinaryFileReader extends FileReader implements ConverterConstants {

	/* Event codes, as in OutOfProcessBinaryLoader. */
	private static final int CLASS_UNLOAD_EVENT = 2;
	private static final int END_GENERATION_EVENT = 77;
	private static final int BEGIN_GENERATION_EVENT = 80;
	private static final int CLASS_INFO_EVENT = 81;
	private static final int OBJECT_MOVE_EVENT = 82;
	private static final int OBJECT_FREE_EVENT = 101;
	private static final int END_OF_STREAM_EVENT = 255;

	/* Heap dump record tags inside a snapshot. */
	private static final int GC_ROOT_UNKNOWN = 255;
	private static final int GC_ROOT_JNI_GLOBAL = 1;
	private static final int GC_ROOT_JNI_LOCAL = 2;
	private static final int GC_ROOT_JAVA_FRAME = 3;
	private static final int GC_ROOT_NATIVE_STACK = 4;
	private static final int GC_ROOT_STICKY_CLASS = 5;
	private static final int GC_ROOT_THREAD_BLOCK = 6;
	private static final int GC_ROOT_MONITOR_USED = 7;
	private static final int GC_CLASS_DUMP = 32;
	private static final int GC_INSTANCE_DUMP = 33;
	private static final int GC_OBJ_ARRAY_DUMP = 34;
	private static final int GC_PRIM_ARRAY_DUMP = 35;

	/* Basic types, for constant pool entries and primitive arrays. */
	private static final int JVMPI_CLASS = 2;
	private static final int JVMPI_BOOLEAN = 4;
	private static final int JVMPI_CHAR = 5;
	private static final int JVMPI_FLOAT = 6;
	private static final int JVMPI_DOUBLE = 7;
	private static final int JVMPI_BYTE = 8;
	private static final int JVMPI_SHORT = 9;
	private static final int JVMPI_INT = 10;
	private static final int JVMPI_LONG = 11;

	/**
	 * Ids are read as 4 bytes whatever the snapshot's pointer size, as the loader does.
	 */
	private static final int ID_READ_BYTES = 4;

	private static final int bufferSize = 65536;

	/**
	 * The number of the generation being read. It advances at each generation end.
	 */
	protected int _numGenerations;

	/**
	 * The generation whose lines are handed out, or -1 for all of them.
	 */
	protected int _generationNumberToBeRead;

	/**
	 * When the agent's connection to the JVM started, from the trace header (versions 6 to 10).
	 */
	protected long connectionStartSecondsSinceEpoch;

	private torrerio.trace.FileReader in;

	private InputStream stream;

	private final LinkedList lines = new LinkedList();

	private final HashMap classInfos = new HashMap();

	private boolean sixtyFourBitTimestamps;

	private int pointerNumBytes;

	/**
	 * Bytes of heap dump records left in the snapshot being read; 0 outside a snapshot.
	 */
	private int snapshotBytesLeft;

	private boolean finished;

	/**
	 * Reads all generations.
	 */
	public BinaryFileReader() {
		this(-1);
	}

	/**
	 * @param generationNumber the generation to read, or -1 for all
	 */
	public BinaryFileReader(int generationNumber) {
		_generationNumberToBeRead = generationNumber;
		_numGenerations = 0;
	}

	/**
	 * Closes any file already open, then opens this one and reads its type code and header.
	 */
	public void open(String fileName) throws IOException {
		close();
		stream = new BufferedInputStream(openStream(fileName), bufferSize);
		in = new torrerio.trace.FileReader(stream);
		lines.clear();
		classInfos.clear();
		snapshotBytesLeft = 0;
		finished = false;
		// The type code that selects the out-of-process loader.
		in.readByte();
		readHeader();
		lines.add(String.valueOf(HPROF_HEADER));
	}

	/**
	 * @return the next text line, or null once the stream has ended or the wanted generation is
	 *         over
	 */
	public String readLine() throws IOException {
		while (lines.isEmpty()) {
			if (in == null || finished) {
				return null;
			}
			if (snapshotBytesLeft > 0) {
				readRecord();
			} else {
				readEvent();
			}
		}
		return (String) lines.removeFirst();
	}

	public void close() throws IOException {
		if (stream != null) {
			stream.close();
			stream = null;
			in = null;
		}
	}

	/**
	 * @return 0, since the length of the lines is not known up front
	 */
	public long size() {
		return 0L;
	}

	/**
	 * The trace header, read in little-endian order as BufferTransceiver.readHeader does; it sets
	 * the host byte order for the rest of the stream.
	 */
	private void readHeader() throws IOException {
		int version = in.readInt();
		int platform = 0;
		if (version >= 1 && version <= 10) {
			platform = in.readInt();
		} else if (version != 0xBEEF) {
			throw new IOException("Invalid version in header: " + version);
		}
		sixtyFourBitTimestamps = version >= 5 && version <= 10;
		in.readInt(); // number of events
		if (version == 3) {
			in.readInt(); // start time
			in.readInt(); // lag time
			in.readInt(); // framing time
		}
		in.readInt(); // maximum threads
		in.readInt(); // maximum classes
		if (version >= 6 && version <= 10) {
			in.readInt(); // ticks per microsecond
			in.readLong(); // start ticks
			in.readInt(); // JVM start, seconds since the epoch
			connectionStartSecondsSinceEpoch = in.readInt();
			if (version >= 7) {
				in.readInt(); // timestamp overhead ticks
			}
		}
		boolean jvmpi = version == 4 || (version >= 6 && version <= 10);
		// AIX/PPC, S/390, Linux/390 and Solaris/SPARC are big-endian.
		boolean bigEndian = platform == 22 || platform == 33 || platform == 55 || platform == 66;
		if (jvmpi && bigEndian) {
			in.setBigEndianByteOrder();
		} else {
			in.setLittleEndianByteOrder();
		}
	}

	private boolean wanted() {
		return _generationNumberToBeRead == -1 || _generationNumberToBeRead == _numGenerations;
	}

	private void endGeneration() {
		if (wanted()) {
			lines.add(String.valueOf(GENERATION_END));
			if (_generationNumberToBeRead != -1) {
				finished = true;
			}
		}
		_numGenerations++;
	}

	private void readTimestamp() {
		if (sixtyFourBitTimestamps) {
			in.readLong();
		} else {
			in.readInt();
		}
	}

	private String hex(long id) {
		return Long.toHexString(id);
	}

	private void readEvent() throws IOException {
		int event = in.readByte();
		switch (event) {
		case BEGIN_GENERATION_EVENT: {
			readTimestamp();
			pointerNumBytes = in.readInt();
			int numBytes = in.readInt();
			if (!wanted()) {
				in.skipBytes(numBytes);
				endGeneration();
			} else if (numBytes > 0) {
				in.setNetworkByteOrder();
				snapshotBytesLeft = numBytes;
			} else {
				endGeneration();
			}
			break;
		}
		case END_GENERATION_EVENT:
			readTimestamp();
			endGeneration();
			break;
		case CLASS_INFO_EVENT: {
			Long cid = Long.valueOf(in.readPointer());
			String name = in.readString();
			int numRefs = in.readInt();
			int numInterfaces = in.readInt();
			// The first ClassInfo for an id is kept.
			if (!classInfos.containsKey(cid)) {
				classInfos.put(cid, new ClassInfo(name, numRefs, numInterfaces));
			}
			break;
		}
		case OBJECT_MOVE_EVENT: {
			int n = in.readInt();
			boolean keep = wanted();
			for (int i = 0; i < n; i++) {
				long oldId = in.readPointer();
				long newId = in.readPointer();
				if (keep) {
					lines.add(OBJECT_MOVE + " " + hex(oldId) + " " + hex(newId));
				}
			}
			break;
		}
		case OBJECT_FREE_EVENT: {
			int n = in.readInt();
			for (int i = 0; i < n; i++) {
				in.readPointer();
			}
			break;
		}
		case CLASS_UNLOAD_EVENT:
			in.readPointer();
			break;
		case END_OF_STREAM_EVENT:
			// Also what a read past the end of the file gives.
			finished = true;
			break;
		default:
			// Other event codes carry nothing the loader reads.
			break;
		}
	}

	/**
	 * Reads one heap dump record of the current snapshot and counts its bytes off.
	 */
	private void readRecord() throws IOException {
		int tag = in.readByte();
		int bytes;
		switch (tag) {
		case GC_ROOT_UNKNOWN:
			lines.add(UNKNOWN_ROOT + " " + hex(in.readPointer()));
			bytes = pointerNumBytes;
			break;
		case GC_ROOT_JNI_GLOBAL:
			lines.add(JNI_GLOBAL_ROOT + " " + hex(in.readPointer()));
			in.readPointer(); // JNI reference
			bytes = 2 * pointerNumBytes;
			break;
		case GC_ROOT_JNI_LOCAL:
			lines.add(threadRoot(JNI_LOCAL_ROOT, true));
			bytes = 2 * pointerNumBytes + 4;
			break;
		case GC_ROOT_JAVA_FRAME:
			lines.add(threadRoot(JAVA_STACK_ROOT, true));
			bytes = 2 * pointerNumBytes + 4;
			break;
		case GC_ROOT_NATIVE_STACK:
			lines.add(threadRoot(NATIVE_STACK_ROOT, false));
			bytes = 2 * pointerNumBytes;
			break;
		case GC_ROOT_STICKY_CLASS:
			lines.add(STATIC_ROOT + " " + hex(in.readPointer()));
			bytes = pointerNumBytes;
			break;
		case GC_ROOT_THREAD_BLOCK:
			lines.add(threadRoot(THREAD_ROOT, false));
			bytes = 2 * pointerNumBytes;
			break;
		case GC_ROOT_MONITOR_USED:
			lines.add(HELD_BY_MONITOR_ROOT + " " + hex(in.readPointer()));
			bytes = pointerNumBytes;
			break;
		case GC_CLASS_DUMP:
			bytes = readClassDump();
			break;
		case GC_INSTANCE_DUMP:
			bytes = readInstanceDump();
			break;
		case GC_OBJ_ARRAY_DUMP:
			bytes = readObjectArrayDump();
			break;
		case GC_PRIM_ARRAY_DUMP:
			bytes = readPrimitiveArrayDump();
			break;
		default:
			throw new IOException("Unexpected heap dump record type " + tag + " in generation "
					+ _numGenerations);
		}
		snapshotBytesLeft -= 1 + bytes;
		if (snapshotBytesLeft <= 0) {
			snapshotBytesLeft = 0;
			in.setHostByteOrder();
			endGeneration();
		}
	}

	/**
	 * A root held by a thread: object id, thread id and, for frames, a U4 frame number.
	 */
	private String threadRoot(char kind, boolean withFrame) {
		String line = kind + " " + hex(in.readPointer()) + " " + hex(in.readPointer());
		if (withFrame) {
			line += " " + Integer.toHexString(in.readInt());
		}
		return line;
	}

	private int readClassDump() throws IOException {
		long cid = in.readPointer();
		in.readPointer(); // super class
		in.readPointer(); // class loader
		in.readPointer(); // signers
		in.readPointer(); // protection domain
		in.readPointer(); // reserved
		in.readPointer(); // reserved
		in.readInt(); // instance size
		ClassInfo ci = (ClassInfo) classInfos.get(Long.valueOf(cid));
		if (ci == null) {
			throw new IOException("Couldn't find ClassInfo for " + hex(cid));
		}
		for (int i = 0; i < ci.numInterfaces; i++) {
			in.readPointer();
		}
		int constantPoolSize = in.readShort() & 0xFFFF;
		int constantPoolBytes = 2 + 3 * constantPoolSize;
		for (int i = 0; i < constantPoolSize; i++) {
			in.readShort(); // constant pool index
			int type = in.readByte();
			switch (type) {
			case JVMPI_BOOLEAN:
			case JVMPI_BYTE:
				in.readByte();
				constantPoolBytes += 1;
				break;
			case JVMPI_CHAR:
			case JVMPI_SHORT:
				in.readShort();
				constantPoolBytes += 2;
				break;
			case JVMPI_FLOAT:
			case JVMPI_INT:
				in.readInt();
				constantPoolBytes += 4;
				break;
			case JVMPI_DOUBLE:
			case JVMPI_LONG:
				in.readLong();
				constantPoolBytes += 8;
				break;
			case JVMPI_CLASS:
				in.readPointer();
				constantPoolBytes += pointerNumBytes;
				break;
			default:
				throw new IOException("Bogus constant pool type " + type + " at entry " + i + " of class "
						+ hex(cid));
			}
		}
		lines.add(CLASS + " " + hex(cid) + " " + ci.name);
		StringBuffer refs = new StringBuffer();
		for (int i = 0; i < ci.numRefs; i++) {
			long ref = in.readPointer();
			if (ref != 0) {
				refs.append(' ').append(hex(ref));
			}
		}
		if (refs.length() > 0) {
			lines.add(CLASS_REF + " " + hex(cid) + refs);
		}
		return pointerNumBytes * 7 + 4 + pointerNumBytes * ci.numInterfaces + constantPoolBytes
				+ pointerNumBytes * ci.numRefs;
	}

	/**
	 * An instance: id, class id, and a U4 count of bytes that hold its reference fields. The size
	 * written is that byte count.
	 */
	private int readInstanceDump() {
		long oid = in.readPointer();
		long cid = in.readPointer();
		int numObjectBytes = in.readInt();
		lines.add(OBJECT + " " + hex(oid) + " " + numObjectBytes + " " + hex(cid));
		int numRefs = numObjectBytes / ID_READ_BYTES;
		StringBuffer refs = new StringBuffer();
		for (int i = 0; i < numRefs; i++) {
			long ref = in.readPointer();
			if (ref != 0) {
				refs.append(' ').append(hex(ref));
			}
		}
		// Bytes of the declared length that make no whole id.
		in.skipBytes(numObjectBytes - numRefs * ID_READ_BYTES);
		if (refs.length() > 0) {
			lines.add(OBJECT_REF + " " + hex(oid) + refs);
		}
		return 2 * pointerNumBytes + 4 + numObjectBytes;
	}

	/**
	 * An object array: id, U4 element count, element class id, then the elements. The size
	 * written is the bytes of the elements.
	 */
	private int readObjectArrayDump() {
		long oid = in.readPointer();
		int count = in.readInt();
		long cid = in.readPointer();
		lines.add(OBJECT_ARRAY + " " + hex(oid) + " " + (count * pointerNumBytes) + " " + hex(cid));
		StringBuffer refs = new StringBuffer();
		for (int i = 0; i < count; i++) {
			long ref = in.readPointer();
			if (ref != 0) {
				refs.append(' ').append(hex(ref));
			}
		}
		if (refs.length() > 0) {
			lines.add(ARRAY_REF + " " + hex(oid) + refs);
		}
		return 2 * pointerNumBytes + 4 + count * pointerNumBytes;
	}

	/**
	 * A primitive array: id, U4 element count and a U1 element type; no element values follow.
	 * The size written is the count times the element size.
	 */
	private int readPrimitiveArrayDump() {
		long oid = in.readPointer();
		int count = in.readInt();
		int type = in.readByte();
		String name;
		int elementSize;
		switch (type) {
		case JVMPI_BOOLEAN:
			name = "boolean";
			elementSize = 1;
			break;
		case JVMPI_BYTE:
			name = "byte";
			elementSize = 1;
			break;
		case JVMPI_CHAR:
			name = "char";
			elementSize = 2;
			break;
		case JVMPI_SHORT:
			name = "short";
			elementSize = 2;
			break;
		case JVMPI_INT:
			name = "int";
			elementSize = 4;
			break;
		case JVMPI_FLOAT:
			name = "float";
			elementSize = 4;
			break;
		case JVMPI_LONG:
			name = "long";
			elementSize = 8;
			break;
		case JVMPI_DOUBLE:
			name = "double";
			elementSize = 8;
			break;
		default:
			name = "unknown";
			elementSize = 1;
		}
		lines.add(PRIMITIVE_ARRAY + " " + hex(oid) + " " + (count * elementSize) + " " + name);
		return pointerNumBytes + 4 + 1;
	}

	/**
	 * What a ClassInfo event tells about a class: its name and how many static references and
	 * interfaces its class dump lists.
	 */
	private static class ClassInfo {
		final String name;
		final int numRefs;
		final int numInterfaces;

		ClassInfo(String name, int numRefs, int numInterfaces) {
			this.name = name;
			this.numRefs = numRefs;
			this.numInterfaces = numInterfaces;
		}
	}

	/**
	 * Writes the lines of one generation of an agent binary to a text file.
	 * 
	 * @param args the binary, the generation (-1 for all) and the output file
	 */
	public static void main(String[] args) throws IOException {
		BinaryFileReader reader = new BinaryFileReader(Integer.parseInt(args[1]));
		reader.open(args[0]);
		BufferedWriter out = new BufferedWriter(new FileWriter(args[2]), bufferSize);
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				out.write(line);
				out.newLine();
			}
		} finally {
			reader.close();
			out.close();
		}
	}
}
