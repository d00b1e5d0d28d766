package torrerio.entities;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import torrerio.data.DataAdapter;
import torrerio.data.Slice;
import torrerio.data.ThreadDataAdapter;
import torrerio.util.MyInteger;

/**
 * Represents a thread.
 */
public class JThread extends JElement {
  // all JThreads ever created
  private static Vector _allThreads = new Vector();

  /**
   * Static fields initialize in textual order, so _allThreads and this counter are set before
   * _unknown is built. _unknown therefore gets id 1 and is listed by all() like any other thread.
   */
  private static int _tid_generator = 0;

  // creation time
  private long _creationTime;

  // whether thread is alive
  private boolean _alive;

  // thread name
  private String _name;

  // timestamp associated with thread start event
  private long _startTime;

  // timestamp associated with thread stop event
  private long _stopTime;
  
  private JObject _threadObject;

  // data per slice
  protected long[] _cpuTimePerSlice;
  protected long[] _timeOnStackPerSlice;
  protected int[]  _numCallsPerSlice;

  // data per burst
  // keys are instances of Burst and values are instances of MyInteger
  protected Hashtable _numCallsPerBurst = new Hashtable();

  // thread whose invocation of the given method started this one; may be null
  protected JThread _invokingThread;

  // object whose invocation of the given method started this thread; may be null
  protected JObject _invokingObject;

  // method whose invocation started this thread; may be null
  protected JMessage _invokingMethod;

  // designates JThread associated with no other thread; object does not represent real thread
  final static JThread _unknown = new JThread("unknown", null);

  /**
   * Constructs a JThread.
   */
  public JThread(String name, JObject associatedObject) {
    // Every thread is kept in _allThreads for good; all() and lookup therefore also see dead
    // threads and _unknown.
    super(++_tid_generator);
    _name = name;
    _threadObject = associatedObject;
  
    _allThreads.addElement(this);

    // initialize per-slice counters
    _cpuTimePerSlice = new long[Slice.MAX_SLICES];
    _timeOnStackPerSlice = new long[Slice.MAX_SLICES];
    _numCallsPerSlice = new int[Slice.MAX_SLICES];
  }

  public static JThread unknown() {
    return _unknown;
  }

  /**
   * Creates a zero counter the first time a burst is seen, so reading a count also adds an entry.
   */
  private MyInteger _getCallsInBurst(Burst b) {
    MyInteger calls =
      (MyInteger)_numCallsPerBurst.get(b);

    if (calls==null) {
      calls = new MyInteger(0);
      _numCallsPerBurst.put(b,calls);
    }
    return calls;
  }

  public DataAdapter adapter() {
    return ThreadDataAdapter.type();
  }

  public void alive(boolean alive) {
    _alive = alive;
  }

  /**
   * Returns all threads ever created.
   */
  public static Enumeration all() {
    return _allThreads.elements();
  }

  /**
   * Returns CPU time spent executing in slice.
   * @param slice Execution time will be counted only for this slice.
   */
  public long cpuTime(Slice slice) {
    return _cpuTimePerSlice[slice.id()];
  }

  public long creationTime() {
   return _creationTime;
  }

  public void creationTime(long t) {
    _creationTime = t;
  }

  public String getName() {
    return _name;
  }

  /**
   * Returns 0 for a burst with no calls yet, and records that burst as a key.
   */
  public int getNumberOfCallsInBurst(Burst b) {
    return _getCallsInBurst(b).getValue();
  }

  /**
   * Increments number of calls on thread for given slice.
   * @param i number of calls to add
   * @param sliceId will affect only data corresponding to this slice
   */
  public void incrCalls(int i, int sliceId) {
    _numCallsPerSlice[sliceId] += i;
  }

  /**
   * Called when a method is invoked on thread for given burst.
   * @param i number of calls to add
   */
  public void incrCallsInBurst(Burst b, int i) {
    MyInteger calls = _getCallsInBurst(b);
    calls.incr(i);
  }

  /**
   * Increments CPU time spent executing on thread for given slice.
   * @param t the amount of CPU time to add
   * @param sliceId will affect only data corresponding to this slice
   */
  public void incrCpuTime(long t, int sliceId) {
    _cpuTimePerSlice[sliceId] += t;
  }

  /**
   * Increments time methods spent on stack on a thread for given slice.
   * @param t amount of time to add
   * @param sliceId will affect only data corresponding to this slice
   */
  public void incrTimeOnStack(long t, int sliceId) {
    _timeOnStackPerSlice[sliceId] += t;
  }

  /**
   * Returns class to which object that invoked this thread belongs; may be null if
   * no invoking object.
   */
  public JClass invokingClass() {
    return (_invokingObject == null) ? null : (JClass) _invokingObject.instanceOf();
  }
  /**
   * Returns method that invoked this thread; may be null.
   */
  public JMessage invokingMethod() {
    return _invokingMethod;
  }
  /**
   * Returns object whose invocation of this thread started this thread; may be null.
   */
  public JObject invokingObject() {
    return _invokingObject;
  }
  /**
   * Returns thread whose invocation of the given method started this one; may be null.
   */
  public JThread invokingThread() {
    return _invokingThread;
  }
  /**
   * Returns whether thread is alive.
   */
  public boolean isAlive() {
    return _alive;
  }

  /**
   * Returns the first thread found having the given name.
   * Null is returned if no such thread exists.
   */
  public static JThread lookup(String name) {
   // Threads are scanned in creation order; threads without a name are skipped.
   JThread thread = null;

   Enumeration Threads = all();

  while (Threads.hasMoreElements()) {
    thread = (JThread) Threads.nextElement();
    if (thread.getName() != null && thread.getName().equals(name))
	break;
    // Clearing the variable here makes a scan that finds nothing return null instead of the last
    // thread.
    thread = null;
  }
  return thread;
}

  /**
   * Returns the number of calls on thread for given slice.
   */
  public int numCalls(Slice slice) {
    return _numCallsPerSlice[slice.id()];
  }

  /**
   * Resets the per-slice data of the given slice.
   */
  public void reset(Slice slice) {
    // Burst counts and calling context are not cleared, only this slice's index.
    int i = slice.id();
    _cpuTimePerSlice[i] = 0;
    _timeOnStackPerSlice[i] = 0;
    _numCallsPerSlice[i] = 0;
  }

  /**
   * Identifies the reason that this thread was created.
   * @param invokingThread thread whose invocation of the given method causes this thread to be created
   * @param invokingObject object whose invocation of the given method causes this thread to be created
   * @param invokingMethod method whose invocation causes this thread to be created
   */
  public void setCallingContext(JThread invokingThread, JObject invokingObject, JMessage invokingMethod) {
    _invokingThread = invokingThread;
    _invokingObject = invokingObject;
    _invokingMethod = invokingMethod;
  }

  /**
   * Sets name of thread to given name.
   */
  public void setName(String name) {
    _name = name;
  }

  /**
   * Returns the recorded start time.
   */
  public long startTime() {
    return _startTime;
  }

  public void setStartTime(long t) {
    _startTime = t;
  }

  public long stopTime() {
    return _stopTime;
  }

  public void setStopTime(long t) {
    _stopTime = t;
  }

  public JObject threadObject() {
    return _threadObject;
  }

  /**
   * Returns the amount of time methods spent on stack of thread.
   * @param slice Consider only time of this slice.
   */
  public long timeOnStack(Slice slice) {
    return _timeOnStackPerSlice[slice.id()];
  }

  /**
   * Returns name of thread.
   */
  public String toString() {
    // The name may be null, for example after setName(null).
    if (_name != null) return _name;
    return "No Name";
  }
}
