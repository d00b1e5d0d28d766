/*
 * Rebuilds an object graph from a line-oriented heap-dump text trace that holds successive
 * snapshots, called generations. readPacket reads one line per call, consumes the first line as a
 * header, applies the packet and object bounds, tokenises the line with StatefulParser and hands
 * the leading event character to dispatchEvent. The handlers share id-keyed maps of objects,
 * classes, array classes and threads. References to ids not yet mapped are queued and resolved
 * when a generation ends. A generation-begin record clears every object's seen flag, and records
 * met again set it. Objects left unseen at generation end get a collection time, and
 * cleanupAfterLoadCompletion finishes the model and drops the maps after the last packet.
 */
package torrerio.trace;

import com.ibm.leakbot.entities.GenericLeakbotStatusEvent;
import com.ibm.leakbot.entities.LeakbotConfig;
import com.ibm.leakbot.entities.LeakbotPreferences;
import com.ibm.leakbot.exceptions.LeakbotException;
import com.ibm.leakbot.heapdump.ConverterConstants;
import com.ibm.leakbot.heapdump.util.Parser;
import com.ibm.leakbot.ranking.LeakrootMetric;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

import torrerio.entities.JArrayClass;
import torrerio.entities.JArrayPrimitive;
import torrerio.entities.JClass;
import torrerio.entities.JObject;
import torrerio.entities.JThread;
import torrerio.event.GenerationEvent;
import torrerio.event.JNIGlobalRootEvent;
import torrerio.event.JNILocalRootEvent;
import torrerio.event.JavaStackRootEvent;
import torrerio.event.MonitorRootEvent;
import torrerio.event.NativeStackRootEvent;
import torrerio.event.NewObjectEvent;
import torrerio.event.ThreadRootEvent;
import torrerio.event.TraceProgressEvent;
import torrerio.event.UnknownRootEvent;
import torrerio.main.Torrerio;
import torrerio.util.MyInteger;
import torrerio.util.MyLong;

public abstract class AbstractHPROFStyleTransceiver extends Transceiver implements ConverterConstants {

	// cut-off points for trace processing
	// can potentially be used to process only initial portion of a trace
	boolean _boundPackets = System.getProperty("BOUND") != null;
	/**
	 * Set from the BOUND system property; a non-numeric value makes Long.parseLong throw while the
	 * instance is constructed. The -1 default is never compared, because readPacket checks the
	 * threshold only when _boundPackets is true.
	 */
	long _boundPacketsThreshold = System.getProperty("BOUND") == null ? -1 : Long.parseLong(System
			.getProperty("BOUND"));
	boolean _boundObjects = System.getProperty("OBOUND") != null;
	/**
	 * Compared with JObject.totalNumberOfObjects() in readPacket. Once exceeded, _noMoreObjects is
	 * set and parseObject stops creating instances.
	 */
	long _boundObjectsThreshold = System.getProperty("OBOUND") == null ? -1 : Long.parseLong(System
			.getProperty("OBOUND"));
	/**
	 * Cleared by each 'G' record, but readPacket sets it again before the next packet if the
	 * object count is still above OBOUND.
	 */
	boolean _noMoreObjects = false; // if true no new objects will be added to the model
	// these are mappings that are used to recreate the object graph from the dump
	// logs
	HashMap _objects = new HashMap();
	/**
	 * Like _objects, these maps are keyed by MyLong ids parsed from the trace. Each insert uses a
	 * new MyLong because a stored key must not change later.
	 */
	HashMap _classes = new HashMap();
	HashMap _arrayclasses = new HashMap();
	HashMap _threads = new HashMap();
	/**
	 * Maps a source JObject to an ArrayList of MyLong destination ids that were not resolvable
	 * when its reference record was read.
	 */
	HashMap _refsToRemember = new HashMap();
	MyInteger _cached = new MyInteger(); // always reuse this one

	/**
	 * Shared lookup key that every find/peek/remove overwrites. A lookup must therefore finish
	 * before the next one starts, and this key is never stored in a map.
	 */
	MyLong _cachedLong = new MyLong(); // always reuse this one

	BufferedReader _in;

	boolean _isHeaderRead = false;
	/**
	 * doEndGeneration advances this twice. Starting from 1, the first 'G' makes it 2, stamps
	 * unseen objects with collection time 2, delivers GenerationEvent(2) and leaves it at 3 for
	 * the next generation's creations.
	 */
	long _currentTime = 1; // 0 is for uninitialized fields, time starts running
	// at 1
	int _numGenerations = 0;
	int _numObjects = 0;

	int _numDuplicateClassIds = 0;
	/**
	 * Filled from the class map size while the first generation is read. numNotFoundClasses
	 * subtracts _numFoundClasses from it.
	 */
	int _numOrigClasses = 0;
	int _numNewClasses = 0;
	int _numFoundClasses = 0; // Classes found again in a later generation
	/**
	 * Counts ids redefined with a different class across all three define kinds. When it passes
	 * the configured threshold, parsing aborts with LeakbotException.
	 */
	int _numSameObjIdDiffClass = 0;

	/**
	 * Primitive array classes built once per instance in the constructor. The array parsers
	 * compare instanceOf() against them by identity.
	 */
	JArrayClass _intArray;
	JArrayClass _longArray;
	JArrayClass _floatArray;
	JArrayClass _doubleArray;
	JArrayClass _booleanArray;
	JArrayClass _byteArray;
	JArrayClass _charArray;
	JArrayClass _shortArray;
	JArrayClass _unknownArray;

	/**
	 * With TRIMBOTTOM=500, 'O', 'P' and 'A' records are skipped while the packet count, already
	 * incremented for the current line, is at most 500. Other record kinds are still processed.
	 */
	boolean _trim = (System.getProperty("TRIMBOTTOM") != null);
	long _trimBottom = System.getProperty("TRIMBOTTOM") != null ? Long.parseLong(System.getProperty("TRIMBOTTOM")) : 0;
	/**
	 * When true, parseObject creates no instances of String or StringBuffer. It is on with
	 * TRIMSTRINGS, or by default when LeakbotPreferences.inLeakbotMode() is true and KEEP_STRINGS
	 * is absent.
	 */
	boolean _trimStrings = (System.getProperty("TRIMSTRINGS") != null)
			|| (System.getProperty("KEEP_STRINGS") == null && LeakbotPreferences.inLeakbotMode());
	/**
	 * When true, parsePrimitiveArray creates no new arrays. Same switches as _trimStrings, via
	 * TRIMPRIMS and KEEP_PRIMS.
	 */
	boolean _trimPrimitiveArrays = (System.getProperty("TRIMPRIMS") != null)
			|| (System.getProperty("KEEP_PRIMS") == null && LeakbotPreferences.inLeakbotMode());

	/**
	 * Called from the constructor, so an override runs before the subclass's own fields are
	 * initialised and must not rely on them.
	 */
	abstract String version();

	/**
	 * Hook for trailing tokens after an object or array define; only called when a JObject was
	 * returned. The default consumes nothing, so any extra tokens are ignored.
	 */
	void parseObjectAnnotations(StatefulParser p, long obj_id, JObject object) throws Parser.ParserException {
		return;
	}

	/**
	 * A class to encapsulate the state of the parser while processing a trace record. An instance is constructed from
	 * the raw data by applying the parse once. Afterwards a member function is called on the object for each token that
	 * is to be retreived. Each member function advances an internal pointer so subsequent functions return subsequent
	 * tokens in the record. The underlying string splitting and trimming is done only once.
	 */
	class StatefulParser extends Parser {
		/**
		 * Index of the next token to read. It starts at 0, so the first getChar in readPacket
		 * consumes the event code.
		 */
		int _currentIndex = 0;

		public void advanceToNextToken() {
			_currentIndex++;
		}

		public boolean hasMoreElements() {
			return _currentIndex < breakCount();
		}

		public char getChar() throws BadBreak {
			char result = getChar(_currentIndex);
			advanceToNextToken();
			return result;
		}

		public int getDecimal() throws ParserException {
			int result = getDecimal(_currentIndex);
			advanceToNextToken();
			return result;
		}

		public int getHex() throws ParserException {
			int result = getHex(_currentIndex);
			advanceToNextToken();
			return result;
		}

		public long getLongHex() throws ParserException {
			long result = getLongHex(_currentIndex);
			advanceToNextToken();
			return result;
		}

		public long getLongDecimal() throws ParserException {
			long result = getLongDecimal(_currentIndex);
			advanceToNextToken();
			return result;
		}

		/**
		 * Unlike the other getters, this does not advance, so the same token can be tested again
		 * or read afterwards.
		 */
		public boolean stringEquals(String match) throws ParserException {
			return stringEquals(_currentIndex, match);
		}

		public String getString() throws ParserException {
			String result = getString(_currentIndex);
			advanceToNextToken();
			return result;
		}
	}

	/**
	 * An abstract base class for Transceiver that parses traces in the same format as HPROF dump files
	 * 
	 */
	AbstractHPROFStyleTransceiver(String name, InputStream in) {
		super(name);
		// InputStreamReader without a charset decodes with the platform default charset.
		_in = new BufferedReader(new InputStreamReader(in));
		System.err.println(version());
		// The numeric arguments are passed to JArrayPrimitive unchanged.
		_intArray = new JArrayPrimitive(1);
		_longArray = new JArrayPrimitive(2);
		_floatArray = new JArrayPrimitive(3);
		_doubleArray = new JArrayPrimitive(4);
		_booleanArray = new JArrayPrimitive(5);
		_byteArray = new JArrayPrimitive(6);
		_charArray = new JArrayPrimitive(7);
		_shortArray = new JArrayPrimitive(8);
		_unknownArray = new JArrayPrimitive(10);
	}

	int numGenerations() {
		return _numGenerations;
	}

	/**
	 * Order matters. Queued references are resolved while the id maps still exist, then
	 * fudgeCollections runs, then the maps and array classes are nulled. Any find, peek or parse
	 * call after this throws NullPointerException. With a single generation, temporal ranking is
	 * switched off in LeakrootMetric.
	 */
	void cleanupAfterLoadCompletion() {
		processForwardRefs();
		_refsToRemember = null;
		fudgeCollections();
		_intArray = null;
		_longArray = null;
		_floatArray = null;
		_doubleArray = null;
		_booleanArray = null;
		_byteArray = null;
		_charArray = null;
		_shortArray = null;
		_unknownArray = null;

		_objects = null;
		_classes = null;
		_arrayclasses = null;
		_threads = null;
		_cached = null;
		_in = null;
		if (numGenerations() == 1) {
			LeakrootMetric.setIgnoreTemporal(true);
		}
	}

	/**
	 * An object gets a NewObjectEvent for its own generation if any of these holds: it was not
	 * seen in the latest generation, it is a class object, it is a JDK root, or it has referands.
	 * Seen, non-class, non-root objects with zero referands are instead garbage-collected at the
	 * current time in a second pass, after the enumeration of JObject.all() has finished.
	 */
	void fudgeCollections() {
		HashSet deferred = new HashSet();
		NewObjectEvent newEvent = new NewObjectEvent();
		for (Enumeration objects = JObject.all(); objects.hasMoreElements();) {
			JObject object = (JObject) objects.nextElement();
			if ((!object.isSeenInMostRecentGeneration() || object.isClassObject()) || object.isJDKRoot()
					|| (object.numReferands() != 0)) {
				newEvent.deliver(object.generation(), object, (JClass) object.instanceOf());
				continue;
			} else {
				deferred.add(object);
			}
		}
		for (Iterator iter = deferred.iterator(); iter.hasNext();) {
			JObject object = (JObject) iter.next();
			object.garbageCollect(getCurrentTime());
		}
	}

	void incrTime() {
		_currentTime++;
	}

	long getCurrentTime() {
		return _currentTime;
	}

	/**
	 * Class and object ids are read as hex and thread ids as decimal, so the token "1a2b" yields
	 * object id 6699. Subclasses can override these to read another format.
	 */
	long parseCID(StatefulParser p) throws Parser.ParserException {
		return p.getLongHex();
	}

	long parseOID(StatefulParser p) throws Parser.ParserException {
		return p.getLongHex();
	}

	long parseTID(StatefulParser p) throws Parser.ParserException {
		return p.getLongDecimal();
	}

	int parseInteger(StatefulParser p) throws Parser.ParserException {
		return p.getDecimal();
	}

	String parseString(StatefulParser p) throws Parser.ParserException {
		return p.getString();
	}

	void addThreadMapping(long id, JThread thread) {
		_threads.put(new MyLong(id), thread);
	}

	JThread findThread(long id) {
		_cachedLong.setValue(id);
		return (JThread) _threads.get(_cachedLong);
	}

	void addArrayClassMapping(long id, JArrayClass clazz) {
		_arrayclasses.put(new MyLong(id), clazz);
	}

	JArrayClass findArrayClass(long id) {
		_cachedLong.setValue(id);
		return (JArrayClass) _arrayclasses.get(_cachedLong);
	}

	/**
	 * Inserting marks the object seen, so a define record counts as presence in the current
	 * generation. Reusing an id replaces the previous mapping.
	 */
	void addObjectMapping(long id, JObject obj) {
		obj.setSeenInMostRecentGeneration();
		_objects.put(new MyLong(id), obj);
	}

	void removeObjectMapping(long id) {
		_cachedLong.setValue(id);
		_objects.remove(_cachedLong);
	}

	/**
	 * Does not touch the seen flag. Reference handling uses it so that merely being pointed to
	 * never marks an object present in this generation.
	 */
	JObject peekObject(long id) {
		_cachedLong.setValue(id);
		return (JObject) _objects.get(_cachedLong);
	}

	/**
	 * Marks the object seen when found. Root records and defines call this, so they count as
	 * presence.
	 */
	JObject findObject(long id) {
		JObject obj = peekObject(id);
		if (obj != null) {
			obj.setSeenInMostRecentGeneration();
		}
		return obj;
	}

	void addClassMapping(long id, JClass clazz) {
		_classes.put(new MyLong(id), clazz);
	}

	JClass findClass(long id) {
		_cachedLong.setValue(id);
		return (JClass) _classes.get(_cachedLong);
	}

	private boolean checkForDuplicateClassID(String name) {
		return false;
	}

	/**
	 * Record tokens are a hex class id and a name. A known id reuses its class: its class object's
	 * refs are cleared for this generation's reference records, and it is counted as found after
	 * the first generation. An unknown id creates a JClass. In later generations this counts a new
	 * class and throws once the configured limit is passed. A NumberFormatException is logged and
	 * the record dropped, while a ParserException propagates.
	 */
	void parseClass(StatefulParser p) throws LeakbotException, Parser.ParserException {
		try {
			long cid = parseCID(p);
			String name = parseString(p);
			JClass c = findClass(cid);
			if (c != null) {
				if (numGenerations() > 0) {
					_numFoundClasses++;
				}
				c.getClassObject().clearRefs();
				c.getClassObject().setSeenInMostRecentGeneration();
			} else {
				if (checkForDuplicateClassID(name)) {
					if (numGenerations() > 0
							&& (++_numDuplicateClassIds > LeakbotConfig.instance().NUM_DUPLICATE_CLASS_ID_THRESHOLD)) {
						throw new LeakbotException("Too many duplicate class ids : " + _numDuplicateClassIds + ", "
								+ "it's likely that heap compaction or garbage collection "
								+ "has occured between the two snapshots or the two snapshots are from "
								+ "two different processes");
					}
				} else if (numGenerations() == 0) {
					_numOrigClasses = _classes.size();
				} else if (numGenerations() > 0
						&& (++_numNewClasses > LeakbotConfig.instance().NUM_NEW_CLASSES_THRESHOLD)) {
					throw new LeakbotException("Too many new classes ids : " + _numNewClasses + ", "
							+ "the heap snapshots may not be for the same application process");
				}
				c = new JClass(name);
				addClassMapping(cid, c);
				makeClassObjectFromClassDefinition(c, cid);
			}
		} catch (NumberFormatException e) {
			System.err.println("Ignoring bogus class define " + e);
		} catch (NoSuchElementException e) {
			// incomplete class records are skipped
		}
	}

	/**
	 * The class object is mapped under the class id in the object map, so reference and root
	 * records that name a class id resolve to it.
	 */
	void makeClassObjectFromClassDefinition(JClass c, long cid) {
		JObject obj = c.getClassObject();
		addObjectMapping(cid, obj);
		obj.creationTime(getCurrentTime());
	}

	int parseInstanceSize(StatefulParser p) throws Parser.ParserException {
		return parseInteger(p);
	}

	int parsePrimitiveArraySize(StatefulParser p) throws Parser.ParserException {
		return parseInteger(p);
	}

	int parseObjectArraySize(StatefulParser p) throws Parser.ParserException {
		return parseInteger(p);
	}

	/**
	 * Token order is object id, instance size, class id, then any annotations.
	 */
	void parseObject(StatefulParser p) throws LeakbotException, Parser.ParserException {
		try {
			long oid = parseOID(p);
			int size = parseInstanceSize(p);
			long cid = parseCID(p);
			JObject obj = parseObject(oid, size, cid);
			if (obj != null) {
				parseObjectAnnotations(p, oid, obj);
			}
		} catch (NumberFormatException e) {
			System.err.println("Ignoring bogus object define " + e);
		}
	}

	/**
	 * If the id is already mapped to the same class, the object is reused and its refs cleared so
	 * this generation's records rebuild them. A different class counts toward the threshold; the
	 * old object is collected at the current time and unmapped before a new one is made. An
	 * unknown class id yields a JClass.unknown instance, and its size is not recorded. When
	 * strings are trimmed, nothing is mapped for the id, so later references to it are queued and
	 * then dropped at generation end.
	 */
	JObject parseObject(long oid, int size, long cid) throws LeakbotException {
		JClass c = findClass(cid);
		JObject object = findObject(oid);
		if (object != null) {
			if (c == object.instanceOf()) {
				object.clearRefs();
				object.setSeenInMostRecentGeneration();
				return object;
			} else {
				if (++_numSameObjIdDiffClass > LeakbotConfig.instance().NUM_SAME_OBJ_ID_DIFF_CLASS_THRESHOLD) {
					throw new LeakbotException("Too many objects with similar obj ids but different class ids");
				}
				object.garbageCollect(getCurrentTime());
				removeObjectMapping(oid);
				// and continue on and create it anew
			}
		}

		// Also reached after an id was unmapped for a class change, so in that case the id ends up
		// with no mapping at all.
		if (_noMoreObjects) {
			return null;
		}

		if (c != null) {
			if (!_trimStrings || !((c == JClass.javaLangString()) || (c == JClass.javaLangStringBuffer()))) {
				// _numObjects gives each created object the next sequential index. The class's
				// instance size is taken from each define in turn, so the last one read wins.
				object = c.createJObject(_numObjects++, null);
				object.setOID(oid);
				c.instanceSize(size);
				object.creationTime(getCurrentTime());
				addObjectMapping(oid, object);
			}
		} else {
			object = JClass.unknown.createJObject(_numObjects++, null);
			object.setOID(oid);
			object.creationTime(getCurrentTime());
			addObjectMapping(oid, object);
		}
		return object;
	}

	void parsePrimitiveArray(StatefulParser p) throws LeakbotException, Parser.ParserException {
		try {
			long oid = parseOID(p);
			int size = parsePrimitiveArraySize(p);
			String type_name = parseString(p);
			JObject obj = parsePrimitiveArray(oid, size, type_name);
			if (obj != null) {
				parseObjectAnnotations(p, oid, obj);
			}
		} catch (NumberFormatException e) {
			System.err.println("Ignoring bogus primitivearray define");
		}
	}

	/**
	 * The class is chosen by the suffix of the type token. For example "[char" and "char" both
	 * select _charArray, and any unmatched name falls to _unknownArray.
	 */
	JObject parsePrimitiveArray(long oid, int size, String type_name) throws LeakbotException, Parser.ParserException {
		JArrayClass c = null;
		if (type_name.endsWith("char")) {
			c = _charArray;
		} else if (type_name.endsWith("int")) {
			c = _intArray;
		} else if (type_name.endsWith("float")) {
			c = _floatArray;
		} else if (type_name.endsWith("double")) {
			c = _doubleArray;
		} else if (type_name.endsWith("short")) {
			c = _shortArray;
		} else if (type_name.endsWith("byte")) {
			c = _byteArray;
		} else if (type_name.endsWith("boolean")) {
			c = _booleanArray;
		} else if (type_name.endsWith("long")) {
			c = _longArray;
		} else {
			c = _unknownArray; // type name not recognised
		}

		if (c != null) {
			JObject object = findObject(oid);
			if (object != null) {
				if (c == object.instanceOf()) {
					object.clearRefs();
					object.setSeenInMostRecentGeneration();
					return object;
				} else {
					if (++_numSameObjIdDiffClass > LeakbotConfig.instance().NUM_SAME_OBJ_ID_DIFF_CLASS_THRESHOLD) {
						throw new LeakbotException("Too many objects with similar obj ids but different class ids");
					}
					object.garbageCollect(getCurrentTime());
					removeObjectMapping(oid);
					// and continue on and create it anew
				}
			}
			// With primitive-array trimming on, no array is created or mapped for this id.
			if (_trimPrimitiveArrays) {

			} else {
				object = c.createJObjectWithSize(_numObjects++, null, size);
				object.setOID(oid);
				object.creationTime(getCurrentTime());
				addObjectMapping(oid, object);
			}
			return object;
		} else {
			return null;
		}

	}

	/**
	 * Array classes live in their own map, keyed by the element class id. A class id can therefore
	 * resolve to both the class and its array class without collision.
	 */
	JArrayClass makeArrayClass(long oid, long cid, JClass bc) {
		JArrayClass c = new JArrayClass(-1, bc);
		addArrayClassMapping(cid, c);
		return c;
	}

	void parseObjectArray(StatefulParser p) throws LeakbotException, Parser.ParserException {
		try {
			long oid = parseOID(p);
			int size = parseObjectArraySize(p);
			long cid = parseCID(p);
			JObject obj = parseObjectArray(oid, size, cid);
			if (obj != null) {
				parseObjectAnnotations(p, oid, obj);
			}
		} catch (NumberFormatException e) {
			System.err.println("Ignoring bogus primitivearray define");
		}
	}

	/**
	 * The array class is looked up by the element class id and made on first use, with
	 * JClass.unknown as the element when that id is not a known class. Reuse, class-change and
	 * creation then follow the same steps as parseObject.
	 */
	JObject parseObjectArray(long oid, int size, long cid) throws LeakbotException, Parser.ParserException {
		JObject object = findObject(oid);
		JArrayClass c = findArrayClass(cid);
		if (c == null) {
			JClass bc = findClass(cid);
			c = makeArrayClass(oid, cid, bc == null ? JClass.unknown : bc);
		}
		if (c != null) {
			if (object != null) {
				if (c == object.instanceOf()) {
					object.clearRefs();
					object.setSeenInMostRecentGeneration();
					return object;
				} else {
					if (++_numSameObjIdDiffClass > LeakbotConfig.instance().NUM_SAME_OBJ_ID_DIFF_CLASS_THRESHOLD) {
						throw new LeakbotException("Too many objects with similar obj ids but different class ids");
					}
					object.garbageCollect(getCurrentTime());
					removeObjectMapping(oid);
					// and continue on and create it anew
				}
			}
			object = c.createJObjectWithSize(_numObjects++, null, size);
			object.setOID(oid);
			object.creationTime(getCurrentTime());
			addObjectMapping(oid, object);
		}
		return object;
	}

	/**
	 * Root records only deliver an event when the object is already mapped. findObject also marks
	 * it seen. Native-stack and JNI-local roots are dropped when the thread id is unknown.
	 */
	void parseNativeStackRoot(StatefulParser p) throws Parser.ParserException {
		long oid = parseOID(p);
		long tid = parseTID(p);
		JObject obj = findObject(oid);
		if (obj != null) {
			JThread thread = findThread(tid);
			if (thread != null) {
				new NativeStackRootEvent(obj, thread).deliver();
			}
		}
	}

	void parseJNILocalRoot(StatefulParser p) throws Parser.ParserException {
		long oid = parseOID(p);
		long tid = parseTID(p);
		JObject obj = findObject(oid);
		if (obj != null) {
			JThread thread = findThread(tid);
			if (thread != null) {
				new JNILocalRootEvent(obj, thread).deliver();
			}
		}
	}

	void parseHeldByMonitorRoot(StatefulParser p) throws Parser.ParserException {
		long oid = parseOID(p);
		JObject obj = findObject(oid);
		if (obj != null) {
			new MonitorRootEvent(obj).deliver();
		}
	}

	void parseJNIGlobalRoot(StatefulParser p) throws Parser.ParserException {
		long oid = parseOID(p);
		JObject obj = findObject(oid);
		if (obj != null) {
			new JNIGlobalRootEvent(obj).deliver();
		}
	}

	void parseStaticRoot(StatefulParser p) throws Parser.ParserException {
		long cid = parseCID(p);
		JClass c = findClass(cid);
		if (c != null) {
		}
	}

	/**
	 * Unlike native-stack roots, thread and Java-stack roots create and map a placeholder thread
	 * on first sight. Thread id 7 becomes a JThread named "thread 7".
	 */
	void parseThreadRoot(StatefulParser p) throws Parser.ParserException {
		long oid = parseOID(p);
		long tid = parseTID(p);
		JThread thread = findThread(tid);
		if (thread == null) {
			thread = new JThread("thread " + tid, null);
			addThreadMapping(tid, thread);
		}
		JObject obj = findObject(oid);
		if (obj != null && thread != null) {
			new ThreadRootEvent(obj, thread).deliver();
		}
	}

	void parseUnknownRoot(StatefulParser p) throws Parser.ParserException {
		long oid = parseOID(p);
		JObject obj = findObject(oid);
		if (obj != null) {
			new UnknownRootEvent(obj).deliver();
		}
	}

	void parseJavaStackRoot(StatefulParser p) throws Parser.ParserException {
		long oid = parseOID(p);
		long tid = parseTID(p);
		JThread thread = findThread(tid);
		if (thread == null) {
			thread = new JThread("thread " + tid, null);
			addThreadMapping(tid, thread);
		}
		JObject obj = findObject(oid);
		if (obj != null && thread != null) {
			new JavaStackRootEvent(obj, thread).deliver();
		}
	}

	// In the HPROF grammar, sometimes objects X are pointed to that are
	// allocated only later in the file.
	// Such references are remembered by OID and resolved once the generation
	// has been read completely.

	void processForwardRefs() {
		// A destination is linked only if it is mapped and seen in the current generation; any
		// other queued id is skipped without trace. The source's own seen flag is not rechecked
		// here.
		for (Iterator objIter = _refsToRemember.keySet().iterator(); objIter.hasNext();) {
			JObject source = (JObject) objIter.next();
			for (Iterator idIter = ((ArrayList) _refsToRemember.get(source)).iterator(); idIter.hasNext();) {
				MyLong tmpid = (MyLong) idIter.next();
				JObject destination = peekObject(tmpid.longValue());
				if (destination != null && destination.isSeenInMostRecentGeneration()) {
					addRef(source, destination);
				}
			}
		}
	}

	/**
	 * Duplicate destination ids are kept, so the same pair can be linked more than once when
	 * resolved.
	 */
	void forwardRef(JObject source, long destinationId) {
		ArrayList refs = (ArrayList) _refsToRemember.get(source);
		if (refs == null) {
			refs = new ArrayList();
			_refsToRemember.put(source, refs);
		}
		refs.add(new MyLong(destinationId));
	}

	void parseArrayReference(StatefulParser p) throws Parser.ParserException {
		parseObjectReference(p);
	}

	void parseClassReference(StatefulParser p) throws Parser.ParserException {
		parseObjectReference(p);
	}

	/**
	 * Tokens are a source id followed by any number of destination ids. The whole record is
	 * ignored unless the source is mapped and seen this generation. For "R 10 20 30", where 20 is
	 * seen and 30 is not yet defined, 10→20 is linked now and 30 is queued.
	 */
	void parseObjectReference(StatefulParser p) throws Parser.ParserException {
		long source_id = parseOID(p);
		JObject source = peekObject(source_id);
		if ((source == null) || !source.isSeenInMostRecentGeneration()) {
			return;
		}
		while (p.hasMoreElements()) {
			long destination_id = parseOID(p);
			JObject destination = peekObject(destination_id);
			if (destination != null && destination.isSeenInMostRecentGeneration()) {
				addRef(source, destination);
			} else {
				// forward reference
				forwardRef(source, destination_id);
			}
		}
	}

	/**
	 * When a String refers to an array object, that array is re-typed as a char array before the
	 * reference is stored.
	 */
	void addRef(JObject source, JObject destination) {
		if (true) {
			if (destination.isArrayObject() && source.instanceOf() == JClass.javaLangString()) {
				destination.evolveClass(_charArray);
			}
			source.addRef(destination);
		}
	}

	/**
	 * Runs on 'h', 'i' or 'j'. Defines and roots that follow set the flag again, so objects absent
	 * from this snapshot stay unseen until doEndGeneration.
	 */
	void doBeginGeneration() {
		for (Enumeration objects = JObject.all(); objects.hasMoreElements();) {
			((JObject) objects.nextElement()).clearSeenInMostRecentGeneration();
		}
	}

	/**
	 * Clearing the flag lets readPacket recheck the object bound for the next generation.
	 */
	void parseEndGeneration(StatefulParser p) {
		_noMoreObjects = false;
		doEndGeneration();
	}

	void doEndGeneration() {
		// The generation counter rises before any stamping, so validate and the class counters see
		// the completed generation.
		_numGenerations++;
		incrTime();
		// MUST handle forward references.
		for (Enumeration objects = JObject.all(); objects.hasMoreElements();) {
			JObject obj = (JObject) objects.nextElement();
			if (!obj.isSeenInMostRecentGeneration()) {
				// Objects not seen since the last begin record are stamped as collected at the
				// first of the two time steps.
				obj.collectionTime(getCurrentTime());
			}
		}
		// Runs after the collection stamps, while this generation's ids are still mapped.
		// Only destinations seen in this generation are linked. References whose target never
		// appeared are dropped here, because the map is replaced next.
		processForwardRefs();
		// A fresh map per generation stops queued ids from one snapshot resolving against objects
		// of the next.
		_refsToRemember = new HashMap();
		new GenerationEvent(getCurrentTime()).deliver();
		incrTime();
	}

	/**
	 * The first line read is taken as the header, and this implementation ignores its content.
	 */
	void readHeader(String header) throws LeakbotException {
		_isHeaderRead = true;
	}

	boolean isHeaderRead() {
		return _isHeaderRead;
	}

	/**
	 * An IOException is logged and returned as null, which readPacket treats as end of input.
	 */
	String fetchLine() {
		try {
			return _in.readLine();
		} catch (IOException e) {
			System.err.println("IO Error: " + e);
			return null;
		}
	}

	/**
	 * When the packet bound cuts a generation short, it is closed so the partial snapshot still
	 * counts as a generation.
	 */
	void issueGenerationAfterBogusEnd() {
		doEndGeneration(); // start clean
	}

	/**
	 * Returns false at end of input or on the first empty line, which ends reading even if more
	 * lines follow. The bound check happens before the packet count is incremented.
	 */
	protected boolean readPacket() throws LeakbotException, Parser.ParserException {
		String line = fetchLine();
		if (line == null) {
			return false;
		}
		if (!isHeaderRead()) {
			readHeader(line);
			line = fetchLine();
		}
		if (line == null || line.length() == 0) {
			return false;
		}
		// Progress and status events and a memory check fire whenever the packet count is a
		// multiple of 1,000,000.
		if (_nrpackets % 1000000 == 0) {
			new TraceProgressEvent(TraceProgressEvent.CURRENT, _nrpackets).deliver();
			new GenericLeakbotStatusEvent("Number of lines read: " + _nrpackets).deliver();
			Torrerio.checkMemory();
		}
		if (_boundPackets && (_nrpackets > _boundPacketsThreshold)) {
			issueGenerationAfterBogusEnd();
			return false;
		}
		if (!_noMoreObjects && _boundObjects && (JObject.totalNumberOfObjects() > _boundObjectsThreshold)) {
			System.err.println("Reached object limit");
			_noMoreObjects = true;
		}
		_nrpackets++;

		// Each line gets a fresh parser, so token positions never carry over between records.
		StatefulParser p = new StatefulParser();
		p.parse(line);
		char eventcode = p.getChar();

		return dispatchEvent(eventcode, p);
	}

	/**
	 * Every event code returns true, unknown ones included, so only readPacket decides when
	 * reading stops. Runtime errors are logged with the packet count and rethrown. A
	 * ParserException is logged and rethrown as a RuntimeException carrying only its text.
	 */
	boolean dispatchEvent(char eventcode, StatefulParser p) throws LeakbotException {
		try {
			switch (eventcode) {
			case 'G':
				parseEndGeneration(p);
				return true;
			case 'C':
				parseClass(p);
				return true;
			case 'O':
				if (_trim && _nrpackets <= _trimBottom) {
					return true;
				}
				parseObject(p);
				return true;
			case 'P':
				if (_trim && _nrpackets <= _trimBottom) {
					return true;
				}
				parsePrimitiveArray(p);
				return true;
			case 'A':
				if (_trim && _nrpackets <= _trimBottom) {
					return true;
				}
				parseObjectArray(p);
				return true;
			case 'N':
				parseNativeStackRoot(p);
				return true;
			case 'X':
				parseJNILocalRoot(p);
				return true;
			case 'J':
				parseJavaStackRoot(p);
				return true;
			case 'M':
				parseHeldByMonitorRoot(p);
				return true;
			case 'Y':
				parseJNIGlobalRoot(p);
				return true;
			case 'Z':
				parseStaticRoot(p);
				return true;
			case 'T':
				parseThreadRoot(p);
				return true;
			case 'U':
				parseUnknownRoot(p);
				return true;
			case 'R':
				parseObjectReference(p);
				return true;
			case 'Q':
				parseClassReference(p);
				return true;
			case 'S':
				parseArrayReference(p);
				return true;
			case 'h':
			case 'i':
			case 'j':
				doBeginGeneration();
				return true;
			default:
				System.err.println("Garbage event: " + eventcode);
				return true;
			}
		} catch (RuntimeException e) {
			System.err.println("Error at event " + _nrpackets);
			throw e;
		} catch (Parser.ParserException e) {
			System.err.println("Error at event " + _nrpackets);
			throw new RuntimeException(e.toString()); // shouldn't happen
		}
	}

	@Override
	public boolean printControlStream(String clstr) {
		return true;
	}

	@Override
	public boolean printLog(String clstr) {
		return true;
	}

	@Override
	public boolean traceVersionSupportsBurstChaining() {
		return false;
	}

	/**
	 * This format carries no real timestamps, so times pass through conversion unchanged.
	 */
	@Override
	public boolean traceVersionSupportsRealTimestamps() {
		return false;
	}

	@Override
	public long traceVersionConvertToNanoseconds(long input) {
		return input;
	}

	@Override
	public boolean is_JVMPI_trace() {
		return true;
	}

	/**
	 * With 120 classes recorded in the first generation and 115 seen again later, this returns 5.
	 */
	int numNotFoundClasses() {
		return _numOrigClasses - _numFoundClasses;
	}

	/**
	 * Fails unless at least two generations were read, and when too many first-generation classes
	 * never reappeared, which suggests snapshots from different processes.
	 */
	public void validate() throws LeakbotException {
		super.validate();
		if (numGenerations() < 2) {
			throw new LeakbotException("Need to have at least 2 generations in for analysis");
		} else if (numNotFoundClasses() > LeakbotConfig.instance().NUM_NEW_CLASSES_THRESHOLD) {
			throw new LeakbotException("Number of classes not found in the later heapdumps is significantly high: "
					+ numNotFoundClasses() + ", the heap dumps may not be from the same process");
		}
	}
}
