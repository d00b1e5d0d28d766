/*
 * Keeps a tree of packages, one per full name, in a static table, with each package holding its
 * child packages and classes in one mixed member list. Creating a package through findOrCreate
 * also creates and links any missing ancestors. Per-slice metric arrays are indexed by slice id
 * and are filled by the incr methods and cleared by reset. Two active counters track how many
 * child computations are running; start and end calls pass up the parent chain only when a counter
 * moves between zero and one. Time on stack is added only while the counter is exactly one.
 */
package torrerio.entities;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import torrerio.data.Data;
import torrerio.data.DataAdapter;
import torrerio.data.PackageDataAdapter;
import torrerio.data.Slice;
import torrerio.util.ClassParser;

/**
 * Represents a java package.
 */
public class JPackage extends JElement implements Data {
  // Name of package
  protected String _name;
  
  // Short name of package
  protected String _shortName;
   
  // Parent (ancestor) package
  protected JPackage _parent;

  // Members of package
  protected Vector _members;  
  
  // all packages
  protected static Hashtable _all= new Hashtable();
  
  // generator of package ids
  protected static int _pid_generator = 0;

  public static final String NULL_PACKAGE_NAME = "<null>";

  // data per slice
  protected long[] _cpuTimePerSlice;
  protected long[] _methodCpuTimePerSlice;
  protected long[] _timeOnStackPerSlice;
  protected long[] _methodTimeOnStackPerSlice;
  protected int[]  _numCallsPerSlice;
  protected int[]  _numMethodCallsPerSlice;
  protected int[]  _numInstancesPerSlice;
  protected int[]  _numLiveInstancesPerSlice;
  protected int[]  _liveSizePerSlice;
  protected int[]  _totalSizePerSlice;

  // number of descendant classes contributing to JPackage time-on-stack
  private int _objectClassActiveCount;
  private int _methodClassActiveCount;
  protected JPackage(String name) {
    // Ids come from a static counter that is incremented before use, so the first package created
    // gets id 1.
    super(++_pid_generator);
    _name = name;
    _shortName = ClassParser.leafName(name);
    // If no leaf name can be taken from the full name, the short name falls back to the full name.
    if (_shortName == null) {
        _shortName = name;
    }
    if (_parent != null) {
      _parent.removePackage(this);
    }
    String pname = ClassParser.pathName(name);
    if(pname != null) {
      // package has a parent
      _parent = JPackage.findOrCreate(pname);
      _parent.addPackage(this);
    }
    _members = new Vector();
    // The package is registered under its full name, which is the key findOrCreate looks up.
    // Putting the same name again would replace the earlier entry in the table.
    _all.put(_name, this);
    _objectClassActiveCount = 0;
    _methodClassActiveCount = 0;
    
    initPerSliceData();
  }
  public void addClass(JClass jc) {
    _members.addElement(jc);
  }
  public void addPackage(JPackage jp) {
    _members.addElement(jp);
  }
  public static Enumeration all() {
    return _all.elements();
  }
  public Enumeration ancestors() {
    Vector ancs = new Vector();
    // Ancestors are collected from the nearest parent up to the top-level package.
    for(JPackage p = parent(); p != null; p = p.parent()) {
      ancs.addElement(p);
    }
    return ancs.elements();
  }
  public DataAdapter adapter() {
    return PackageDataAdapter.type();
  }
  /**
   * Returns a new vector holding only the JClass members, in the order they were added; the member
   * list itself is not changed.
   */
  public Vector classes() {
    Vector ret = new Vector();
    int len = _members.size();
    for(int i = 0; i < len; i++) {
      Object member = _members.elementAt(i);
      if(member instanceof JClass) {
        ret.addElement(member);
      }
    }
    return ret;
  }
  public long cpuTime(Slice slice) {
    return _cpuTimePerSlice[slice.id()];
  }
  /**
   * Indicates that computation of the number-of-active-descendant-class-instances 
   * relationships has ended.
   */
  public void endMethodClassComputation() {
    // Undoes one startMethodClassComputation. Example: two children start, so the count is 2 and
    // the parent's count is 1. The first end leaves 1 and does not propagate. The second end
    // reaches 0 and ends the parent.
    _methodClassActiveCount--;
    // An extra end call clamps the counter to zero and prints a warning without passing the end
    // call to the parent.
    if (_methodClassActiveCount < 0) {
      _methodClassActiveCount = 0;
      System.err.println("Warning: internal Torrerio error.  _activeCount < 0  for " + this);
      
    } else if (_methodClassActiveCount == 0 && _parent != null) {
      _parent.endMethodClassComputation();
    }
  }  
  public void endObjectClassComputation() {
    _objectClassActiveCount--;
    if (_objectClassActiveCount < 0) {
      _objectClassActiveCount = 0;
      System.err.println("Warning: internal Torrerio error.  _activeCount < 0  for " + this);
      
    } else if (_objectClassActiveCount == 0 && _parent != null) {
      _parent.endObjectClassComputation();
    }
  }  
  /**
   * Lookup is by exact full name; a package is constructed only when no entry exists.
   */
  public static JPackage findOrCreate(String name) {
    JPackage p = (JPackage) _all.get(name);
    if (p == null) p = new JPackage(name);
    return p;
  }
  public void incrCalls(int i, int sliceId) {
    _numCallsPerSlice[sliceId] += i;
  }
  public void incrCpuTime(long t, int sliceId) {
    _cpuTimePerSlice[sliceId] += t;
  }
  /**
   * Adds the given class's instance data to this package's counts for
   * the specified slice.
   */
  public void incrInstanceMetrics(JClass jc, Slice slice) {
    int sliceId = slice.id();
    // The class's current counts for this slice are added to the totals, so calling this twice for
    // the same class and slice counts it twice.
    _numInstancesPerSlice[sliceId] += jc.numberOfInstances(slice);
    _numLiveInstancesPerSlice[sliceId] += jc.numberOfLiveInstances(slice);
    _totalSizePerSlice[sliceId] += jc.totalSize(slice);
    _liveSizePerSlice[sliceId] += jc.liveSize(slice);
  }


  public void incrMethodCalls(int i, int sliceId) {
    _numMethodCallsPerSlice[sliceId] += i;
  }
  public void incrMethodCpuTime(long t, int sliceId) {
    _methodCpuTimePerSlice[sliceId] += t;
  }
  public void incrMethodTimeOnStack(long t, int sliceId) {
    // Time is recorded only while exactly one child computation is active; with two active it is
    // dropped here and is not passed up. When it is recorded, the parent applies the same test
    // with its own counter.
    if (_methodClassActiveCount == 1) {
      _methodTimeOnStackPerSlice[sliceId] += t;
      if (_parent != null) {
        _parent.incrMethodTimeOnStack(t, sliceId);
      }
    }
  }  
  public void incrTimeOnStack(long t, int sliceId) {
    if (_objectClassActiveCount == 1) {
      _timeOnStackPerSlice[sliceId] += t;
      if (_parent != null) {
        _parent.incrTimeOnStack(t, sliceId);
      }
    }
  }
  protected void initPerSliceData() {
   // Every array has Slice.MAX_SLICES entries, so any slice id used with this package must be
   // below that bound.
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
   * Returns total live size of all classes within the package.
   */
  public int liveSize(Slice slice) {
    return _liveSizePerSlice[slice.id()];
  }
  public Enumeration members() {
    return _members.elements();
  }

  public long methodCpuTime(Slice slice) {
    return _methodCpuTimePerSlice[slice.id()];
  }
  public long methodTimeOnStack(Slice slice) {
    return _methodTimeOnStackPerSlice[slice.id()];
  }
  public String name() {
    return _name;
  }
  /**
   * Returns number of instances of all classes within the package.
   */
  public int numberOfInstances(Slice slice) {
    return _numInstancesPerSlice[slice.id()];
  }
  /**
   * Returns number of (non-garbage) instances of all classes within the package.
   */
  public int numberOfLiveInstances(Slice slice) {
    return _numLiveInstancesPerSlice[slice.id()];
  }
  public int numCalls(Slice slice) {
    return _numCallsPerSlice[slice.id()];
  }
  public int numMethodCalls(Slice slice) {
    return _numMethodCallsPerSlice[slice.id()];
  }
  public Vector packages() {
    Vector ret = new Vector();
    int len = _members.size();
    for(int i = 0; i < len; i++) {
      Object member = _members.elementAt(i);
      if(member instanceof JPackage) {
        ret.addElement(member);
      }
    }
    return ret;
  }
  public JPackage parent() {
    return _parent;
  }
  public void removeClass(JClass jc) {
    _members.removeElement(jc);
  }
  public void removePackage(JPackage jp) {
    _members.removeElement(jp);
  }
  public void reset(Slice slice) {
    // Only the entries for this slice's id are zeroed; other slices and both active counters keep
    // their values.
    int i = slice.id();
    _cpuTimePerSlice[i] = 0;
    _methodCpuTimePerSlice[i] = 0;
    _timeOnStackPerSlice[i] = 0;
    _methodTimeOnStackPerSlice[i] = 0;
    _numCallsPerSlice[i] = 0;
    _numMethodCallsPerSlice[i] = 0;
    
    _numInstancesPerSlice[i] = 0;
    _numLiveInstancesPerSlice[i] = 0;
    _totalSizePerSlice[i] = 0;
    _liveSizePerSlice[i] = 0;
  }

  public String shortName() {
    return _shortName;
  }
  /**
   * Indicates that computation of the number-of-active-descendant-class-instances 
   * relationships has begun.
   */
  public void startMethodClassComputation() {
    _methodClassActiveCount++;
    // Only the move from zero to one active child is passed to the parent, so the parent counts
    // active child packages rather than individual calls.
    if (_methodClassActiveCount == 1 && _parent != null) {
      _parent.startMethodClassComputation();
    }
  }
  public void startObjectClassComputation() {
    _objectClassActiveCount++;
    if (_objectClassActiveCount == 1 && _parent != null) {
      _parent.startObjectClassComputation();
    }
  }
  public long timeOnStack(Slice slice) {
    return _timeOnStackPerSlice[slice.id()];
  }
  public String toString() {
    return _name;
  }
  
  /**
   * Returns total size of all classes within the package.
   */
  public int totalSize(Slice slice) {
    return _totalSizePerSlice[slice.id()];
  }
}
