package torrerio.trace;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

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
import torrerio.event.StickyClassRootEvent;
import torrerio.event.ThreadRootEvent;
import torrerio.event.UnknownRootEvent;
import torrerio.util.MyLong;

/*
 * Loads a binary stream of JVMPI heap snapshots. Each snapshot begins
 * with a BeginGeneration event that carries the pointer size and the
 * number of bytes of JVMPI heap dump records that follow; the records
 * are dispatched by tag to the handlers in JVMPISnapshotHandlerRegistry.
 * EndGeneration, ClassInfo, ObjectMove, ObjectFree and class unload
 * events may appear between snapshots.
 */
public abstract class OutOfProcessBinaryLoader extends BufferTransceiver
{
    /* Event IDs handled by dispatchEvent(). */

    protected static final int BeginGeneration = 80;
    protected static final int ClassInfo = 81;
    protected static final int ObjectMove = 82;
    protected static final int ObjectFree = 101;
    protected static final int EndGeneration = 77;

    final static int JVMPI_CLASS = 2;

    /* Primitive types. */
    final static int JVMPI_BOOLEAN = 4;
    final static int JVMPI_CHAR = 5;
    final static int JVMPI_FLOAT = 6;
	final static int JVMPI_DOUBLE = 7;
	final static int JVMPI_BYTE = 8;
	final static int JVMPI_SHORT = 9;
	final static int JVMPI_INT = 10;
	final static int JVMPI_LONG = 11;

    // Registry for JVMPISnapshotHandlers keyed by JVM event id.
    final JVMPISnapshotHandlerRegistry _handlers;

    /**
     * A mapping from class ID's to ClassInfo objects,
     * used when parsing JVMPI snapshots.
     */
    final HashMap _classInfos;

    /**
     * A mapping from thread ID's to the JThreads made for them.
     */
    final HashMap _threads = new HashMap();

    /**
     * The number of bytes in a pointer. This can vary from mostly 32-bit
     * platforms to mostly 64-bit platforms.
     */
    int _pointerNumBytes;

    /**
     * A cached MyLong to use as a lookup key in the ID mappings.
     */
    MyLong _cachedLong;

    /**
     * The logical timestamp of this loader. Unlike
     * the lexical timestamp, this value cannot be interpreted as a time
     * system clock reading.
     */
    long _currentTime;

    // when set, no new instances are created
    boolean _noMoreObjects = false;

    // number of unique objects created
    int _numObjects = 0;

    HashMap _arrayClasses = new HashMap();

    public OutOfProcessBinaryLoader(EventSource source,
                        boolean verbose,
                        String fromFileName,
                        Reader reader,
                        int pointerNumBytes)
	    throws java.lang.Exception
    {
	super(source,
	      verbose,
	      fromFileName,
	      reader,
	      pointerNumBytes);

	_handlers = new JVMPISnapshotHandlerRegistry();
	_classInfos = new HashMap();
	_cachedLong = new MyLong(0L);
	resetCurrentTime();
    }

    abstract void handleForwardRef(JObject newRef, long id);

    /**
     * Subclasses can override this to turn off the reference-linking pass.
     */
    boolean getProcessRefs() {
	return true;
    }

    /**
     * Subclasses can override this to turn off object and class bookkeeping.
     */
    boolean getProcessNonRefs() {
	return true;
    }

    /**
     * Subclasses can override this to stop loading at generation boundaries.
     */
    boolean stopLoadingOnGeneration()
    {
        return false;
    }

    JArrayClass fetchArrayClass(JClass clazz) {
	return (JArrayClass) _arrayClasses.get(clazz);
    }

    void addArrayClassMapping(JClass clazz, JArrayClass array) {
	_arrayClasses.put(clazz, array);
    }

    void cleanupAfterLoadCompletion() {
	// The array class cache is only needed while loading, so it is dropped once loading completes.
	_arrayClasses = null;
	super.cleanupAfterLoadCompletion();
    }

    void addRef(JObject newRef, long id, JObject referer)
    {
	// A null referer means the target ID has not been seen yet, so the reference is recorded as a
	// forward reference by ID.
	if (referer == null) {
	    handleForwardRef(newRef, id);
	} else {
	    addRef(newRef, referer);
	}
    }

    void addRef(JObject newRef, JObject referer) {
	boolean addIt = true;

	// references from arrays to class objects are not recorded
	if (referer.isClassObject() && (newRef.isArrayObject())) {
	    addIt = false;
	}

	if (addIt) {
	    newRef.addRef(referer);
	}
    }

    void incrTime() {
        _currentTime++;
    }

    void resetCurrentTime() {
        // Logical time starts at 1 and advances once per generation.
        _currentTime = 1;
    }

    long getCurrentTime() {
        return _currentTime;
    }

    /**
     * Returns the number of bytes in a pointer for the JVM
     * that generated this JVMPI snapshot.
     */
    int pointerNumBytes() {
	return _pointerNumBytes;
    }

    /**
     * Returns the number of bytes in an object ID for the JVM
     * that generated this JVMPI snapshot.
     */
    int oidNumBytes() {
	return pointerNumBytes();
    }

    long parsePointer() {
        return _buffer.readPointer();
    }

    long parseOID() {
	return parsePointer();
    }

    long parseTID() {
	return parsePointer();
    }

    long parseU8() {
	return _buffer.readLong();
    }

    int parseU4() {
	return _buffer.readInt();
    }

    int parseU2() {
	return _buffer.readShort();
    }

    int parseU1() {
	return _buffer.readByte();
    }

    String parseString() {
	return _buffer.readString();
    }

    /**
     * Try to find a thread with the given thread ID; if none
     * exists, create one.
     */
    JThread findOrCreateThread(long jniThreadID) {
	// The cached key avoids allocating a key for each lookup. It must never be kept as a map key.
	_cachedLong.setValue(jniThreadID);
	JThread result = (JThread) _threads.get(_cachedLong);

	// create the thread
	if (result == null) {
	    // The new thread is added to _threads, so later lookups of this ID return the same
	    // JThread.
	    result = new JThread("unknown thread name", null);
	    _threads.put(new MyLong(jniThreadID), result);
	}

	return result;
    }

    /**
     * Remove an object from the allJObjects mapping (given
     * the old (fetch) OID).
     *
     */
    void freeObject(long oid) {
	// Freeing an ID that is not mapped does nothing. Only the mapping is removed; the object
	// itself is left as it is.
	if (findObject(oid) != null) {
	    removeObjectMapping(oid);
	}
    }

    void moveObject(long oldOID, long newOID) {
	JObject o = findObject(oldOID);

	if (o == null) {
	    return;
	}

	// The old mapping is removed before the new one is added, so the object stays mapped when the
	// old and new IDs are equal.
	removeObjectMapping(oldOID);
	addObjectMapping(newOID, o);

	if (o.isClassObject()) {
	    // The class info is looked up under the old ID before it is moved to the new ID.
	    ClassInfo classInfo = fetchClassInfoNoException(oldOID);
	    if (classInfo != null) {
		removeClassMapping(oldOID);
		addClassMapping(newOID, classInfo);
	    }
	}
    }

    JObject findObject(long jrawID) {
	_cachedLong.setValue(jrawID);
	return (JObject) _allJObjects.get(_cachedLong);
    }

    void addObjectMapping(long jrawID, JObject jobj) {
	// A new key is stored because _cachedLong is changed by every lookup. Storing the cached key
	// would let later lookups alter keys already in the map.
	_allJObjects.put(new MyLong(jrawID), jobj);
    }

    /**
     * Remove the mapping from the given ID to some object. NOTE:
     * DOES NOT remove the object that the ID maps to.
     */
    void removeObjectMapping(long jrawID) {
	_cachedLong.setValue(jrawID);
	_allJObjects.remove(_cachedLong);
    }

    void removeClassMapping(long jrawID) {
    	_cachedLong.setValue(jrawID);
	_classInfos.remove(_cachedLong);
    }

    void addClassMapping(long jrawID, ClassInfo ci) {
	_classInfos.put(new MyLong(jrawID), ci);
    }

    void parseClassInfo() {
	long crawCID = parseOID();
	String className = parseString();
	int numRefs = parseU4();
	int numInterfaces = parseU4();

	// The first ClassInfo for an ID is kept. A later one with a different interface count is
	// reported but does not replace it.
	if (getProcessNonRefs()) {
            ClassInfo ci = fetchClassInfoNoException(crawCID);
            if (ci == null) {
                // we don't have an entry for this class yet
                ClassInfo newClass = new ClassInfo(className, numRefs, numInterfaces);
                // The class object is built from the name at this point, so later dumps of this ID
                // reuse the same JClass.
                addClassMapping(crawCID, newClass);
            } else {
		if (ci.numInterfaces() != numInterfaces) {
		    System.err.println("CLASS INFO BUG: cid=" + crawCID +
				       " [previous: " + ci.className() + " " + ci.numInterfaces() + "]" +
				       " [new: " + className + " " + numInterfaces + "]");
		}
            }
        }
    }

    // thrown when a snapshot record cannot be interpreted
    class CorruptSnapshotException extends Exception {
	CorruptSnapshotException(String error) {
	    super(error);
	}
    }

    class ClassInfo {
	final JClass _clazz;

	final int _numRefs;
	final int _numInterfaces;

	ClassInfo (String className, int numRefs, int numInterfaces) {
	    // A name starting with '[' is an array class descriptor. An empty name makes a plain
	    // JClass.
	    if ((className.length() > 0) &&
		(className.charAt(0) == '[')) {
		_clazz = new JArrayClass(className);
	    } else {
		_clazz = new JClass(className);
	    }

	    _numRefs = numRefs;
	    _numInterfaces = numInterfaces;
	}

	JClass clazz() {
	    return _clazz;
	}

	String className() {
            return _clazz.name();
        }

        int numRefs() {
            return _numRefs;
        }

	int numInterfaces() {
	    return _numInterfaces;
	}
    };

    /**
     * Fetch classinfo for the given class ID, but don't
     * throw an exception if none is found.
     */
    ClassInfo fetchClassInfoNoException(long cid) {
	_cachedLong.setValue(cid);
	return (ClassInfo) _classInfos.get(_cachedLong);
    }

    /**
     * Fetch classinfo for the given class ID, and
     * throw an exception if none is found. This method is
     * used by the instance table dumping logic to determine
     * object types.
     */
    ClassInfo fetchClassInfo(long cid) throws CorruptSnapshotException {
	ClassInfo ci = fetchClassInfoNoException(cid);

	if (ci == null) {
	    throw new CorruptSnapshotException("Couldn't find ClassInfo for " + cid);
	} else {
	    return ci;
	}
    }

    /**
     * Parse a JVMPI snapshot.
     */
    void parseSnapshot() throws CorruptSnapshotException {
	convertTime(readTimestamp(), -1);

	int numPointerBytes = parseU4();
	int numBytes = parseU4();

        // the snapshot header carries the size of pointers
	_pointerNumBytes = numPointerBytes;

	doBeginGeneration();
	if (getNoProcess() || !(getProcessRefs() || getProcessNonRefs())) {
	    // we don't care about the event, skip over the bytes
	    _buffer.skipBytes(numBytes);
	} else {
	    doBeginGeneration();

	    // else we must process
	    // set byte order to network order
	    _buffer.setNetworkByteOrder();

	    // Each handler must return exactly the number of bytes it read after the one-byte tag. Any
	    // miscount shifts every later record in the snapshot, and the loop ends once the count
	    // reaches zero or below.
	    try {
	    while (numBytes > 0) {
		int eventID = _buffer.readByte();
		int numEventBytes = _handlers.handle(eventID);
		numBytes -= 1 + numEventBytes;
	    }
	    } finally {
	    // A record that could not be read leaves the count above zero: the rest of the snapshot
	    // after its tag is skipped, so the next event is read from where it starts.
	    if (numBytes > 0) _buffer.skipBytes(numBytes - 1);

	    // done processing, reset byte order to host order
	    _buffer.setHostByteOrder();
	    }
        }

	doEndGeneration();
    }


    void parseGeneration() {
       readTimestamp();
       doEndGeneration();
    }

    void doBeginGeneration() {
	Enumeration objs = JObject.all();

	while (objs.hasMoreElements()) {
	    JObject o = (JObject) objs.nextElement();
	    o.clearSeenInMostRecentGeneration();
	}
    }

    void doEndGeneration() {
	// The generation event carries the current time, and the time then advances. Objects created
	// in the next snapshot therefore get a later time.
	_numGenerations++;

	new GenerationEvent(getCurrentTime()).deliver();
        incrTime();
    }

    /**
     * Parse a set of object moves: a U4 number of moves, followed
     * by that many pairs of old and new object IDs.
     */
    void parseObjectMove() {
	int numObjectMoves = parseU4();

	for (int i=0; i < numObjectMoves; i++) {
	    long oldFetchID = parseOID();
	    long newFetchID = parseOID();

	    if ((!getNoProcess()) && getProcessNonRefs()) {
		moveObject(oldFetchID, newFetchID);
	    }
	}
    }

    void parseObjectFree() {
	int numObjectFrees = parseU4();

	for (int i=0; i < numObjectFrees; i++) {
	    long fetchID = parseOID();

	    if ((!getNoProcess()) && getProcessNonRefs()) {
		freeObject(fetchID);
	    }
	}
    }

    void parseClassUnload() {
	long oid = parseOID();

	if ((!getNoProcess()) && getProcessNonRefs()) {
	    removeClassMapping(oid);
	}

	System.err.println("CLASS UNLOAD");
    }

    boolean dispatchEvent(int eventID) throws Exception {
        switch (eventID) {
	case JVMPI_CLASS      : parseClassUnload();  break;

	case EndGeneration    :
            parseGeneration();
            // When MAX_GENERATION is set, loading stops after that many generations. A non-numeric
            // value makes Integer.parseInt throw out of dispatchEvent.
            if (System.getProperty("MAX_GENERATION") != null) {
		int max_generation = Integer.parseInt(System.getProperty("MAX_GENERATION"));
		if (_numGenerations == max_generation) {
		    return false;
		}
            }
	    break;

	case BeginGeneration: {
		try {
		    // A corrupt snapshot is logged and loading goes on with the next event.
		    parseSnapshot();
		} catch (CorruptSnapshotException e) {
		    System.err.println("DOH! " + e);
		    e.printStackTrace();
		}
	    }
	    break;

	case ClassInfo:        parseClassInfo();  break;
	case ObjectMove:       parseObjectMove();  break;
	case ObjectFree:       parseObjectFree();  break;

	// Tag 255 at this level ends the stream. It is separate from the 255 heap-dump tag inside a
	// snapshot.
	case EndOfFile :
	    // stop processing further events
	    return false;
	default:
            break;
        }
        return true;
    }


    /**
     * Base wrapper class that dispatches JVMPI heap dump records
     * according to tag.
     */
    class JVMPISnapshotHandlerRegistry {
	// Collection of handlers indexed by event id.
        final JVMPISnapshotHandler[] _handlers;

        JVMPISnapshotHandlerRegistry() {
	    // There is one slot for each possible tag byte value.
	    _handlers = new JVMPISnapshotHandler[256];

	    final ArrayList handlers = new ArrayList();
	    handlers.add(new UnknownRootHandler());
	    handlers.add(new JNIGlobalRootHandler());
            handlers.add(new JNILocalRootHandler());
            handlers.add(new JavaFrameRootHandler());
            handlers.add(new NativeStackRootHandler());
            handlers.add(new StickyClassRootHandler());
            handlers.add(new ThreadBlockRootHandler());
            handlers.add(new MonitorUsedRootHandler());
            handlers.add(new ClassHandler());
            handlers.add(new InstanceHandler());
            handlers.add(new ArrayOfObjectsHandler());
            handlers.add(new ArrayOfPrimitivesHandler());
	    final Iterator iterator = handlers.iterator();
	    while (iterator.hasNext()) {
		final JVMPISnapshotHandler handler =
		    (JVMPISnapshotHandler) iterator.next();
		// A later handler with the same event ID replaces an earlier one.
		_handlers[handler.eventId()] = handler;
	    }
	}

	/**
	 * Dispatch to handler indexed by <i>eventId</i>.
	 */
	int handle(final int eventId) throws CorruptSnapshotException {
	    // Tags with no registered handler throw, which abandons the rest of the snapshot.
	    if (eventId > _handlers.length || _handlers[eventId] == null) {
		throw new CorruptSnapshotException("Unexpected event type: " + eventId);
	    }

	    return _handlers[eventId].handle();
	}

/* **************************************************************

   Handlers for the eight (8) different root types

   ************************************************************** */

	class UnknownRootHandler
            implements JVMPISnapshotHandler {

            public int eventId() {
                // This is a tag inside a snapshot body and does not clash with the 255 stream
                // event.
                return 255;
            }

            public int handle()
                throws CorruptSnapshotException {

                final long id = parseOID();  // jobject ID

                if (!getNoProcess() && getProcessRefs()) {
                    final JObject target = findObject(id);

                    if (target != null) {
                        new UnknownRootEvent(target).deliver();
                    }
                }
		return oidNumBytes();
            }
        }

	class JNIGlobalRootHandler
	    implements JVMPISnapshotHandler {

	    public int eventId() {
		return 1;
	    }

	    public int handle()
		throws CorruptSnapshotException {

		final long objID = parseOID();
		parsePointer();  // ref ID

		if (!getNoProcess() && getProcessRefs()) {
		    final JObject obj = findObject(objID);

		    if (obj != null) {
			new JNIGlobalRootEvent(obj).deliver();
		    }
		}
		// One OID plus the JNI reference pointer.
		return oidNumBytes() + pointerNumBytes();
	    }
	}

	class JNILocalRootHandler
	    implements JVMPISnapshotHandler {

	    public int eventId() {
		return 2;
	    }

	    public int handle()
		throws CorruptSnapshotException {

		final long id = parseOID();
		final long tid = parseTID();
		parseU4();  // frame number

		if (!getNoProcess() && getProcessRefs()) {
		    final JObject target = findObject(id);

		    if (target != null) {
			final JThread thread = findOrCreateThread(tid);
			new JNILocalRootEvent(target, thread).deliver();
		    }
		}
		// Two OIDs plus the U4 frame number; with 4-byte pointers this is 12.
		return (oidNumBytes() * 2) + 4;
	    }
	}

	class JavaFrameRootHandler
	    implements JVMPISnapshotHandler {

	    public int eventId() {
		return 3;
	    }

	    public int handle()
		throws CorruptSnapshotException {

		final long objID = parseOID();
		final long threadID = parseTID();
		parseU4();  // frame depth

		if (!getNoProcess() && getProcessRefs()) {

		    final JObject thisObject = findObject(objID);

		    if (thisObject != null) {
			// process creates the given thread if necessary
			final JThread thread = findOrCreateThread(threadID);
			new JavaStackRootEvent(thisObject, thread).deliver();
		    }
		}
		// Two OIDs plus the U4 frame depth.
		return (oidNumBytes() * 2) + 4;
	    }
	}

	class NativeStackRootHandler
	    implements JVMPISnapshotHandler {

	    public int eventId() {
		return 4;
	    }

	    public int handle()
		throws CorruptSnapshotException {

		final long id = parseOID();
		final long threadID = parseTID();

		if (!getNoProcess() && getProcessRefs()) {

		    final JObject target = findObject(id);

		    if (target != null) {
			// process creates the given thread if necessary
			final JThread thread = findOrCreateThread(threadID);

			new NativeStackRootEvent(target, thread).deliver();
		    }
		}
		// The object OID and the thread ID.
		return oidNumBytes() * 2;
	    }
	}

	class StickyClassRootHandler
	    implements JVMPISnapshotHandler {

	    public int eventId() {
		return 5;
	    }

	    public int handle()
		throws CorruptSnapshotException {

		final long id = parseOID();

		if (!getNoProcess() && getProcessRefs()) {

		    final JObject target = findObject(id);

		    if (target != null) {
			new StickyClassRootEvent(target).deliver();
		    }
		}
		return oidNumBytes();
	    }
	}

	class ThreadBlockRootHandler
	    implements JVMPISnapshotHandler {

	    public int eventId() {
		return 6;
	    }

	    public int handle()
		throws CorruptSnapshotException {

		final long objID = parseOID();
		final long threadID = parseTID();

		if (!getNoProcess() && getProcessRefs()) {

		    final JObject thisObject = findObject(objID);

		    if (thisObject != null) {
			// process creates the given thread if necessary
			final JThread thread = findOrCreateThread(threadID);
			new ThreadRootEvent(thisObject, thread).deliver();
		    }
		}
		// The object OID and the thread ID.
		return oidNumBytes() * 2;
	    }
	}

	class MonitorUsedRootHandler
	    implements JVMPISnapshotHandler {

	    public int eventId() {
		return 7;
	    }

	    public int handle()
		throws CorruptSnapshotException {

		final long id = parseOID();

		if (!getNoProcess() && getProcessRefs()) {

		    final JObject target = findObject(id);

		    if (target != null) {
			new MonitorRootEvent(target).deliver();
		    }
		}
		return oidNumBytes();
	    }
	}

    /* **************************************************************
       ClassHandler handles the <JVMPI_GC_CLASS_DUMP> tag
       ************************************************************** */

        class ClassHandler
            implements JVMPISnapshotHandler {

            public int eventId() {
                return 32;  // JVMPI_GC_CLASS_DUMP
            }

            public int handle()
		throws CorruptSnapshotException {

		final long cid = parseOID();
		parseOID();   // super-class ID

		parseOID();   // class-loader ID
		parseOID();   // signers ID
		parseOID();   // protection domain ID

		parseOID();   // reserved

		parsePointer();  // reserved

		final int instanceSize = parseU4();

		// look up the class fetchID using the class ID
		final ClassInfo theClass = fetchClassInfo(cid);

		final JClass referredClass = theClass.clazz();

		if (getProcessNonRefs()) {
		    referredClass.instanceSize(instanceSize);

		    // Mapping the class ID to its class object lets references to the class resolve to
		    // that object.
		    addObjectMapping(cid, referredClass.getClassObject());
		}

		// skip the interface IDs
		for (int i= 0; i < theClass.numInterfaces(); i++) {
		    parseOID();
		}

		int constantPoolSize = parseU2();
		// This starts with 2 for the U2 entry count, plus 3 per entry for its U2 index and U1
		// type. Each entry's value bytes are added below. For example, one INT and one CLASS entry
		// with 8-byte pointers gives 2 + 6 + 4 + 8 = 20.
		int constantPoolBytes = 2 + (3 * constantPoolSize);

		// the constant pool values are skipped, but the
		// entry types are checked
		for (int i = 0; i < constantPoolSize; i++) {
		    parseU2();  // constant pool index
		    final int pool = parseU1();
		    switch (pool) {
		    case JVMPI_BOOLEAN:
		    case JVMPI_BYTE:
                        parseU1();
		        constantPoolBytes += 1;
			break;

		    case JVMPI_CHAR:
		    case JVMPI_SHORT:
                        parseU2();  // two bytes of data
		        constantPoolBytes += 2;
			break;

		    case JVMPI_FLOAT:
		    case JVMPI_INT:
                        parseU4();
		        constantPoolBytes += 4;
			break;

		    case JVMPI_DOUBLE:
		    case JVMPI_LONG:
                        parseU8();
		        constantPoolBytes += 8;
			break;
		    case JVMPI_CLASS:
			parseOID();
			constantPoolBytes += pointerNumBytes();
			break;

		    default:
			throw new CorruptSnapshotException("BOGUS_CONSTANT_POOL " + pool + " at entry " + i);
		    }
		}

		final JObject classObject = referredClass.getClassObject();

		// now, spin through the static fields and add references
		// to the fields of this class object

		for (int i=0; i < theClass.numRefs(); i++) {
		    long fetchID = parseOID();

		    if (!(getNoProcess()) && getProcessRefs()) {
			// An ID of 0 is a null reference and is skipped.
			if (fetchID != 0) {
			    final JObject referer = findObject(fetchID);

			    // If the target ID is not mapped yet, addRef hands the ID to handleForwardRef
			    // instead of linking.
			    addRef(classObject, fetchID, referer);
			}
		    }
		}

		// The fixed part is six OIDs (class, super-class, loader, signers, protection domain,
		// reserved), one pointer, and the U4 instance size. With 8-byte pointers, 1 interface, an
		// empty constant pool and 3 static refs, that is 48 + 8 + 4 + 8 + 2 + 24 = 94.
		return oidNumBytes() * 6 +
		    pointerNumBytes() +
		    4 +
		oidNumBytes() * theClass.numInterfaces() +
		constantPoolBytes +
		oidNumBytes() * theClass.numRefs();
	    }
	}

/* **************************************************************
   InstanceHandler handles the <JVMPI_GC_INSTANCE_DUMP> tag
   ************************************************************** */


	class InstanceHandler
	    implements JVMPISnapshotHandler {

	    public int eventId() {
		return 33;  // JVMPI_GC_INSTANCE_DUMP
	    }

	    public int handle()
		throws CorruptSnapshotException {

		final long objectID = parseOID();
		final long classID = parseOID();
		final int numObjectBytes = parseU4();

		JObject jobj = null;

		if (!(getNoProcess()) && getProcessNonRefs()) {
		    // get the JClass referred to by the given cid

		    final JClass referredClass =
			fetchClassInfo(classID).clazz();

		    // find the JObject that is associated with this fetchID
		    // and update seenInMostRecentGeneration
		    jobj = findObject(objectID);

		    if (jobj != null) {
			// the ID may now belong to an object of another class
			if (referredClass == jobj.instanceOf()) {
			    jobj.clearRefs();
			    jobj.setSeenInMostRecentGeneration();
			} else {
			    jobj.garbageCollect(getCurrentTime());

                            removeObjectMapping(objectID);  // remove from fetchids

                            // don't link this object into the new graph; build a new one
                            jobj = null;
                        }
                    }

		    if (jobj == null && referredClass != null) {
			// No object is created when creation has been stopped, or for String and StringBuffer
			// instances when strings are trimmed. jobj then stays null and the references read
			// below are dropped.
			if (!_noMoreObjects && (!_trimStrings ||
						(referredClass != JClass.javaLangString() &&
						 referredClass != JClass.javaLangStringBuffer()))) {
                            // create a new object
                            final JObject newObject =
				referredClass.createJObject(_numObjects++, null);
			    // we now assume responsibility for remembering the
			    // OID, it is not part of the default constructor
                            newObject.setOID(objectID);
			    newObject.creationTime(getCurrentTime());

                            addObjectMapping(objectID, newObject);
                            jobj = newObject;
                        }
                    }
                }

		// The object is looked up again by ID, so the reference pass also links objects that were
		// mapped earlier, even when non-reference processing is turned off.
		if (getProcessRefs()) {
		    jobj = findObject(objectID);
		}

		final JObject referer = jobj;
		// The instance data is read as a run of OIDs. For example, 24 bytes with 8-byte OIDs gives
		// 3 references.
		final int numRefs = numObjectBytes / oidNumBytes();

		for (int i=0; i < numRefs; i++) {
		    long fetchID = parseOID();

                    if (!(getNoProcess()) && getProcessRefs()) {
			if (referer != null && fetchID != 0) {
			    final JObject referredObject = findObject(fetchID);

			    addRef(referer, fetchID, referredObject);
			}
		    }
		}
		// The declared data length is counted in full, however many OIDs were read from it.
		return (oidNumBytes() + // object ID
			oidNumBytes() + // class ID
			4 + // num object bytes
			numObjectBytes); // x bytes
	    }
	}

	/* **************************************************************
	   ArrayOfObjectsHandler handles the <JVMPI_GC_OBJ_ARRAY_DUMP> tag
	   ************************************************************** */

        class ArrayOfObjectsHandler
            implements JVMPISnapshotHandler {

            public int eventId() {
                return 34;  // JVMPI_GC_OBJ_ARRAY_DUMP
            }

            public int handle()
		throws CorruptSnapshotException {

		final long objID = parseOID();
		final int elementCount = parseU4();
		final long arrayClassID = parseOID();

		JObject jobj = null;

		if (!getNoProcess() && getProcessNonRefs()) {
		    final ClassInfo ci =
			fetchClassInfoNoException(arrayClassID);
		    JArrayClass jArrayClass;

		    // If the class is unknown or is not an array class,
		    // an "array of" class is made up for it.
		    if (ci == null) {
			// All arrays whose class is unknown share one cached JArrayClass. Sharing it keeps the
			// instanceOf identity check below true from one snapshot to the next.
			jArrayClass = fetchArrayClass(JClass.unknown);
			if (jArrayClass == null) {
			    jArrayClass = new JArrayClass(-1, JClass.unknown);
			    addArrayClassMapping(JClass.unknown, jArrayClass);
			}
                    } else {
			final JClass refClass = ci.clazz();
			if (refClass instanceof JArrayClass) {
			    jArrayClass = (JArrayClass) ci.clazz();
			} else {
			    // Arrays of a non-array class share one made-up JArrayClass per element class,
			    // cached in _arrayClasses, so that the identity check below holds.
			    final JArrayClass arrayClass = fetchArrayClass(refClass);
			    if (arrayClass == null) {
				// we made up a new class
				final JArrayClass newClass =
				    new JArrayClass(-1, ci.clazz());
				addArrayClassMapping(ci.clazz(), newClass);
				jArrayClass = newClass;
			    } else {
				jArrayClass = arrayClass;
	    		    }
                        }
                    }

		    // find the JObject associated with this fetchID
		    jobj = findObject(objID);
		    if (jobj != null) {
			// Matching the class by identity means a reused ID with the same array class keeps its
			// object and only has its references rebuilt.
			if (jArrayClass == jobj.instanceOf()) {
			    jobj.clearRefs();  // clear the current references
			    jobj.setSeenInMostRecentGeneration();
			} else {
			    jobj.garbageCollect(getCurrentTime());
			    removeObjectMapping(objID);  // remove from fetchids
			    // don't link this object into the new graph; build a new one
			    jobj = null;
                        }
                    }

		    // Unlike instances, arrays are created regardless of _noMoreObjects.
		    if (jobj == null) {
			// create a new object
			final JObject newObject = jArrayClass.createJObject(_numObjects++, null, elementCount);
			// we now assume responsibility for remembering the
			// OID, it is not part of the default constructor
			newObject.setOID(objID);
			newObject.creationTime(getCurrentTime());
			addObjectMapping(objID, newObject);
			jobj = newObject;
		    }
		}

		if (getProcessRefs()) {
		    jobj = findObject(objID);
		    if (jobj == null) {
			System.err.println("FOOBAR: " + objID);
		    }
		}

                final JObject referer = jobj;

                for (int i = 0; i < elementCount; i++) {
                    final long fetchID = parseOID();  // jobject ID
                    if (!(getNoProcess()) && getProcessRefs()) {
                        if (referer != null && fetchID != 0) {
                            final JObject referredObject = findObject(fetchID);
                            addRef(referer, fetchID, referredObject);
                        }
                    }
                }

                // The object ID, the U4 element count and the class ID, followed by one OID per
                // element.
                return oidNumBytes() +          // object ID
                oidNumBytes() +          // class ID
                4 +                         // element count (number of elements)
                oidNumBytes() * elementCount;
            }
        }

	/* **************************************************************
	   ArrayOfPrimitivesHandler handles the <JVMPI_GC_PRIM_ARRAY_DUMP> tag
	   ************************************************************** */

        class ArrayOfPrimitivesHandler
            implements JVMPISnapshotHandler {
            final JArrayClass _intArray;
            final JArrayClass _longArray;
            final JArrayClass _floatArray;
            final JArrayClass _doubleArray;
            final JArrayClass _booleanArray;
            final JArrayClass _byteArray;
            final JArrayClass _charArray;
            final JArrayClass _shortArray;
            final JArrayClass _unknownArray;

            /**
             * One instance per primitive type is made for each registry. This lets the instanceOf
             * identity check in handle() match arrays that are seen again in later snapshots.
             */
            ArrayOfPrimitivesHandler() {
                super();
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

            public int eventId() {
                return 35;  // JVMPI_GC_PRIM_ARRAY_DUMP
            }

            public int handle()
		throws CorruptSnapshotException {

		final long objID = parseOID();
		final int numArrayBytes = parseU4();
		final int dataType = parseU1();

		if (!getNoProcess() && getProcessNonRefs()) {
		    // When primitive arrays are trimmed, no object is created or updated for them.
		    if (!_trimPrimitiveArrays) {
			JObject jobj = null;

			final JArrayClass jArrayClass;

			switch(dataType) {
			case JVMPI_INT:
			    jArrayClass = _intArray;
			    break;

			case JVMPI_LONG:
			    jArrayClass = _longArray;
			    break;

			case JVMPI_FLOAT:
			    jArrayClass = _floatArray;
			    break;

			case JVMPI_DOUBLE:
			    jArrayClass = _doubleArray;
			    break;

			case JVMPI_BOOLEAN:
			    jArrayClass = _booleanArray;
			    break;

			case JVMPI_BYTE:
			    jArrayClass = _byteArray;
			    break;

			case JVMPI_CHAR:
			    jArrayClass = _charArray;
			    break;

			case JVMPI_SHORT:
			    jArrayClass = _shortArray;
			    break;

			// Unrecognised primitive type codes fall back to the unknown array class instead of
			// failing.
			default:
			    jArrayClass = _unknownArray;
			}
			jobj = findObject(objID);

			// find the JObject associated with this fetchID
			if (jobj != null) {
			    if (jArrayClass == jobj.instanceOf()) {
                                jobj.clearRefs();  // clear the current references
                                jobj.setSeenInMostRecentGeneration();
                            } else {
                                jobj.garbageCollect(getCurrentTime());
                                removeObjectMapping(objID);  // remove from fetchids
                                // don't link this object into the new graph; build a new one
                                jobj = null;
                            }
                        }
                        if (jobj == null) {
                            // create a new object
                            final JObject newObject = jArrayClass.createJObject(_numObjects++, null, numArrayBytes);
                            // we now assume responsibility for remembering the
                            // OID, it is not part of the default constructor
                            newObject.setOID(objID);
                            newObject.creationTime(getCurrentTime());
                            addObjectMapping(objID, newObject);
                            jobj = newObject;
                        }
                    }
                }

                return oidNumBytes() +
		    4 + // num elements
		    1; // type
	    }
	}
    } // end of inner class JVMPISnapshotHandlerRegistry.

    // Interface for JVM event handler classes.
    interface JVMPISnapshotHandler {
	/**
	 * @exception CorruptSnapshotException When event is corrupted.
	 */
        public int handle()
	    throws CorruptSnapshotException;

	/**
	 * Value used to dispatch to this JVMPI handler at run-time.
	 */
        public int eventId();
    }
}
