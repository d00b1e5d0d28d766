/*
 * Turns a binary profiling trace, read through a Reader, into an in-memory model of classes,
 * objects, threads and method calls, and delivers a model event for each thing it learns. The
 * first readPacket call reads the header, which gives the version, platform, table limits, clock
 * data and byte order. After that, each call reads one event byte, and dispatchEvent routes it to
 * the parse method for that packet kind. The parse methods share id-keyed tables of objects,
 * classes, array classes and threads, plus a per-thread call depth, per-thread 32-bit clock state
 * and the trace's minimum and maximum times. A class must be defined before its load, instances or
 * method calls are parsed, and a thread must be defined before the events that name it. When
 * loading ends, cleanupAfterLoadCompletion marks objects without referands as collected and drops
 * the tables.
 */
package torrerio.trace;

import com.ibm.leakbot.entities.LeakbotPreferences;
import com.ibm.leakbot.regions.RCDUpdateDetectedEvent0;
import com.ibm.leakbot.regions.TraversalInvalidatedEvent0;

import java.awt.Color;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import torrerio.data.Slice;
import torrerio.entities.Access;
import torrerio.entities.Burst;
import torrerio.entities.InstanceJObject;
import torrerio.entities.JArray;
import torrerio.entities.JArrayClass;
import torrerio.entities.JArrayPrimitive;
import torrerio.entities.JClass;
import torrerio.entities.JMessage;
import torrerio.entities.JObject;
import torrerio.entities.JThread;
import torrerio.event.ArgValueEvent;
import torrerio.event.BOBEvent;
import torrerio.event.EOBEvent;
import torrerio.event.EnterEvent;
import torrerio.event.Event;
import torrerio.event.FieldValueAtEnterEvent;
import torrerio.event.FieldValueAtExitEvent;
import torrerio.event.GarbageCollectableRootEvent;
import torrerio.event.GcEvent;
import torrerio.event.GenerationEvent;
import torrerio.event.JNIGlobalRootEvent;
import torrerio.event.JNILocalRootEvent;
import torrerio.event.JavaStackRootEvent;
import torrerio.event.LeaveEvent;
import torrerio.event.MonitorRootEvent;
import torrerio.event.NativeStackRootEvent;
import torrerio.event.NewObjectEvent;
import torrerio.event.NotTracingMonitorContentionEvent;
import torrerio.event.ObjectCreatedEvent;
import torrerio.event.PropertyValueEvent;
import torrerio.event.ReturnValueEvent;
import torrerio.event.StickyClassRootEvent;
import torrerio.event.ThreadRootEvent;
import torrerio.event.TraceProgressEvent;
import torrerio.event.UnknownRootEvent;
import torrerio.event.UserEvent;
import torrerio.event.WhileTracingMonitorContentionEvent;
import torrerio.main.Torrerio;
import torrerio.models.TreeModel;
import torrerio.tasks.TransformationRegistry;
import torrerio.util.MyInteger;
import torrerio.util.SignatureParser;
import torrerio.values.ArgumentsTupleValue;
import torrerio.values.ArrayTupleValue;
import torrerio.values.BooleanValue;
import torrerio.values.ByteValue;
import torrerio.values.CharacterValue;
import torrerio.values.ColorJObjectValue;
import torrerio.values.DefaultJObjectValue;
import torrerio.values.DoubleValue;
import torrerio.values.FieldsTupleValue;
import torrerio.values.FinalValue;
import torrerio.values.FloatValue;
import torrerio.values.IntegerValue;
import torrerio.values.JObjectValue;
import torrerio.values.LongValue;
import torrerio.values.NullValue;
import torrerio.values.ShortValue;
import torrerio.values.StringValue;
import torrerio.values.UnknownValue;
import torrerio.values.Value;

/**
 * Fields and constants used here without a declaration are inherited, among them _nrpackets,
 * _maxTime, _minTime, _previousMaxTime, _platformType, the version constants and the event type
 * constants.
 */
public class BufferTransceiver extends Transceiver {
    /**
     * _prevTimeLow holds, per thread id, the last raw 32-bit timestamp seen, and _prevTimeHigh
     * counts how often that thread's clock has wrapped. Both are static, so every instance shares
     * them. readHeader sizes them to _maxThreads.
     */
    private static long[] _prevTimeLow;
    private static int[] _prevTimeHigh;
    /**
     * With a margin of zero, any timestamp lower than its thread's previous raw value counts as a
     * wrap of the 32-bit clock.
     */
    private static final int WRAPAROUND_MARGIN = 0;

    /**
     * Looks up an object by id through the reused _cacheInt key, so no key is allocated per
     * lookup. After the call, _cacheInt still holds oid, and parseObjectReclaimed relies on that
     * to remove the entry. Returns null for an id that was never defined, was trimmed or was
     * already reclaimed.
     */
    JObject findObject(int oid) {
        _cacheInt.setValue(oid);
        return ((JObject) (_allJObjects.get(_cacheInt)));
    }
    
    // collects every object that is left without referands at the end of the load
    void fudgeCollections() {
        // Objects with no referands that are neither class objects nor JDK roots become
        // candidates. Every other object is announced again through a NewObjectEvent.
        HashSet fudgeCandidates = new HashSet();
        Iterator iterator = _allJObjects.values().iterator();     // get all JObjects
        NewObjectEvent newObjectEvent0 = new NewObjectEvent();    // create a new object so not to spoil the current one
        while (iterator.hasNext()) {                              // look throught the JObjects that have no referands
            JObject jo = ((JObject) iterator.next());
            if (jo.isClassObject() || jo.isJDKRoot() || (jo.numReferands() != 0)) {    // send notification to any view that might rely on NewObjectEvent
                // One NewObjectEvent instance is reused for every delivery and filled each time
                // with the object's generation and class.
                newObjectEvent0.deliver(jo.generation(), jo, (JClass)jo.instanceOf());
            } else {
                fudgeCandidates.add(jo);
            }
        }
        // The second pass stamps each candidate with _maxTime, which cleanupAfterLoadCompletion
        // leaves in place. The artificial collection time is therefore the latest timestamp read
        // from the trace.
        iterator = fudgeCandidates.iterator();
        while (iterator.hasNext()) {            // collect the candidates
            JObject jo = (JObject) iterator.next();
            jo.collectionTime(_maxTime);        // artificially collect jo at current time
            (new GarbageCollectableRootEvent(jo)).deliver();
        }        
    }
    
    /**
     * Setting the BOUND property makes readPacket stop once more than that many packets have been
     * counted. The value must parse as a long, or Long.parseLong throws while the instance is
     * being built. When BOUND is unset, the threshold is -1 and _boundPackets is false, so the
     * limit never applies.
     */
    boolean _boundPackets  = System.getProperty("BOUND") != null;
    long    _boundPacketsThreshold = (System.getProperty("BOUND") == null) ? -1 : Long.parseLong(System.getProperty("BOUND"));
    
    /**
     * Stores a fresh MyInteger key. The shared lookup keys change on every later lookup, so
     * storing one of them would corrupt the map.
     */
    void addObjectMapping(int oid, JObject jo) {
        _allJObjects.put(new MyInteger(oid), jo);
    }

    /**
     * Releases the lookup tables once loading is over; after this call the parse methods can no
     * longer be used. fudgeCollections must run before _allJObjects is cleared because it walks
     * that map. _maxTime is kept because it supplies the collection time. The two time arrays are
     * static, so clearing them affects every instance.
     */
    void cleanupAfterLoadCompletion() {
        _allJThreads = null;
        _allJThreadDepths = null;
        _cachedThreadKey = null;
        _cachedClassKey = null; 
        _cacheInt = null;
        _allJClasses = null;
        _allJArrayClasses = null;
        _prevTimeLow = null;
        _prevTimeHigh = null;
        _connectionStartTime = null;
        _vmStartTime = null;
        fudgeCollections();
        _allJObjects = null;
    }

    // all objects on all heaps, indexed through MyInteger keys
    HashMap _allJObjects = new HashMap();
    // all classes, indexed through MyInteger keys
    HashMap _allJClasses = new HashMap();
    // all array classes, indexed through MyInteger keys
    HashMap _allJArrayClasses = new HashMap();
    /**
     * Threads by id. Thread exit removes an entry, so a later thread with the same id starts with
     * a fresh entry and a fresh depth.
     */
    Hashtable _allJThreads = new Hashtable();
    // thread depth
    Hashtable _allJThreadDepths = new Hashtable();
    /**
     * Reusable lookup keys: each accessor sets the value and then queries. These keys are only
     * used for get and remove and are never stored in a map.
     */
    MyInteger _cachedThreadKey = new MyInteger(0);
    MyInteger _cachedClassKey  = new MyInteger(0);
    MyInteger _cacheInt  = new MyInteger();
    // verbosity flags, set through system properties
    final boolean echo;
    final boolean echo_refs;
    final boolean echo_gen;
    final boolean echo_values;
    final boolean echo_version;
    /**
     * Set by readPacket after the first successful readHeader, so the header is read only once per
     * reader.
     */
    boolean _headerRead = false;
    /**
     * True for header versions 5 to 10, where each timestamp is a 64-bit tick count. Older
     * versions use 32-bit timestamps, which convertTime widens per thread.
     */
    boolean _sixtyFourBitTimestamps = false;
    /**
     * Clock rate read from the header of versions 6 to 10. It is the divisor when ticks are turned
     * into nanoseconds, so it stays unset for older versions, which never divide by it.
     */
    int _ticksPerMicrosecond;
    /**
     * _startTicks is the trace's start tick count. When that value is negative as a signed long,
     * readHeader moves it, shifted by 2^63, into _slopTicks and sets _startTicks to zero.
     * fixupTimestamp64 then picks its arithmetic by whether _slopTicks is zero.
     */
    long    _startTicks;
    long    _slopTicks;
    Date _vmStartTime;
    Date _connectionStartTime;
    int _version;
    /**
     * Limits from the header. _maxThreads is capped at 256 and sizes the per-thread time arrays,
     * so a thread id used with 32-bit timestamps must be below it.
     */
    int _maxClasses;
    // options to trim certain types of arrays
    boolean _trimStrings = System.getProperty("TRIMSTRINGS") != null || (System.getProperty("KEEP_STRINGS") == null && LeakbotPreferences.inLeakbotMode());
    /**
     * Primitive arrays are dropped the same way: by TRIMPRIMS, or by default in that mode unless
     * KEEP_PRIMS is set. Dropped objects never get a table entry.
     */
    boolean _trimPrimitiveArrays = System.getProperty("TRIMPRIMS") != null || (System.getProperty("KEEP_PRIMS") == null && LeakbotPreferences.inLeakbotMode());
    /**
     * Counts Generation packets. dispatchEvent compares this count with MAX_GENERATION to end
     * reading early.
     */
    int _numGenerations = 0;
    int _maxThreads;

    // the last event type read, reported when the trace turns out to be broken
    int _lastevent = 0;

    // the trace being read
    Reader _buffer;

    /*
     * The control stream, opened on demand
     */
    Writer _output;
    /**
     * Opened by printLog on first use and kept open afterwards.
     */
    PrintStream _logStream = null;

    // latest time of a method leave, used to close a burst
    long _latestLeaveTime = 0L;

    /**
     * Passed as the origin of the region-size and traversal events that this reader delivers.
     */
    final EventSource _source;
    
    // prints meta information about the trace
    final boolean _verboseMetaInfo;

    /**
     * Meta messages go to standard error only when the verbose flag was passed to the constructor.
     */
    void printMetaMessage(String msg) {
        if (_verboseMetaInfo == true) {
            System.err.println(msg);
        }
    }


    /**
     * Reserved object ids in value packets. parseOid maps NULL_TAG to the shared NullValue and
     * UNKNOWN_OID_TAG to the shared UnknownValue. parse_array_value_VERSION_3 also treats an array
     * size equal to NULL_TAG as a null array.
     */
    static final int NULL_TAG        =  -9;   // OID of NULL object
    static final int UNKNOWN_OID_TAG =  -8;   // OID of unknown object

    /**
     * Only stores the reader and flags; nothing is read until the first readPacket. A null Reader
     * is refused with an Exception. The echo flags are fixed here from system properties, so
     * changing those properties later has no effect on this instance, and VERBOSE_LOAD also turns
     * on the version echo.
     */
    public BufferTransceiver(EventSource source, boolean verbose, String tag, Reader buffer, int nullReference) throws Exception {
        super(tag);
        _source = source;
        _buffer = buffer;
        _output = null;
        _verboseMetaInfo = verbose;

        if (_buffer == null) throw new Exception("Must provide a valid Reader.");

        echo = System.getProperty("VERBOSE_LOAD") != null;
        echo_refs = System.getProperty("VERBOSE_REFS") != null;
        echo_gen = System.getProperty("VERBOSE_GEN") != null;
        echo_values = System.getProperty("VERBOSE_VALUES") != null;
        echo_version = echo || System.getProperty("VERBOSE_VERSION") != null;
    }

    /**
     * Returns a thread's current call depth. The thread must have been registered by
     * allJThreads_set and not yet reset.
     */
    int allJThreadDepths_get(int tid) {
        _cachedThreadKey.setValue(tid);
        return(((MyInteger)_allJThreadDepths.get(_cachedThreadKey)).getValue());
    }


    /**
     * Post-increment used on method enter. With a stored depth of 2, it returns 2 and leaves 3, so
     * the entered frame is reported at the depth it had before the call.
     */
    int allJThreadDepths_postIncr(int tid) {
        _cachedThreadKey.setValue(tid);
        MyInteger tmp = ((MyInteger)_allJThreadDepths.get(_cachedThreadKey));
        int tmps = tmp.getValue();
        tmp.incr(1);
        return(tmps);
    }

    /**
     * Pre-decrement used on method leave. With a stored depth of 3, it leaves and returns 2, the
     * value the matching enter reported, so the enter and leave of one frame carry the same depth.
     */
    int allJThreadDepths_preDecr(int tid) {
        _cachedThreadKey.setValue(tid);
        MyInteger tmp = ((MyInteger)_allJThreadDepths.get(_cachedThreadKey));
        tmp.incr(-1);
        return(tmp.getValue());
    }

    /**
     * Returns null for a thread id that is unknown or has already exited.
     */
    JThread allJThreads_get(int tid) {
        _cachedThreadKey.setValue(tid);
        return (JThread)_allJThreads.get(_cachedThreadKey);
    }

    /**
     * Drops both the thread and its depth, so a later ThreadDefine can define the id again.
     */
    void allJThreads_reset(int tid) {
        _cachedThreadKey.setValue(tid);
        _allJThreads.remove(_cachedThreadKey);
        _allJThreadDepths.remove(_cachedThreadKey);
    }

    /**
     * One fresh key is shared by both tables, and every new thread starts at depth zero.
     */
    void allJThreads_set(int tid, JThread jt) {
        MyInteger mini = new MyInteger(tid);
        _allJThreads.put(mini, jt);
        _allJThreadDepths.put(mini, new MyInteger(0));
    }

    void allJClasses_remove(int k) {
        _cachedClassKey.setValue(k);
        _allJClasses.remove(_cachedClassKey);
    }

    /**
     * Returns null when the class id has not been defined or was unloaded by parseClassUnload.
     */
    JClass allJClasses_get(int k) {
        _cachedClassKey.setValue(k);
        return (JClass)_allJClasses.get(_cachedClassKey);
    }

    void allJClasses_set(int k, JClass v) {
        _allJClasses.put(new MyInteger(k), v);
    }

    void allJArrayClasses_remove(int k) {
        _cachedClassKey.setValue(k);
        _allJArrayClasses.remove(_cachedClassKey);
    }

    /**
     * Array classes are keyed by the element class id read in parseArrayClassDefined, not by any
     * array id.
     */
    JArrayClass allJArrayClasses_get(int k) {
        _cachedClassKey.setValue(k);
        return (JArrayClass)_allJArrayClasses.get(_cachedClassKey);
    }

    void allJArrayClasses_set(int k, JArrayClass v) {
        _allJArrayClasses.put(new MyInteger(k), v);
    }

    /**
     * Unlike the Java assert statement, this check runs regardless of JVM flags. It stops parsing
     * with a RuntimeException that names the method and the condition text.
     */
    void myassert(boolean condition, String methodName, String conditionText) {
        if (condition == true) {
            return;
        } else {
            throw new RuntimeException("Assertion failure in method: " + methodName + " with this condition: " + conditionText);
        }
    }

    /**
     * Restores the bound moved by the last widening in convertTime. Only one step is kept, and
     * dispatchEvent calls this for an unknown event type before reading stops.
     */
    void backOutStateChanges() {
        _maxTime = _previousMaxTime;
        _minTime = _previousMinTime;
    }

    /**
     * Versions 4 and 6 to 10 count as this trace family; version 5 and versions below 4 do not.
     * The answer also decides how array objects are built, how strings are read and whether the
     * trace can be big-endian.
     */
    public boolean is_JVMPI_trace() {
        return (_version==VERSION_4 ||
                _version==VERSION_6 ||
                _version==VERSION_7 ||
                _version==VERSION_8 ||
                _version==VERSION_9 ||
                _version==VERSION_10);
    }

    /**
     * For versions 6 to 10, ticks become nanoseconds as 1000 * ticks / _ticksPerMicrosecond,
     * computed in double and truncated. For example, 3000 ticks at 1500 ticks per microsecond give
     * 2000. Other versions return the value unchanged.
     */
    int convertFromTicksToTime32(int ticks) {
        if (_version == VERSION_6 ||
            _version == VERSION_7 ||
            _version == VERSION_8 ||
            _version == VERSION_9 ||
            _version == VERSION_10)
        {
            return (int)(1000 * ((double)ticks / _ticksPerMicrosecond));
        }
        return ticks;
    }

    /**
     * The same scaling as convertFromTicksToTime32, done in 64 bits. It is used for timestamps and
     * for method overhead.
     */
    long convertFromTicksToTime64(long ticks) {
        if (_version == VERSION_6 ||
            _version == VERSION_7 ||
            _version == VERSION_8 ||
            _version == VERSION_9 ||
            _version == VERSION_10)
        {
            return (long)(1000 * ((double)ticks / _ticksPerMicrosecond));
        }
        return ticks;
    }

    /**
     * Widens a timestamp and tracks the trace's time range. With 64-bit timestamps or tid -1, the
     * value passes through unchanged. Otherwise a drop below the thread's previous raw value
     * counts as a clock wrap. Example: previous low 4294967280, new t 16, high 0; high becomes 1
     * and the result is 4294967296 + 16 = 4294967312. The tid indexes the static arrays directly.
     */
    long convertTime(long t, int tid) {
        long res;
        if ((sixtyFourBitTimestamps())||
            (tid==-1)) {
            res = t;
        } else {
            if (t < _prevTimeLow[tid] - WRAPAROUND_MARGIN) {
                _prevTimeHigh[tid]++;
            }
            _prevTimeLow[tid] = t;

            res = (((long) _prevTimeHigh[tid])<<32) + t;
        }
        // At most one bound moves per call, and its old value is saved so backOutStateChanges can
        // restore it.
        if (res > _maxTime) {
            _previousMaxTime = _maxTime;
            _maxTime = res;
        } else if (res < _minTime) {
            _previousMinTime = _minTime;
            _minTime = res;
        }
        return (res);
    }

    /**
     * Convert a signed int to an unsigned long. For example:
     *
     *    0xFFFFFFFE is converted to 0x00000000FFFFFFFE
     *
     */
    long convertTime_signedToUnsigned(int t) {
        // Adding 2^32 to a negative int gives its unsigned value, so -2 becomes 4294967294.
        // Non-negative values are kept as they are.
        long unsigned_t = (t >= 0) ? t : t + 0x100000000L;
        return unsigned_t;
    }

    /**
     * Returns the time elapsed since the trace start in nanoseconds, treating both t and the start
     * as unsigned 64-bit tick counts. A negative t is shifted up by 2^63 in two steps of 2^62, and
     * each step stays inside the long range. The start is shifted the same way, so the difference
     * equals the unsigned difference. Example: start 100 and t 350 give 250 ticks, which at 500
     * ticks per microsecond become 500 nanoseconds.
     */
    long fixupTimestamp64(long t) {
        long slopTicks = _slopTicks;
        if (t < 0) {
            long slop = ((long)1) << 62;
            t = t + slop;
            t = t + slop;
            // With _slopTicks zero, the start fits in a signed long. Subtracting the start minus
            // 2^63 undoes the shift applied to t.
            if (slopTicks == 0) {
                return(convertFromTicksToTime64(t+(-(_startTicks-slop-slop))));
            }
            // Both t and the start were shifted by 2^63, so their plain difference is the elapsed
            // tick count.
            return(convertFromTicksToTime64(t-slopTicks));
        }
        if (slopTicks == 0) {
            return(convertFromTicksToTime64(t-_startTicks));
        }
        // Here t is non-negative but the start was shifted. Adding back 2^63 restores the unsigned
        // difference, with long arithmetic wrapping as needed.
        long slop = ((long)1) << 62;
        return(convertFromTicksToTime64(t+(-(slopTicks-slop-slop))));
    }

    /**
     * Registers the array class for an element class id and creates the array object unless its id
     * is already known. Versions 9 and 10 send a generation byte, stored minus one (a byte of 3
     * gives generation 2), instead of a timestamp. Other versions read a timestamp, which only
     * widens the time range as tid -1.
     */
    void parseArrayClassDefined() {
        long t = 0;
        byte generation = 0;
        if (_version == VERSION_9 || _version == VERSION_10) {
            generation = (byte) (_buffer.readByte() - 1);
        } else {
            t = readTimestamp();
            t = convertTime(t, -1);
        }
        int oid = _buffer.readOid();
        int cid = _buffer.readCid();
        int size = _buffer.readInt();
        // Every field of the packet has been read by this point, so returning here still leaves
        // the stream at the start of the next packet.
        if (getNoProcess() == true) return;

        JClass elementClass = allJClasses_get(cid);
        // Outside this trace family, the element class must already be defined. Inside it, an
        // unknown element class is allowed, and the array class is built with -1 in its place.
        if (is_JVMPI_trace() == false)
        {
            myassert(elementClass != null, "parseArrayClassDefined", "elementClass!=null, was " + cid);
        }
        // The array class is created once per element class id and reused for later arrays with
        // the same element class.
        JArrayClass clas = allJArrayClasses_get(cid);
        if (clas == null) {
            if (elementClass == null) {
                clas = new JArrayClass(cid, -1);
            } else {
                clas = new JArrayClass(cid, elementClass);
            }

            myassert(clas != null, "parseArrayClassDefined", "clas!=null");
            allJArrayClasses_set(cid, clas);
        }

        // Get the array object, create a new if necessary
        JObject obj = findObject(oid);
        if (echo) System.out.println("ArrayClassDefine: cid=" + cid + " oid=" + oid);

        // An object already known under this id keeps its class and creation data.
        if (obj == null) {
                // For is_JVMPI_trace versions the object is built through createJObjectWithSize.
                // Neither path records a creating thread.
                if (is_JVMPI_trace() == true)
                {
                    obj = clas.createJObjectWithSize(oid, null, size);
                } else {
                    obj = clas.createJObject(oid, null, size);
                }
                addObjectMapping(oid, obj);
                if (_version == VERSION_9 || _version == VERSION_10) {
                    obj.creationTimeByGeneration(generation);
                } else {
                    obj.creationTime(t);
                }
        }

    }

    /**
     * Handles an array allocation seen while the program runs. Versions 7 to 10 only stamp
     * creation time and thread on the object that an earlier define packet registered under oid.
     * Older versions look up the array class from the type tag and create the object when it is
     * new.
     */
    void parseArrayCreated() {
        long rawtime = readTimestamp();
        int tag = _buffer.readByte();
        int oid = _buffer.readOid();
        int size = _buffer.readInt();
        int tid = _buffer.readTid();
        if (echo) System.out.println("ArrayCreated " + tag + " " + oid + " " + size + " " + tid);
        if (getNoProcess() == true) return;

        long time = convertTime(rawtime, tid);

        JThread thread = allJThreads_get(tid);
        myassert(thread != null, "parseArrayCreated", "thread!=null");
        myassert(tid != Transceiver.NULL_TID, "parseArrayCreated", "tid!=NULL_TID");

        // Get the array object, create a new if necessary
        JObject obj = findObject(oid);

        if ((_version == VERSION_7) || (_version==VERSION_8) || (_version==VERSION_9) || (_version==VERSION_10))
        {
            obj.creationTime(time);
            obj.creatingThread(thread);


        } else {
            JArrayClass clazz = JClass.getArrayClass(tag);

            myassert(clazz != null, "parseArrayCreated", "clas!=null");
            if (obj == null) {
                    // The creating thread goes into createJObject only outside this trace family.
                    // Both paths then set creation time and creating thread on the new object
                    // directly.
                    if (is_JVMPI_trace() == true)
                    {
                        obj = clazz.createJObjectWithSize(oid, null, size);
                    } else {
                        obj = clazz.createJObject(oid, thread, size);
                    }
                    obj.creationTime(time);
                    addObjectMapping(oid, obj);
                    obj.creationTime(time);
                    obj.creatingThread(thread);

            }
        }
    }


    /**
     * Defines a non-class array from a type tag. When _trimPrimitiveArrays is on, primitive arrays
     * are dropped before any object exists, so later references to their ids find nothing.
     * parseObjectRefs tolerates such misses while trimming is on.
     */
    void parseArrayDefined() {
        long t = 0;
        byte generation = 0;
        if (_version == VERSION_9 || _version == VERSION_10) {
            generation = (byte) (_buffer.readByte() - 1);
        } else {
            t = readTimestamp();
            t = convertTime(t, -1);
        }
        int tag = _buffer.readByte();
        int oid = _buffer.readOid();
        int size = _buffer.readInt();
        if (getNoProcess() == true) return;

        // JClass.getArrayClass maps the one-byte type tag to a shared array class. An unknown tag
        // fails the assertion.
        JArrayClass clas = JClass.getArrayClass(tag);
        myassert(clas!=null, "parseArrayDefined", "clas!=null "+tag);

        // trim primitive 1D arrays before reading the values
        if ((_trimPrimitiveArrays == true) &&
        (clas != null) &&
        (clas instanceof JArrayPrimitive)) {
            // let's just throw it away and be done with it.
            return;
        }
        // Get the array object, create a new if necessary
        JObject obj = findObject(oid);
        if (echo) System.out.println("ArrayDefine: type=" + tag + " oid=" + oid);

        if (obj == null) {
            if (is_JVMPI_trace() == true)
            {
                obj = clas.createJObjectWithSize(oid, null, size);
            } else {
                obj = clas.createJObject(oid, null, size);
            }
            addObjectMapping(oid, obj);
                if (_version == VERSION_9 || _version == VERSION_10) {
                    obj.creationTimeByGeneration(generation);
                } else {
                    obj.creationTime(t);
                }
        }
    }

    /**
     * Reads a count followed by that many child ids and adds a reference from the array to each
     * known child. The loop always reads every id, so a skipped array still leaves the stream at
     * the next packet. A missing parent or a primitive-array parent causes all children to be
     * ignored. A child id of -1, or one not in the table, is skipped. Unlike parseObjectRefs, this
     * method does not clear the parent's existing references first or trim them afterwards.
     */
    void parseArrayRefs() {
        int numkids;
        JObject parent = null;
        int kidoid;
        boolean ignoreChildren = false;

        int parentoid = _buffer.readOid();
        if ( echo_refs == true ) System.out.println("parent="+parentoid);
        if (getNoProcess() == false) {
            parent = findObject(parentoid);
            if (parent == null) {
                ignoreChildren = true;
            } else if (parent.isPrimitiveArrayObject() == true) {
                // pretend we're ignoring it, so we can parse the trace without allocating primitive arrays
                ignoreChildren = true;
            }
        }

        numkids = _buffer.readInt();
        if ( echo_refs == true ) System.out.println("nb kids = "+numkids);

        // The pre-decrement runs the body exactly numkids times, and a count of zero or less reads
        // nothing.
        while (--numkids >= 0) {
             kidoid = _buffer.readOid();

            if ((ignoreChildren == false) &&
                (kidoid != -1) &&
                (getNoProcess()==false)) {

                JObject kid = findObject(kidoid);

                if (kid != null) {
                    parent.addRef(kid);
                }
            }
        }
    }


    /**
     * Starts a burst. Unless bursts accumulate, the shared TreeModel is reset first, so each burst
     * starts from an empty tree. The burst is recorded with the current packet count and time.
     * Clearing _seenFirstInvocationInBurst makes the next method enter set the burst's start time.
     */
    void parseBOBEvent() {
        if (Torrerio.getLiveConfiguration().getAccumulateBursts() == false) {
            TreeModel tm = (TreeModel) Torrerio.getComponent("torrerio.models.TreeModel");
            tm.reset();
        }
        long t = readTimestamp();        
        t = convertTime(t, -1);
        Burst.startBurst(_nrpackets, t);        
        System.out.println("[Burst " + Burst.numBurstsSoFar() + " begin]");
        if (System.getProperty("TORRERIO_DEBUG") != null) System.out.println("Burst began at time " + t);
        _seenFirstInvocationInBurst = false;
        new BOBEvent(t).deliver();
    }



    /**
     * Defines a class and its class object. A repeated class id only produces a warning: a new
     * JClass is created and replaces the old mapping. ClassDefine2 packets also carry the creating
     * thread id, which is read before the noProcess check so the stream stays aligned; a null
     * thread id leaves the thread null.
     */
    void parseClassDefine(boolean thread_flag) {
        long rawtime =  readTimestamp();
        int cid = _buffer.readCid();
        int oid = _buffer.readOid();

        if (allJClasses_get(cid) != null) {
            System.err.println("Warning: duplicate class define of " + allJClasses_get(cid).name());
        }

        // Find the creating thread
        JThread thread = null;
        if (thread_flag == true) {
            int tid = _buffer.readTid();
            if (tid != Transceiver.NULL_TID) thread = allJThreads_get(tid);        
        }
        if (getNoProcess() == true) return;
        // Class definitions carry no thread clock, so the time is widened as tid -1 and passes
        // through unchanged.
        long time = convertTime(rawtime, -1);
        if (echo) System.out.println("Class Define: cid=" + cid + " oid=" + oid);
        JObject classObj = findObject(oid);
        if (classObj == null) {
            myassert(classObj == null, "parseClassDefine", "classObject==null; " + "cid=" + cid + "; oid=" + oid);
        }

        JClass clas = new JClass(cid);
        classObj = clas.createClassObject();
        classObj.creationTime(time);
        if (thread_flag == true) classObj.creatingThread(thread);
        addObjectMapping(oid, classObj);
        allJClasses_set(cid, clas);
   }

    /**
     * Handles a redefined class. It finds the existing JClass by name, resets it and maps it under
     * the new class id, then reads its methods and fields. The member lists are read even in
     * noProcess mode, which keeps the stream aligned.
     */
    void parseClassEvolved() {
        JClass clas = null;
        long rawtime =  readTimestamp();
        int cid = _buffer.readCid();
        // Get the Message, Field, and superclassIDs
        short classSize = _buffer.readShort();
        String className = _buffer.readString();
        int methods = _buffer.readMid();
        if (getNoProcess() == false) {
            convertTime(rawtime, -1);

            // The loop's update step sets clas back to null after each element that does not
            // match, while break skips that step. So clas ends as the match, or as null when no
            // class has that name.
            for (Enumeration classEnum = JClass.all(); classEnum.hasMoreElements(); clas = null) { 
                clas = (JClass)classEnum.nextElement();
                if (className.equals(clas.name()) == true) break;
            }

            if (clas == null) {
                throw new RuntimeException("Cannot find the Evolved Class " + className);
            } else {
                
                clas.reset();
                clas.instanceSize(classSize);
                // The new class id must not be in use yet.
                myassert(allJClasses_get(cid) == null, "parseClassEvolved", "_allJClasses[cid]==null");
                allJClasses_set(cid, clas);
            }
        }

        // allocate space for incoming messages and fields
        for (int i = 0; i < methods; i++) {
            String methodName = _buffer.readString();
            String methodSignature = _buffer.readString();
            if (getNoProcess() == false) {
                clas.setMessage(i, Access.default_access(), methodName, methodSignature);
            }
        }

        int fields = _buffer.readFid();
        if (getNoProcess() == false) {
            clas.setNumFields(fields);
        }

        for (int i = 0; i < fields; i++) {
            String fieldName = _buffer.readString();
            String fieldSignature = _buffer.readString();
            if (getNoProcess() == false) {
                clas.addField(i, Access.default_access(), fieldName, fieldSignature);
            }
        }

    }

    /**
     * Fills in a class defined earlier by parseClassDefine with its name, instance size, load
     * time, methods and fields. This packet kind sends the method count as one byte, while the
     * wide and extensive loads read it with readMid. Version 3 adds an access short before each
     * member; other versions keep the default access for every member.
     */
    void parseClassLoad() {
        JClass clas = null;
        long rawtime =  readTimestamp();
        int cid = _buffer.readCid();
        // Get the number of methods and fields
        short classSize = _buffer.readShort();
        String className = _buffer.readString();
        int methods = _buffer.readByte();
        if(echo) System.out.println("Class Loaded: " + className + " cid=" + cid + "methods=" + methods);
        if (getNoProcess() == false) {
            long time = convertTime(rawtime, -1);
            clas = allJClasses_get(cid);

            // allJClasses_get must find the class, so a ClassDefine for the same cid has to come
            // before this packet.
            clas.setNbOfMessages(methods);
            clas.name(className);
            clas.instanceSize(classSize);
            clas.setLoadTime(time);
        }
        short access = Access.default_access();
        for (int i=0; i < methods; i++) {
            if (_version==VERSION_3) access = _buffer.readShort();
            String methodName = _buffer.readString();
            String methodSignature = _buffer.readString();
            if (getNoProcess() == false) {
                clas.setMessage(i, access, methodName, methodSignature);
            }
        }

        int fields = _buffer.readFid();
        if (getNoProcess() == false) {
            clas.setNumFields(fields);
        }

        for (int i = 0; i < fields; i++) {
            if (_version==VERSION_3) access = _buffer.readShort();
            String fieldName = _buffer.readString();
            String fieldSignature = _buffer.readString();
            if (getNoProcess() == false) {
                clas.addField(i, access, fieldName, fieldSignature);
            }
        }
        if (getNoProcess() == false) {
            clas.getClassObject();
        }
    }

    /**
     * Unloading stamps the class's unload time, collects its class object at that time, announces
     * this with a GcEvent and frees the class id for reuse.
     */
    void parseClassUnload() {
        long rawtime =  readTimestamp();
        int cid = _buffer.readCid();
                
        if (getNoProcess() == true) return;
        long time = convertTime(rawtime, -1);
        if (echo) System.out.println("Cid=" + cid);

        JClass clas = allJClasses_get(cid);
        myassert(clas != null, "parseClassUnload", "clazz!=null");

        clas.setUnloadTime(time);
        JObject obj = clas.getClassObject();
        clas.objectCollected(obj, time);
        (new GcEvent(time, obj)).deliver();

        allJClasses_remove(cid);
    }


    /**
     * All four fields are read before the pop-lite and noProcess checks, so the stream stays
     * aligned. Contention while tracing is reported at the stored depth minus one, which is the
     * depth the current frame's enter reported. Contention outside tracing carries no depth.
     */
    void parseMonitorContention() {
        boolean whileTrace = (_buffer.readBoolean());
        int oid = (_buffer.readOid());
        int tid = (_buffer.readTid());
        long elapsedTime = (_buffer.readLong());
        if (Torrerio.inPopLiteMode()||getNoProcess()) return;
        JThread thread = allJThreads_get(tid);
        JObject moni = findObject(oid);
        if ((thread == null) || (moni == null)) {
            if ((thread == null) && (moni == null)) {
                System.err.println("Warning: monitor contention event, couldn't find thread and monitor object");
            } else if (moni == null) {
                System.err.println("Warning: monitor contention event, couldn't find  monitor object");
            } else {
                System.err.println("Warning: monitor contention event, couldn't find thread object");
            }
        } else {
            if (whileTrace == true) {
                int depth = allJThreadDepths_get(tid) - 1;
                new WhileTracingMonitorContentionEvent(thread, depth, moni, elapsedTime).deliver();
            } else {
                new NotTracingMonitorContentionEvent(thread, moni, elapsedTime).deliver();
            }
        }
    }


    /**
     * These two region packets deliver their events without a getNoProcess check.
     */
    void parseRegionChangeDetectorSizeUpdate() {
        int newSize = _buffer.readInt();
        int deltaSize = _buffer.readInt();
        if (echo) System.err.println("CSU: " + newSize + " growth of " + deltaSize);
        new RCDUpdateDetectedEvent0(_source, newSize, deltaSize).deliver();
    }

    void parseTraversalInvalidated() {
        int deltaSize = _buffer.readInt();
        if (echo) System.err.println("TRI: " + deltaSize);
        new TraversalInvalidatedEvent0(_source, deltaSize).deliver();        
    }

    // ################################# BOB and EOB Events ###################################


    void parseEOBEvent() {
        long rawtime =  readTimestamp();
        long time = convertTime(rawtime, -1);
        // The burst end is never earlier than the latest method leave. For example, an EOB stamped
        // 900 after a leave at 950 ends the burst at 950.
        time = Math.max(time, _latestLeaveTime);
        Event eobEvent = new EOBEvent(time);
        // The burst is closed before the EOB event goes out. The final progress event then reads
        // the closed burst's event and time durations through Burst.current().
        Burst.endCurrentBurst(_nrpackets, time);
        (new TraceProgressEvent(TraceProgressEvent.CURRENT, _nrpackets)).deliver();
        printMetaMessage("[Burst "+Burst.numBurstsSoFar()+" end]");
        if (System.getProperty("TORRERIO_DEBUG") != null) System.out.println("Burst ended at time " + time);
        eobEvent.deliver();
        (new TraceProgressEvent(TraceProgressEvent.EOB, Burst.current().eventDuration(), Burst.current().timeDuration())).deliver();
    }

    // ####################################### Value Parsers ##############################################

    static String eventTypeToString(byte eventType) {
        // Names a value event type for messages. Any other tag gives a text that contains the raw
        // number.
        switch(eventType) 
        {
        case Transceiver.ArgValueEvent: return "Method Arguments";        
        case Transceiver.FieldValueAtEnterEvent: return "Field Values at Enter";        
        case Transceiver.ReturnValueEvent: return "Method Return Value";        
        case Transceiver.PropertyValueEvent: return "Property Value";        
        case Transceiver.FieldValueAtExitEvent: return "Field Values at Exit";        
        default : return "Unknown event type with this tag: "+eventType;
        }
    }
    
    /**
     * Reads one object id and turns it into a value. The reserved tags give the shared null or
     * unknown values. An array object gets an ArrayTupleValue with no elements, dimension 1 and
     * array id 0, and any other object gets a DefaultJObjectValue. In noProcess mode it returns
     * null after reading the id.
     */
    Value parseOid() {
        int oid = _buffer.readOid();
        if (getNoProcess() == true) return null;

        // Test for special OIDs that represent null and unknown objects
        if (oid == NULL_TAG) {
            return NullValue.sharedInstance();
        }
        if (oid == UNKNOWN_OID_TAG) {
            return UnknownValue.sharedInstance();
        }

        JObject obj = findObject(oid);
        if (obj == null) {
            myassert(obj != null, "parseOid", "object != null for OID " + oid);
        }

        if (obj instanceof JArray) {
            return ArrayTupleValue.create(DefaultJObjectValue.create(obj), new Value[0], (short) 1, 0);
            
        } else {
            return DefaultJObjectValue.create(obj);
        }

    }

    /**
     * Reads one value whose encoding is chosen by a tag. The tag is a Java primitive letter, 'L'
     * for an object id, '9' for a string with its owning object, or '8' for a colour with its
     * owning object. An array tag or any other unknown tag throws.
     */
    Value parse_value(long secondsElapsed, char type) throws IOException {
        Value value;       
        if (echo_values)
        {
            System.err.println("---------- value of type '"+type+"'");
        }
        switch (type) {
        case 'Z':
            value = (BooleanValue.create(_buffer.readBoolean()));
            break;
        case 'B':
            value = (ByteValue.create((byte)_buffer.readByte()));
            break;
        case 'C':
            value = (CharacterValue.create(_buffer.readChar()));
            break;
        case 'S':
            value = (ShortValue.create(_buffer.readShort()));
            break;
        case 'I':
            value = (IntegerValue.create(_buffer.readInt()));
            break;
        case 'J':
            {
            value = (LongValue.create(_buffer.readLong()));
            break;
            }
        case 'F':
            value = (FloatValue.create(_buffer.readFloat()));
            break;
        case 'D':
            value = (DoubleValue.create(_buffer.readDouble()));
            break;
        case 'L':
            value = (parseOid());
            break;
        case '9':
            {
            // The id of the string's owner comes first. Versions 8 to 10 then add an offset and a
            // length.
            JObject jo = findObject(_buffer.readOid());
            int offset = 0;
            int length = 0;            
            if ((_version == VERSION_8) || (_version == VERSION_9) || (_version == VERSION_10)) {
                offset = _buffer.readInt();
                length = _buffer.readInt();                
            }
            String str;
            if (is_JVMPI_trace() == true)
            {            
                str = _buffer.readUTF();
                // check whether it's the text that did not fit in the packet
                if (((_version == VERSION_8) || (_version == VERSION_9) || (_version == VERSION_10)) && (
                    (length != 0) || (offset != str.length())
                    )) { 
                    // if it is, only add the text that fit in this packet at the given offset
                    if ((offset >= 0) && (length >= 0)) {
                        // Keeps at most offset characters starting at index length. For the text
                        // abcdefgh with offset 3 and length 2, this is substring(2, 5), which
                        // gives cde. A negative offset or length keeps the whole text.
                        str = str.substring(length, length+Math.min(str.length()-length, offset));
                    }
                }
            } else {
                str = _buffer.readString();
            }
            value = (StringValue.create(jo, str));
            break;
            }
        case '8':
            {
            // a java/awt/Color, returned as a ColorJObjectValue
            JObject jo = findObject(_buffer.readOid());
            Color color = null;
                // The int is handed to java.awt.Color as packed RGB bits, and the colour is paired
                // with its owning object.
                color = new Color(_buffer.readInt());
            value = (new ColorJObjectValue(jo, color));
            break;
            }
        case '[':
            throw new RuntimeException("I'm not supposed to find an array!");
        default:
            throw new RuntimeException("in parse_value, I don't know that type: " + SignatureParser.toString(type) + " RAW was: '" + type + "'");
        }
        return value;
    }

    /**
     * Reads arraySize values of one element type in a row. Only a flat sequence is read, whatever
     * dimension is passed.
     */
    Value[] parse_array_value(long secondsElapsed, int oid, int arraySize, byte type, short dimension, Value arrayOwner) throws IOException {
        Value[] values = new Value[arraySize];

        for (int i = 0; i < arraySize; i++) {
            values[i] = parse_value(secondsElapsed, (char)type);
        }
        return values;
    }

    /**
     * Reads numValues tagged values. A '[' tag introduces an array: owner id, element type and
     * dimension, then, unless the owner is the null value, the array id, its size and that many
     * elements. A '7' tag is a final value with no payload. Any other tag is a single value. If
     * parsing one fails, the method it belongs to is printed and the failure is rethrown with its
     * 1-based position.
     */
    Value[] parse_values(short numValues, long secondsElapsed, int cid, int oid, int mid, int tid, String tag, byte type) throws IOException {
        Value[] values = new Value[numValues];
        for (short i = 0; i < numValues; i++) {
            Value value;
            char valueTag = (char)_buffer.readByte();
            if (valueTag == '[') {

                Value arrayOwner = parseOid();
                byte agregateType = (byte)_buffer.readByte();
                short dimension = _buffer.readShort();
                if (echo_values) System.out.print("ARRAY: "+arrayOwner+" *** "+SignatureParser.toString((char)agregateType)+" *** "+dimension+" *** ");

                // A null owner carries no id, size or elements, so nothing more is read for it.
                if (arrayOwner == NullValue.sharedInstance()) {
                    value = NullValue.sharedInstance();
                    if (echo_values) System.out.println("value is NULL");
                } else {

                    int arrayOID = _buffer.readInt();
                    int arraySize = _buffer.readInt();
                    if (echo_values) System.out.println(arrayOID+" >>> "+arraySize);
                    value = (ArrayTupleValue.create(arrayOwner,parse_array_value(secondsElapsed, arrayOID, arraySize, agregateType, dimension, arrayOwner), dimension, arrayOID));
                }
            } else if (valueTag == '7') {
                value = FinalValue.sharedInstance();
            } else {
                
                try {
                    value = parse_value(secondsElapsed, valueTag);
                } catch (RuntimeException exc ) {
                    // The diagnostic lookup can fail in its own right, for example on an unknown
                    // class id, so its errors are swallowed and only the original failure is
                    // rethrown.
                    JClass clas  = allJClasses_get(cid);
                    JMessage msg = clas.getMethod(mid);
                    try {
                        System.out.println("VALUE "+SignatureParser.toString(valueTag)+" "+numValues+
                        " from "+clas.name()+"."+msg.name()+" numargs: "+SignatureParser.numArgs(msg.signature()));
                    } catch (Exception e2) {
                    }
                    throw new RuntimeException("On value #"+(i+1)+" got exception. "+exc);

                }
            }
            values[i] = value;
        }
        return values;
    }
    
    /**
     * Parses argument, return, field-at-enter, field-at-exit and property value packets. Property
     * packets carry a name where the others carry a method id. Only argument and field packets
     * carry a value count; return and property packets hold one value. A value that fails to parse
     * discards the whole event with a stack trace rather than stopping the load.
     */
    void parseValueEvent(byte valueAge) throws IOException {
        _numValueEvents++;
        short numValues = 1;
        String v_name="UNKNOWN NAME";
        long rawtime =  readTimestamp();
        int cid      = _buffer.readCid();
        int oid      = _buffer.readOid();
        int tid      = _buffer.readTid();
        int mid      = -1;
        // Time is widened before the pop-lite and noProcess check, so skipped events still extend
        // the time range.
        long time = convertTime(rawtime, tid);
        if (echo_values) System.out.println("VALUE EVENT");
        
        if (valueAge==Transceiver.PropertyValueEvent) {
            v_name = _buffer.readString();
        } else {
            mid = _buffer.readMid();
        }
        if ((valueAge==Transceiver.FieldValueAtEnterEvent) || (valueAge==Transceiver.FieldValueAtExitEvent) || (valueAge==Transceiver.ArgValueEvent)) {
            numValues = _buffer.readShort();
        }              

        Value[]  value;
        
        try {
        value = parse_values(numValues, time, cid, oid, mid, tid, v_name, valueAge);
        } catch (Exception exc) {
            System.err.println("I got an exception trying to parse "+numValues+" values. "+
            "Class object? "+(oid==-1)+". Discarding this "+eventTypeToString(valueAge)+" event. Exception was: "+exc);
            exc.printStackTrace(System.err);
            return;
        }

       // The values were parsed before this check, so the stream has advanced past the event even
       // when it is dropped.
       if (Torrerio.inPopLiteMode()||(getNoProcess())) return;

       JClass jc  = null;
       JObject jo = null;
       JMessage msg = null;
       JThread thread = null;

        // Dig up the event data
        if (tid != -1) {
            thread = allJThreads_get(tid);
        }
        if (cid != -1) {
            jc = allJClasses_get(cid);
        }
        if ((mid != -1) && (jc != null) ) {
            msg = jc.getMethod(mid);
        }

        // An object id of -1 means the value belongs to the class itself, so the class object is
        // used. In that case the class id must resolve.
        if (oid == -1) {
            jo = jc.getClassObject();
        } else if (oid != -1) {
            jo = findObject(oid);
        }

        // Return, argument and field-at-enter values use the stored depth minus one, which is the
        // depth the last enter reported. Field-at-exit and property values use the stored depth
        // unchanged.
        switch (valueAge) {
        case Transceiver.ReturnValueEvent:
            _nr_return_packets++;
            // A return value needs thread, class, method and object all resolved, or loading stops
            // with an exception. An unresolved property value only prints a warning.
            if ((thread != null) && (jc != null) && (msg != null) && (jo != null)) {
                Value v = value[0];
                if (echo_values) System.out.println("RVE with :"+thread+": :"+jc+": :"+msg+": :"+jo+": :"+oid);
                int depth = allJThreadDepths_get(tid) - 1;
                new ReturnValueEvent(time, thread, depth, jo, jc, msg, v).deliver();
            } else {
                throw new RuntimeException("DOH! Return Value Event has "+thread+" "+jc+" "+msg+" "+jo+" "+oid);
            }
            break;
            
        case Transceiver.FieldValueAtEnterEvent:
        case Transceiver.FieldValueAtExitEvent:
            _nr_field_packets++;
            if ((thread != null) && (jc != null) && (msg != null) && (jo != null)) {
                if (echo_values) System.out.println("FVE "+(valueAge==Transceiver.FieldValueAtEnterEvent?"at enter":"at exit")+" with :"+thread+": :"+jc+": :"+msg+": :"+jo+": :"+oid);
                FieldsTupleValue ftv = new FieldsTupleValue(value);
                
                if (valueAge==Transceiver.FieldValueAtEnterEvent) {
                    int depth = allJThreadDepths_get(tid) - 1;
                    new FieldValueAtEnterEvent(time, thread, depth, jo, jc, msg, ftv).deliver();
                } else {
                    int depth = allJThreadDepths_get(tid);
                    new FieldValueAtExitEvent(time, thread, depth, jo, jc, msg, ftv).deliver();
                }
            } else {
                throw new RuntimeException("DOH! Field Value Event has "+thread+" "+jc+" "+msg+" "+jo+" "+oid);
            }
            break;
        
        case Transceiver.ArgValueEvent:
            _nr_arg_packets++;
            if ((thread != null) && (jc != null) && (msg != null) && (jo != null)) {
                if (echo_values) System.out.println("AVE with :"+thread+": :"+jc+": :"+msg+": :"+jo+": :"+oid);
                int depth = allJThreadDepths_get(tid) - 1;
                ArgumentsTupleValue atv = new ArgumentsTupleValue(value);
                new ArgValueEvent(time, thread, depth, jo, jc, msg, atv).deliver();
            } else {
                throw new RuntimeException("DOH! Arg Value Event has "+thread+" "+jc+" "+msg+" "+jo+" "+oid);
            }
            break;
            
        case Transceiver.PropertyValueEvent:
            _nr_property_packets++;
            if ( (thread != null) && (jc != null) && (jo != null) ) {
                for (int i = 0; i < value.length; i++) {
                    Value v =  value[i];
                    int depth = allJThreadDepths_get(tid);
                    new PropertyValueEvent(time, thread, depth, v_name, jo, jc, v).deliver();
                }
            } else {
                System.err.println("DOH! Property Value Event has " + thread + " " + jc + " " + jo);
            }
            break;
            
        default:
            System.err.println("Unknown value tag: " + eventTypeToString(valueAge));
        }
    }


    /**
     * The plain and extended extensive class loads share one parser. The extended form adds an
     * access short after each method and field signature.
     */
    void parseExtensiveClassLoad() {
        parseExtensiveClassLoad(false);
    }

    void parseExtendedExtensiveClassLoad() {
        parseExtensiveClassLoad(true);
    }

    /**
     * Fills in a defined class with its name, size, load time, methods, fields, superclass and
     * interfaces. In pop-lite mode the method details are still read but not stored. A raw
     * timestamp of zero records the load time as -1.
     */
    void parseExtensiveClassLoad(boolean isExtended) {
        long rawtime = 0;
        JClass clas = null;
        
        rawtime = readTimestamp();
        int cid = _buffer.readCid();
        // Get the number of methods and fields
        short classSize = _buffer.readShort();
        String className = _buffer.readString();
        int methods = _buffer.readMid();

        if (getNoProcess() == false) {
            long time = convertTime(rawtime, -1);
            if (echo) System.out.println((isExtended?"EXTENDED ":"")+"ExtensiveClass Loaded: " + className + " cid=" + cid + " at time "+time);

            clas = allJClasses_get(cid);

            // method information is skipped in pop lite mode
            if (!Torrerio.inPopLiteMode()) {
                clas.setNbOfMessages(methods);
            }

            clas.name(className);
            clas.instanceSize(classSize);
            clas.setLoadTime((rawtime==0)?-1:time);
            
        }
        short access = Access.default_access();
        for (int i=0; i < methods; i++) {
            if (_version==VERSION_3) access = _buffer.readShort();
            String methodName = _buffer.readString();
            String methodSignature = _buffer.readString();
            // In the extended form, this access short replaces the default access or the value
            // read for version 3.
            if (isExtended == true) {
                access = _buffer.readShort();
            }
            if (getNoProcess() == false && Torrerio.inPopLiteMode() == false) {
                clas.setMessage(i, access, methodName, methodSignature);
            }
        }

        int fields = _buffer.readFid();

        if (getNoProcess() == false) {
            clas.setNumFields(fields);
        }
        
        // Scratch arrays sized for the case where every field is static, or every field is an
        // instance field.
        short staticAccess[] = new short[fields];
        String staticName[] = new String[fields];
        String staticSignature[] = new String[fields];
        short instanceAccess[] = new short[fields];
        String instanceName[] = new String[fields];
        String instanceSignature[] = new String[fields];         
        int staticFieldIndex =0;
        int instanceFieldIndex = 0;
        
        for (int i = 0; i < fields; i++) {
            if (_version==VERSION_3) access = _buffer.readShort();
            String fieldName = _buffer.readString();
            String fieldSignature = _buffer.readString();
            if (isExtended == true) {
                access = _buffer.readShort();
            }
            if (getNoProcess() == false) {
                
                if ((_version == VERSION_6)||
                    (_version == VERSION_7)||
                    (_version == VERSION_8)||
                    (_version == VERSION_9)||
                    (_version == VERSION_10))
                {
                    // Must send all instance fields first, then all static fields
                    if (Access.isStatic(access))
                    {
                        // Store the static fields and send them later
                        staticAccess[staticFieldIndex] = access;
                        staticName[staticFieldIndex] = fieldName;
                        staticSignature[staticFieldIndex] = fieldSignature;
                        staticFieldIndex++;
                    } else {
                        instanceAccess[instanceFieldIndex] = access;
                        instanceName[instanceFieldIndex] = fieldName;
                        instanceSignature[instanceFieldIndex] = fieldSignature;
                        instanceFieldIndex++;
                    }
                } else {
                    // Older versions add each field in stream order with its stream index.
                    clas.addField(i, access, fieldName, fieldSignature);
                }
            }
        }        

        /*
         * Send all instance fields, then all static fields
         */
        if ((_version == VERSION_6)||
            (_version == VERSION_7)||
            (_version == VERSION_8)||
            (_version == VERSION_9)||
            (_version == VERSION_10))
        {
            if (getNoProcess() == false) {
                
                // Instance fields keep indices 0 to n-1, and static fields follow them. Fields
                // sent as static a, instance b, static c, instance d get the indices b=0, d=1, a=2
                // and c=3.
                for (int i = 0; i < instanceFieldIndex; i++) {
                    clas.addField(i, instanceAccess[i], instanceName[i], instanceSignature[i]);
                }
                for (int i = 0; i < staticFieldIndex; i++) {
                    
                    
                    /*
                     * Renumber the static fields
                     */
                    clas.addField(i + instanceFieldIndex, staticAccess[i], staticName[i], staticSignature[i]);
                }
                
            }
        }

        // A superclass id of 0 means no superclass. An id missing from the table also leaves the
        // superclass null.
        int supercid = _buffer.readCid();

        JClass superclass = null;
        if (getNoProcess() == false) {
            if (supercid != 0) superclass = allJClasses_get(supercid);
            clas.superclass(superclass);
        }
        // The interface count is read with readCid, followed by one class id per interface. Ids
        // not in the table are skipped.
        int nbif = _buffer.readCid();
        int ifcid = -1;        
        for (int i = 0; i < nbif; i++) {
            ifcid = _buffer.readCid();
            if (getNoProcess() == false) {
                JClass _interface = allJClasses_get(ifcid);
                if (_interface != null) clas.addInterface(_interface);
            }
        }

        if (getNoProcess() == false) {
            clas.getClassObject();
        }


    }

    //============ Heap Parsers ===========================================

    void parseGC_UnknownRoot() {
        if (echo_refs) System.out.println("UNKNOWNROOT");
        // Root packets announce a root only for an object already in the table. Unknown ids are
        // read and ignored.
        int oid = _buffer.readOid();
        if (getNoProcess() == false) {
            JObject jo = findObject(oid);
            if (jo != null)(new UnknownRootEvent(jo)).deliver();
        }
    }

    void parseGC_MonitorRoot() {
        if (echo_refs) System.out.println("MONITORROOT");
        int oid = _buffer.readOid();
        if (getNoProcess() == false) {
            JObject jo = findObject(oid);
            if (jo != null)(new MonitorRootEvent(jo)).deliver();
        }
    }

    void parseGC_StickyClassRoot() {
        if (echo_refs) System.out.println("STICKYCLASSROOT");
        int oid = _buffer.readOid();
        if (getNoProcess() == false) {
            JObject jo = findObject(oid);
            if (jo != null) (new StickyClassRootEvent(jo)).deliver();
        }
    }

    void parseGC_ThreadRoot() {
        if (echo_refs) System.out.println("THREADROOT");
        int tid = _buffer.readTid();
        int oid = _buffer.readOid();
        if (getNoProcess() == false) {
            JObject jo = findObject(oid);
            JThread jthread;
            // A null thread id maps to JThread.unknown(), so the root is still reported without a
            // known thread.
            if (tid == Transceiver.NULL_TID) {
                jthread = JThread.unknown();
            } else {
                jthread = allJThreads_get(tid);
            }
            if ((jo != null) && (jthread != null)) {
                (new ThreadRootEvent(jo, jthread)).deliver();
            }

        }
    }

    void parseGC_NativeStackRoot() {
        if (echo_refs) System.out.println("NATIVESTACKROOT");
        int tid = _buffer.readTid();
        int oid = _buffer.readOid();
        if (getNoProcess() == false) {
            JObject jo = findObject(oid);
            JThread jthread;
            if (tid == Transceiver.NULL_TID) {
                jthread = JThread.unknown();
            } else {
                jthread = allJThreads_get(tid);
            }
            if ((jo != null) && (jthread != null)) {
                (new NativeStackRootEvent(jo, jthread)).deliver();
            }

        }
    }

    void parseGC_JavaStackRoot() {
        if (echo_refs) System.out.println("JAVASTACKROOT");
        int tid = _buffer.readTid();
        // Java stack roots must name a thread. This check runs even in noProcess mode, unlike the
        // matching check for JNI local roots.
        myassert(tid != Transceiver.NULL_TID, "parseGC_JavaStackRoot", "tid!=NULL_TID");
        int oid = _buffer.readOid();
        if (getNoProcess() == false) {
            JObject jo = findObject(oid);
            JThread jthread = allJThreads_get(tid);
            if ((jo != null) && (jthread != null)) {
                (new JavaStackRootEvent(jo, jthread)).deliver();
            }
        }
    }

    void parseGC_JNI_GlobalRoot() {
        if (echo_refs) System.out.println("GLOBALROOT");
        int oid = _buffer.readOid();
        if (getNoProcess() == false) {
            JObject jo = findObject(oid);
            if (jo != null) {
                (new JNIGlobalRootEvent(jo)).deliver();
            }
        }

    }

    void parseGC_JNI_LocalRoot() {
        if (echo_refs) System.out.println("JNILOCALROOT");
        int tid = _buffer.readTid();
        int oid = _buffer.readOid();
        if (getNoProcess() == false) {
            // This check sits inside the noProcess branch, so noProcess mode reads a JNI local
            // root without checking its thread id.
            myassert(tid != Transceiver.NULL_TID, "parseGC_JNI_LocalRoot", "tid!=NULL_TID");
            JObject jo = findObject(oid);
            JThread jthread = allJThreads_get(tid);
            if ((jo != null) && (jthread != null)) {
                (new JNILocalRootEvent(jo, jthread)).deliver();
            }
        }
    }
    
    // used to issue a generation event after we get into a bogus state
    static final boolean _issueGenerationAfterBogusEnd = (System.getProperty("NOIGABE") == null);
    
    /**
     * Delivers a GenerationEvent at _maxTime when reading meets a broken or bounded end. Setting
     * NOIGABE turns this off.
     */
    void issueGenerationAfterBogusEnd() {
        if (_issueGenerationAfterBogusEnd == true) {
            (new GenerationEvent(_maxTime)).deliver();
        }        
    }

    /**
     * Rebuilds the references held in a class's static fields. The class object's references are
     * cleared first and trimmed at the end.
     */
    void parseGC_StaticRoot() {
        if (echo_refs) System.out.println("CLASSROOT");

        JClass jclas = null;
        InstanceJObject jobj = null;

        int cid = _buffer.readCid();

        if (cid == -1) {
            issueGenerationAfterBogusEnd();
            myassert(jclas != null, "parseGC_StaticRoot", "jclas!=null");
        }

        if (getNoProcess() == false
        && cid != NULL_CID) {
            jclas = allJClasses_get(cid);
            myassert(jclas != null, "parseGC_StaticRoot", "jclas!=null");
            jobj = (InstanceJObject) jclas.getClassObject();

            jobj.clearRefs();
        }
        
        // Version 10 sends a slot count and one id per static field slot, keeping the slot index,
        // and -1 records a null field. Earlier versions send a list of ids ended by -1, with no
        // slot indices.
        if (_version == VERSION_10) {
            int numFields = _buffer.readInt();
            for (int i=0; i<numFields; i++) {
                int oid = _buffer.readOid();
                if (getNoProcess() == false) {
                    if (oid != -1) {
                        JObject robj = findObject(oid);
                        if ((robj != null) && (jobj != null)) {
                            jobj.addFieldRef(i, robj);
                        }
                    } else if (jobj != null) {
                        jobj.addNullFieldRef(i);
                    }
                }
            }                    
        } else {        
            int oid = _buffer.readOid();
    
            while (oid != -1) {
    
                if (getNoProcess() == false) {
                    JObject robj = findObject(oid);
    
                    if ((robj != null) && (jobj != null)) {
                        jobj.addRef(robj);
                    }
                }
                oid = _buffer.readOid();
            }
        }
                
        if (jobj != null ) jobj.trimRefsToSize();
    }

    /**
     * GC start and stop widen the time range even in noProcess mode; only the event is suppressed.
     */
    void parseGCStart() {
        long rawtime = readTimestamp();
        long time = convertTime(rawtime, -1);
        if (getNoProcess() == false) { 
            (new GcEvent(time, GcEvent.GCSTART)).deliver();
        }
    }

    void parseGCStop() {
        long rawtime = readTimestamp();
        long time = convertTime(rawtime, -1);
        if (getNoProcess() == false) {
            (new GcEvent(time, GcEvent.GCSTOP)).deliver();
        }
    }

    /**
     * Generation events are delivered and counted even in noProcess mode.
     */
    void parseGeneration() {
        long rawtime = readTimestamp();
        long time = convertTime(rawtime, -1);
        if (echo_gen) System.out.println("Generation at "+time);
        (new GenerationEvent(time)).deliver();
        _numGenerations++;
    }

    void parseGlobalProfileEvent() {
    }

    /**
     * Handles a narrow method enter. The method id is one byte, and a trailing short is read and
     * dropped.
     */
    void parseJavaMethodEnter() {
        long rawtime = readTimestamp();
        int tid = _buffer.readTid();
        int cid = _buffer.readCid();
        int mid = _buffer.readByte();
        int oid = _buffer.readOid();
        _buffer.readShort();
        if (Torrerio.inPopLiteMode()||(getNoProcess())) return;

        long time = convertTime(rawtime, tid);
        _cachedThreadKey.setValue(tid);

        // update the current beginning of the area of the trace that's "current"
        if (_seenFirstInvocationInBurst == false) {
            // The first enter of a burst sets its start time outright; later enters go through
            // updateCurrentStartTime.
            _seenFirstInvocationInBurst = true;
            Burst.setCurrentStartTime(time);
        } else {
            Burst.updateCurrentStartTime(time);
        }

        myassert(tid != Transceiver.NULL_TID, "parseJavaMethodEnter", "tid!=NULL_TID");
        JThread thread = allJThreads_get(tid);
        myassert(thread != null, "parseJavaMethodEnter", "thread!=null");
        JClass clas = allJClasses_get(cid);
        myassert(clas != null, "parseJavaMethodEnter", "clazz!=null");
        JMessage msg = clas.getMethod(mid);
        if (echo) System.out.println("Java Enter: " + clas + ":" + msg);

        JObject jo;
        // An id of -1 marks a static call, which is attributed to the class object.
        if (oid == -1) {
            jo = clas.getClassObject();
        } else {
            jo = findObject(oid);
        }

        // Running a class constructor marks the object as a class object. A call from a thread
        // other than the object's creator marks it as used by several threads.
        if (msg.isClassConstructor()) {
            jo.setClassObject(true);
        }
        if (thread != jo.creatingThread()) {
            jo.multipleThreads(true);
        }

        // The enter is reported at the depth before the increment, for example 0 for a thread's
        // outermost call.
        int depth = allJThreadDepths_postIncr(tid);
        (new EnterEvent(time, thread, depth, jo, clas, msg)).deliver();
    }

    /**
     * Handles a narrow method leave. Version 6 sends overhead as an int, and a negative value is
     * taken as 1 tick. Versions 7 to 10 send the overhead as a long. Older versions send no
     * overhead, but four ints follow the thread id and are read and dropped.
     */
    void parseJavaMethodLeave() {
        long rawtime = readTimestamp();
        long overheadTicks = 0;
        if (_version == VERSION_6) {
            int tempOverheadTicks = _buffer.readInt();
            overheadTicks = tempOverheadTicks;
            if (tempOverheadTicks < 0) {
                overheadTicks = 1;
            }
        } else if (_version == VERSION_7 || _version == VERSION_8 || _version == VERSION_9 || _version == VERSION_10) {
            overheadTicks = _buffer.readLong();
        }
        int tid = _buffer.readTid();
        if (_version != VERSION_6 && _version != VERSION_7 && _version != VERSION_8 && _version != VERSION_9 && _version != VERSION_10) {
            _buffer.readInt();
            _buffer.readInt();
            _buffer.readInt();
            _buffer.readInt();
        }
        if (Torrerio.inPopLiteMode()||(getNoProcess())) return;

        long time = convertTime(rawtime, tid);
        // The latest leave time is the floor that parseEOBEvent applies to the burst end.
        if (time > _latestLeaveTime) {
            _latestLeaveTime = time;
        }
        myassert(tid != Transceiver.NULL_TID, "parseJavaMethodLeave", "tid!=NULL_TID");
        JThread thread = allJThreads_get(tid);
        myassert(thread != null, "parseJavaMethodLeave", "thread!=null");
        if (echo) System.out.println("Java Leave " + thread + " at time " + time);

        // The pre-decrement gives the depth the matching enter reported. A negative result only
        // prints a warning here, while the native leave asserts instead.
        int depth = allJThreadDepths_preDecr(tid);
        if (allJThreadDepths_get(tid) < 0) {
            System.err.println("In parseJavaMethodLeave, allJThreadDepths_get(tid) < 0! Instead: " + allJThreadDepths_get(tid) + " in thread " + thread);
        }
        LeaveEvent event = new LeaveEvent(time, thread, depth);
        if (_version == VERSION_6 || _version == VERSION_7 || _version == VERSION_8 || _version == VERSION_9 || _version == VERSION_10) {
            // Overhead ticks become nanoseconds with the same 1000 / _ticksPerMicrosecond scaling
            // as timestamps.
            event.setOverheadTime(convertFromTicksToTime64(overheadTicks));
        }
        event.deliver();
    }

    void parseMethodProfileEvent() {
    }

    /**
     * Same flow as parseJavaMethodEnter, but without the trailing short.
     */
    void parseNativeMethodEnter() {
        long rawtime = readTimestamp();
        int tid = _buffer.readTid();
        int cid = _buffer.readCid();
        int mid = _buffer.readByte();
        int oid = _buffer.readOid();
        if (Torrerio.inPopLiteMode()||(getNoProcess())) return;

        long time = convertTime(rawtime, tid);
        _cachedThreadKey.setValue(tid);

        // update the current beginning of the area of the trace that's "current"
        if (_seenFirstInvocationInBurst == false) {
            _seenFirstInvocationInBurst = true;
            Burst.setCurrentStartTime(time);
        } else {
            Burst.updateCurrentStartTime(time);
        }

        myassert(tid != Transceiver.NULL_TID, "parseNativeMethodEnter", "tid!=NULL_TID");
        JThread thread = allJThreads_get(tid);
        myassert(thread != null, "parseNativeMethodEnter", "thread!=null");
        JClass clas = allJClasses_get(cid);
        myassert(clas != null, "parseNativeMethodEnter", "clazz!=null");
        JMessage msg = clas.getMethod(mid);

        JObject jo;
        if (oid != -1) {
            jo = findObject(oid);
        } else {
            jo = clas.getClassObject();
        }

        if (msg.isClassConstructor()) {
            jo.setClassObject(true);
        }
        if (thread != jo.creatingThread()) {
            jo.multipleThreads(true);
        }

        int depth = allJThreadDepths_postIncr(tid);
        (new EnterEvent(time, thread, depth, jo, clas, msg)).deliver();
    }

    /**
     * Native leaves carry two ints after the thread id, which are read and dropped, and carry no
     * overhead.
     */
    void parseNativeMethodLeave() {
        long rawtime = readTimestamp();
        int tid = _buffer.readTid();
        _buffer.readInt();
        _buffer.readInt();
        if (Torrerio.inPopLiteMode()||(getNoProcess())) return;

        long time = convertTime(rawtime, tid);
        if (time > _latestLeaveTime) {
            _latestLeaveTime = time;
        }
        myassert(tid != Transceiver.NULL_TID, "parseNativeMethodLeave", "tid!=NULL_TID");
        JThread thread = allJThreads_get(tid);
        myassert(thread != null, "parseNativeMethodLeave", "thread!=null");
        int depth = allJThreadDepths_preDecr(tid);
        myassert(allJThreadDepths_get(tid) >= 0, "parseNativeMethodLeave", "allJThreadDepths_get(tid) >= 0");
        (new LeaveEvent(time, thread, depth)).deliver();
    }

    /**
     * Creates an object at allocation time. A new id gets an object of the defined class with
     * creation time and creating thread. For versions 7 to 10, an id that a define packet already
     * registered is stamped again instead. The ObjectCreatedEvent is delivered in both cases.
     */
    void parseObjectCreated() {
        long rawtime = readTimestamp();
        int oid = _buffer.readOid();
        int cid = _buffer.readCid();
        int tid = _buffer.readTid();
        if (getNoProcess() == true) return;

        long time = convertTime(rawtime, tid);
        myassert(tid != Transceiver.NULL_TID, "parseObjectCreated", "tid!=NULL_TID");
        JThread thread = allJThreads_get(tid);
        myassert(thread != null, "parseObjectCreated", "thread!=null");
        JClass clas = allJClasses_get(cid);
        myassert(clas != null, "parseObjectCreated", "clas!=null");
        JObject jo = findObject(oid);
        if (echo) System.out.println("ObjectCreate cid= " + cid + " oid=" + oid + " tid=" + tid);

        if (jo == null) {
            jo = clas.createJObject(oid, thread);
            jo.creationTime(time);
            addObjectMapping(oid, jo);
            jo.creationTime(time);
            jo.creatingThread(thread);
        } else if ((_version == VERSION_7) || (_version == VERSION_8) || (_version == VERSION_9) || (_version == VERSION_10)) {
            jo.creationTime(time);
            jo.creatingThread(thread);
        }
        (new ObjectCreatedEvent(time, thread, jo)).deliver();
    }

    /**
     * Defines a plain instance without a creating thread. A class id of -1 is skipped, and an
     * unknown class id maps to JClass.unknown with a warning.
     */
    void parseObjectDefined() {
        long t = 0;
        byte generation = 0;
        if (_version == VERSION_9 || _version == VERSION_10) {
            generation = (byte) (_buffer.readByte() - 1);
        } else {
            t = readTimestamp();
            t = convertTime(t, -1);
        }
        int oid = _buffer.readOid();
        int cid = _buffer.readCid();
        if (getNoProcess() == true) return;
        if (echo) System.out.println("ObjectDefined cid= " + cid + " oid=" + oid);
        if (cid == -1) return;

        JClass clas = allJClasses_get(cid);
        if (clas == null) {
            clas = JClass.unknown;
            System.err.println("Warning: object define encountered against an unknown class. " + oid + " " + cid);
        }

        // strings may be trimmed from the heap
        if (_trimStrings && ((clas == JClass.javaLangString()) || (clas == JClass.javaLangStringBuffer()))) {
            // Trimmed strings and StringBuffers get no table entry, which parseObjectRefs
            // tolerates while trimming is on.
            return;
        }

        // An id already in the table keeps its existing object.
        if (findObject(oid) == null) {
            JObject jo = clas.createJObject(oid, null);
            addObjectMapping(oid, jo);
            if (_version == VERSION_9 || _version == VERSION_10) {
                jo.creationTimeByGeneration(generation);
            } else {
                jo.creationTime(t);
            }
        }
    }

    /**
     * Removes a collected object from the table, has its class record it as collected at the given
     * time and announces a GcEvent. An unknown id is ignored.
     */
    void parseObjectReclaimed() {
        long rawtime = readTimestamp();
        long time = convertTime(rawtime, -1);
        int oid = _buffer.readOid();
        if (getNoProcess() == true) return;

        JObject jo = findObject(oid);
        if (jo == null) return;
        myassert(jo != null, "parseObjectReclaimed", "object != null");

        // findObject left the key of this object in _cacheInt
        _allJObjects.remove(_cacheInt);
        JClass clas = (JClass) jo.instanceOf();
        myassert(clas != null, "parseObjectReclaimed", "clas != null");
        clas.objectCollected(jo, time);
        (new GcEvent(time, jo)).deliver();
    }

    /**
     * Replaces an object's outgoing references with the list carried in this packet.
     */
    void parseObjectRefs() {
        JObject parent = null;
        int parentoid = _buffer.readOid();
        if (echo_refs == true) System.out.println("Parent=" + parentoid);

        // In noProcess mode the children are still read but ignored.
        boolean ignoreChildren = getNoProcess();
        if (ignoreChildren == false) {
            parent = findObject(parentoid);
            if (parent == null) {
                ignoreChildren = true;
            } else {
                parent.clearRefs();
            }
        }

        // Version 10 sends a count of child ids, and -1 entries are skipped. Older versions send
        // ids ended by -1.
        if (_version == VERSION_10) {
            int numkids = _buffer.readInt();
            for (int i = 0; i < numkids; i++) {
                int kidoid = _buffer.readOid();
                if ((ignoreChildren == false) && (kidoid != -1)) {
                    JObject kid = findObject(kidoid);
                    if ((kid != null) && (parent != null)) {
                        parent.addRef(kid);
                    }
                }
            }
        } else {
            int kidoid = _buffer.readOid();
            if (echo_refs == true) System.out.println("\t\tref=" + kidoid);
            while (kidoid != -1) {
                if (ignoreChildren == false) {
                    JObject kid = findObject(kidoid);
                    // A missing child is expected when strings or primitive arrays are trimmed.
                    // Otherwise a generation is delivered, and the rest of this list is read but
                    // ignored, so the parent is not trimmed either.
                    if (kid == null) {
                        // an unknown referand is only expected when strings or primitive arrays are trimmed
                        if (!_trimStrings && !_trimPrimitiveArrays) {
                            issueGenerationAfterBogusEnd();
                            ignoreChildren = true;
                        }
                    } else if ((parent.instanceOf() != JClass.javaLangString()) || kid.isPrimitiveArrayObject()) {
                        parent.addRef(kid);
                    }
                }
                kidoid = _buffer.readOid();
                if (echo_refs == true) System.out.println("\t\tref=" + kidoid);
            }
        }

        if (ignoreChildren == false) {
            parent.trimRefsToSize();
        }
    }

    /**
     * Reads the whole packet, value included, before the pop-lite and noProcess check. The thread
     * and the object are optional (-1). When the object is known, the class comes from the object.
     * The depth is the stored depth, or 0 when there is no thread.
     */
    void parsePropertyValueEvent() throws IOException {
        long rawtime = readTimestamp();
        String v_name = _buffer.readString();
        int oid = _buffer.readOid();
        int tid = _buffer.readTid();
        char valueTag = (char)_buffer.readByte();
        Value value = parse_value(rawtime, valueTag);
        if (Torrerio.inPopLiteMode()||(getNoProcess())) return;

        if (echo_values) {
            System.err.println("Property Value Event. tag='" + v_name + "' >>> type='" + SignatureParser.toString(valueTag)
                    + "' >>> value='" + value + "' >>> threadId=" + tid);
        }
        long time = convertTime(rawtime, tid);
        JClass jc = null;
        JObject jo = null;
        JThread thread = null;
        if (tid != -1) {
            thread = allJThreads_get(tid);
            myassert(thread != null, "parsePropertyValueEvent", "thread != null");
        }
        if (oid != -1) {
            jo = findObject(oid);
            myassert(jo != null, "parsePropertyValueEvent", "object != null");
        }
        if (jo != null) {
            jc = (JClass) jo.instanceOf();
        }
        int depth = (tid != -1) ? allJThreadDepths_get(tid) : 0;
        new PropertyValueEvent(time, thread, depth, v_name, jo, jc, value).deliver();
    }

    /**
     * Registers a new thread under tid with its thread object, creating that object when the table
     * has none, and returns the thread. Returns null in noProcess mode. A tid already in use fails
     * the assertion, so a ThreadExit must free an id before it can be reused.
     */
    JThread parseThreadDefine() {
        long rawtime = readTimestamp();
        int tid = _buffer.readTid();
        int oid = _buffer.readOid();
        int cid = _buffer.readCid();
        String threadName = _buffer.readString();
        if (getNoProcess() == true) return null;

        long time = convertTime(rawtime, tid);
        myassert(tid != Transceiver.NULL_TID, "parseThreadDefine", "tid!=NULL_TID");
        JClass clas = allJClasses_get(cid);
        if (echo) System.out.println("Thread Define: " + threadName);
        myassert(clas != null, "parseThreadDefine", "clas!=null");

        JObject jo = findObject(oid);
        if (jo == null) {
            jo = clas.createJObject(oid, null);
            addObjectMapping(oid, jo);
            jo.creationTime(time);
        }
        JThread thread = new JThread(threadName, jo);
        thread.setStartTime(time);
        myassert(allJThreads_get(tid) == null, "parseThreadDefine", "allJThreads(tid) == null");
        allJThreads_set(tid, thread);
        return thread;
    }

    /**
     * The thread id is checked before the noProcess return. After the stop time is stamped, the id
     * is freed.
     */
    void parseThreadExit() {
        long rawtime = readTimestamp();
        int tid = _buffer.readTid();
        myassert(tid != Transceiver.NULL_TID, "parseThreadExit", "tid!=NULL_TID");
        if (getNoProcess() == true) return;

        JThread thread = allJThreads_get(tid);
        myassert(thread != null, "parseThreadExit", "thread!=null");
        long time = convertTime(rawtime, tid);
        if (echo) System.err.println("Thread Exit of thread " + thread);
        thread.setStopTime(time);
        allJThreads_reset(tid);
    }

    void parseThreadNameChange() {
        long rawtime = readTimestamp();
        int tid = _buffer.readTid();
        String threadName = _buffer.readString();
        if (getNoProcess() == true) return;

        convertTime(rawtime, tid);
        myassert(tid != Transceiver.NULL_TID, "parseThreadNameChange", "tid!=NULL_TID");
        allJThreads_get(tid).setName(threadName);
    }

    /**
     * Extends a ThreadDefine packet with the calling context: the creating object, the method that
     * started the thread and the calling thread. An unknown creator, a null class id or a null
     * thread id each leave that part null.
     */
    void parseExtendedThreadDefine() {
        JThread thread = parseThreadDefine();
        Value creator = parseOid();
        int cid = _buffer.readCid();
        int mid = _buffer.readMid();
        int tid = _buffer.readTid();
        if (getNoProcess() == true) return;

        JObject jo;
        if (creator instanceof UnknownValue) {
            jo = null;
        } else {
            jo = ((JObjectValue) creator).getJObject();
        }
        JClass clas;
        if (cid == NULL_CID) {
            clas = null;
        } else {
            clas = allJClasses_get(cid);
        }
        JMessage msg;
        if (clas == null) {
            msg = null;
        } else {
            msg = clas.getMethod(mid);
        }
        JThread callingThread;
        if (tid == Transceiver.NULL_TID) {
            callingThread = null;
        } else {
            callingThread = allJThreads_get(tid);
        }
        thread.setCallingContext(callingThread, jo, msg);
        if (echo) {
            System.err.println("EXTENDED THREAD DEFINE:: " + clas + "." + msg + " new thread=" + thread + " calling thread=" + callingThread);
        }
    }

    /**
     * Thread start only widens the time range and changes nothing in the model.
     */
    void parseThreadStart() {
        long rawtime = readTimestamp();
        int tid = _buffer.readTid();
        convertTime(rawtime, tid);
        myassert(tid != Transceiver.NULL_TID, "parseThreadStart", "tid!=NULL_TID");
    }

    /**
     * Delivers the user text as a UserEvent. A text starting with r also delivers an EOB event,
     * and one starting with p delivers a BOB event; neither goes through Burst.
     */
    void parseUserEvent() {
        long rawtime = readTimestamp();
        String s = _buffer.readString();
        if (getNoProcess() == true) return;

        long time = convertTime(rawtime, -1);
        (new UserEvent(time, s)).deliver();
        if (s.charAt(0) == 'r') {
            System.err.println("r EOB Event from User event");
            (new EOBEvent(time)).deliver();
        } else if (s.charAt(0) == 'p') {
            System.err.println("p BOB Event from User event");
            (new BOBEvent(time)).deliver();
        }
    }

    /**
     * Time is read before the sub-event byte. Only value sub-events are handled, and any other
     * sub-event prints a warning.
     */
    void parseExtUserEvent() throws IOException {
        long time = convertTime(readTimestamp(), -1);
        int subEvent = _buffer.readByte();
        switch (subEvent) {
        case ExtUserEvent_value:
            parse_Value_ExtUserEvent(time);
            break;
        default:
            System.err.println("Unknown subevent of ExtUserEvent: " + subEvent);
            break;
        }
    }

    /**
     * Reads a tag-driven message. After the value type, each opcode byte introduces an optional
     * field (name, object, thread, method or class id), and VALUE_LIST_TAG starts the values and
     * ends the message. Fields that are not sent stay -1 or keep the default name. Only property
     * values are delivered, and only when thread, class and object all resolve.
     */
    void parse_Value_ExtUserEvent(long time) throws IOException {
        _numValueEvents++;
        boolean endOfMessage = false;
        int oid = -1;
        int tid = -1;
        int cid = -1;
        int mid = -1;
        String v_name = "UNKNOWN NAME";
        byte type = (byte)_buffer.readByte();
        while (!endOfMessage) {
            byte opcode = (byte)_buffer.readByte();
            switch (opcode) {
            case NAME_TAG:
                v_name = _buffer.readString();
                break;
            case OID_TAG:
                oid = _buffer.readOid();
                break;
            case TID_TAG:
                tid = _buffer.readTid();
                break;
            case MID_TAG:
                mid = _buffer.readMid();
                break;
            case CID_TAG:
                cid = _buffer.readCid();
                break;
            case VALUE_LIST_TAG:
                {
                Vector values = parse_values_VERSION_3(cid, oid, mid, tid, v_name, type);
                endOfMessage = true;
                JClass jc = null;
                JObject jo = null;
                JThread thread = null;
                if (tid != -1) {
                    thread = allJThreads_get(tid);
                }
                if (cid != -1) {
                    jc = allJClasses_get(cid);
                }
                if ((mid != -1) && (jc != null)) {
                    jc.getMethod(mid);
                }
                if (oid != -1) {
                    jo = findObject(oid);
                }
                switch (type) {
                case PROPERTY_VALUE_TAG:
                    if ((thread != null) && (jc != null) && (jo != null)) {
                        Enumeration valueEnum = values.elements();
                        while (valueEnum.hasMoreElements()) {
                            Value v = (Value) valueEnum.nextElement();
                            int depth = allJThreadDepths_get(tid);
                            new PropertyValueEvent(time, thread, depth, v_name, jo, jc, v).deliver();
                        }
                    } else {
                        System.err.println("DOH! Property Value Event has " + thread + " " + jc + " " + jo);
                    }
                    break;
                default:
                    System.err.print("Unknown value tag: " + type);
                    return;
                }
                break;
                }
            default:
                throw new RuntimeException("Unknown tag: " + opcode + " at event " + _numValueEvents);
            }
        }
    }

    /**
     * Opcode bytes of the tagged value format read by parse_Value_ExtUserEvent and
     * parse_values_VERSION_3.
     */
    final byte FINAL_TAG = (byte)0x30;
    final byte PROPERTY_VALUE_TAG = (byte) 0x33;
    final byte NAME_TAG = (byte)0x34;
    final byte OID_TAG = (byte)0x35;
    final byte VALUE_TAG = (byte)0x3C;
    final byte TID_TAG = (byte)0x3D;
    final byte MID_TAG = (byte)0x3E;
    final byte CID_TAG = (byte)0x3F;
    final byte VALUE_LIST_TAG = (byte)0x40;

    /**
     * Older value encoding. It works like parse_value, except that 'L' reads a long instead of an
     * object id, strings have no owner, and an unknown type yields UnknownValue without reading
     * any bytes.
     */
    Value parse_value_VERSION_3(byte type) throws IOException {
        Value value;
            switch (type) {
            case 'Z':   value = BooleanValue.create(_buffer.readBoolean()); break;
            case 'B':   value = ByteValue.create((byte)_buffer.readByte()); break;
            case 'C':   value = CharacterValue.create(_buffer.readChar()); break;
            case 'S':   value = ShortValue.create(_buffer.readShort()); break;
            case 'I':   value = IntegerValue.create(_buffer.readInt()); break;
            case 'J':   value = LongValue.create(_buffer.readLong()); break;
            case 'F':   value = FloatValue.create(_buffer.readFloat()); break;
            case 'D':   value = DoubleValue.create(_buffer.readDouble()); break;
            case 'L':
                value = LongValue.create(_buffer.readLong());
                break;
            case '[':
                throw new RuntimeException("I'm not supposed to find an array!");
            case '9':
                value = StringValue.create(null,_buffer.readString()); break;
            default:
                System.err.println("Doh! I don't know that type: " + ((char) type));
                value = UnknownValue.sharedInstance();        
        }
        return value;
    }  


        /**
         * Reads dimension rows of arraySize values each and returns them as an Object[] of
         * Object[]; dimension 2 with size 3 reads 6 values. A size equal to NULL_TAG means a null
         * array, and nothing is read.
         */
        Object parse_array_value_VERSION_3(int oid, int arraySize, byte type, short dimension) throws IOException {
            Object result = null;                    

            if (arraySize != NULL_TAG) {
                Object[] contents = new Object[dimension];
                for (int i=0; i<contents.length; i++) {
                Object[] nextLevel = new Object[arraySize];
                    for (int j=0; j<nextLevel.length; j++) {
                        nextLevel[j] = parse_value_VERSION_3(type);
                } 
                contents[i] = nextLevel;
            }        
                return contents;
            } else {
                return null;
            }
        }

    /**
     * Collects VALUE_TAG entries until FINAL_TAG. An array entry carries size, dimension, array id
     * and element type, in that order. Any other opcode throws.
     */
    Vector parse_values_VERSION_3(int cid, int oid, int mid, int tid, String tag, byte type) throws IOException {
        Vector values = new Vector();
        boolean endOfMessage = false;
        Integer nullTag = new Integer(-222);
        while (!endOfMessage) {
            byte opcode = (byte)_buffer.readByte();
            if (opcode == VALUE_TAG) {
                byte typeRead = (byte)_buffer.readByte();
                Object obj;
                if (typeRead == '[') {
                    int arraySize = _buffer.readInt();
                    short dimension = _buffer.readShort();
                    int arrayOid = _buffer.readInt();
                    byte agregateType = (byte)_buffer.readByte();
                    obj = parse_array_value_VERSION_3(arrayOid, arraySize, agregateType, dimension);                    
                } else {
                    obj = parse_value_VERSION_3(typeRead);
                }
                values.addElement(obj);
            } else if (opcode == FINAL_TAG) {
                endOfMessage = true;
            } else {
                throw new RuntimeException("Unknown tag: " + opcode + " at event " + _numValueEvents);
            }
        }
        return values;
    }

    /**
     * Like parseClassLoad, except that the method count is read with readMid rather than as a
     * single byte.
     */
    void parseWideClassLoad() {
        long rawtime = readTimestamp();
        int cid = _buffer.readCid();
        // Get the number of methods and fields
        short classSize = _buffer.readShort();
        String className = _buffer.readString();
        int methods = _buffer.readMid();

        if (getNoProcess() == true) return;
        long time = convertTime(rawtime, -1);
        if (echo) System.out.println("WideClass Loaded: " + className + " cid=" + cid);
       JClass clas = allJClasses_get(cid);

        clas.setNbOfMessages(methods);

        clas.name(className);
        clas.instanceSize(classSize);
        clas.setLoadTime(time);
        short access = Access.default_access();
        for (int i=0; i < methods; i++) {
            if (_version==VERSION_3) access = _buffer.readShort();
            String methodName = _buffer.readString();
            String methodSignature = _buffer.readString();
            clas.setMessage(i, access, methodName, methodSignature);
        }

        int fields = _buffer.readFid();
        clas.setNumFields(fields);

        for (int i = 0; i < fields; i++) {
            if (_version==VERSION_3) access = _buffer.readShort();
            String fieldName = _buffer.readString();
            String fieldSignature = _buffer.readString();
            clas.addField(i, access, fieldName, fieldSignature);
        }
        clas.getClassObject();
    }
    
    // set once the first method enter of the current burst has been seen
    boolean _seenFirstInvocationInBurst = false;
    
    /**
     * Handles a wide method enter. The method id is read with readMid, and a stack pointer offset
     * is passed into the EnterEvent. Version 6 also sends overhead ticks, and a negative value is
     * taken as 1. For versions 6 to 10, the overhead's nanosecond value is attached to the event.
     */
    void parseWideJavaMethodEnter() {
        JClass clas = null;
        JMessage msg = null;
        JObject jo = null;
        JThread thread = null;
        long rawtime = readTimestamp();
        long time;
        
        long  overheadTicks = 0;        
        if (_version==VERSION_6) {
            int tempOverheadTicks = _buffer.readInt();
            overheadTicks = tempOverheadTicks;
            // 24 bit unsigned to 32 bit signed fixup
            if (tempOverheadTicks < 0) {
                overheadTicks = 1;
            }
        }

        int tid = _buffer.readTid();
        int cid = _buffer.readCid();
        int mid = _buffer.readMid();
        int oid = _buffer.readOid();        
        short sp_offset = _buffer.readShort();
        if (Torrerio.inPopLiteMode()||(getNoProcess())) return;       

        time = convertTime(rawtime, tid);
        _cachedThreadKey.setValue(tid);
    
        // update the current beginning of the area of the trace that's "current"
        if (_seenFirstInvocationInBurst == false) {
            _seenFirstInvocationInBurst = true;
            Burst.setCurrentStartTime(time);
        } else {
            Burst.updateCurrentStartTime(time);
        }

        if (thread == null) {
            myassert(tid != Transceiver.NULL_TID, "parseWideJavaMethodEnter", "tid!=NULL_TID");
            thread = allJThreads_get(tid);
            clas = allJClasses_get(cid);
            myassert(thread != null, "parseWideJavaMethodEnter", "thread!=null");
            myassert(clas != null, "parseWideJavaMethodEnter", "clazz!=null for cid=" + cid);
            
            // setup the invoking method
            msg = clas.getMethod(mid);
            myassert(msg != null, "parseWideJavaMethodEnter", "message != null");
        }

        if (oid == -1) {
            jo = clas.getClassObject();
        } else {
            jo = findObject(oid);
        }

        // With KEEPGOING set, an unknown object falls back to the class object with a warning.
        // Otherwise loading stops on the assertion.
        if (jo == null) {
            if (System.getProperty("KEEPGOING") != null) {
                jo = clas.getClassObject();
                System.err.println("Trying to work around trace problem: can't find object for oid="+oid+" clazz="+clas);
            } else {
                myassert(jo != null, "parseWideJavaMethodEnter", "object != null for oid="+oid+" thread="+thread+" method="+clas.name()+"."+msg.name());
            }            
        }

        if (msg.isClassConstructor()) {
            jo.setClassObject(true);
        }
        if (thread != jo.creatingThread()) {
            jo.multipleThreads(true);
        }

        // if the constructor initiates the creationTime
        if (msg.isConstructor() && (jo.creationTime() == 0)) {
            // Only a constructor entered while the creation time is still 0 sets creation time and
            // thread. After that, creationTime is no longer 0, so later constructor calls leave
            // them alone.
            jo.creationTime(time);
            jo.creatingThread(thread);
        }

        if (echo) {
            System.out.println("WideJava Enter: " + clas + ":" + msg + " on object "+jo.instanceOf()+":"+jo+" in thread "+thread+" in thread " + thread  +" at time "+time);
        }

        int depth = allJThreadDepths_postIncr(tid);
        EnterEvent event = new EnterEvent(time, thread, depth, jo, clas, msg, sp_offset);


        if (_version == VERSION_6 || _version == VERSION_7 || _version == VERSION_8 || _version == VERSION_9 || _version == VERSION_10) {
            long overheadNanoseconds = convertFromTicksToTime64(overheadTicks);
            event.setOverheadTime(overheadNanoseconds);
        }

        event.deliver();
    }

    /**
     * Same flow as parseWideJavaMethodEnter, without the overhead, the stack offset or the
     * KEEPGOING fallback.
     */
    void parseWideNativeMethodEnter() {
        JClass clas = null;
        JMessage msg = null;
        JObject jo = null;
        JThread thread = null;
            
        long rawtime = readTimestamp();
        long time;

        int tid = _buffer.readTid();
        int cid = _buffer.readCid();
        int mid = _buffer.readMid();
        int oid = _buffer.readOid();        
        if (Torrerio.inPopLiteMode()||(getNoProcess())) return;
    
        time = convertTime(rawtime, tid);
        _cachedThreadKey.setValue(tid);
    
        // update the current beginning of the area of the trace that's "current"
        if (_seenFirstInvocationInBurst == false) {
            _seenFirstInvocationInBurst = true;
            Burst.setCurrentStartTime(time);
        } else {
            Burst.updateCurrentStartTime(time);
        }

        if (thread == null) {
            myassert(tid != Transceiver.NULL_TID, "parseWideNativeMethodEnter", "tid!=NULL_TID");
            thread = allJThreads_get(tid);
            myassert(thread != null, "parseWideNativeMethodEnter", "thread!=null");
            clas = allJClasses_get(cid);
            myassert(clas != null, "parseWideNativeMethodEnter", "clazz!=null");
            
            // setup the invoking method
            msg = clas.getMethod(mid);
        }

        if (oid != -1) {
             jo = findObject(oid);
        } else {
            jo = clas.getClassObject();
        }

        if (msg.isClassConstructor()) {
            jo.setClassObject(true);
        }
        if (thread != jo.creatingThread()) {
            jo.multipleThreads(true);
        }

        // if the constructor initiates the creationTime
        if (msg.isConstructor() && (jo.creationTime() == 0)) {
            jo.creationTime(time);
            jo.creatingThread(thread);
        }

        if (echo) {
            System.out.println("WideNativeMethodEnter " + clas + "." + msg + " on object "+jo.instanceOf()+":"+jo+" in thread "+thread+" at time "+rawtime);
        }

        int depth = allJThreadDepths_postIncr(tid);
        (new EnterEvent(time, thread, depth, jo, clas, msg)).deliver();
    }
    
    /**
     * Platforms whose traces are written big-endian. They are consulted only for is_JVMPI_trace
     * versions, through traceIsBigEndian.
     */
    boolean platformIsBigEndian() {
        return ((_platformType == AixPPC) ||
                (_platformType == S390) ||
                (_platformType == Linux_390) ||
                (_platformType == SOLARIS_SPARC)) ? true : false;                                             
    }    

    /**
     * Opens data.ctl in the working directory on first use and flushes after each string. If
     * opening fails, it returns false and tries again on the next call.
     */
    public boolean printControlStream(String s) {
        if (_output == null) {
            try {
                _output = new FileWriter(
                            new DataOutputStream(
                                new FileOutputStream("data.ctl")));
            } catch (FileNotFoundException e) {
                _output = null;
                System.err.println("Could not open control stream data.ctl");
                return false;
            }
        }
        _output.writeString(s);
        _output.flush();
        return true;
    }

    //======= Logging Functions for the LogStream ================

    // Print a log entry to the log stream
    public boolean printLog(String s) {
        // torrerio.log is opened on first use with autoflush, so each line reaches the file at
        // once. A failure returns false and is retried on the next call.
        if(_logStream == null) {
            try {
                _logStream = new PrintStream(
                            new FileOutputStream("torrerio.log"),
                                true);      // autoflush
            } catch (IOException e) {
                System.err.println("Could not open log file torrerio.log");
                return false;
            }
        }
        _logStream.println(s);
        return true;
    }

    /**
     * Read the trace header: version, platform, number of events and the
     * thread and class limits.
     */
    public void readHeader() throws Exception {
        // Header layout: version, then platform for versions 1 to 10, then event count, then three
        // extra ints for version 3, then the thread and class limits. Versions 6 to 10 add clock
        // rate, start ticks and two start times in seconds, and versions 7 to 10 also add a
        // timestamp overhead. A BEEF version has no platform field. The byte order is switched
        // only after all header ints are read.
        _platformType = UNKNOWN_PLATFORM;

        // Read version and number of events
        _version = _buffer.readInt();

        if (_version == BEEF) {
            // ASCII format -- no header
        }
        else if (_version == VERSION_1) {
            _platformType = _buffer.readInt();
        } else if (_version == VERSION_2) {
            _platformType = _buffer.readInt();
        } else if (_version == VERSION_3) {
            _platformType = _buffer.readInt();
        } else if (_version == VERSION_4) {
            _platformType = _buffer.readInt();
        } else if (_version == VERSION_5) {
            _platformType = _buffer.readInt();
            _sixtyFourBitTimestamps = true;
        } else if ((_version == VERSION_6)||
                   (_version == VERSION_7)||
                   (_version == VERSION_8)||
                   (_version == VERSION_9)||
                   (_version == VERSION_10)) 
        {
            _platformType = _buffer.readInt();
            _sixtyFourBitTimestamps = true;
        } else {
            throw new RuntimeException("Invalid version in Header: " + _version);
        }

        if (_version != BEEF) {
            printMetaMessage("application JVM platform: "+getPlatformType());
        } else {
            printMetaMessage("ASCII trace format");
        }
        if (echo_version) System.out.println("Version= " + (_version==BEEF?"ascii format":""+_version) + ", platform = "+_platformType);
        _nbEvents = _buffer.readInt();


        // read in 3 extra control streams
        if (_version == VERSION_3 ) {
            _buffer.readInt();    // the start time
            _buffer.readInt();    // the lag time
            _buffer.readInt();    // the framing time
        }

        // up to 256 threads
        _maxThreads  = Math.min(256, _buffer.readInt());
        _maxClasses  = _buffer.readInt();       

        // keep a constant track of the previous time of each thread
        _prevTimeLow = new long[_maxThreads];
        _prevTimeHigh= new int[_maxThreads];
        for (int i = 0; i < _maxThreads; i++) {
            _prevTimeLow[i] = 0;
            _prevTimeHigh[i] = 0;
        }


        if (
                (_version == VERSION_6) ||
                (_version == VERSION_7) ||
                (_version == VERSION_8) ||
                (_version == VERSION_9) ||
                (_version == VERSION_10)
            )
        {
            _ticksPerMicrosecond  = _buffer.readInt();

            _startTicks = _buffer.readLong();           
            int vmStartSeconds = _buffer.readInt();
            int connectionStartSeconds = _buffer.readInt();
              
            // The start times arrive as seconds and are scaled to milliseconds for Date.
            _vmStartTime = new Date(vmStartSeconds * 1000L);
            _connectionStartTime = new Date(connectionStartSeconds * 1000L);
            
            printMetaMessage("application JVM started: "+_vmStartTime);
            printMetaMessage("this connection to JVM started: "+_connectionStartTime);
            if (_startTicks < 0) {
                /*
                 * Unsigned to signed 8 byte integer hack
                 */
                
                long slop = ((long)1) << 62;
                _slopTicks = _startTicks + slop + slop;
                _startTicks = 0;
            } else {
                _slopTicks = 0;
            }

            /*
             * Read the JVMPI timestamp overhead
             */
            
            boolean hasTimestampOverhead = ((_version == VERSION_7)||
                                            (_version == VERSION_8) ||
                                            (_version == VERSION_9) ||
                                            (_version == VERSION_10));
            
            int jvmpiTimestampOverheadTicks 
                = (hasTimestampOverhead == true) ? _buffer.readInt() :0;
            
            // Setting TT zeroes the overhead charged to invokers.
            if (System.getProperty("TT") != null) {
                jvmpiTimestampOverheadTicks = 0;
            }
            // The overhead is converted to nanoseconds before it is handed to Slice.
            Slice.setInvokerBlamedJVMOverhead(
                convertFromTicksToTime32(
                    jvmpiTimestampOverheadTicks));
            
        }

        if (traceIsBigEndian() == true) {
            _buffer.setBigEndianByteOrder();
        } else {
            _buffer.setLittleEndianByteOrder();
        }

        // From version 7 on, thread ids are four bytes and the null thread id becomes -1. NULL_TID
        // is a static of Transceiver, so the change is seen by every reader.
        if ((_version == VERSION_7) ||
            (_version == VERSION_8) ||
            (_version == VERSION_9) ||
            (_version == VERSION_10)) {
            // these versions use 4 byte tids
            Transceiver.NULL_TID = -1;
            _buffer.setTidSize(4);
            TransformationRegistry.useAllocatedObjectsMethod2();
        }
              
        (new TraceProgressEvent(TraceProgressEvent.START, _nbEvents)).deliver();
    }

    /**
     * 64-bit timestamps are made relative to the trace start and converted to nanoseconds here.
     * 32-bit ones are only made unsigned, and convertTime later widens them per thread.
     */
    long readTimestamp() {
        if (sixtyFourBitTimestamps()) {
            return fixupTimestamp64(_buffer.readLong());
        } else {
            return convertTime_signedToUnsigned(_buffer.readInt());
        }
    }

    /**
        Read one event from the file and notify the appropriate parser.
         @return true if there are more packets to read.
    */
    protected boolean readPacket() throws Exception {
        int eventType;

        //Report progress
        int interval=100;
        // Progress and a memory check run every 10000 packets, including once before the very
        // first packet.
        if(_nrpackets %10000 == 0) {
            (new TraceProgressEvent(TraceProgressEvent.CURRENT, _nrpackets)).deliver();
            Torrerio.checkMemory();
        }

        // With BOUND set, reading ends once more than the threshold packets have been counted,
        // after a final generation event.
        if (_boundPackets == true && _nrpackets > _boundPacketsThreshold) {
            issueGenerationAfterBogusEnd();
            return false;
        }
        _nrpackets++;

        // Only a RuntimeException from the header is reported as a missing header. The trace is
        // then marked corrupted, and reading stops.
        try
        {
            if (_headerRead == false)
            {
                readHeader();
                _headerRead = true;
                if (System.getProperty("GAB") != null) {
                    (new GenerationEvent(_maxTime)).deliver();        // output the whole graph right after the header
                }
            }

        } catch (RuntimeException exc) {
            System.err.println("Error: didn't find expected Torrerio trace header: "+exc);
            exc.printStackTrace();
            this.stop();
            (new TraceProgressEvent(TraceProgressEvent.CORRUPTED, _nrpackets)).deliver();
            return false;
        }
          

            // _lastevent is updated only after dispatchEvent returns true, so error messages name
            // the last event that parsed.
            eventType = _buffer.readByte();
        if (dispatchEvent(eventType) == false) return false;
        _lastevent = eventType;
        return true;
        
    }


    /**
     * dispatch depending upon the opcode
     */
    
    boolean dispatchEvent(int eventType) throws Exception {
                        
            // Returns false when the trace ends, when an unknown event type appears or when the
            // MAX_GENERATION limit is reached. True asks for another packet.
            switch (eventType) {                
            case ClassLoad:
                if (echo) System.out.println("ClassLoad");
                this.parseClassLoad();
                break;

            case ClassUnload:
                if (echo) System.out.println("ClassUnload");
                this.parseClassUnload();
                break;

            case ClassEvolved:
                if (echo) System.out.println("ClassEvolved");
                parseClassEvolved();
                break;

            case ClassDefine:
            case ClassDefine2:    // ClassDefine with the creating thread
                if (echo) System.out.println("ClassDefine");
                parseClassDefine(eventType==ClassDefine2);
                break;

            case ArrayClassDefine:
                if (echo) System.out.println("ArrayClassDefine");
                this.parseArrayClassDefined();
                break;

            case ThreadDefine:
                    if (echo) System.out.println("ThreadDefine");
                    parseThreadDefine();
                    break;

            case ThreadStart:
                if (echo) System.out.println("ThreadStart");
                    parseThreadStart();
                break;

            case ThreadExit:
                if (echo) System.out.println("ThreadStop");
                    parseThreadExit();
                break;
                
            case ThreadNameChange:
                parseThreadNameChange();
                    break;

            case ObjectDefined:   // for sending class instances (not class objects)
                this.parseObjectDefined();
                break;

            case ObjectCreated:
                if (echo) System.out.println("ObjectCreated");
                this.parseObjectCreated();
                break;

                case ArrayDefined:
                    if (echo) System.out.println("ArrayDefined");
                this.parseArrayDefined();
                break;

            case ArrayCreated:
                if (echo) System.out.println("ArrayCreated");
                this.parseArrayCreated();
                break;

            case ObjectReclaimed:
                this.parseObjectReclaimed();
                break;

            case ObjectRefs:
                if (echo_refs) System.out.println("ObjectRefs 25");
                this.parseObjectRefs();
                break;

            case ArrayRefs:      // for arrays
            if (echo_refs) System.out.println("ArrayRefs 26");
                this.parseArrayRefs();
                break;

                case JavaMethodEnter:
                    this.parseJavaMethodEnter();
                    break;

                case JavaMethodLeave:
                this.parseJavaMethodLeave();
                    break;

            case NativeMethodEnter:
                if (echo) System.out.println("NativeMethodEnter");
                this.parseNativeMethodEnter();
                break;

                case NativeMethodLeave:
                    if (echo) System.out.println("NativeMethodLeave");
                this.parseNativeMethodLeave();
                break;

            // These codes are treated as a premature end of the trace: a final generation event
            // goes out, and an exception stops loading.
            case ThreadNonBlockingWait:
            case ThreadBlockingWait:
            case ThreadNotified:
            case ThreadNotify:
            case ThreadNotifyAll:
            case ThreadSuspend:
            case ThreadResume:
            case ThreadSetPriority:
            case ThreadYield:
            case ThreadSleep:
            case ThreadInterrupt:
            case MonitorEnter:
            case MonitorBlock:
            case MonitorLeave:
            case EndOfFile:
                issueGenerationAfterBogusEnd();
                throw new RuntimeException("Got premature EOF, last event=" + _lastevent);

            case GCStart:
                if (echo_refs) System.out.println("GCStart ");
                parseGCStart();
                break;

            case GCStop:
                if (echo_refs) System.out.println("GCStop ");
                parseGCStop();
                break;

            case GC_JavaStackRoot:
                if (echo_refs) System.out.println("GC_JavaStackRoot 72");
                this.parseGC_JavaStackRoot();
                break;

            case GC_JNI_LocalRoot:
                if (echo_refs) System.out.println("GC_JNI_LocalRoot 74");
                this.parseGC_JNI_LocalRoot();
                break;

            case GC_JNI_GlobalRoot:
                if (echo_refs) System.out.println("GC_JNI_GlobalRoot 75");
                this.parseGC_JNI_GlobalRoot();
                break;

            case GC_StaticRoot:
                if (echo_refs) System.out.println("GC_StaticRoot 76");
                this.parseGC_StaticRoot();
                break;

            case Generation:
                parseGeneration();
                // MAX_GENERATION, when set, ends reading right after that many Generation packets.
                // The property is parsed again on each Generation packet.
                if (System.getProperty("MAX_GENERATION") != null) {
                    int max_generation = Integer.parseInt(System.getProperty("MAX_GENERATION"));

                    if (_numGenerations == max_generation) {
                        return false;
                    }
                }

                break;

            case Transceiver.UserEvent:
                this.parseUserEvent();
                break;

            case ExtUserEvent:
                this.parseExtUserEvent();
                break;

            case GC_UnknownRoot:
                if (echo_refs) System.out.println("GC_UnknownStackRoot 85");
                this.parseGC_UnknownRoot();
                break;

            case GC_StickyClassRoot:
                if (echo_refs) System.out.println("GC_StickyClassRoot 86");
                this.parseGC_StickyClassRoot();
                break;

            case GC_ThreadRoot:
                if (echo_refs) System.out.println("GC_ThreadRoot 87");
                this.parseGC_ThreadRoot();
                break;

            case GC_MonitorRoot:
                if (echo_refs) System.out.println("GC_ThreadRoot 88");
                this.parseGC_MonitorRoot();
                break;

            case GC_NativeStackRoot:
                if (echo_refs) System.out.println("GC_NativeStackRoot 89");
                this.parseGC_NativeStackRoot();
                break;

            case WideClassLoad:
                if (echo) System.out.println("WideClassLoad");
                parseWideClassLoad();
                break;

            case WideJavaMethodEnter:
                if (echo) System.out.println("WideJavaMethodEnter");
                parseWideJavaMethodEnter();
                break;

            case WideNativeMethodEnter:
                if (echo) System.out.println("WideNativeMethodEnter");
                parseWideNativeMethodEnter();
                break;

            case ExtensiveClassLoad:
                if (echo) System.out.println("ExtensiveClassLoad");
                this.parseExtensiveClassLoad();
                break;

            /*
             * If the file was completely written, it ends with the value
             * 0xdead twice, in either byte order.
             */
            case TraceEnd:
                {
                int test0xdead1 = _buffer.readInt();
                int test0xdead2 = _buffer.readInt();
                // Each int is accepted in either of two forms. A mismatch only prints a warning,
                // and reading stops either way.
                if (((test0xdead1 != 0xdead) &&
                    (test0xdead1 != -1377959936)) ||
                    ((test0xdead2 != 0xdead) &&
                    (test0xdead2 != -1377959936))) {
                    System.err.println("Warning: didn't find expected end-of-trace termination.");
                }
                
                /*
                 * We have hit the end of the trace, so
                 * set the value
                 */

                _buffer.setReadEndOfTrace();

                // time to stop, the writer has finished!
                return false;
                }

            case Transceiver.BOBEvent:
                if (echo)
                    System.out.println("BOB event");                    
                parseBOBEvent();
                break;
            case Transceiver.EOBEvent:
                if (echo)
                    System.out.println("EOB event");
                parseEOBEvent();
                break;
            // These four value packets share parseValueEvent, which uses the event byte to choose
            // which fields to read. Property values have their own packet layout.
            case Transceiver.ArgValueEvent:
            case Transceiver.FieldValueAtEnterEvent:
            case Transceiver.ReturnValueEvent:
            case Transceiver.FieldValueAtExitEvent:
                parseValueEvent((byte) eventType);
                break;

            case Transceiver.PropertyValueEvent:
                this.parsePropertyValueEvent();
                break;

            // A retracted event is skipped by reading and discarding as many payload bytes as its
            // count gives.
            case RetractedEvent:
                {
                System.err.println("Warning: event retracted; compenstating.");
                int numbBytes = _buffer.readInt();
                for (int i = 0; i < numbBytes; i++) {
                    _buffer.readByte();
                }
                break;
                }

            case ExtendedThreadDefine:
                if (echo) System.out.println("ExtendedThreadDefine");
                this.parseExtendedThreadDefine();
                break;

            case ExtendedExtensiveClassLoad:
                if (echo) System.out.println("ExtendedExtensiveClassLoad");
                this.parseExtendedExtensiveClassLoad();
                break;

            case EndReportEvent:
                {
                int ticks = _buffer.readInt();
                (new TraceProgressEvent(TraceProgressEvent.END_OF_REPORT, ticks)).deliver();
                break;
                }

            case MonitorContention:
                parseMonitorContention();
                break;

            case ContainerSizeUpdate:
                parseRegionChangeDetectorSizeUpdate();
                break;

            case TraversalInvalidated:
                parseTraversalInvalidated();
                break;

            default:
                // The last widening of the time range is undone before reading stops on an unknown
                // event type.
                backOutStateChanges();
                System.err.println("Corrupted Trace, unknown event type " + eventType + " last event " + _lastevent + " at packet number " + _nrpackets++);
                return false;
            }
        return true;
    }
    
    boolean sixtyFourBitTimestamps() {
        return _sixtyFourBitTimestamps;
    }
    
    
    /**
     * Returns true if this trace supports burst chaining.
     */
    public boolean traceVersionSupportsBurstChaining() {
        // Burst chaining is offered for versions 5 to 8 only.
        if ((_version == VERSION_5) ||
                (_version == VERSION_6) ||
                (_version == VERSION_7) ||
                (_version == VERSION_8)) {
            return true;
        } else          {
            return false;
        }
    }    
    
    /**
     * Returns true if this trace supports real timestamps.
     */
    public boolean traceVersionSupportsRealTimestamps() {
        boolean result = false;
        // Real timestamps are supported always for versions 6 to 10, for versions 2 to 5 only on
        // AixPPC, and never for other versions.
        switch(_version)
        {
            case VERSION_2:
            case VERSION_3:
            case VERSION_4:
            case VERSION_5:
                if (_platformType == AixPPC)
                {
                    result = true;
                } else 
                {
                    result = false;
                }
                break;
            
            case VERSION_6:
            case VERSION_7:
            case VERSION_8:
            case VERSION_9:
            case VERSION_10:
                result = true;
                break;
            
            default:
                result = false;
        }
        return result;
    }

    /**
     * Convert event time in unknown units to nanoseconds.
     */
    public long traceVersionConvertToNanoseconds(long timeUnknown) {
        long result;
        // Only versions 2 to 5 on AixPPC are scaled, by 1000, so a value of 7 becomes 7000. Every
        // other case passes the value through.
        switch(_version)
        {
        
            case VERSION_2:
            case VERSION_3:
            case VERSION_4:
            case VERSION_5:
                if (_platformType == AixPPC)
                {
                    result = 1000 * timeUnknown;
                } else 
                {
                    result = timeUnknown;
                }
                break;
            
            case VERSION_6:
            case VERSION_7:
            case VERSION_8:
            case VERSION_9:
            case VERSION_10:
                result = timeUnknown;
                break;
            
            default:
                result = timeUnknown;
        }
        return result;
    }
    
    
    /**
     * Tests whether this trace is running on a platform that uses a big
     * endian architecture.
     */    
    public boolean traceIsBigEndian() {
        // Only is_JVMPI_trace versions can be big-endian; every other version is read
        // little-endian.
        return (is_JVMPI_trace() && platformIsBigEndian());        
    }        
}
