package com.ibm.leakbot.heapdump.util;

/**
 * Reads an IBM text heap dump and hands each record, parsed, to the hook for its kind. A record
 * starts with a line whose first token is its "0x" id, such as
 *
 * <pre>
 * 0x00a10018 [16] class java/lang/Object
 * 0x00a10030 [24] java/lang/String
 * 0x00a10050 [32] array of java/lang/String
 * 0x00a10070 [40] char[]
 * 0x00a10090 [40] primitive array
 * </pre>
 *
 * and the indented lines of "0x" ids that follow it are its references. Other lines, such as the
 * "//" comments, are skipped.
 */
public class IbmDumpReader extends FileConverter {

	/**
	 * The index of the token that tells a record's kind: 2 in the layout above, 3 where the
	 * lines carry one more field before it, as the Solaris dumps do.
	 */
	private final int mode;

	private final Parser parser = new Parser();

	public IbmDumpReader(FileReader reader, int mode) {
		super(reader);
		this.mode = mode;
	}

	/**
	 * A record whose kind token is "class".
	 */
	protected void processClass(Parser parser) throws Exception {
	}

	/**
	 * A record that is an instance: its kind token is the class name.
	 */
	protected void processObject(Parser parser) throws Exception {
	}

	/**
	 * A record whose kind token is "array", as in "array of java/lang/String".
	 */
	protected void processArray(Parser parser) throws Exception {
	}

	/**
	 * A record whose kind token names a primitive array type, as "char[]".
	 */
	protected void processPrimArray(Parser parser) throws Exception {
	}

	/**
	 * A record whose kind token is "primitive", as in "primitive array".
	 */
	protected void processUnknownPrimArray(Parser parser) throws Exception {
	}

	/**
	 * A line of references of the record before it.
	 */
	protected void processRef(Parser parser) throws Exception {
	}

	/**
	 * A Solaris record whose kind token starts with '{', as "{instance class}" for the JVM's own
	 * class metadata. Unless overridden it is handled as an object, so the reference line after it
	 * is not taken for the previous record's.
	 */
	protected void processSunMeta(Parser parser) throws Exception {
		processObject(parser);
	}

	protected void processOne(String line) throws Exception {
		parser.parse(line);
		if (!line.startsWith("0x")) {
			// Indented "0x" ids are references; comments and other text are skipped.
			if (parser.breakCount() > 0 && parser.getString(0).startsWith("0x")) {
				processRef(parser);
			}
			return;
		}
		String kind = parser.breakCount() > mode ? parser.getString(mode) : "";
		if (kind.equals("class")) {
			processClass(parser);
		} else if (kind.equals("array")) {
			processArray(parser);
		} else if (kind.equals("primitive")) {
			processUnknownPrimArray(parser);
		} else if (kind.endsWith("[]")) {
			processPrimArray(parser);
		} else if (kind.startsWith("{")) {
			processSunMeta(parser);
		} else {
			processObject(parser);
		}
	}
}
