package torrerio.entities;

import com.ibm.leakbot.entities.LBClass;
import com.ibm.leakbot.entities.LeakbotPreferences;
import com.ibm.leakbot.entities.TypeIntensionalChangeProxyComparable;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Vector;

import torrerio.data.ClassDataAdapter;
import torrerio.data.DataAdapter;
import torrerio.data.DataSet;
import torrerio.data.MessageDataAdapter;
import torrerio.data.ObjectDataAdapter;
import torrerio.data.Slice;
import torrerio.event.NewObjectEvent;
import torrerio.event.NewObjectHandler;
import torrerio.main.Torrerio;
import torrerio.models.GenerationModel;
import torrerio.util.ClassParser;
import torrerio.util.SignatureParser;

/**
 * Represents a class.
 */
public class JClass extends JType implements LBClass {

	static final int MAX_GENERATIONS = 50;

	/**
	 * Outside leakbot mode, every new object event updates the generation table of the object's
	 * class.
	 */
	static class NewObjectProcessor implements NewObjectHandler {
		public NewObjectProcessor() {
			if (!LeakbotPreferences.inLeakbotMode()) {
				NewObjectEvent.register(this);
			}
		}

		public void finalize() {
			if (!LeakbotPreferences.inLeakbotMode()) {
				NewObjectEvent.unregister(this);
			}
		}

		public boolean interestedIn(NewObjectEvent e) {
		    return true;
		}

		public void handle(NewObjectEvent e) {
			((JClass)e.object().instanceOf()).setGenerationOfInstance(
				e.object());
		}
	}

	/**
	 * Created during class initialization, so registration happens as soon as JClass is loaded.
	 */
	static final NewObjectProcessor _nop = new NewObjectProcessor();

	public static JClass unknown;

	/**
	 * Holds every JClass constructed, in creation order. Entries are never removed, so lookup()
	 * returns the earliest class with a matching name.
	 */
	private static final Vector _allClasses = new Vector(1000);
	private static int _cid_generator = 0;

	final int _jvm_cid;
	final int _cid;

	public int jvmID() {
		return _jvm_cid;
	}

	public int id() {
		return _cid;
	}

	public static int totalNumClasses() {
		return _allClasses.size();
    }

	protected static final int J_TYPE_FIRST = 1;
	protected static final int J_INT = 1;
	protected static final int J_LONG = 2;
	protected static final int J_FLOAT = 3;
	protected static final int J_DOUBLE = 4;
	protected static final int J_BOOLEAN = 5;
	protected static final int J_BYTE = 6;
	protected static final int J_CHAR = 7;
	protected static final int J_SHORT = 8;
	protected static final int J_OBJECT = 9;
	protected static final int J_TYPE_LAST = 10;
	protected static JArrayClass[] _arrayClass = new JArrayClass[J_TYPE_LAST];

	static {
		// Built first so the well-known slots and JObject.unknown get a non-null placeholder. Its
		// two message slots are filled through setMessage.
		unknown = new JClass("_Unknown", 2);
		unknown.setMessage(0, Access.default_access(), "_unknown", "()V");
		unknown.setMessage(1, Access.default_access(), "run", "()V");
		JObject.unknown = unknown.getClassObject();
		
		// Slots J_TYPE_FIRST to J_TYPE_LAST - 1 are filled; slot 0 stays null.
		for (int i = J_TYPE_FIRST; i < J_TYPE_LAST; i++) {
			_arrayClass[i] = new JArrayPrimitive(i);
		}
		_javaxServletHttpCookie = unknown;
		_javaLangObject = unknown;
		_javaLangClass = unknown;
		_javaLangPackage = unknown;
		_javaLangThread = unknown;
		_javaLangThreadGroup = unknown;
		_javaLangString = unknown;
		_javaLangStringBuffer = unknown;
		_javaLangRefFinalizer = unknown;
		_javaLangRefSoftReference = unknown;
		_javaUtilWeakHashMapWeakKey = unknown;
		_javaLangRefWeakReference = unknown;
		_sunMiscSoftCacheValueCell = unknown;
		_javaUtilArrayList = unknown;
		_javaUtilCalendar = unknown;
		_javaUtilDate = unknown;	
		_javaUtilHashMap = unknown;
		_javaUtilHashtable = unknown;
		_javaUtilVector = unknown;		
	}

	private int _numStaticFields;
	private int _classObject_oid;
	protected JObject _clazz;
	protected JClass _superclass;
	protected JPackage _package;
	protected int _instanceSize;
	protected final Vector _instances; /* of JObjects */
	protected JMessage[] _messages;
	protected int _nb_messages;
	protected JField[] _fields;
	protected Vector _interfaces; /* of JClass */
	protected String _shortname;
	protected String _name;
	protected long _loadTime;
	protected long _unloadTime;
	protected long[] _cpuTimePerSlice;
	protected long[] _methodCpuTimePerSlice;
	protected long[] _timeOnStackPerSlice;
	protected long[] _methodTimeOnStackPerSlice;
	protected int[] _numCallsPerSlice;
	protected int[] _numMethodCallsPerSlice;
	protected int[] _numInstancesPerSlice;
	protected int[] _numLiveInstancesPerSlice;
	protected int[] _liveSizePerSlice;
	protected int[] _totalSizePerSlice;

	private int _objectClassActiveCount;
	private int _methodClassActiveCount;

	boolean _isInnerClass;

	Vector _subclasses = new Vector(2, 1);

	/**
	 * These fields must stay without initializers. Static initializers run in textual order, so an
	 * "= null" here would run after the static block and overwrite the unknown placeholder it
	 * assigns.
	 */
	static JClass _javaxServletHttpCookie;
	static JClass _javaLangObject;
	static JClass _javaLangClass;
	static JClass _javaLangPackage;
	static JClass _javaLangThread;
	static JClass _javaLangThreadGroup;
	static JClass _javaLangString;
	static JClass _javaLangStringBuffer;
	static JClass _javaLangRefFinalizer;
	static JClass _javaLangRefSoftReference;
	static JClass _javaUtilWeakHashMapWeakKey;
	static JClass _javaLangRefWeakReference;
	static JClass _sunMiscSoftCacheValueCell;
	static JClass _javaUtilArrayList;
	static JClass _javaUtilCalendar;
	static JClass _javaUtilDate;
	static JClass _javaUtilHashMap;
	static JClass _javaUtilHashtable;
	static JClass _javaUtilVector;
	boolean _isPossiblyNotStrong = false;

	/**
	 * Constructor for JClass.
	 * @param jvm_cid the jvm assigned cid
	 */
	public JClass(int jvm_cid) {
		super(0);
		// Pre-increment from 0, so ids start at 1 and 0 is never a class id.
		_cid = ++_cid_generator;
		_jvm_cid = jvm_cid;
		// Placeholder until the real name arrives; lookup() can match "Loading" meanwhile.
		name("Loading");
		if (!Torrerio.inPopLiteMode()) {
			_instances = new Vector();
		} else {
			_instances = null;
		}
		_messages = null;
		_nb_messages = 0;
		_fields = null;
		_interfaces = new Vector(1, 1);
		_allClasses.add(this);

		// There is no class object yet; isSyntheticRoot treats null as false.
		_clazz = null;

		_objectClassActiveCount = 0;
		_methodClassActiveCount = 0;
		initPerSliceData();
	}

	/**
	 * Constructor for JClass.
	 * @param name
	 */
	public JClass(String name) {
		super(0);
		_cid = ++_cid_generator;
		// -1 marks a class that was not created from a JVM id.
		_jvm_cid = -1;
		name(name);
		if (!Torrerio.inPopLiteMode()) {
			_instances = new Vector();
		} else {
			_instances = null;
		}
		_messages = new JMessage[0];
		_nb_messages = 0;
		_fields = null;
		_interfaces = new Vector(2, 1);
		_allClasses.add(this);
		// create dummy class object for this class
		_clazz = createJObject(0, (JThread) null);
		_clazz.setClassObject(true);

		_objectClassActiveCount = 0;
		_methodClassActiveCount = 0;
		initPerSliceData();
	}

	/**
	 * Constructor for JClass.
	 * @param name
	 * @param nmessages number of messages in the class
	 */
	public JClass(String name, int nmessages) {
		super(0);
		_cid = ++_cid_generator;
		_jvm_cid = -1; // invalid jvm id
		name(name);
		if (!Torrerio.inPopLiteMode()) {
			_instances = new Vector();
		} else {
			_instances = null;
		}
		_messages = new JMessage[nmessages];
		_nb_messages = nmessages;
		_fields = null;
		_interfaces = new Vector(2, 1);
		_allClasses.add(this);
		// create dummy class object for this class
		_clazz = createJObject(0, (JThread) null);
		_clazz.setClassObject(true);

		_objectClassActiveCount = 0;
		_methodClassActiveCount = 0;
		initPerSliceData();
	}
	
	public LBClass getType() {
		return this;
	}
	
	public boolean equals(Object o) {
		if (o instanceof TypeIntensionalChangeProxyComparable) {
			return equals( (TypeIntensionalChangeProxyComparable) o);
		} else {
			return false;
		}
	}

	public boolean equals(TypeIntensionalChangeProxyComparable o) {
		// Equal only when the other side's type is this very instance, so two classes with the
		// same name are not equal.
		return o.getType() == this;
	}
	
	/**
	 * Method activeMessages.
	 * @return DataSet
	 */
	public DataSet activeMessages(Slice slice) {
		Vector methods = new Vector();
		int numberOfMethods = numberOfMethods();
		for (int i = 0; i < numberOfMethods; i++) {
			JMessage method = _messages[i];
			// Keeps only messages called at least once in this slice.
			if (_messages[i].numCalls(slice) > 0) {
				methods.addElement(_messages[i]);
			}
		}
		Object unused = null;
		return slice.evaluate(MessageDataAdapter.type(), methods);
	}

	public DataAdapter adapter() {
		return ClassDataAdapter.type();
	}	

	/**
	 * Method addField.
	 * @param idx
	 * @param modifier
	 * @param name
	 * @param sig
	 */
	public JField addField(int idx, short modifier, String name, String sig) {
		JField f = new JField(idx, modifier, name, sig);
		// setNumFields must have sized _fields first, and idx must be below that size. A static
		// field counts once per call, so adding the same static index twice counts it twice.
		_fields[idx] = f;
		if (Access.isStatic(modifier))
			_numStaticFields++;
		return f;
	}

	/**
	 * Method addInterface.
	 * @param i
	 */
	public void addInterface(JClass i) {
		_interfaces.addElement(i);
	}

	/**
	 * Method addMessage.
	 * @param name
	 * @param sig
	 */
	public JMessage addMessage(String name, String sig) {
		return addMessage(Access.default_access(), name, sig);
	}

	/**
	 * Method addMessage.
	 * @param modifier
	 * @param name
	 * @param sig
	 */
	public JMessage addMessage(short modifier, String name, String sig) {
		// The index is taken from the count before any growth. The array grows 4 slots at a time:
		// with length 2 and 2 messages, the next call gets index 2 and a new length of 6.
		// _messages must already be allocated, since the JClass(int) constructor leaves it null
		// until setTotalNbOfMessages or setNbOfMessages is called.
		int index = _nb_messages++;
		if (index >= _messages.length) {
			JMessage[] old_messages = _messages;
			_messages = new JMessage[_messages.length + 4];
			System.arraycopy(old_messages, 0, _messages, 0, old_messages.length);
		}

		JMessage msg;
		if (name.equals("<init>") || name.equals("<clinit>")) {
			msg = new JConstructor(this, index, modifier, name, sig);
		} else {
			msg = new JMethod(this, index, modifier, name, sig);
		}
		_messages[index] = msg;
		return msg;
	}

	/**
	 * Method addSubclass.
	 * @param subclass
	 */
	public void addSubclass(JClass subclass) {
		_subclasses.addElement(subclass);
	}

	/**
	 * Method adopt.
	 * @param instance
	 */
	void adopt(JObject instance) {
		_instances.addElement(instance);
	}

	/**
	 * Method adoptClassObject.
	 * @param obj
	 */
	public void adoptClassObject(JObject obj) {
		// Element 0 of _instances must exist and is replaced in place; the name-based constructors
		// put the dummy class object there. An empty vector makes setElementAt throw, and in
		// pop-lite mode _instances is null.
		_clazz = obj;
		_clazz.setClassObject(true);
		_instances.setElementAt(obj, 0);
		obj.becomeClassObject(this);
	}

	/**
	 * Method all.
	 * @return Enumeration
	 */
	public static Enumeration all() {
		return _allClasses.elements();
	}

	/**
	 * Returns the _classObject_oid.
	 * @return int
	 */
	public int classObject_oid() {
		return _classObject_oid;
	}

	/**
	 * Method cpuTime.
	 * @param slice
	 * @return long
	 */
	public long cpuTime(Slice slice) {
		return _cpuTimePerSlice[slice.id()];
	}

	/**
	 * Method createClassObject.
	 * @return JObject
	 */
	public JObject createClassObject() {
		_clazz = createJObject(0, (JThread) null);
		_clazz.setClassObject(true);
		return _clazz;
	}

	static void trim() {
		// Drops spare capacity beyond the initial 1000 slots.
		_allClasses.trimToSize();
	}

	/**
	 * Method createJObject.
	 * @param oid
	 * @param creator
	 * @return JObject
	 */
	public JObject createJObject(int oid, JThread creator) {
	    // Numbers start at 0 and count every JObject made here, the class object included. In
	    // pop-lite mode the object is not kept, so instance() and instances() cannot return it.
	    int instanceNumber = _nrInstances++;
		JObject j = new InstanceJObject(oid, this, instanceNumber);
		if (!Torrerio.inPopLiteMode()) {
			_instances.addElement(j);
		}
		j.creatingThread(creator);
		return j;
	}

	/**
	 * Method endMethodClassComputation.
	 */
	public void endMethodClassComputation() {
		// An unmatched end call clamps the count at 0 and prints a warning instead of letting it
		// go negative.
		_methodClassActiveCount--;
		if (_methodClassActiveCount < 0) {
			_methodClassActiveCount = 0;
			System.err.println("Warning: internal Torrerio error.  _methodClassActiveCount < 0  for " + this);
		} else if (_methodClassActiveCount == 0 && _package != null) {
			_package.endMethodClassComputation();
		}
	}

	/**
	 * Method endObjectClassComputation.
	 */
	public void endObjectClassComputation() {
		_objectClassActiveCount--;
		if (_objectClassActiveCount < 0) {
			_objectClassActiveCount = 0;
			System.err.println("Warning: internal Torrerio error.  _objectClassActiveCount < 0  for " + this);
		} else if (_objectClassActiveCount == 0 && _package != null) {
			_package.endObjectClassComputation();
		}
	}

	/**
	 * Method field.
	 * @param idx
	 * @return JField
	 */
	public JField field(int idx) {
		return _fields[idx];
	}

	/**
	 * Method getArrayClass.
	 * @param type
	 * @return JArrayClass
	 */
	public static JArrayClass getArrayClass(int type) {
		// type must be in J_TYPE_FIRST to J_TYPE_LAST - 1. A type of 0 returns null, and 10 or
		// more throws.
		return _arrayClass[type];
	}

	/**
	 * Returns the _clazz.
	 * @return JObject
	 */
	public JObject getClassObject() {
		return _clazz;
	}

	/**
	 * Method getMethod.
	 * @param idx
	 * @return JMessage
	 */
	public JMessage getMethod(int idx) {
		return _messages[idx];
	}

	/**
	 * Method hasFinalizer.
	 * @return boolean
	 */
	public boolean hasFinalizer() {
		for (int i = 0; i < numberOfMethods(); i++) {
			// Any method named finalize counts, whatever its signature.
			if (getMethod(i).name().equals("finalize")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Increases the number of calls made to this class.
	 * @param count the number of calls made.
	 * @param sliceId the slice identifier.
	 */
	public void incrCalls(int count, int sliceId) {
		_numCallsPerSlice[sliceId] += count;
	}

	/**
	 * Increases the cpu time used by this class.
	 * @param time the CPU time.
	 * @param sliceId the slice identifier.
	 */
	public void incrCpuTime(long time, int sliceId) {
		_cpuTimePerSlice[sliceId] += time;
	}

	/**
	 * Method incrInstanceMetrics.
	 * @param object
	 * @param slice
	 */
	public void incrInstanceMetrics(JObject object, Slice slice) {
		int size = object.size();
		// Class objects never count toward instance totals. Live counts and sizes are a subset of
		// the totals for the same slice.
		if (!object.isClassObject()) {
			_numInstancesPerSlice[slice.id()]++; 
			_totalSizePerSlice[slice.id()] += size;
			if (object.isLive()) {
				_numLiveInstancesPerSlice[slice.id()]++;
				_liveSizePerSlice[slice.id()] += size;
			}
		}
	}

	/**
	 * Increases the number of methods calls made.
	 * @param count the number of method calls made.
	 * @param sliceId the slice identifier.
	 */
	public void incrMethodCalls(int count, int sliceId) {
		_numMethodCallsPerSlice[sliceId] += count;
	}

	/**
	 * Increases the method time spent in the processor.
	 * @param time the time spent.
	 * @param sliceId the slice identifier.
	 */
	public void incrMethodCpuTime(long time, int sliceId) {
		_methodCpuTimePerSlice[sliceId] += time;
	}

	/**
	 * Increases the time a method was on the stack. 
	 * @param time the time spent on the stack.
	 * @param sliceId the slice identifier.
	 */
	public void incrMethodTimeOnStack(long time, int sliceId) {
		// Time is added only while exactly one method activation of this class is open, so nested
		// activations are not counted twice. _package is set by every constructor through name(),
		// so no null check is done here.
		if (_methodClassActiveCount == 1) {
			_methodTimeOnStackPerSlice[sliceId] += time;
			_package.incrMethodTimeOnStack(time, sliceId);
		}
	}

	/**
	 * Increases the time an object was on the stack. 
	 * @param time the time spent on the stack.
	 * @param sliceId the slice identifier.
	 */
	public void incrTimeOnStack(long time, int sliceId) {
		// Same rule as incrMethodTimeOnStack, using the object activation count.
		if (_objectClassActiveCount == 1) {
			_timeOnStackPerSlice[sliceId] += time;
			_package.incrTimeOnStack(time, sliceId);
		}
	}

	/**
	 * Initializes per-slice information.
	 */
	protected void initPerSliceData() {
		// Every per-slice array is indexed by Slice.id(), which must be below Slice.MAX_SLICES.
		_cpuTimePerSlice = new long[Slice.MAX_SLICES];
		_methodCpuTimePerSlice = new long[Slice.MAX_SLICES];
		_timeOnStackPerSlice = new long[Slice.MAX_SLICES];
		_methodTimeOnStackPerSlice = new long[Slice.MAX_SLICES];
		_numCallsPerSlice = new int[Slice.MAX_SLICES];
		_numMethodCallsPerSlice = new int[Slice.MAX_SLICES];
		_numInstancesPerSlice = new int[Slice.MAX_SLICES];
		_numLiveInstancesPerSlice = new int[Slice.MAX_SLICES];
		_totalSizePerSlice = new int[Slice.MAX_SLICES];
		_liveSizePerSlice = new int[Slice.MAX_SLICES];
	}

	/**
	 * Method instance.
	 * @param idx
	 * @return JObject
	 */
	public JObject instance(int idx) {
		// Pop-lite mode keeps no instances, so null is returned for any index.
		if (!Torrerio.inPopLiteMode()) {
			return (JObject) _instances.elementAt(idx);
		} else {
			return null;
		}
	}

	/**
	 * Returns all the instances of this class.
	 * @return a vector containing all the instances of this class.
	 */
	public Vector instances() {
		// Null in pop-lite mode.
		return _instances;
	}

	/**
	 * Method instances.
	 * @param slice
	 * @return DataSet
	 */
	public DataSet instances(Slice slice) {
		return slice.evaluate(ObjectDataAdapter.type(), _instances);
	}

	/**
	 * Method instanceSize.
	 * @return int
	 */
	public int instanceSize() {
		return _instanceSize;
	}

	/**
	 * Method instanceSize.
	 * @param size
	 */
	public void instanceSize(int size) {
		_instanceSize = size;
	}

	/**
	 * Method interfaces.
	 * @return Enumeration
	 */
	public Enumeration interfaces() {
		return _interfaces.elements();
	}

	/**
	 * Returns java/lang/Class JClass object.
	 * @return JClass java/lang/Class JClass object.
	 */
	public static JClass javaLangClass() {
		return _javaLangClass;
	}

	/**
	 * Returns java/lang/Object JClass object.
	 * @return JClass java/lang/Object JClass object.
	 */
	public static JClass javaLangObject() {
		return _javaLangObject;
	}

	/**
	 * Returns java/lang/Package JClass object.
	 * @return JClass java/lang/Package JClass object.
	 */
	public static JClass javaLangPackage() {
		return _javaLangPackage;
	}

	/**
	 * Returns java/lang/ref/Finalizer JClass object.
	 * @return JClass java/lang/ref/Finalizer object.
	 */
	public static JClass javaLangRefFinalizer() {
		return _javaLangRefFinalizer;
	}

	/**
	 * Returns sun/misc/SoftCache$ValueCell JClass object.
	 * @return JClass sun/misc/SoftCache$ValueCell JClass object.
	 */
	public static JClass sunMiscSoftCacheValueCell() {
		return _sunMiscSoftCacheValueCell;
	}

	/**
	 * Returns java/lang/ref/SoftReference JClass object.
	 * @return JClass java/lang/ref/SoftReference object.
	 */
	public static JClass javaLangRefSoftReference() {
		return _javaLangRefSoftReference;
	}

	/**
	 * Returns java/util/WeakHashMap$WeakKey JClass object.
	 * @return JClass java/util/WeakHashMap$WeakKey object.
	 */
	public static JClass javaUtilWeakHashMapWeakKey() {
		return _javaUtilWeakHashMapWeakKey;
	}

	/**
	 * Returns java/lang/ref/WeakReference JClass object.
	 * @return JClass java/lang/ref/WeakReference object.
	 */
	public static JClass javaLangRefWeakReference() {
		return _javaLangRefWeakReference;
	}
	
	/**
	 * Returns java/lang/String JClass object.
	 * @return JClass java/lang/String JClass object.
	 */
	public static JClass javaLangString() {
		return _javaLangString;
	}

	/**
	 * Returns java/lang/StringBuffer JClass object.
	 * @return JClass java/lang/StringBuffer JClass object.
	 */
	public static JClass javaLangStringBuffer() {
		return _javaLangStringBuffer;
	}
	
	/**
	 * Returns java/lang/Thread JClass object.
	 * @return JClass java/lang/Thread JClass object.
	 */
	public static JClass javaLangThread() {
		return _javaLangThread;
	}

	/**
	 * Returns java/lang/ThreadGroup JClass object.
	 * @return JClass java/lang/ThreadGroup JClass object.
	 */
	public static JClass javaLangThreadGroup() {
		return _javaLangThreadGroup;
	}

	/**
	 * Returns java/util/ArrayList JClass object.
	 * @return JClass java/util/ArrayList JClass object.
	 */
	public static JClass javaUtilArrayList() {
		return _javaUtilArrayList;
	}

	/**
	 * Returns java/util/Calendar JClass object.
	 * @return JClass java/util/Calendar JClass object.
	 */
	public static JClass javaUtilCalendar() {
		return _javaUtilCalendar;
	}

	/**
	 * Returns java/util/Date JClass object.
	 * @return JClass java/util/Date JClass object.
	 */
	public static JClass javaUtilDate() {
		return _javaUtilDate;
	}

	/**
	 * Returns java/util/HashMap JClass object.
	 * @return JClass java/util/HashMap JClass object.
	 */
	public static JClass javaUtilHashMap() {
		return _javaUtilHashMap;
	}

	/**
	 * Returns java/util/Hashtable JClass object.
	 * @return JClass java/util/Hashtable JClass object.
	 */
	public static JClass javaUtilHashtable() {
		return _javaUtilHashtable;
	}

	/**
	 * Returns java/util/Vector JClass object.
	 * @return JClass java/util/Vector JClass object.
	 */
	public static JClass javaUtilVector() {
		return _javaUtilVector;
	}

	/**
	 * Returns javax/servlet/http/Cookie JClass object.
	 * @return JClass javax/servlet/http/Cookie JClass object.
	 */
	public static JClass javaxServletHttpCookie() {
		return _javaxServletHttpCookie;
	}

	/**
	 * Find a class by name.
	 * @param name
	 * @return JClass
	 */
	public static JClass lookup(String name) {
		for (Enumeration e = all(); e.hasMoreElements();) {
			JClass c = (JClass) e.nextElement();
			if (c.name().equals(name))
				return c;
		}
		return null;
	}

	/**
	 * Lookup a method.
	 * @param name_sig
	 * @return JMessage
	 */
	public JMessage lookupMethod(String name_sig) {
		for (int i = 0; i < numberOfMethods(); i++) {
			// Matches on name() only and returns the first hit, so overloads with other signatures
			// are not told apart.
			if (message(i).name().equals(name_sig)) {
				return message(i);
			}
		}
		return null;
	}

	/**
	 * Lookup a method.
	 * @param name
	 * @param sig
	 * @return JMessage
	 */
	public JMessage lookupMethod(String name, String sig) {
		for (int i = 0; i < numberOfMethods(); i++) {
			// Signatures are compared with SignatureParser.equivalent rather than exact string
			// equality.
			if (message(i).name().equals(name)
				&& SignatureParser.equivalent(message(i).signature(), sig)) {
				return message(i);
			}
		}
		return null;
	}

	/**
	 * Method liveSize.
	 * @param slice
	 * @return int
	 */
	public int liveSize(Slice slice) {
		return _liveSizePerSlice[slice.id()];
	}

	/**
	 * Method message.
	 * @param idx
	 * @return JMessage
	 */
	public JMessage message(int idx) {
		return _messages[idx];
	}

	/**
	 * Method message.
	 * @param name_sig
	 * @return JMessage
	 */
	public JMessage message(String name_sig) {
		int numberOfMethods = numberOfMethods();
		for (int i = 0; i < numberOfMethods; i++) {
			JMessage method = _messages[i];
			if (name_sig.equals(method.name()))
				return method;
			}
			return null;
	}

	/**
	 * Returns all the messages for this class.
	 * @return an array of messages.
	 */
	public JMessage[] messages() {
		return _messages;
	}

	/**
	 * Method messages.
	 * @param slice
	 * @return DataSet
	 */
	public DataSet messages(Slice slice) {
		return slice.evaluate(MessageDataAdapter.type(), _messages);
	}

	/**
	 * Method methodCpuTime.
	 * @param slice
	 * @return long
	 */
	public long methodCpuTime(Slice slice) {
		return _methodCpuTimePerSlice[slice.id()];
	}

	/**
	 * Method methodTimeOnStack.
	 * @param slice
	 * @return long
	 */
	public long methodTimeOnStack(Slice slice) {
		return _methodTimeOnStackPerSlice[slice.id()];
	}

	/**
	 * Method isSyntheticRoot
	 * @return return true if this class has a synthetic root flag
	 */
	public boolean isSyntheticRoot() {
		return (getClassObject() == null ? false : getClassObject().isSyntheticRoot());
	}

	/**
	 * Returns the Java name of this class.
	 * @return the Java name of this class.
	 */
	public String name() {
		return _name;
	}

	/**
	 * Sets the name of this class.
	 * @param name the name to assign.
	 */
	public void name(String name) {
		// _name must be set before setPackage and computeIsInnerClass, which read it through
		// name().
		_name = name;
		_shortname = ClassParser.className(_name);
		setPackage(name);
		_isInnerClass = computeIsInnerClass();

		// Each slot takes only the first class whose name matches, because the test requires the
		// slot to still hold unknown. Every slot accepts both slash and dot forms.
		if (_javaUtilVector == unknown && (name.equals("java/util/Vector") || name.equals("java.util.Vector"))) {
			_javaUtilVector = this;  
		} else if (_javaUtilArrayList == unknown && (name.equals("java/util/ArrayList") || name.equals("java.util.ArrayList"))) {
			_javaUtilArrayList = this;  
		} else if (_javaLangString == unknown && (name.equals("java/lang/String") || name.equals("java.lang.String"))) {
			_javaLangString = this;
		} else if (_javaLangStringBuffer == unknown && (name.equals("java/lang/StringBuffer") || name.equals("java.lang.StringBuffer"))) {
			_javaLangStringBuffer = this;
		} else if (_javaLangRefFinalizer == unknown && (name.equals("java/lang/ref/Finalizer") || name.equals("java.lang.ref.Finalizer"))) {
			_javaLangRefFinalizer = this;  
		} else if (_sunMiscSoftCacheValueCell == unknown && (name.equals("sun/misc/SoftCache$ValueCell") || name.equals("sun.misc.SoftCache$ValueCell"))) {
			_sunMiscSoftCacheValueCell = this;  
		} else if (_javaLangRefSoftReference == unknown && (name.equals("java/lang/ref/SoftReference") || name.equals("java.lang.ref.SoftReference"))) {
			_javaLangRefSoftReference = this;  
		} else if (_javaUtilWeakHashMapWeakKey == unknown && (name.equals("java/util/WeakHashMap$WeakKey") || name.equals("java.util.WeakHashMap$WeakKey"))) {
			_javaUtilWeakHashMapWeakKey = this;  
		} else if (_javaLangRefWeakReference == unknown && (name.equals("java/lang/ref/WeakReference") || name.equals("java.lang.ref.WeakReference"))) {
			_javaLangRefWeakReference = this;  
		} else if (_javaLangThreadGroup == unknown && (name.equals("java/lang/ThreadGroup") || name.equals("java.lang.ThreadGroup"))) {
			_javaLangThreadGroup = this;  
		} else if (_javaLangThread == unknown && (name.equals("java/lang/Thread") || name.equals("java.lang.Thread"))) {
			_javaLangThread = this;  
		} else if (_javaUtilHashMap == unknown && (name.equals("java/util/HashMap") || name.equals("java.util.HashMap"))) {
			_javaUtilHashMap = this;  		
		} else if (_javaUtilHashtable == unknown && (name.equals("java/util/Hashtable") || name.equals("java.util.Hashtable"))) {
			_javaUtilHashtable = this;  		
		} else if (_javaLangPackage == unknown && (name.equals("java/lang/Package") || name.equals("java.lang.Package"))) {
			_javaLangPackage = this;  		
		} else if (_javaLangObject == unknown && (name.equals("java/lang/Object") || name.equals("java.lang.Object"))) {
			_javaLangObject = this;	
		} else if (_javaLangClass == unknown && (name.equals("java/lang/Class") || name.equals("java.lang.Class"))) {
			_javaLangClass = this;  		
		} else if (_javaUtilCalendar == unknown && (name.equals("java/util/Calendar") || name.equals("java.util.Calendar"))) {
			_javaUtilCalendar = this;  		
		} else if (_javaUtilDate == unknown && (name.equals("java/util/Date") || name.equals("java.util.Date"))) {
			_javaUtilDate = this;  		
		} else if (_javaxServletHttpCookie == unknown && (name.equals("javax/servlet/http/Cookie") || name.equals("javax.servlet.http.Cookie"))) {
			_javaxServletHttpCookie = this;  				
		} else if (name.indexOf("Weak") != -1 || name.indexOf("Soft") != -1) {
			_isPossiblyNotStrong = true;
		}
	}

	/**
	 * Method numberOfActiveMethods.
	 * @param slice
	 * @return int
	 */
	public int numberOfActiveMethods(Slice slice) {
		return activeMessages(slice).getRowCount();
	}

	int _nrInstances = 0;

	/**
	 * Returns the number of instances that have been created for this class.
	 * @return the number of instances that have been created for this class.
	 */
	public int numberOfInstances() { return _nrInstances; }

	/**
	 * Returns the number of instances recorded for a specific slice.
	 * @param slice the slice identifier.
	 * @return the number of instances recorded for a specific slice.
	 */
	public int numberOfInstances(Slice slice) { return _numInstancesPerSlice[slice.id()]; }

	/**
	 * Starts with MAX_GENERATIONS slots and grows on demand.
	 */
	int[] _numInstancesInGeneration = new int[MAX_GENERATIONS];

	/**
	 * Counts a live instance in its generation, growing the table if needed.
	 * @param instance
	 */
	public synchronized void setGenerationOfInstance(JObject instance) {
		// Only live instances are counted. The table grows by doubling and keeps the existing
		// counts. After reset() it has 10 slots, so generation 12 grows it to 20.
		if (instance.isLive()) {
			int gen = instance.generation();
			if (gen >= _numInstancesInGeneration.length) {
				synchronized (_numInstancesInGeneration) {
					if (gen >= _numInstancesInGeneration.length) {
						int[] tmp = new int[Math.max(_numInstancesInGeneration.length * 2, gen + 1)];
						for (int i = 0; i < _numInstancesInGeneration.length; i++) {
							tmp[i] = _numInstancesInGeneration[i];
						}
						_numInstancesInGeneration = tmp;
					}
				}
			}
			_numInstancesInGeneration[gen]++;
		}
	}
	
	/**
	 * @return number of instances in all old geneataions. 
	 */
	public synchronized int numberOfInstancesInOldGenerations() {
		GenerationModel generationModel = (GenerationModel) Torrerio.getComponent("torrerio.models.GenerationModel");
		int numInstances = 0;
		// Generations 0 to n-2 are old, and the newest, n-1, is excluded. With 3 generations this
		// sums slots 0 and 1; with 1 generation it returns 0.
		for (int i = 0; i < generationModel.numberOfGenerations() - 1 && i < _numInstancesInGeneration.length; i++) {
			numInstances += _numInstancesInGeneration[i];
		}
		return numInstances;
	}

	/**
	 * @return number of instances in newest geneataions. 
	 */
	public int numberOfInstancesInNewestGeneration() {
		GenerationModel generationModel = (GenerationModel) Torrerio.getComponent("torrerio.models.GenerationModel");
		// With a single generation there is no separate newest generation, so 0 is returned and
		// both counters report 0.
		if (generationModel.numberOfGenerations() > 1) { 
			return numberOfInstancesInGeneration(generationModel.numberOfGenerations() - 1);
		} else {
			return 0;
		}
	}

	/**
	 * @return number of instances in the generation. 
	 */
	public int numberOfInstancesInGeneration(int gen) {
		// The table grows only when a live instance reaches a generation, so an index past its end
		// means no instances were counted there.
		if (gen >= _numInstancesInGeneration.length) {
			return 0;
		}
		return _numInstancesInGeneration[gen];
	}

	/**
	 * Method numberOfLiveInstances.
	 * @param slice
	 * @return int
	 */
	public int numberOfLiveInstances(Slice slice) {
		return _numLiveInstancesPerSlice[slice.id()];
	}

	/**
	 * Returns the number of methods defined by this class.
	 * @return the number of methods defined by this class.
	 */
	public int numberOfMethods() {
		return _nb_messages;
	}

	/**
	 * Method numberOfMethods.
	 * @param slice
	 * @return int
	 */
	public int numberOfMethods(Slice slice) {
		return messages(slice).getRowCount();
	}

	/**
	 * Method numberOfSubclasses.
	 * @return int
	 */
	public int numberOfSubclasses() {
		return _subclasses.size();
	}

	/**
	 * Method numCalls.
	 * @param slice
	 * @return int
	 */
	public int numCalls(Slice slice) {
		return _numCallsPerSlice[slice.id()];
	}

	/**
	 * Method numFields.
	 * @return int
	 */
	public int numFields() {
		// Null until setNumFields is called, which counts as no fields.
		if (_fields == null) {
			return 0;
		} else {
			return _fields.length;
		}
	}

	/**
	 * Method numMethodCalls.
	 * @param slice
	 * @return int
	 */
	public int numMethodCalls(Slice slice) {
		return _numMethodCallsPerSlice[slice.id()];
	}

	/**
	 * Method numNonstaticFields.
	 * @return int
	 */
	public int numNonstaticFields() {
		// Slots minus statics: 5 slots with 2 static fields gives 3, whether or not every slot was
		// filled.
		return numFields() - numStaticFields();
	}

	/**
	 * Method numStaticFields.
	 * @return int
	 */
	public int numStaticFields() {
		return _numStaticFields;
	}

	/**
	 * Method objectCollected.
	 * @param object
	 * @param timestamp
	 */
	public void objectCollected(JObject object, long timestamp) {
		object.collectionTime(timestamp);
	}

	/**
	 * Getter method for _package
	 * @return JPackage object
	 */
	public JPackage packag() {
		return _package;
	}

	/**
	 * Method reset.
	 */
	public void reset() {
		// Clears structure only: per-slice metrics, _nb_messages, _subclasses and _package are
		// kept. Messages come back as _nb_messages null slots, and generation counts restart with
		// 10 slots.
		_superclass = null;
		if (!Torrerio.inPopLiteMode()) {
			_instances.clear();
		}
		_messages = new JMessage[_nb_messages];
		_fields = null;
		_interfaces = new Vector(2, 1);
		_numInstancesInGeneration = new int[10];
		_numStaticFields = 0;
	}

	/**
	 * Method reset.
	 * @param slice
	 */
	public void reset(Slice slice) {
		// Zeros one slice column across every per-slice array; other slices keep their values.
		int sliceId = slice.id();
		_cpuTimePerSlice[sliceId] = 0L;
		_methodCpuTimePerSlice[sliceId] = 0L;
		_timeOnStackPerSlice[sliceId] = 0L;
		_methodTimeOnStackPerSlice[sliceId] = 0L;

		_numCallsPerSlice[sliceId] = 0;
		_numMethodCallsPerSlice[sliceId] = 0;
		_numInstancesPerSlice[sliceId] = 0;
		_numLiveInstancesPerSlice[sliceId] = 0;

		_totalSizePerSlice[sliceId] = 0;
		_liveSizePerSlice[sliceId] = 0;
	}

	/**
	 * Sets the _classObject_oid.
	 * @param classObject_oid The _classObject_oid to set
	 */
	public void set_classObject_oid(int classObject_oid) {
		_classObject_oid = classObject_oid;
	}

	/**
	 * Method loadTime.
	 * @return long
	 */
	public long loadTime() {
		return _loadTime;
	}

	/**
	 * Method setLoadTime.
	 * @param loadTime
	 */
	public void setLoadTime(long loadTime) {
		_loadTime = loadTime;
	}

	/**
	 * Method setMessage.
	 * @param idx
	 * @param modifier
	 * @param name
	 * @param sig
	 * @return JMessage
	 */
	public JMessage setMessage(
		int idx,
		short modifier,
		String name,
		String sig) {
		JMessage msg;
		if (name.equals("<init>") || name.equals("<clinit>")) {
			msg = new JConstructor(this, idx, modifier, name, sig);
		} else {
			msg = new JMethod(this, idx, modifier, name, sig);
		}
		// The message object is built before this check, so an out-of-range index throws
		// InternalError after that construction. Valid indices are 0 to _nb_messages - 1.
		if (idx >= _nb_messages) {
			throw new InternalError("Cannot set a invalid method.");
		}
		_messages[idx] = msg;
		return msg;
	}

	/**
	 * Method setTotalNbOfMessages.
	 * @param nmessages
	 */
	public void setTotalNbOfMessages(int nmessages) {
		// Allocates slots without changing _nb_messages, so addMessage continues from the current
		// count.
		_messages = new JMessage[nmessages];
	}

	/**
	 * Method setNbOfMessages.
	 * @param total
	 */
	public void setNbOfMessages(int total) {
		// Every slot counts as a message from here on, though each stays null until setMessage
		// fills it.
		_nb_messages = total;
		_messages = new JMessage[total];
	}

	/**
	 * Method setNumFields.
	 * @param n
	 */
	public void setNumFields(int n) {
		_fields = new JField[n];
	}

	/**
	 * Set up the package information
	 * @param name the class name
	 */
	protected void setPackage(String name) {
		// The class is taken out of its old package first, so renaming moves it rather than
		// listing it in two packages. A name without a package goes under "<null>".
		if (_package != null) {
			_package.removeClass(this);
		}
		String pkgName = ClassParser.packageName(name);
		if (pkgName == null) {
			pkgName = "<null>";
		}
		_package = JPackage.findOrCreate(pkgName);
		_package.addClass(this);
	}

	/**
	 * Method unloadTime.
	 * @return long
	 */
	public long unloadTime() {
		return _unloadTime;
	}

	/**
	 * Method setUnloadTime.
	 * @param unloadTime
	 */
	public void setUnloadTime(long unloadTime) {
		_unloadTime = unloadTime;
	}

	/**
	 * Method shortName.
	 * @return String
	 */
	public String shortName() {
		return _shortname;
	}

	/**
	 * Method startMethodClassComputation.
	 */
	public void startMethodClassComputation() {
		// The package is told only on the 0 to 1 transition, and endMethodClassComputation tells
		// it only on 1 to 0. The package therefore sees one start/end pair however deeply calls of
		// this class nest.
		_methodClassActiveCount++;
		if (_methodClassActiveCount == 1 && _package != null) {
			_package.startMethodClassComputation();
		}
	}

	/**
	 * Method startObjectClassComputation.
	 */
	public void startObjectClassComputation() {
		_objectClassActiveCount++;
		if (_objectClassActiveCount == 1 && _package != null) {
			_package.startObjectClassComputation();
		}
	}

	/**
	 * Returns the superclass of this class.
	 * @return the superclass of this class.
	 */
	public LBClass superclass() {
		return _superclass;
	}

	/**
	 * Sets the superclass of this class.
	 * @param superclass the superclass to assign.
	 */
	public void superclass(JClass superclass) {
		// Each call appends this class to the superclass's subclass list, so setting the same
		// superclass twice lists it twice. Passing null only clears the link.
		_superclass = superclass;
		if (_superclass != null) {
			_superclass.addSubclass(this);
		}
	}
	
	/**
	 * Returns the total time this class spent on the stack.
	 * @param slice the slice identifier.
	 * @return the time spent on the stack for this slice.
	 */
	public long timeOnStack(Slice slice) {
		return _timeOnStackPerSlice[slice.id()];
	}

	/**
	 * Method toString.
	 * @return String
	 */
	public String toString() {
		return _name != null ? _name : "No Name";
	}

	/**
	 * Method totalSize.
	 * @param slice
	 * @return int
	 */
	public int totalSize(Slice slice) {
		return _totalSizePerSlice[slice.id()];
	}

	/**
	 * Method isEJBStub.
	 * Determines whether the class is an EJB stub or not.
	 * @return boolean
	 */
	public boolean isEJBStub() {
		// True only for names beginning with "adapter/ejb".
		return (name().indexOf("adapter/ejb") == 0 ? true : false);
	}

	/**
	 * Method isSunOrJavaOrArray.
	 * Determines whether the class is part of the system stuff.
	 * @return boolean
	 */
	public boolean isSunOrJavaOrArray() {
		String name = toString();
		// Uses toString(), so a null name reads as "No Name" instead of throwing.
		return name.startsWith("sun/") || name.startsWith("sun.") || name.startsWith("java/") || name.startsWith("java.") || name.startsWith("[");
	}

	/**
	 * Method removeAllInstances.
	 * @param slice
	 */
	public static void removeAllInstances(Slice slice, Enumeration classes) {
		// Instances from all classes are gathered first and then removed with a single
		// JObject.remove call.
		HashSet allObjects = new HashSet();
		while (classes.hasMoreElements()) {
			JClass class1 = (JClass) classes.nextElement();
			class1.removeAllInstances(slice, allObjects);
		}
		JObject.remove(allObjects);	
	}

	/**
	 * Method removeAllInstances.
	 * @param slice
	 */
	public void removeAllInstances(Slice slice, Collection allObjects) {
		DataSet objectSet = instances(slice);
		for (int j = 0; j < objectSet.getRowCount(); j++) {
			JObject object = (JObject) objectSet.getObject(j);
			// Class objects stay out of the removal set and are not isolated.
			if (!object.isClassObject()) {
				allObjects.add(object);
				object.isolate();
			}
		}
		// Empties the vector entirely, class object included, even though the class object was not
		// added to allObjects.
		_instances.clear();	
    }	

    public boolean isArray() {
    	return false;
    }
    
	public boolean isPrimitiveArray() {
		return false;
	}

	public boolean isInnerClass() {
		return _isInnerClass;	
	}

	/**
	 * True only when every character after the first '$' is a digit. "a/B$1" gives true and
	 * "a/B$Inner" gives false; a trailing "a/B$" gives true because the loop runs zero times.
	 */
	boolean computeIsInnerClass() {
		int index = name().indexOf("$");
		if (index == -1) {
			return false;
		}		
		int last = name().length(); 
		for (int i = index+1; i < last; i++) {
			if (!Character.isDigit(name().charAt(i))) {
				return false;
			}
		}	
		return true;
	}

	public boolean isNotStrong() {
		// unknown is excluded explicitly because every well-known slot holds unknown until its
		// class is named. Without this check, unknown would compare equal to those slots.
		if (this != unknown &&
			(
				this == javaLangRefSoftReference() ||
				this == javaLangRefWeakReference() ||
				this == sunMiscSoftCacheValueCell() ||
				this == javaUtilWeakHashMapWeakKey() ||
				_isPossiblyNotStrong
			)
			) {
				return true;
			}
			return false;
	}

	public boolean isApplication() {
		// A class counts as application code when it is neither system code nor under one of the
		// listed prefixes, in slash or dot form.
		return !(isSunOrJava() 			
			|| name().startsWith("com/ibm/ws")
			|| name().startsWith("com.ibm.ws")
			|| name().startsWith("com/ibm/ejs")
			|| name().startsWith("com.ibm.ejs")
			|| name().startsWith("com/ibm/rmi")
			|| name().startsWith("com.ibm.rmi")
			);
	}

	public boolean isSunOrJava() {
		// "java" already covers "javax", and "sun" matches any name beginning with those letters.
		// The array clause applies only where isArray() is overridden, and indexOf > 0 requires
		// the match to start after the first character.
		return name().startsWith("sun") 
			|| name().startsWith("java")
			|| name().startsWith("javax")
			|| (isArray() && (name().indexOf("sun") > 0 
				|| name().indexOf("java") > 0
				|| name().indexOf("javax") > 0));
	}
}
