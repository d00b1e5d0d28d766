package torrerio.entities;

import com.ibm.leakbot.entities.DefaultEntryPointAttributesImpl;
import com.ibm.leakbot.entities.ElidedOwnershipSummary;
import com.ibm.leakbot.entities.EntryPointAttributes;
import com.ibm.leakbot.entities.LBClass;
import com.ibm.leakbot.entities.LBObject;
import com.ibm.leakbot.entities.LBObjectHandler;
import com.ibm.leakbot.graph.DominatorsHelper;
import com.ibm.leakbot.ranking.DataStructureSizeMetric;
import com.ibm.leakbot.transformations.FringeTransformation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import torrerio.data.DataAdapter;
import torrerio.data.ObjectDataAdapter;
import torrerio.data.Slice;
import torrerio.event.GarbageCollectableRootEvent;
import torrerio.main.Torrerio;
import torrerio.models.GenerationModel;
import torrerio.models.Property;
import torrerio.models.PropertyValue;
import torrerio.tree.StdInvocation;
import torrerio.util.MyLong;
import torrerio.util.SignatureParser;
import torrerio.values.DataflowNodeType;
import torrerio.values.JObjectValue;

/**
  * A JObject is an object that Torrerio has encountered during
  * your entertaining little program.<p>
  *
  * This is one of the most important classes, and the core of
  * Torrerio analysis belongs here.<p>
  *
  */
public abstract class JObject extends JElement
    implements JObjectValue, ObjectPointerSet, LBObject,
               EntryPointAttributes, ElidedOwnershipSummary, IIdomSet {
    /**
     * Summary mode changes what _entryPointAttributes holds, makes entry-point records throwaway,
     * and disables fringe computation.
     */
    static boolean _inSummaryMode = false;

    /** Enables or disables summary mode.
      */
    public static void setSummaryMode(boolean b) {
        _inSummaryMode = b;
    }

    public static boolean inSummaryMode() {
        return _inSummaryMode;
    }
     public static JObject unknown;
    private static final Hashtable _monitorContention = new Hashtable();
    private static final Vector _allObjects = new Vector();
    private static GenerationModel _generationModel;
    private static boolean _validReferands = false;
    private static boolean _fringeIsComputed = false;
    private static long _sizeOfAllLiveObjects = 0;
    private static long _fringePopulation = 0;
     // The OID of this object.
    private int _jvmID;
    /*
     * bit-mask:
     *  bit 0: This object is a class object
     *  bit 1: The mark A bit is set
     *  bit 2: This object has been garbage collected
     *  bit 3: This object IS garbage collectable
     *  bit 4: this object's collectability status has been determined
     *  bit 5: (historic fringe) this object is on the historic fringe
     *  bit 6: (jdk roots) this object is a root according to the generation model
     *  bit 7: (on-stack roots) this object is an on-stack root, or an unknown root that is not a class object
     *  bit 8: (fringe) this object is on the fringe
     *  bit 9: This object is eliminated by a fixpoint computation
     *  bit 10: This object is an entry point
     *  bit 11: seen in most recent generation
     *  bit 12: mark B
     *  bit 13: parent set has been pruned.
     *  bit 14: mark C
     *  bit 15: mark D
     */
    static final int IS_CLASS_OBJECT = 1;
    static final int MARK_A = 2;
    static final int IS_COLLECTED = 4;
    static final int IS_COLLECTABLE = 8;
    static final int IS_COLLECTABLE_COMPUTED = 16;
    static final int IS_ON_HISTORIC_FRINGE = 32;
    static final int IS_JDK_ROOT = 64;
    static final int IS_ONSTACK_ROOT = 128;
    static final int IS_ON_FRINGE = 256;
    static final int FIXPOINT_ELIMINATED = 512;
    static final int IS_ENTRY_POINT = 1024;
    static final int SEEN_IN_MOST_RECENT_GENERATION = 2048;
    static final int MARK_B = 4096;
    static final int HAS_PRUNED_PARENTS = 8192;
    static final int MARK_C = 16384;
    static final int MARK_D = 32768;
    /**
     * Bit 15 (MARK_D) is the short's sign bit. Tests with & still see it because sign extension to
     * int keeps bit 15 set.
     */
    private short  _bitmask = 0;
    /* The generation number, stored as a byte.
     */
    private  byte _generation = 0;
    // Rank of this object in step 2 of leak root ranking.
    protected byte _step2leakrootRank = -1;
    /**
     * Holds an attribute record for entry points, the entry point object for others, or the idom
     * in summary mode and via set_idom_vestigal.
     */
    private EntryPointAttributes _entryPointAttributes;
    private JClass _objectClass;
    int _originalOID;
    IIdomSet _iidoms;
    /** Sets the original OID of this object.
     */
    public void     setOriginalOID(int oid)        { _originalOID = oid; }
    /** Returns the original OID of this object.
     */
    public int      originalOID()                       { return _originalOID;           }

    //------------------------------------------------------------------------
    public static long sizeOfAllObjects() {
        return _sizeOfAllLiveObjects;
    }
    //-----------------------------------------------------------------------
    public void garbageCollect() {
	new GarbageCollectableRootEvent(this).deliver();
    }
    
    public void setOID(long oid) {
        // Only the low 32 bits of oid are kept.
        _jvmID = (int)oid;
    }

    public JObject(int jvmID) {
        super(jvmID);
        _jvmID        = jvmID;
        _objectClass  = JClass.unknown;
        _allObjects.addElement(this);
        // The live-size total uses size() as it is at construction, with the class still
        // JClass.unknown. A later addToClass does not adjust the total.
        _sizeOfAllLiveObjects += size();
        setSeenInMostRecentGeneration();
    }
    
    JObject(int jvmID, JClass jc, int unused) {
        super(jvmID);
        _jvmID        = jvmID;
        _objectClass  = jc;
        _allObjects.addElement(this);
        _sizeOfAllLiveObjects += size();
        setSeenInMostRecentGeneration();
    }
    
    public long        debugOID()                                  { return jvmID();                }
    
    public DataAdapter        adapter()                            { return ObjectDataAdapter.type();      }
    
    public void                addPropertyValue(PropertyValue p)         {      }
    
    

    public void
    joinConstructor(torrerio.tree.StdInvocation c) {}
    
    /** Should be overridden by appropriate children.
      */
    public void                addRef(JObject v)                           { }
    
    /** Should be overridden by appropriate children.
      */
    public void                removeRef(LBObject v)                       { }
    
    /**
     * Grows the set one shape at a time. A bare referand is first moved into a MyArrayList, then v
     * is added, so a list always starts with two entries. The list keeps duplicates, so an object
     * with two fields pointing here counts twice. After conversion to a hash set, duplicates
     * collapse.
     */
    protected void
    addReferand(JObject v) {
        if ( _referands == _empty )
            // single referand
            _referands = v;
         else {
            // two or more
            int container_size = _referands.objectPointerSetSize();
            if ( container_size == 1 ) {
                MyArrayList list = new MyArrayList();
                list.add(_referands.getPointer(0));
                _referands = list;
            }
            else if ( container_size > MAX_ARRAYLIST_SIZE
                      && _referands instanceof ArrayList )  {
                MyHashSet   Aset = new MyHashSet();
                Aset.addAll((ArrayList)_referands);
                _referands = Aset;
            }
            ((Collection)(_referands)).add(v);
         }
    }
    /** Associate this object with JClass c.
      */
    public void        addToClass(JClass c)    { _objectClass = c; c.adopt(this); }
    /** Associate this object with JClass c.
      */
    public void        evolveClass(JClass c)   { _objectClass = c; }    
    /** Enumerate over all objects known.
      */
    public static Enumeration           all()           { return _allObjects.elements(); }
    /** Returns all objects known.
      */
    public static Vector           allObjects()           { return _allObjects; }
    /** Sets the class of this object.
      */
    public void        becomeClassObject(JClass jc)            { _objectClass = jc;  }

    /** Calculates the cached referands of all objects.
      */
    public synchronized void        calculateReferands() {
        // Rebuilds the reverse edges of every object, not just this one. The flag is static, so
        // one run serves all objects until invalidateReferands() is called.
        if (_validReferands)
            return;
        _allObjects.trimToSize();
        JClass.trim();
        // Every set is emptied before any edge is added. Without this full pass, objects visited
        // later would keep edges from an earlier run.
        for ( Enumeration en = all(); en.hasMoreElements(); ) {
            JObject to = (JObject)en.nextElement();
            to.trimRefsToSize();
            to.clearReferands();
            // Every object leaves this pass with bit 9 (fixpoint eliminated) cleared.
            to.setFixpointEliminated(false);
        }
        for ( Enumeration en = all(); en.hasMoreElements(); ) {
            JObject         from = (JObject)en.nextElement();
            int             n = from.numRefs();
            for ( int ii = 0; ii < n; ii++ ) {
                JObject to = (JObject)from.ref(ii);
                if ( to != null ) {
                    // There could be a ghost object or two.
                    to.addReferand(from);
                }
            }
        }
        _validReferands = true;
        // Lists are trimmed only after all edges are in, since further adds would grow them again.
        for ( Enumeration en = all(); en.hasMoreElements(); ) {
            JObject to = (JObject)en.nextElement();
            to.trimReferandsToSize();
        }
    }
    void clearReferands() {
        // avoid allocation, if possible
        _referands = _empty;
    }
    /** Should be overridden by appropriate children.
      */
    public void clearRefs()                { }
    public void clearRefs_inBulk()         {  }
    /** Returns 1 if this object has been garbage collected, 0 otherwise.
      */
    public long        collectionTime()        { return (_bitmask & IS_COLLECTED) != 0 ? 1 : 0;  }
    /** Marks this object collected and clears its references in bulk,
      * without invalidating the referands.
      */
    public void collectionTime_inBulk(long time) {
        // Bit value 4 is IS_COLLECTED. Referands stay cached, so a caller collecting many objects
        // invalidates them once afterwards; collectionTime(long) does this per object. The
        // collected bit is not checked first, so every call subtracts size() from the live total.
        _bitmask |= IS_COLLECTED;
        clearRefs_inBulk();
        _sizeOfAllLiveObjects-= size();
    }
    public void        collectionTime(long time)                 {
        collectionTime_inBulk(time);
        invalidateReferands();
    }
    /**
     * Keeps the shape rule when shrinking. When one entry is left, the container is replaced by
     * that bare object, so numReferands() == 1 means _referands is a JObject.
     */
    void removeReferand_internal(JObject from) {
        if ( numReferands() > 0 ) {
            if ( numReferands()== 1 ) {
                if ( onlyReferand() == from )
                    _referands = _empty;
            }
            else  {
                ((Collection)_referands).remove(from);
                if ( numReferands() == 1 ) {
                    // MyHashSet.getPointer throws, so the last entry of a set is taken with an
                    // iterator instead.
                    if ( _referands instanceof ArrayList )
                        _referands = _referands.getPointer(0);
                    else
                        _referands =
                            (JObject)((Collection)_referands).iterator().next();
                }
            }
        }
    }
    /** Should be overridden by appropriate children.
      */
    public StdInvocation        constructor()                    { return null; }
    /** Should be overridden by appropriate children.
      */
    public void                constructor(torrerio.tree.StdInvocation c) { }
    /** Should be overridden by appropriate children.
      */
    public long                cpuTime(Slice data)                 { return 0;  }
    /** Sets the generation number.
      */
    public void setGeneration(int generation) {
        // Stored as a signed byte, so only -128..127 survive; generation 200 reads back as -56.
        _generation = (byte)generation;
    }
    /** Should be overridden by appropriate children.
      */
    public JThread        creatingThread()                { return null;  }
    /** Should be overridden by appropriate children.
      */
    public void        creatingThread(JThread t)                  { }
    /** Returns the generation in which this object was created.
      */
    public long        creationTime()            { return _generation; }
    /** Sets creation time to a generation number.
     */
    public void creationTimeByGeneration(byte generation) {
        _generation = generation;
    }
    /** Sets the creation generation from a time stamp.
      */
    public void        creationTime(long time) {
        // The model's generation number is narrowed to a byte in the same way.
        _generation = (byte)generationModel().generation(time);
    }
    /** Returns collection time minus {@link JObject#getLastUseTime}.
      */
    public long        dragTime()
        {        return collectionTime()-getLastUseTime(); }
    /** Should be overridden by appropriate children.
      */
    public void                endComputation()                 { }
    public String        fullName()       {
        return instanceOf() + ": " + toString();
    }
    /** Returns generation number that contains this object.
      */
    public int generation() {
        return _generation;
    }

    //----------------------------------------------------------------------
    public static GenerationModel
    generationModel() {
        if ( _generationModel == null ) {
            _generationModel =
                     (GenerationModel) Torrerio.getComponent("torrerio.models.GenerationModel");
        }
        return _generationModel;
    }

    //----------------------------------------------------------------------
    public JField getFieldIncludingInherited(int i) {
        JClass jc = (JClass)instanceOf();
        // Walks from the object's own class up through its superclasses, subtracting each class's
        // count until i falls inside one. Example: own class counts 3 and superclass 2; i = 4
        // becomes 1 in the superclass. The count is static fields for class objects, non-static
        // fields for JVMPI traces, and all fields otherwise. i must be below
        // numFieldsIncludingInherited().
        while ( jc != null &&
               i >= (isClassObject() ?
                jc.numStaticFields()
                  : (Torrerio.traceIsJVMPI() ?
                      jc.numNonstaticFields() :
                      jc.numFields())) ) {
            i -= (isClassObject() ?
                    jc.numStaticFields()
                  : (Torrerio.traceIsJVMPI() ?
                     jc.numNonstaticFields() :
                     jc.numFields()));
            jc = (JClass)jc.superclass();
        }
        // For class objects, i is a position among static fields only. The loop scans all of jc's
        // fields and returns the (i+1)th static one.
        if ( isClassObject() ) {
            int fld = 0;
            for ( int ii = 0; ii < jc.numFields(); ii++ ) {
                if ( jc.field(ii).isStatic() )
                    fld++;
                if ( fld-1 == i )
                    return jc.field(ii);
            }
            return null;
        }
        else {
            return jc.field(i);
        }
    }
    /** Should be overridden by appropriate children.
      * Returns absolute time or -1 if there was never time-of-first-use
      * data in the trace.
      */
    public long                getFirstUseTime()                 { return -1;  }

    /** Returns this object.
      */
    public JObject getJObject()  { return this; }

    /** Returns the  time-lag between creation time and firstUseTime.
      *@return -1 if getFirstUseTime() returns -1;
      * otherwise returns getFirstUseTime() minus creationTime().
      */
    public long getLagTime() {
        if ( getFirstUseTime() == -1 )
            return -1;
        else
            return getFirstUseTime()-creationTime();
    }
    /** Should be overridden by appropriate children.
      * Returns absolute time or -1 if there was never time-of-last-use
      * data in the trace.
      */
    public long                getLastUseTime()                 { return -1;  }
    /** Returns the time between last use and first use.
      */
    public long                getUseTime()                    { return Math.max(-1,getLastUseTime()-getFirstUseTime()); }
    public void                incrCalls(int index, int i)      { }
    public void                incrCpuTime(long time, int index)        { }
    public void                incrTimeOnStack(long time, int index)    { }
    /** Should be overridden by appropriate children.
      */
    public int                index()                                 { return 0; }
    /** Returns the class of this object.
      */
    public LBClass         instanceOf()                            { return _objectClass;   }
    /** Is this an array object?  False here; subclasses may override.
      */
    public boolean        isArrayObject()                    { return false;}
    /** Is this an array of primitive values?  False here; subclasses may override.
      */
    public boolean isPrimitiveArrayObject() { return false; }
    /** Is this an array of object values?  False here; subclasses may override.
      */
    public boolean isArrayOfObjects() { return false; }
    /** Is this a Class object?
      */
    public boolean        isClassObject()                    { return (_bitmask & IS_CLASS_OBJECT) != 0;   }
    /** Indicates that this object is either unreachable, or is so only to the
      * finalizer.
      */
    public boolean        isChainedFinalizable()           { return false; }
    /** Is this an instance of c, or of a subclass of c?
      */
    public boolean isInstanceOfIncludingInherited(JClass c) {
        for ( JClass jc = (JClass)instanceOf(); jc != null;
              jc = (JClass)jc.superclass() )
            if ( jc == c )
                return true;
        return false;
    }
    /** Whether this object is garbage collectable; computed once and cached.
      */
    public boolean
    isCollectable() {
        // Bit 4 marks the answer as known and bit 3 holds it. Nothing here clears bit 4, so the
        // first answer is kept for the life of the object.
        if ( (_bitmask & IS_COLLECTABLE_COMPUTED) == 0 ) {
            // it hasn't been calculated before
            if ( GarbageCollectableRootAttacher.isCollectable(this) )
                _bitmask |= IS_COLLECTABLE;
            else
                _bitmask &= ~IS_COLLECTABLE;

            _bitmask |= IS_COLLECTABLE_COMPUTED;
        }
        return (_bitmask & IS_COLLECTABLE) != 0;
    }
    /** Returns true if this has not been collected and is not chained finalizable.
      */
    public boolean isLive() { return collectionTime() == 0 && !isChainedFinalizable(); }

    boolean calculateIsImmediatelyFinalizable() {
        // An object with no referands is not immediately finalizable. Otherwise every referand
        // must be an instance of the class JClass.javaLangRefFinalizer() returns.
        if ( numReferands() == 0 )
            return false;
        for ( Iterator iter = referands(); iter.hasNext(); ) {
            LBObject   remote = (LBObject)iter.next();
            if ( remote.instanceOf() != JClass.javaLangRefFinalizer() ) {
                return false;
            }
        }
        return true;
    }
    public boolean isImmediatelyFinalizable() { return false; }
    /** Should be overridden by appropriate children.
      */
    public Object                latestValue()                    { return null; }
    /** Returns time of collection minus {@link JObject#creationTime}.
      */
    public long        lifespan()
        {        return collectionTime() - creationTime(); }
    /** Should be overridden by appropriate children.
      */
    public boolean        multipleThreads()                { return false; }
    /** Should be overridden by appropriate children.
      */
    public void                multipleThreads(boolean b)               { }
    /** Should be overridden by appropriate children.
      */
    public int                numCalls(Slice data)                 { return 0;  }
    /** Returns the number of static fields for a class object,
      * or the number of non-static fields otherwise.
      */
    public int                numFields()
        {
            if ( isClassObject() )
                return ((JClass)instanceOf()).numStaticFields();
            else
                return ((JClass)instanceOf()).numNonstaticFields();
        }
    /** Return the number of fields in
      * the class of this object and its superclasses.
      */
    public int numFieldsIncludingInherited() {
        // For instances, all fields of each class are added, and statics are subtracted only for
        // JVMPI traces.
        int n=0;
        JClass jc = (JClass)instanceOf();
        if ( isClassObject() ) {
            for ( ; jc != null; jc = (JClass)jc.superclass() )
                n += jc.numStaticFields();
        }
        else { // instance
            for ( ; jc != null; jc = (JClass)jc.superclass() ) {
                n += jc.numFields();
                if ( Torrerio.traceIsJVMPI() )
                    n -= jc.numStaticFields();
            }
        }
        return n;
    }
    public static void        invalidateReferands()            { _validReferands = false; }
    /** Returns the number of non-null (and extant) referands.
      */
    public int
    numReferands() {
        if (!_validReferands)
            calculateReferands();
        return _referands.objectPointerSetSize();
    }
    public boolean        isSlotUsedGenerically(int slot, LBObject ofType)  {
        return true; // maybe!  should override
    }

    //----------------------------------------------------------------------
    public boolean
    pointsTo(LBObject o) {
         // True when this object is among o's referands, i.e. this points to o. Reads o's set
         // directly, so no recomputation happens while the cache is invalid.
         return ((JObject)o)._referands.contains(this);
    }

    //----------------------------------------------------------------------
    public void
    reportUse(StdInvocation context, DataflowNodeType nodeType) {
        if ( getFirstUseTime() == -1 ) {
            // this must be the first use.
        }
    }
    /** Should be overridden by appropriate children.
      */
    public LBObject
    ref(int i) {
        return null;
    }
    /** Iterates over the referands of this object.
      */
    public Iterator
    referands() {
        if (!_validReferands)
            calculateReferands();
        if ( _referands == _empty )
            return EmptyObjectPointerSet.iterator();
        // Relies on the shape rule: a count of one means _referands is itself the referand, and
        // the one-shot iterator hands it out directly.
        if ( numReferands() == 1 )
            // single referand, stored directly
            return new Iterator() {
                    boolean _queried = false;
                    public boolean hasNext() { return !_queried; }
                    public Object next() {
                        _queried = true;
                        return JObject.this._referands;
                    }
                    public void remove() {
                        throw new UnsupportedOperationException();
                    }
                };
        return ((Collection)_referands).iterator();
    }
    /**
     * Valid only when numReferands() == 1; with a list or set stored, the cast fails. Unlike
     * numReferands(), this does not trigger recomputation.
     */
    public LBObject
    onlyReferand() {
        return (LBObject)_referands;
    }
    /** Should be overridden by appropriate children.
      */
    public void                reset(Slice data)                          { }
    /** Indicate that this is a class object or not.
      */
    public void        setClassObject(boolean b)
        {
            if ( b )
                _bitmask |= IS_CLASS_OBJECT;
            else
                _bitmask &= ~IS_CLASS_OBJECT;
        }
    public int size() {
        if ( _objectClass == null )
            return 0;
        else if ( isClassObject() ) {
            int x = 0;
            for ( int ii = 0; ii < ((JClass)instanceOf()).numFields(); ii++ ) {
                JField fld = ((JClass)instanceOf()).field(ii);
                if ( fld.isStatic() ) {
                    x += SignatureParser.size(fld.signature().charAt(0));
                }
            }
            return x;
        }
        else
            return _objectClass.instanceSize();
    }
    /** Should be overridden by appropriate children.
      */
    public void                startComputation()               { }
    /** Should be overridden by appropriate children.
      */
    public long                timeOnStack(Slice data)   { return 0;  }
    /** Presents the name of this object.
      */
    public String        toString()
        { return instanceOf() + (isClassObject()?" class object":" instance"); }
    /** Rebuild this [referands] to not occupy more space than necessary.
      */
    public void                trimReferandsToSize()
        { if ( _referands instanceof ArrayList )  ((ArrayList)_referands).trimToSize();  }
    /** Should be overridden by appropriate children.
      */
    public void                trimRefsToSize()                { }
    
    public PropertyValue
    value(long ts, Property prop, long fieldByNameID) {
        return null;
    }
    
    //------------------------------------------------------------------------
    public MyLong getMonitorContentionTime0() {
        // Contention times live in a shared table keyed by object, so objects never contended take
        // no entry; absence means zero.
        return (MyLong)_monitorContention.get(this);
    }

    
    public long getMonitorContentionTime() {
        MyLong foo = getMonitorContentionTime0();
        if ( foo == null )
            return 0;
        return foo.longValue();
    }
    
    //------------------------------------------------------------------------
    public static void
    incrMonitorContentionTime(JObject jo, long time) {
        MyLong container = jo.getMonitorContentionTime0();
        // The first report creates the counter; later reports add to it in place.
        if ( container == null )
            _monitorContention.put(jo, new MyLong(time));
        else
            container.incr(time);
    }
    
    //------------------------------------------------------------------------
    public static int
    totalNumberOfObjects() {
        // Adds objects folded into summaries, which are never entered in _allObjects.
        return allObjects().size() + numberOfSummarizedObjects();
    }
    
    //------------------------------------------------------------------------
    public JField fieldOfReference(int index) {
        // Counts static fields for class objects and non-static fields otherwise, regardless of
        // trace type, starting with the object's own class. Example: own class has fields s, a, b
        // with s static, and the superclass has c. For an instance, index 2 is c.
        int n = 0;
        boolean classObject = isClassObject();
        for ( JClass jc = (JClass)instanceOf(); jc != null; jc = (JClass)jc.superclass()) {
            for ( int i = 0; i < jc.numFields(); i++ ) {
                JField fld = jc.field(i);
                if ( classObject ) {
                    if ( fld.isStatic() ) n++;
                }
                else {
                    if ( false == fld.isStatic() ) n++;
                }
                if ( n-1 == index)
                    return fld;
            }
        }
        return null;
    }
    //------------------------------------------------------------------------
public boolean
isSunOrJava() {
    // Plain prefix tests: "javax" is already matched by "java", and a name such as "sunset.Foo"
    // also matches. For arrays, a match anywhere after the first character also counts.
    return instanceOf().name().startsWith("sun") ||
        instanceOf().name().startsWith("java")  ||
        instanceOf().name().startsWith("javax") ||
        (isArrayObject()
         &&  (instanceOf().name().indexOf("sun") > 0 || 
              instanceOf().name().indexOf("java") > 0 || 
              instanceOf().name().indexOf("javax") >0)
                 );
}

//------------------------------------------------------------------------
public boolean
isSunOrJavaOrArray() {
    return isSunOrJava() || isArrayObject();
}

//------------------------------------------------------------------------
public boolean
isNativeStackRoot() {
    return generationModel().isNativeStackRoot(this) != null;
}

public boolean isSyntheticRoot() {
    return generationModel().isSyntheticRoot(this);
}

public void
printRootTypes() {
    // Columns in order: Java stack, JNI local, JNI global, unknown, monitor, sticky class, thread,
    // native stack.
    System.err.println(fullName()
		       + " " + (generationModel().isJavaStackRoot(this) != null)
		       + " " + (generationModel().isJNILocalRoot(this) != null)
		       + " " + generationModel().isJNIGlobalRoot(this)
		       + " " + generationModel().isUnknownRoot(this)
		       + " " + generationModel().isMonitorRoot(this)
		       + " " + generationModel().isStickyClassRoot(this)
		       + " " + (generationModel().isThreadRoot(this) != null)
		       + " " + (generationModel().isNativeStackRoot(this) != null)
		       );
}

    //------------------------------------------------------------------------
    // static because it applies to all objects
    static void computeFringe() {
        // The unsynchronized first check avoids taking the lock on every isOnFringe();
        // reallyComputeFringe repeats it under the lock. In summary mode the fringe is never
        // computed and bit 8 stays as it is.
        if (!inSummaryMode() && !_fringeIsComputed)
            reallyComputeFringe();
    }

    //------------------------------------------------------------------------
    static synchronized void reallyComputeFringe() {
        if (_fringeIsComputed)
            return; // test needs to be inside the synchronized block.
        // The first handler marks fringe objects and counts them in _fringePopulation; the second
        // clears bit 8 on the others.
        FringeTransformation.sharedInstance().compute(Torrerio.bot(),
                                                         new LBObjectHandler() {
                                                             public boolean
                                                             handle(LBObject o) {
                                                                 o.setOnFringe();
                                                                 return false; // don't stop iterating
                                                             }
                                                         },
                                                         new LBObjectHandler() {
                                                             public boolean
                                                             handle(LBObject o) {
                                                                 o.clearOnFringe();
                                                                 return false; // don't stop iterating
                                                             }
                                                         });
        _fringeIsComputed = true;
    }
    /** Returns the number of objects on the fringe.
     */
    public static long fringePopulation() {
        return _fringePopulation;
    }

    //------------------------------------------------------------------------
    // reset any precomputed (and invalid) stuff
    public static synchronized void
    invalidatePrecomputations() {
        // Bits are not cleared here; the next computation resets them through the clear handler.
        // The population restarts at zero so that setOnFringe counts afresh.
        _fringePopulation = 0;
        _fringeIsComputed = false;
        _isRootstuffComputed = false;
    }
    
    /** Marks this object as on the historic fringe.
      */
    public void setOnHistoricFringe()       { _bitmask |= IS_ON_HISTORIC_FRINGE;             }
    /** Is this object on the historic fringe?
      */
    public boolean isOnHistoricFringe()     { return (_bitmask & IS_ON_HISTORIC_FRINGE) != 0; }
    /** Marks this object as not on the fringe.
      */
    public void clearOnFringe()        { _bitmask &= ~IS_ON_FRINGE;          }
    /** Marks this object as on the fringe.
      */
    public void setOnFringe()          { _fringePopulation++; _bitmask |= IS_ON_FRINGE;          }
    /** Returns true if this is on the fringe.
     * This triggers a query of the transformation if necessary.
     */
    public boolean isOnFringe()        { computeFringe(); return (_bitmask & IS_ON_FRINGE) != 0; }

    static boolean _isRootstuffComputed =false;

    //------------------------------------------------------------------------
    void computeIsRootStuff() {
        // One query computes bits 6 and 7 for every object at once. The flag is reset only by
        // invalidatePrecomputations().
        if ( _isRootstuffComputed ) return;
        reallyComputeIsRootStuffForEverybody();
    }

    //------------------------------------------------------------------------
    synchronized void  reallyComputeIsRootStuffForEverybody() {
        for ( Enumeration en = all(); en.hasMoreElements(); ) {
            JObject jo = (JObject)en.nextElement();
            jo.reallyComputeIsRootStuff();
        }
        _isRootstuffComputed = true;
    }

    //------------------------------------------------------------------------
    void reallyComputeIsRootStuff() {
        if ( generationModel().isRoot(this) )
            _bitmask |= IS_JDK_ROOT;
        else
            _bitmask &= ~IS_JDK_ROOT;
        // Bit 7 also covers unknown roots, but only for objects that are not class objects.
        if ( generationModel().isOnStackRoot(this)
             || (!isClassObject() && generationModel().isUnknownRoot(this)) )
            _bitmask |= IS_ONSTACK_ROOT;
        else
            _bitmask &= ~IS_ONSTACK_ROOT;
    }

    //------------------------------------------------------------------------
    /** Is this a root according to the generation model?
      */
    public boolean isJDKRoot() {
        computeIsRootStuff(); return (_bitmask & IS_JDK_ROOT) != 0;
    }
    /** Is this a raw root of the reference graph.  For example, in a BFS, this is
      * one of the initial frontier.
      */
    public boolean isRoot() {
        // A root must have no referands other than itself, and must be either a class object or a
        // root of the generation model.
        return isRootOfReferenceGraph() && (isClassObject() || isJDKRoot());
    }
    /** This does not compute roots!!  Only on-stack roots
      */
    public boolean isOnStackRoot()      { computeIsRootStuff(); return (_bitmask & IS_ONSTACK_ROOT) != 0; }
    /** True if and only if this object has no parents other than itself.
     */
    public boolean isRootOfReferenceGraph()
    { return numReferands() == 0 || onlySelfReferential(); }

    boolean onlySelfReferential() {
        // A single self-reference gives true here, so such an object is a root of the
        // reference graph. Two or more entries all equal to this also give true; this is possible
        // because lists keep duplicates.
        if ( numReferands() < 1 )
            return false;
        for ( Iterator iter = referands(); iter.hasNext(); ) {
            JObject jo = (JObject)iter.next();
            if ( jo != this )
                return false;
        }
        return true;
    }

    //------------------------------------------------------------------------
    public boolean isFromNewestGeneration() {
        // Generations count from zero: with 5 generations, the newest is 4.
        return generation() == generationModel().numberOfGenerations() - 1;
    }
    
    //------------------------------------------------------------------------
    /**
     * mark this object as eliminated by a fixpoint transformation.
     * Returns false if it was already marked.
     */
    public boolean setFixpointEliminated() { 
    	if ( isFixpointEliminated() )
        	return false;
    	setFixpointEliminated(true);
    	return true; 
    }

    //------------------------------------------------------------------------
    // modifies the cached bit.
    void setFixpointEliminated(boolean b) {
        if ( b )
            _bitmask |= FIXPOINT_ELIMINATED;
        else
            _bitmask &= ~FIXPOINT_ELIMINATED;
    }
    
    //------------------------------------------------------------------------
    boolean isFixpointEliminated() {
        return (_bitmask & FIXPOINT_ELIMINATED) != 0;
    }

    // ------------------------------------------------------------
    /**
      * Rank of this object in step 2 of leak root ranking.
      * @see #step23leakrootRank()
      */
    public abstract float step2leakrootRank();

    // ------------------------------------------------------------
    /** Zero if this is fixpoint eliminated, otherwise the step 2 rank.
      */
    public float step23leakrootRank() {
        // Eliminated objects rank 0 whatever their step 2 rank.
        return isFixpointEliminated() ? 0 : step2leakrootRank();
    }

    public boolean
    depreciateRank()  {
        // The byte subtraction wraps: -1 becomes -11, and -120 becomes 126. Since 10 is not a
        // multiple of 256, r always differs from the old value, so this always returns true.
        byte r = (byte)(_step2leakrootRank-10);
        if ( r != _step2leakrootRank ) {
            _step2leakrootRank = r;
            return true;
        }
        else return false;
    }
    public boolean
    appreciateRank( ) { return false; }
    
    public int jvmID() { return _jvmID; }
    
    /**
     * Outside summary mode, an entry point is its own entry point, and any other object keeps its
     * entry point in _entryPointAttributes. In summary mode every object reports itself.
     */
    public LBObject
    getEntryPoint() {
        if ( ! inSummaryMode() ) {
            if (isEntryPoint())
                return this;
            else
                return (LBObject)_entryPointAttributes;
        }
        else
            return this;
    }
    public void
    setEntryPoint(LBObject ep) {
        // For an entry point the field holds its attribute record, which an entry-point pointer
        // must not overwrite, so the set is skipped. Summary mode ignores the call.
        if ( ! inSummaryMode() ) {
            if ( ! isEntryPoint() )
                _entryPointAttributes = (JObject)ep;
            // else nothing to do.
        }
    }
    public long
    containerSizeInBytes() {
        return containerSizeInBytes(true);
    }
    public long
    containerSizeInBytes(boolean includeElided) {
        return
            DominatorsHelper.dataStructureSize(Torrerio.bot().graphAnalyses().getDominators(),
                                               this,
                                               false)
            + ((!includeElided)
               ?   0
               :   getElidedOwnershipSummary().numElidedBytesContained());
    }
    public long
    containerSizeInObjects() {
        return containerSizeInObjects(true);
    }
    public long
    containerSizeInObjects(boolean includeElided) {
        // Counts dominated objects including this one, plus objects elided into this summary when
        // includeElided is true.
        return 
            DominatorsHelper.numDominatedBy(Torrerio.bot().graphAnalyses().getDominators(),
                                            this,
                                            true, // also include the seed
                                            false,
                                            true,
                                            true)
            + ((!includeElided)
               ?  0
               :  getElidedOwnershipSummary().numElidedObjectsContained());
    }

    public long containerSizeMetricInObjects(boolean includeElided) {
        return DataStructureSizeMetric.sharedInstance().lrateInObjects(Torrerio.bot(), this)
            + ((!includeElided)
               ?  0
               :  getElidedOwnershipSummary().numElidedObjectsContained());
    }

    public long containerSizeMetricInBytes(boolean includeElided) {
        return DataStructureSizeMetric.sharedInstance().lrateInBytes(Torrerio.bot(), this)
            + ((!includeElided)
               ?  0
               :  getElidedOwnershipSummary().numElidedBytesContained());
    }
    //------------------------------------------------------------------------
    /** resets cached leakbot data, to support rerunning leakbot on the same heap graph.
      */
    public void
    resetCachedLeakProperties() {
        clearAsEntryPoint();
        if ( ! inSummaryMode() ) 
            _entryPointAttributes = null;
    }

    //------------------------------------------------------------------------
    public boolean
    isRunnableObject() {
        // True for a Thread or ThreadGroup, or for a non-JDK object that has a single referand
        // which is one. Also true when that single referand itself has a single referand that is a
        // ThreadGroup.
        return  instanceOf() == JClass.javaLangThread() ||
                instanceOf() == JClass.javaLangThreadGroup() ||
                (numReferands() == 1 && ! isSunOrJava() &&
                 (onlyReferand().instanceOf() == JClass.javaLangThread() ||
                  onlyReferand().instanceOf() == JClass.javaLangThreadGroup() ||
                  (onlyReferand().numReferands() == 1 &&
                   onlyReferand().onlyReferand().instanceOf() == JClass.javaLangThreadGroup())));
    }
    //------------------------------------------------------------------------
    /** True if this has a single referand and is attached to a native root. */
    public boolean isOnlyOnNativeStack() {
        return numReferands() == 1 &&
            (NativeRootAttacher.isAttachedTo(this));
    }
    // Only of use in LeakBot land!
    public DefaultEntryPointAttributesImpl
    getEntryPointAttributes() {
        // Outside summary mode the record is created once and kept in _entryPointAttributes. The
        // cast assumes the field does not hold a pointer stored by setEntryPoint or
        // set_idom_vestigal. In summary mode a fresh record is built on every call and its setters
        // do nothing, so nothing set through it persists.
        if ( ! inSummaryMode() ) {
            if ( _entryPointAttributes ==  null )
                _entryPointAttributes = new DefaultEntryPointAttributesImpl(this);
            return (DefaultEntryPointAttributesImpl)_entryPointAttributes;
        }
        else
            return new DefaultEntryPointAttributesImpl(this) {
                    // ignore the set
                    public void addContent(LBObject payload) { }
                    public void setSuccessors(Set successors) { }
                    public Set successorsAsSet() { return _boggie._emptySet; }
                    public List successorsAsList() { return _boggie._emptyList;  }
                    public Set contents() { return _boggie._emptySet; }
                    public List
                    inverseIdoms() {
                        // Reads this object's _iidoms shapes. The single case is wrapped in a new
                        // list, but the list case returns the live MyArrayList, so changing the
                        // result changes _iidoms.
                        if ( JObject.this._iidoms == null )
                            return new ArrayList();
                        else if ( JObject.this._iidoms.iidomSetSize() == 1 ) {
                            List x = new ArrayList();
                            x.add(JObject.this._iidoms);
                            return x;
                        }
                        else 
                            return (MyArrayList)JObject.this._iidoms;
                    }                    
                };
    }

    static class FakeDefaultEntryPointAttributesImpl extends DefaultEntryPointAttributesImpl {
        /**
         * Shared by every summary-mode record. These collections are mutable, so anything added to
         * them is seen by all callers.
         */
        final Set _emptySet = new HashSet();
        final List _emptyList = new LinkedList();
        FakeDefaultEntryPointAttributesImpl() {
            super(unknown);
        }
                        // ignore the set
                        public void addContent(LBObject payload) { }
                        public void setSuccessors(Set successors) { }
                        public Set successorsAsSet() { return _emptySet; }
                        public List successorsAsList() { return _emptyList;  }
                        public Set contents() { return _emptySet; }
                    }
    final static FakeDefaultEntryPointAttributesImpl _boggie = new FakeDefaultEntryPointAttributesImpl();
    //------------------------------------------------------------------------
    //  IDOM interface

    public LBObject
    idom() {
        // In summary mode _entryPointAttributes holds the idom stored by set_idom_vestigal, not an
        // attribute record.
        if ( ! inSummaryMode() ) {
            if ( isEntryPoint() )
                return getEntryPointAttributes().idom();
            else
                return getEntryPoint();
        }
        else
            return (JObject)_entryPointAttributes;
    }

    public int
    numIIdoms() {
        return (_iidoms == null)
            ?  0
            :  _iidoms.iidomSetSize();
    }
    //------------------------------------------------------------------------
    public LBObject
    getIIdom(int i) {
        // Requires i < numIIdoms(); with no inverse idoms, _iidoms is null.
        return _iidoms.getIIdomPointer(i);
    }
    //------------------------------------------------------------------------
    public JObject
    getIIdomPointer(int i) {
        return this;
    }
    //------------------------------------------------------------------------
    public int
    iidomSetSize() {
        return 1;
    }

    // Removes jo from the inverse idoms of this.
    //------------------------------------------------------------------------
    private void 
    remove_iidom(JObject jo) {
        // Removing the bare entry returns the field to null. When one list entry remains, the list
        // is replaced by that bare object, so numIIdoms() == 1 means a bare JObject.
        if ( _iidoms == jo )
            _iidoms = null;
        else {
            ((MyArrayList)_iidoms).remove(jo);
            if ( _iidoms.iidomSetSize() == 1 )
                _iidoms = _iidoms.getIIdomPointer(0);
        }
    }

    //------------------------------------------------------------------------
    /** Detaches this from its current idom and makes this its own idom.
      * @see #set_idom_vestigal
      */
    protected void
    clear_idom_vestigal() {
        JObject    curr = get_idom_vestigal();
        if ( curr != this ) {
            curr.remove_iidom(this);
            set_idom_vestigal(this);     // now you're your own boss
        }
    }

    //------------------------------------------------------------------------
    /** Sets the idom of this to jo and adds this to the inverse idoms of jo.
      * @see #clear_idom_vestigal
      */
    public void
    set_idom_vestigal(JObject jo) {
        // _entryPointAttributes doubles as the idom pointer here. A self-idom is not recorded in
        // any inverse-idom set. This does not remove this from a previous idom's set. Call
        // clear_idom_vestigal first, or this ends up listed under both.
        _entryPointAttributes = jo;
        if ( jo != this ) {
            // jo._iidoms takes the same shapes as referands: null, a bare JObject (a one-element
            // IIdomSet whose pointer is itself), or a MyArrayList from two entries on.
            if ( jo._iidoms == null ) {
                jo._iidoms = this;  // single
            }
            else {
                if ( jo.numIIdoms() == 1 ) {
                    JObject    j2 = (JObject)jo._iidoms;
                    MyArrayList aa = new MyArrayList();
                    aa.add(j2);
                    aa.add(this);
                    jo._iidoms = aa;
                }
                else
                    ((MyArrayList)jo._iidoms).add(this);
            }
        }
    }

    //------------------------------------------------------------------------
    /**
     * @see #set_idom_vestigal
     */
    public JObject
    get_idom_vestigal() {
        return (JObject)_entryPointAttributes;
    }
    
    //------------------------------------------------------------------------
    public void
    set_idom(LBObject jo) {
        // Only entry points carry an attribute record to store the idom in; other objects ignore
        // the call.
        if ( isEntryPoint() )    // just a safety check.
            getEntryPointAttributes().setIdom(jo);
    }

    //------------------------------------------------------------------------
    public JObject getPointer(int i) { return this; }
    //------------------------------------------------------------------------
    public int objectPointerSetSize() { return 1; }
    //------------------------------------------------------------------------
    public boolean contains(LBObject jo) {
        return jo == this;
    }

    //------------------------------------------------------------------------
    public static synchronized void
    remove(Collection doomed) {
        // Rebuilds the list through a HashSet, in one pass instead of searching the Vector per
        // element. The order of _allObjects is lost and duplicates collapse. Sizes, referands and
        // cached flags are not adjusted.
        Set dumbset = new HashSet();
        dumbset.addAll(_allObjects);
        _allObjects.clear();
        dumbset.removeAll(doomed);
        for ( Iterator iter = dumbset.iterator(); iter.hasNext(); )
            _allObjects.add(iter.next());
    }

    public int getRowCount() { return 1; }
    public LBObject getLBObject(int i) { return this; }

    //------------------------------------------------------------------------
    public void
    isolate() { }
    
    //------------------------------------------------------------------------
    public boolean isEntryPoint() {
        return (_bitmask & IS_ENTRY_POINT) != 0;
    }

    //------------------------------------------------------------------------
    public void setAsEntryPoint() {
        _bitmask |= IS_ENTRY_POINT;
    }

    //------------------------------------------------------------------------
    void clearAsEntryPoint() {
        _bitmask &= ~IS_ENTRY_POINT;
    }

    //------------------------------------------------------------------------
    public boolean
    isMarked() {
        return (_bitmask & MARK_A) != 0;
    }

    //------------------------------------------------------------------------
    public void
    setMark() { _bitmask |= MARK_A; }

    //------------------------------------------------------------------------
    public void
    clearMark() { _bitmask &= ~MARK_A; }

    //------------------------------------------------------------------------
    public boolean
    isMarkedB() {
        return (_bitmask & MARK_B) != 0;
    }
    //------------------------------------------------------------------------
    public void
    setMarkB() { _bitmask |= MARK_B; }

    //------------------------------------------------------------------------
    public void
    clearMarkB() { _bitmask &= ~MARK_B; }
    //------------------------------------------------------------------------
    public boolean
    isMarkedC() {
        return (_bitmask & MARK_C) != 0;
    }

    //------------------------------------------------------------------------
    public void
    setMarkC() { _bitmask |= MARK_C; }

    //------------------------------------------------------------------------
    public void
    clearMarkC() { _bitmask &= ~MARK_C; }
    //------------------------------------------------------------------------
    public boolean
    isMarkedD() {
        return (_bitmask & MARK_D) != 0;
    }
    //------------------------------------------------------------------------
    public void
    setMarkD() { _bitmask |= MARK_D; }
    //------------------------------------------------------------------------
    public void
    clearMarkD() { _bitmask &= ~MARK_D; }

    //------------------------------------------------------------------------
    public boolean
    isSeenInMostRecentGeneration() {
        return (_bitmask & SEEN_IN_MOST_RECENT_GENERATION) != 0;
    }
    //------------------------------------------------------------------------
    /**
     * mark this object as seen in most recent generation
     */
    public void
    setSeenInMostRecentGeneration() {
        _bitmask |= SEEN_IN_MOST_RECENT_GENERATION;
    }
    //------------------------------------------------------------------------
    public void clearSeenInMostRecentGeneration() {
        _bitmask &= ~SEEN_IN_MOST_RECENT_GENERATION;
    }
    //------------------------------------------------------------------------
    public boolean
    hasPrunedParents() {
        return (_bitmask & HAS_PRUNED_PARENTS) != 0;
    }
    //------------------------------------------------------------------------
    public void
    setHasPrunedParents() {
        _bitmask |= HAS_PRUNED_PARENTS;
    }
    
    //------------------------------------------------------------------------
    public void
    clearHasPrunedParents() {
        _bitmask &= ~HAS_PRUNED_PARENTS;
    }

    //------------------------------------------------------------------------
    public void garbageCollect(long time) {
	// Marks the object collected and invalidates referands before delivering the root event.
	collectionTime(time);
	garbageCollect();
    }

    //------------------------------------------------------------------------
    static class EmptyObjectPointerSet implements ObjectPointerSet {
        public JObject getPointer(int i) { return null; }
        public int     objectPointerSetSize() { return 0; }
        public boolean contains(LBObject e) { return false; }

        static final Iterator _iterator =
            new Iterator() {
                    public boolean hasNext() { return false; }
                    public Object next()  {
                        throw new UnsupportedOperationException();
                    }
                    public void remove()  {
                        throw new UnsupportedOperationException();
                    }
                };
        static Iterator iterator() {
            return _iterator;
        }
    }

    /**
     * Shared sentinel, compared by identity to test for an empty referand set.
     */
    static final ObjectPointerSet _empty = new EmptyObjectPointerSet();
    /**
     * Referand set, held in one of four shapes. It is the shared _empty sentinel, a single bare
     * JObject, a MyArrayList, or a MyHashSet once the list has grown past MAX_ARRAYLIST_SIZE. A
     * JObject counts as a one-element ObjectPointerSet whose pointer is itself. Referands are the
     * objects that point to this one, so this is the reverse of ref(i).
     */
    private ObjectPointerSet _referands = _empty;

    // referand set
    final class MyHashSet extends HashSet implements ObjectPointerSet {
        public JObject getPointer(int i) { throw new UnsupportedOperationException(); }
        public int     objectPointerSetSize() { return size(); }
        public boolean contains(LBObject e) { return super.contains(e); }
    }
    static final int MAX_ARRAYLIST_SIZE = 100;

    // referand set
    final class MyArrayList extends ArrayList implements ObjectPointerSet, IIdomSet {
        public JObject getPointer(int i) { return (JObject)super.get(i); }
        public int     objectPointerSetSize() { return size(); }
        public boolean contains(LBObject e) { return super.contains(e); }
        public JObject getIIdomPointer(int i) { return (JObject)super.get(i); }
        public int     iidomSetSize() { return size(); }
    }

    int _numElidedBytesContained;
    int _numElidedObjectsContained;
    int _numElidedNewestBytesContained;
    int _numElidedNewestObjectsContained;
    int _numElidedArraysOfObjectsContained;


    // The low seven bits mark reachability from GC roots; the eighth bit
    // marks reachability from graph roots.

    byte _reachBits;

    public void
    setReachBits(byte bits) { _reachBits = bits; }

    public boolean
    isReachableFromAnyGCRoots() {
        // Any of the low seven bits set means reachable from some GC root.
        return (_reachBits & 0x7f) != 0;
    }

    public boolean
    isReachableFromOnStackRoots() {
        // On-stack reachability looks at bits 0x02 and 0x10 only.
        return (_reachBits & 0x10) != 0 || (_reachBits & 0x02) != 0;
    }
    public boolean
    isReachableFromGraphRoots() {
        // The byte sign-extends, so ~0x7f tests exactly the eighth bit (0x80).
        return (_reachBits & ~0x7f) != 0;
    }

    //------------------------------------------------------------------------
    public ElidedOwnershipSummary
    getElidedOwnershipSummary() {
        return this;
    }

    //------------------------------------------------------------------------
    public void summarizeEdge() {
    }

    //------------------------------------------------------------------------
    public void summarizeArrayOfObjects(int sz, boolean isInNewestGeneration) {
        summarizeObject(sz, isInNewestGeneration);
        // Arrays of objects count as ordinary summarized objects and also in their own tally.
        _numElidedArraysOfObjectsContained++;
    }

    //------------------------------------------------------------------------
    public void summarizeArrayOfPrimitives(int sz, boolean isInNewestGeneration) {
        summarizeObject(sz, isInNewestGeneration);
    }
    
    //------------------------------------------------------------------------
    public void summarizeInstance(int sz, boolean isInNewestGeneration) {
        summarizeObject(sz, isInNewestGeneration);
    }
    
    //------------------------------------------------------------------------
    public void summarizeClassObject(int sz, boolean isInNewestGeneration) {
        summarizeObject(sz, isInNewestGeneration);
    }

    //------------------------------------------------------------------------
    static int _numSummarizedObjects = 0;

    public static int numberOfSummarizedObjects() {
        return _numSummarizedObjects;
    }

    void
    summarizeObject(int sz, boolean isInNewestGeneration) {
        // _numSummarizedObjects is shared by all objects and counts each summarized object once.
        // synthesize() merges per-object counts without touching it, so the global total is not
        // counted twice.
        _numSummarizedObjects++;
        _numElidedObjectsContained++;
        _numElidedBytesContained+= sz;
        if ( isInNewestGeneration ) {
            _numElidedNewestObjectsContained++;
            _numElidedNewestBytesContained += sz;
        }
    }
     
    //------------------------------------------------------------------------
    public void
    synthesize(ElidedOwnershipSummary that) {
        // Adds that summary's counts into this one; that is left unchanged.
        _numElidedObjectsContained += that.numElidedObjectsContained();
        _numElidedBytesContained += that.numElidedBytesContained();
        _numElidedNewestBytesContained += that.numElidedNewestBytesContained();
        _numElidedNewestObjectsContained+=that.numElidedNewestObjectsContained();
        _numElidedArraysOfObjectsContained+=that.numElidedArraysOfObjectsContained();
    }
    
    //------------------------------------------------------------------------
    public int numElidedBytesContained() { return _numElidedBytesContained; }
    public int numElidedObjectsContained() { return _numElidedObjectsContained; }
    public int numElidedNewestObjectsContained() { return _numElidedNewestObjectsContained; }
    public int numElidedNewestBytesContained() { return _numElidedNewestBytesContained; }
    public int numElidedArraysOfObjectsContained() { return _numElidedArraysOfObjectsContained; }
    
    

}
